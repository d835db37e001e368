package com.dalnetra.library

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class NavigationTest : AppTestBase() {
    @Test
    fun homeItemOnHomeOpensNothingAndStaysChecked() {
        prefs.edit().putString("lang", "en").commit()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.bottomNavigationView.selectedItemId = R.id.home
        assertNull(shadowOf(home).nextStartedActivity)
        assertEquals(R.id.home, home.bottomNavigationView.selectedItemId)
    }
}
