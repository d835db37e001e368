package core

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.EditText

import com.dalnetra.library.R
import com.dalnetra.library.SettingsActivity
import com.dalnetra.library.ShoppinglistActivity
import com.dalnetra.library.UserProfileActivity

import common.CacheDatabase

/**
 * Taps of several screens: 1 deletes the signed-in account of the profile screen once the user
 * confirms who they are; 4 is the theme choice of the settings (system, light, dark), stored as
 * "theme_selection", after which the home screen opens anew in that theme; 5 is the shopping
 * lists' add button.
 */
class ActivityClickListener(private val activity: Activity, private val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        // Each code belongs to one screen: a code on another activity fails at the cast, and
        // unknown codes do nothing.
        when (action) {
            // 1 marks a deletion in progress; the cancel listeners set it back to 0.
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
                // The stored index preselects the choice, so the themes array must stay in the
                // order system, light, dark.
                AlertDialog.Builder(settings)
                    .setTitle(R.string.settings_theme)
                    .setSingleChoiceItems(themes, prefs.getInt("theme_selection", 0)) { dialog, which ->
                        prefs.edit().putInt("theme_selection", which).commit()
                        dialog.dismiss()
                        // The choice was committed synchronously above, so the rebuilt home screen
                        // reads the new theme.
                        settings.returnToHome()
                    }
                    .show()
            }
            5 -> addShoppingItem(activity as ShoppinglistActivity)
        }
    }

    /** Adds an item that the user types to the user's own list (id "1"). */
    private fun addShoppingItem(shoppinglist: ShoppinglistActivity) {
        val input = EditText(shoppinglist)
        input.setHint(R.string.add_item)
        AlertDialog.Builder(shoppinglist)
            .setTitle(R.string.add_item)
            .setView(input)
            .setPositiveButton(R.string.add) { _, _ ->
                val item = input.text.toString().trim()
                // Input is trimmed first, so blank or whitespace-only text adds nothing.
                if (item.isNotEmpty()) {
                    // use closes the database after the single write; the lists reload afterwards
                    // to show the new item.
                    CacheDatabase(shoppinglist).use { it.addIngredient("1", shoppinglist.getString(R.string.my_shopping_list), item) }
                    shoppinglist.loadShoppingLists()
                }
            }
            .setNegativeButton(R.string.close, null)
            .show()
    }
}
