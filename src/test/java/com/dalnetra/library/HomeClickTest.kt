/*
 * Tests taps on the home screen: the two top cards with ads paced between them, the "more" link to
 * the recommended grid, and the story previews shown in a dialog, including their dark theme. A
 * test injects an ad by assigning a FullScreenAd to home.interstitialAd. The ad counts as shown
 * once its fullScreenContentCallback is set. The time of the last ad shown is kept in prefs under
 * adintervaltracker, and whether a card tap shows an ad depends on it.
 */
package com.dalnetra.library

import android.app.Dialog
import android.util.TypedValue
import android.view.View

import ads.FullScreenAd

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class HomeClickTest : AppTestBase() {
    @Test
    fun topCardsShowAnAdAtMostEveryFiftySeconds() {
        val home = openHome()
        waitFor { home.card0.hasOnClickListeners() }
        // Without an ad the card opens its grid at once and no ad time is stored.
        home.card0.performClick()
        // card0 leads to the desserts category grid.
        assertTrue(shadowOf(home).nextStartedActivity.getStringExtra("url")!!.contains("categorygrid.php?category=desserts&"))
        assertTrue(home.card0.isClickable)
        assertFalse(prefs.contains("adintervaltracker"))

        val ad = FullScreenAd()
        home.interstitialAd = ad
        home.card0.performClick()
        // With an ad present, the tap stores the current time (checked to be within 5 s of now)
        // and disables the card until the ad is dismissed.
        assertTrue(System.currentTimeMillis() - prefs.getLong("adintervaltracker", 0) < 5_000)
        assertFalse(home.card0.isClickable)
        // Dismissing the ad runs the callback, which makes the card clickable again.
        ad.fullScreenContentCallback!!.onAdDismissedFullScreenContent()
        assertTrue(home.card0.isClickable)

        // Within 50 seconds of that ad the other card opens without one.
        val second = FullScreenAd()
        home.interstitialAd = second
        home.card1.performClick()
        // No callback was set, so the second ad was not shown, because the last one was less than
        // 50 s ago.
        assertNull(second.fullScreenContentCallback)
        assertTrue(home.card1.isClickable)

        // Moves the last ad time 51 s into the past, beyond the 50 s gap, so this tap does show
        // the ad.
        prefs.edit().putLong("adintervaltracker", System.currentTimeMillis() - 51_000).commit()
        home.card1.performClick()
        assertNotNull(second.fullScreenContentCallback)
        assertFalse(home.card1.isClickable)
    }

    @Test
    fun secondCardAndMoreOpenTheQuickestAndTheRecommendedGrids() {
        val home = openHome()
        waitFor { home.recommendmoreTextview.hasOnClickListeners() }
        home.card1.performClick()
        // card1 leads to the category grid with sort=2.
        assertTrue(shadowOf(home).nextStartedActivity.getStringExtra("url")!!.contains("categorygrid.php?sort=2&"))
        home.recommendmoreTextview.performClick()
        val grid = shadowOf(home).nextStartedActivity
        assertEquals(GridActivity::class.java.name, grid.component?.className)
        // The recommended grid uses the test server URL with userid device-1 and is not sortable.
        assertTrue(grid.getStringExtra("url")!!.startsWith(server.url() + "hbrecipesvideos/recommendgrid3.php?userid=device-1&lang=en"))
        assertEquals("no", grid.getStringExtra("sortable"))
    }

    @Test
    fun storyPreviewsStepThroughTheirRowAndClosePastItsEnds() {
        val home = openHome()
        waitFor { home.story2.hasOnClickListeners() && home.story4.hasOnClickListeners() }
        // story2 previews videoItems and story4 previews listItems. Both share the same dialog
        // views.
        home.story2.performClick()
        val videos = ShadowDialog.getLatestDialog()
        assertTrue(videos.isShowing)
        assertEquals(home.videoItems[0].authorName, home.authernameTextview.text.toString())
        assertEquals(home.getString(R.string.watch_video), home.watchvideoButton.text.toString())
        // Right steps to index 1. Left twice goes back to 0 and then past the start, which closes
        // the dialog and leaves the index at 0.
        home.viewright.performClick()
        assertEquals(1, home.videoIndex)
        assertEquals(home.videoItems[1].videoTitle, home.videotitleTextview.text.toString())
        home.viewleft.performClick()
        home.viewleft.performClick()
        assertEquals(0, home.videoIndex)
        assertFalse(videos.isShowing)

        home.story4.performClick()
        val recipes: Dialog = ShadowDialog.getLatestDialog()
        // Recipe previews hide the video title and label the button view_recipe instead of
        // watch_video.
        assertEquals(View.GONE, home.videotitleTextview.visibility)
        assertEquals(home.getString(R.string.view_recipe), home.watchvideoButton.text.toString())
        assertEquals(home.listItems[0].authorName, home.authernameTextview.text.toString())
        home.closebuttonImageview.performClick()
        assertFalse(recipes.isShowing)
    }

    @Test
    fun darkThemeGivesDarkPreviews() {
        // The test uses selection 2 for the dark theme. The preview dialog's colorBackground must
        // then resolve to opaque black, 0xFF000000.
        prefs.edit().putInt("theme_selection", 2).commit()
        val home = openHome()
        waitFor { home.story3.hasOnClickListeners() }
        home.story3.performClick()
        assertEquals(home.storyItems[0].authorName, home.authernameTextview.text.toString())
        val background = TypedValue()
        ShadowDialog.getLatestDialog().context.theme.resolveAttribute(android.R.attr.colorBackground, background, true)
        assertEquals(0xFF000000.toInt(), background.data)
    }
}
