/*
 * Tests the home feed: the first load, a later start that draws the cache and then shows an
 * update, and the error when neither the network nor the cache gives data. Each test opens the
 * home screen and waits on adapters or item lists that fill only after the server replies.
 */
package com.dalnetra.library

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View

import common.CacheDatabase

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog

class HomeFeedTest : AppTestBase() {
    @Test
    fun feedShowsBannerCardsRecommendationsCategoriesAndStories() {
        val home = openHome()
        waitFor { home.recyclerhome.adapter != null && home.videoItems.isNotEmpty() }
        assertEquals(View.VISIBLE, home.containerLinearlayout.visibility)
        assertEquals("Desserts", home.textview0.text.toString())
        assertEquals(home.getString(R.string.title1), home.textview1.text.toString())
        // With the test server's data there are 6 category tiles, 6 recommendations and 5 list
        // items.
        assertEquals(6, home.recyclerhome.adapter!!.itemCount)
        assertEquals("Chocolate Brownies", home.recommendItems[0].lang)
        assertEquals(6, home.reciperecommendRecyclerview.adapter!!.itemCount)
        assertEquals(5, home.listItems.size)
        assertTrue(home.recommendheadingTextview.text.toString().startsWith(home.getString(R.string.other_category_recipes)))
    }

    @Test
    fun nextStartDrawsTheCacheAndAChangedResponseShowsTheUpdate() {
        val first = openHome()
        waitFor { first.recyclerhome.adapter != null }
        // The first run has cached the feed. Changing a favcount makes the next response differ,
        // so the second home screen first shows the cached "Desserts" and then the been_updated
        // message.
        server.recipes.first { it.id == "5" }.favcount = "999"
        val second = openHome()
        assertEquals("Desserts", second.textview0.text.toString())
        waitFor { findByText(second.window.decorView, second.getString(R.string.been_updated)) != null }
        val cached = CacheDatabase(context)
        // Reads the URL of the first cache row, and use closes the cursor. The cached data must
        // now hold the feed, which includes the Soups category.
        val url = cached.readableDatabase.rawQuery("SELECT url FROM cache", null).use { it.moveToFirst(); it.getString(0) }
        assertTrue(cached.getData(url).contains("\"title\":\"Soups\""))
    }

    @Test
    fun noNetworkAndNoCacheShowsTheErrorDialog() {
        // Replaces the server URL before home opens, so the feed request fails. With an empty
        // cache the progress bar stays visible until the network_error dialog appears, and its
        // positive button finishes the activity.
        System.setProperty("content_server_new", "http://127.0.0.1:9/")
        val home = openHome()
        assertEquals(View.VISIBLE, home.progressBar.visibility)
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertNotNull(findByText(dialog.window!!.decorView, home.getString(R.string.network_error)))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { home.isFinishing }
    }
}
