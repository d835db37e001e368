/*
 * Checks bottom navigation on the home screen: reselecting home starts nothing and stays checked,
 * while favorites starts its own screen.
 */
package com.dalnetra.library

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class NavigationTest : AppTestBase() {
    @Test
    fun homeItemOnHomeOpensNothingAndStaysCheckedAndAnotherItemOpensItsScreen() {
        val home = openHome()
        home.bottomNavigationView.selectedItemId = R.id.home
        // Setting selectedItemId runs the item listener as a tap would, so a null next intent
        // means no screen was opened.
        assertNull(shadowOf(home).nextStartedActivity)
        assertEquals(R.id.home, home.bottomNavigationView.selectedItemId)
        home.bottomNavigationView.selectedItemId = R.id.nav_favorites
        opened(home, FavoritesActivity::class.java)
    }
}
