package com.dalnetra.library

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.RadioButton

import config.AppConfig

import library.LauncherActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class StartTest : AppTestBase() {
    private var firstStarted: Intent? = null

    private fun launch(): String? {
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        firstStarted = shadowOf(launcher).nextStartedActivity
        return firstStarted?.component?.className
    }

    @Test
    fun firstStartPicksLanguageThenIntroThenHome() {
        assertEquals(LanguageActivity::class.java.name, launch())
        val language = Robolectric.buildActivity(LanguageActivity::class.java, firstStarted).setup().get()
        assertNull(language.supportActionBar)
        assertEquals(View.GONE, language.findViewById<View>(R.id.card_view).visibility)
        language.findViewById<RadioButton>(R.id.italian_preference).isChecked = true
        language.findViewById<Button>(R.id.save).performClick()
        assertEquals("it", prefs.getString("lang", ""))
        assertEquals(IntroductionActivity::class.java.name, shadowOf(language).nextStartedActivity.component?.className)
        assertEquals(IntroductionActivity::class.java.name, launch())

        val intro = Robolectric.buildActivity(IntroductionActivity::class.java).setup().get()
        findByText(intro.window.decorView, intro.getString(R.string.alright))!!.performClick()
        assertEquals(1, prefs.getInt("welcome_done", 0))
        assertEquals(true, AppConfig.isIntroDone())
        assertEquals(HomeActivity::class.java.name, shadowOf(intro).nextStartedActivity.component?.className)
        assertEquals(HomeActivity::class.java.name, launch())
    }

    @Test
    fun anIntroductionMarkedDoneOnlyOnItsCatchPathCountsAsDone() {
        prefs.edit().putString("lang", "en").putInt("welcome_done", 1).commit()
        assertEquals(HomeActivity::class.java.name, launch())
    }
}
