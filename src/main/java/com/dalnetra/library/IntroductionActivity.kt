/*
 * Runs the first-launch introduction: five slides built with AppIntro, in dark or light colors
 * chosen by the same theme_selection logic the other screens use. onCreate resolves the theme,
 * adds the slides and sets the bar colors and button labels. The Done and Skip buttons then follow
 * the same path. They mark the introduction finished in the pref file and through AppConfig, open
 * HomeActivity and close this screen.
 */
package com.dalnetra.library

import config.AppConfig

import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.github.appintro.AppIntro
import com.github.appintro.AppIntroFragment

/**
 * This class introduces the user to the application
 * The theme is toggled based on the user settings
 * stored in the shared preferences object.
 */
class IntroductionActivity: AppIntro() {
    /**
     * 1 when the slides get dark colors, 0 for light; read only within onCreate.
     */
    private var themeMode = 0

    @SuppressLint("ApplySharedPref")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs: SharedPreferences  = getSharedPreferences("pref", MODE_PRIVATE)
        prefs.getString("lang", "")
        // Stored choice: 2 dark, 1 light, 0 or unset follows the system night mode.
        val themeSelected: Int =  prefs.getInt("theme_selection", 0)
        val themeSettings: SharedPreferences.Editor =  getSharedPreferences("pref", MODE_PRIVATE).edit()

