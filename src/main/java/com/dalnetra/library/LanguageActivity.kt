/*
 * Shows the language picker. It resolves the theme as the other screens do, inflates the
 * preference layout, checks the radio button that matches the saved lang code and hands the choice
 * to LanguageClickListener on the save button. The enableBackpress extra decides whether a toolbar
 * with an up arrow and the card view appear. Every opening also overwrites region in the prefs
 * with NA.
 */
package com.dalnetra.library

import core.LanguageClickListener
import config.AppConfig

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.RadioButton

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.android.material.appbar.AppBarLayout

import kotlin.jvm.internal.Ref

// This class contains methods used to select the language preferences
class LanguageActivity : AppCompatActivity() {
    /**
     * Fallback for theme_selection when nothing is stored; 0 follows the system night mode.
     */
    companion object { const val DEFAULT_VALUE = 0 }
    lateinit var toolbar: Toolbar
    private var themeMode = 0 // 0 for light mode and 1 for dark mode

    @SuppressLint("ApplySharedPref", "SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs: SharedPreferences = getSharedPreferences("pref", MODE_PRIVATE)
        val themeSelected: Int = prefs.getInt("theme_selection", DEFAULT_VALUE)
        val themeSettings: SharedPreferences.Editor = getSharedPreferences("pref", MODE_PRIVATE).edit()

        // 2 is dark, 1 light and 0 follows the system; the chosen style id is also committed under
        // theme.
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
                    Configuration.UI_MODE_NIGHT_NO  -> {
                        themeSettings.putInt("theme", R.style.AppTheme_Light).commit()
                        themeMode = 0
                    }
                    Configuration.UI_MODE_NIGHT_YES -> {
                        themeSettings.putInt("theme", R.style.AppTheme_Dark).commit()
                        themeMode = 1
                    }
                    Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                        themeSettings.putInt("theme", R.style.AppTheme_Light).commit()
                        themeMode = 0
                    }
                }
            }
        }
        // Applied before setContentView so the layout is inflated with this theme.
        if (themeMode == 1) {
            setTheme(R.style.AppTheme_Dark)
        } else {
            setTheme(R.style.AppTheme_Light)
        }
        setContentView(R.layout.l_activity_preference)
        findViewById<AppBarLayout>(R.id.appbar)
        toolbar =  findViewById(R.id.toolbar)

        // Only the exact value yes adds the action bar with the up arrow and lets AppConfig decide
        // whether card_view shows. Any other value, including a missing extra, hides card_view and
        // sets no action bar.
        if (intent.getStringExtra("enableBackpress").toString() == "yes") {
            setSupportActionBar(toolbar)
            this.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            toolbar.title = getString(R.string.language)
            findViewById<View>(R.id.card_view).visibility = if(AppConfig.isCardHidden()) View.GONE else View.VISIBLE
        } else {
            findViewById<View>(R.id.card_view).visibility = View.GONE
        }

        // region is reset to NA with a synchronous commit every time this screen is created.
        themeSettings.putString("region", "NA").commit()
        // The saved code is kept in a mutable Ref.ObjectRef given to the save button's listener,
        // so the listener and this screen share one holder; a change to element by either is seen
        // by both.
        val langString: Ref.ObjectRef<String?> = Ref.ObjectRef()
        langString.element = prefs.getString("lang", "")

        // Codes are matched exactly, e.g. pt-BR checks the Portuguese button. An empty value,
        // meaning nothing was saved, also checks English; a code not listed here checks no button.
        if (langString.element == "en") {
            findViewById<RadioButton>(R.id.english_preference).isChecked = true
        } else if (langString.element == "it") {
            findViewById<RadioButton>(R.id.italian_preference).isChecked = true
        } else if (langString.element == "es") {
            findViewById<RadioButton>(R.id.spanish_preference).isChecked = true
        } else if (langString.element == "nl") {
            findViewById<RadioButton>(R.id.dutch_preference).isChecked = true
        } else if (langString.element == "fr") {
            findViewById<RadioButton>(R.id.french_preference).isChecked = true
        } else if (langString.element == "ru") {
            findViewById<RadioButton>(R.id.russian_preference).isChecked = true
        } else if (langString.element == "de") {
            findViewById<RadioButton>(R.id.german_preference).isChecked = true
        } else if (langString.element == "pl") {
            findViewById<RadioButton>(R.id.polish_preference).isChecked = true
        } else if (langString.element == "pt-BR") {
            findViewById<RadioButton>(R.id.portuguese_preference).isChecked = true
        } else if (langString.element == "hi") {
            findViewById<RadioButton>(R.id.hindi_preference).isChecked = true
        } else if (langString.element == "zh-CN") {
            findViewById<RadioButton>(R.id.china_preference).isChecked = true
        } else if (langString.element == "ar") {
            findViewById<RadioButton>(R.id.arabic_preference).isChecked = true
        } else if (langString.element == "") {
            findViewById<RadioButton>(R.id.english_preference).isChecked = true
        }
        findViewById<Button>(R.id.save).setOnClickListener(LanguageClickListener(2, this, langString))
    }

    /**
     * The up arrow exists only when enableBackpress was yes; pressing it closes the screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id: Int = item.itemId
        if(id == android.R.id.home){
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
