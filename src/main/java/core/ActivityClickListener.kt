package core

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.view.View

import com.dalnetra.library.R
import com.dalnetra.library.SettingsActivity
import com.dalnetra.library.UserProfileActivity

/**
 * Taps of several screens: 1 deletes the signed-in account of the profile screen once the user
 * confirms who they are; 4 is the theme choice of the settings (system, light, dark), stored as
 * "theme_selection", after which the home screen opens anew in that theme.
 */
class ActivityClickListener(private val activity: Activity, private val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            1 -> {
                val profile = activity as UserProfileActivity
                profile.deleteRequested = 1
                profile.promptReauthentication()
            }
            4 -> {
                val settings = activity as SettingsActivity
                val prefs = settings.getSharedPreferences("pref", Context.MODE_PRIVATE)
                val themes = arrayOf(
                    settings.getString(R.string.settings_theme_system_default),
                    settings.getString(R.string.settings_theme_light),
                    settings.getString(R.string.settings_theme_dark)
                )
                AlertDialog.Builder(settings)
                    .setTitle(R.string.settings_theme)
                    .setSingleChoiceItems(themes, prefs.getInt("theme_selection", 0)) { dialog, which ->
                        prefs.edit().putInt("theme_selection", which).commit()
                        dialog.dismiss()
                        settings.returnToHome()
                    }
                    .show()
            }
        }
    }
}