        // Commits the resolved style id under theme. This screen never calls setTheme; themeMode
        // only picks the slide colors below.
        when (themeSelected) {
            2 -> {
                themeSettings.putInt("theme", R.style.AppTheme_Dark).commit()
                themeMode = 1
            }
            1 -> {
                themeSettings.putInt("theme", R.style.AppTheme_Light).commit()
                themeMode = 0
            }
            0 -> {
                when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                    Configuration.UI_MODE_NIGHT_NO -> {
                        themeSettings.putInt("theme", R.style.AppTheme_Light).commit()
                        themeMode = 0
                    }
                    Configuration.UI_MODE_NIGHT_YES -> {
                        themeSettings.putInt("theme", R.style.AppTheme_Dark).commit()
                        themeMode = 1
                    }
                    // An undefined night mode falls back to the light colors.
                    Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                        themeSettings.putInt("theme", R.style.AppTheme_Light).commit()
                        themeMode = 0
                    }
                }
            }
        }

        // Any exception while building the slides or colors is caught. The catch marks
        // welcome_done in the prefs but neither opens HomeActivity nor finishes this screen.
        try {
            // The last two arguments of each slide are the title and description font resources
            if (themeMode == 1) {
                addSlide(AppIntroFragment.newInstance(getString(R.string.intro_title1), getString(R.string.intro_description1), R.drawable.ic_permmedia, Color.parseColor("#1C1C1E"), Color.parseColor("#EDEDED"), Color.parseColor("#c7c7c7"), R.font.font12, R.font.font10))
                addSlide(AppIntroFragment.newInstance(getString(R.string.intro_title2), getString(R.string.intro_description2), R.drawable.ic_download, Color.parseColor("#1C1C1E"), Color.parseColor("#EDEDED"), Color.parseColor("#c7c7c7"), R.font.font12, R.font.font10))
                addSlide(AppIntroFragment.newInstance(getString(R.string.intro_title3), getString(R.string.intro_description3), R.drawable.ic_library, Color.parseColor("#1C1C1E"), Color.parseColor("#EDEDED"), Color.parseColor("#c7c7c7"), R.font.font12, R.font.font10))
                addSlide(AppIntroFragment.newInstance(getString(R.string.intro_title4), getString(R.string.intro_description4), R.drawable.ic_settings, Color.parseColor("#1C1C1E"), Color.parseColor("#EDEDED"), Color.parseColor("#c7c7c7"), R.font.font12, R.font.font10))
                addSlide(AppIntroFragment.newInstance(getString(R.string.intro_title5), getString(R.string.intro_description5), R.drawable.ic_news, Color.parseColor("#1C1C1E"), Color.parseColor("#EDEDED"), Color.parseColor("#c7c7c7"), R.font.font12, R.font.font10))
                setBarColor(Color.parseColor("#1C1C1E"))
                setSeparatorColor(Color.parseColor("#EDEDED"))
                setColorSkipButton(Color.parseColor("#EDEDED"))
                setColorDoneText(Color.parseColor("#EDEDED"))
                // setIndicatorColor takes the selected dot color first, then the unselected one.
                setIndicatorColor(Color.parseColor("#EDEDED"), Color.parseColor("#909090"))
                setNextArrowColor(Color.parseColor("#EDEDED"))
            } else {
                addSlide(AppIntroFragment.newInstance(getString(R.string.intro_title1), getString(R.string.intro_description1), R.drawable.ic_permmedia, Color.parseColor("#ffffff"), Color.parseColor("#000000"), Color.parseColor("#000000"), R.font.font12, R.font.font10))
                addSlide(AppIntroFragment.newInstance(getString(R.string.intro_title2), getString(R.string.intro_description2), R.drawable.ic_download, Color.parseColor("#ffffff"), Color.parseColor("#000000"), Color.parseColor("#000000"), R.font.font12, R.font.font10))
                addSlide(AppIntroFragment.newInstance(getString(R.string.intro_title3), getString(R.string.intro_description3), R.drawable.ic_library, Color.parseColor("#ffffff"), Color.parseColor("#000000"), Color.parseColor("#000000"), R.font.font12, R.font.font10))
                addSlide(AppIntroFragment.newInstance(getString(R.string.intro_title4), getString(R.string.intro_description4), R.drawable.ic_settings, Color.parseColor("#ffffff"), Color.parseColor("#000000"), Color.parseColor("#000000"), R.font.font12, R.font.font10))
                addSlide(AppIntroFragment.newInstance(getString(R.string.intro_title5), getString(R.string.intro_description5), R.drawable.ic_news, Color.parseColor("#ffffff"), Color.parseColor("#000000"), Color.parseColor("#000000"), R.font.font12, R.font.font10))

                setBarColor( Color.parseColor("#ffffff" ))
                // The light branch takes its gray tones from color resources, while the dark
                // branch uses literal colors.
                setSeparatorColor(ContextCompat.getColor(this, R.color.textColorGray))
                setColorSkipButton(ContextCompat.getColor(this, R.color.textColorGray))
                setColorDoneText(ContextCompat.getColor(this, R.color.textColorGray))
                setIndicatorColor(ContextCompat.getColor(this, R.color.textColorGray), ContextCompat.getColor(this, R.color.gray))
                setNextArrowColor(ContextCompat.getColor(this, R.color.textColorGray))
            }
            // Skip and done labels are set the same way for both themes.
            setSkipText(getString(R.string.append_failed_3))
            setDoneText(getString(R.string.alright))
        } catch (iae: Exception) {
            // Stores the same welcome_done value that Done and Skip store.
            themeSettings.putInt("welcome_done", 1)
            themeSettings.commit()
        }
    }

    /**
     * Finishing the slides commits welcome_done = 1 synchronously and sets AppConfig's intro flag
     * before HomeActivity starts; finish then removes this screen, so Back does not return to it.
     */
    @SuppressLint("ApplySharedPref")
    override fun onDonePressed(currentFragment: Fragment?) {
        super.onDonePressed(currentFragment)
        val editor: SharedPreferences.Editor = getSharedPreferences("pref", MODE_PRIVATE).edit()
        editor.putInt("welcome_done", 1)
        editor.commit()
        AppConfig.setIntroDone(true)
        // HomeActivity is started before finish, so it replaces this screen.
        val gotoHome = Intent(this@IntroductionActivity, HomeActivity::class.java)
        startActivity(gotoHome)
        finish()
    }

    /**
     * Skip is handled exactly like Done: the same flag, the same AppConfig call and the same move
     * to HomeActivity.
     */
    @SuppressLint("ApplySharedPref")
    override fun onSkipPressed(currentFragment: Fragment?) {
        super.onSkipPressed(currentFragment)
        val editor: SharedPreferences.Editor = getSharedPreferences("pref", MODE_PRIVATE).edit()
        editor.putInt("welcome_done", 1)
        editor.commit()
        AppConfig.setIntroDone(true)
        val gotoHome = Intent(this@IntroductionActivity, HomeActivity::class.java)
        startActivity(gotoHome)
        finish()
    }
}
