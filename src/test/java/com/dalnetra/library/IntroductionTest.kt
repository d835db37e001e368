/*
 * Checks that choosing the dark theme makes the intro slides dark and stores the dark app theme.
 * It also checks that the skip control ends the intro, records it as done and starts HomeActivity.
 */
package com.dalnetra.library

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View

import config.AppConfig

import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class IntroductionTest : AppTestBase() {
    @Test
    fun skipEndsTheIntroAndDarkSelectionGivesDarkSlides() {
        prefs.edit().putInt("theme_selection", 2).commit()
        val intro = Robolectric.buildActivity(IntroductionActivity::class.java).setup().get()
        val title = findByText(intro.window.decorView, intro.getString(R.string.intro_title1))!!
        // The slide background is the ColorDrawable on the first title's parent view.
        assertEquals(Color.parseColor("#1C1C1E"), ((title.parent as View).background as ColorDrawable).color)
        assertEquals(R.style.AppTheme_Dark, prefs.getInt("theme", 0))

        // The view showing the append_failed_3 text is the control tapped to skip.
        findByText(intro.window.decorView, intro.getString(R.string.append_failed_3))!!.performClick()
        assertEquals(1, prefs.getInt("welcome_done", 0))
        assertEquals(true, AppConfig.isIntroDone())
        assertEquals(HomeActivity::class.java.name, shadowOf(intro).nextStartedActivity.component?.className)
    }
}
