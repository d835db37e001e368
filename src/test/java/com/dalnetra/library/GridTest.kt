/*
 * Tests the recipe grid: opening it from a home category tile, choosing a sort order, paging an
 * unsortable recommendations grid where one page request fails once, showing cached data before a
 * refresh, and the message shown when nothing loads. grid() builds GridActivity from an intent and
 * waits for its adapter. titles reads every card title by scrolling each position into view,
 * because a RecyclerView binds holders only for visible rows.
 */
package com.dalnetra.library

import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import common.CacheDatabase

import contentserver.ContentServer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The titles of a list's cards, each scrolled into view. */
fun AppTestBase.titles(list: RecyclerView): List<String> = (0 until list.adapter!!.itemCount).map {
    // The scroll and the check are both inside waitFor, because the holder exists only after a
    // layout pass run by the looper idling.
    waitFor { list.scrollToPosition(it); list.findViewHolderForAdapterPosition(it) != null }
    list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.item_title).text.toString()
}

class GridTest : AppTestBase() {

    private fun grid(intent: Intent): GridActivity {
        val grid = Robolectric.buildActivity(GridActivity::class.java, intent).setup().get()
        waitFor { grid.gridlist.adapter != null }
        return grid
    }

    /** The breakfast tile of the home screen, tapped; the intent it starts. */
    private fun breakfastTile(): Intent {
        val home = openHome()
        waitFor { home.recyclerhome.findViewHolderForAdapterPosition(0) != null }
        home.recyclerhome.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        return shadowOf(home).nextStartedActivity
    }

    /**
     * The userid matches the ANDROID_ID set in AppTestBase. "sortable" set to "no" hides the sort
     * button.
     */
    private fun recommendations() = Intent(context, GridActivity::class.java)
        .putExtra("url", server.url() + "hbrecipesvideos/recommendgrid3.php?userid=device-1&lang=en&region=")
        .putExtra("pageTitle", "Recommended").putExtra("sortable", "no")

    @Test
    fun categoryTileOpensTheCategoryGrid() {
        val grid = grid(breakfastTile())
        assertEquals("Breakfast", grid.toolbar.title)
        assertEquals(View.VISIBLE, grid.sortbtn.visibility)
        assertEquals(listOf("Shakshuka", "Fluffy Pancakes", "Overnight Oats"), titles(grid.gridlist))
        grid.gridlist.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = shadowOf(grid).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, detail.component?.className)
        assertEquals("3", detail.getStringExtra("id"))
        // The first card, Shakshuka, carries id 3 into the detail intent and URL.
        assertTrue(detail.getStringExtra("url")!!.endsWith("/commoncodes/recipedetail.php?id=3&lang=en"))
    }

    @Test
    fun aSortChoiceIsKeptAndReopensTheGridInThatOrder() {
        val grid = grid(breakfastTile())
        grid.sortbtn.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        assertEquals(1, prefs.getInt("sortorder", 0))
        val reopened = shadowOf(grid).nextStartedActivity
        assertEquals(true, grid.isFinishing)
        assertEquals(listOf("Shakshuka", "Overnight Oats", "Fluffy Pancakes"), titles(grid(reopened).gridlist))
    }

    @Test
    fun scrollingAddsTheNextPagesOfAnUnsortableGridAndAsksAgainForALostOne() {
        // The test expects the grid to request the page=1 data again after the server fails the
        // first such request.
        server.failOnce = "page=1"
        val grid = grid(recommendations())
        assertEquals(View.GONE, grid.sortbtn.visibility)
        val list = grid.gridlist
        scrollUntil({ list }) { list.adapter!!.itemCount == 16 }
        // After all 16 items arrive, the titles must match the server's English recipes in
        // byFavourites order. This shows the failed page was requested again and added only once.
        assertEquals(ContentServer.byFavourites(server.inLanguage("en")).map { it.name }, titles(list))
    }

    @Test
    fun aCachedGridShowsAtOnceAndItsRefreshAddsNothing() {
        val intent = grid(breakfastTile()).intent
        // The first grid has already cached the category. Changing a favcount makes the refresh
        // return different data, while the second grid first draws the cached 3 cards with no
        // progress bar.
        server.recipes.first { it.id == "2" }.favcount = "500"
        val grid = Robolectric.buildActivity(GridActivity::class.java, intent).setup().get()
        assertEquals(View.GONE, grid.progressBar.visibility)
        assertEquals(3, grid.gridlist.adapter!!.itemCount)
        val db = CacheDatabase(context)
        // The cache key is the intent URL plus "&sort=0", the default sort order.
        waitFor { db.getData(intent.getStringExtra("url") + "&sort=0").contains("\"favcount\":\"500\"") }
        assertEquals(listOf("Shakshuka", "Fluffy Pancakes", "Overnight Oats"), titles(grid.gridlist))
    }

    @Test
    fun noNetworkAndNoCacheShowsTheNoRecipesMessage() {
        // No server answers at this URL and nothing is cached for it, so the nocard toast appears
        // and the progress bar is hidden.
        val grid = grid(recommendations().putExtra("url", "http://127.0.0.1:9/easyrecipes/commoncodes/recommendgrid3.php?lang=en"))
        assertEquals(grid.getString(R.string.nocard), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, grid.progressBar.visibility)
    }
}
