/*
 * Tests the recipe finder, opened from the home screen's recipe navigation item, against the
 * ingredient sections served by the test server. The helpers build each screen from the intent the
 * previous screen started and wait until its list has an adapter. They find rows by scrolling them
 * into view, so picked ingredients are read from finder.items and chosen ones from bottomItems.
 * The last two tests cover the copy kept in CacheDatabase under the finder URL, and the dialog
 * shown when no server answers.
 */
package com.dalnetra.library

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView

import common.CacheDatabase

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class RecipeFinderTest : AppTestBase() {

    /** Home's recipe finder item, tapped; the finder it opens, its sections loaded. */
    private fun finderFromHome(): RecipeStoreActivity {
        val home = openHome()
        home.bottomNavigationView.selectedItemId = R.id.nav_recipe
        // The finder is built from the intent the navigation change started, and its adapter is
        // set only once the sections have loaded.
        val finder = Robolectric.buildActivity(RecipeStoreActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        waitFor { finder.list.adapter != null }
        return finder
    }

    /** The finder's row at a position, scrolled into view. */
    private fun row(finder: RecipeStoreActivity, position: Int): View {
        // Scrolls again on every poll, because a RecyclerView binds holders only for laid-out
        // positions, so the lookup returns null until the row is on screen.
        waitFor { finder.list.scrollToPosition(position); finder.list.findViewHolderForAdapterPosition(position) != null }
        return finder.list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * An unknown name gives indexOfFirst -1, and no holder is ever found for that position.
     */
    private fun ingredient(finder: RecipeStoreActivity, name: String) = row(finder, finder.items.indexOfFirst { it.langName == name })

    private fun grid(finder: RecipeStoreActivity): GridActivity {
        val grid = Robolectric.buildActivity(GridActivity::class.java, shadowOf(finder).nextStartedActivity).setup().get()
        waitFor { grid.gridlist.adapter != null }
        return grid
    }

    @Test
    fun pickedIngredientsFindTheirRecipes() {
        val finder = finderFromHome()
        ingredient(finder, "eggs").performClick()
        ingredient(finder, "red pepper").performClick()
        // Each tap on an ingredient adds one row to the chosen list, so two taps give an item
        // count of 2.
        assertEquals(2, finder.bottomlist.adapter!!.itemCount)
        finder.find_recipe.performClick()
        val grid = grid(finder)
        assertEquals(finder.getString(R.string.kitchen_store), grid.toolbar.title)
        // The picked names are joined in pick order, each followed by an encoded pipe (%7C), with
        // spaces as '+': eggs then red pepper gives eggs%7Cred+pepper%7C.
        assertTrue(grid.intent.getStringExtra("url")!!.contains("fridgeprocess2.php?obj=eggs%7Cred+pepper%7C&lang=en"))
        assertEquals(listOf("Shakshuka", "Chocolate Brownies", "Spaghetti Carbonara", "Fluffy Pancakes"), titles(grid.gridlist))
    }

    @Test
    fun longPressOnAnIngredientOpensItsRecipes() {
        val finder = finderFromHome()
        // A long press opens the grid for that one ingredient directly, without adding it to the
        // chosen list.
        assertTrue(ingredient(finder, "red pepper").performLongClick())
        assertEquals(0, finder.bottomItems.size)
        assertEquals(listOf("Shakshuka"), titles(grid(finder).gridlist))
    }

    @Test
    fun sectionTitlesTakeAWholeRowInTheirOrder() {
        val finder = finderFromHome()
        val spans = finder.gridLayoutManager.spanSizeLookup
        // Items whose name is "title" are section headers, and their indices mark where each
        // section starts.
        val titles = finder.items.indices.filter { finder.items[it].name == "title" }
        assertEquals(listOf("Vegetables", "Fruits", "Non-veg", "Other", "Preference"),
            titles.map { (row(finder, it) as TextView).text.toString() })
        // Every header spans 4 while an ingredient spans 1, so each header fills its own row.
        assertEquals(listOf(4, 4, 4, 4, 4), titles.map { spans.getSpanSize(it) })
        assertEquals(1, spans.getSpanSize(titles[1] + 1))
        // The items between the second and third headers form the Fruits section, in the server's
        // order.
        assertEquals(listOf("lemon", "apple", "mango", "berries", "olives"), finder.items.subList(titles[1] + 1, titles[2]).map { it.langName })
    }

    @Test
    fun aSecondTapOrATapOnTheChosenRowPutsAnIngredientBack() {
        val finder = finderFromHome()
        ingredient(finder, "onion").performClick()
        ingredient(finder, "garlic").performClick()
        // A second tap on onion takes it back out, leaving only garlic chosen.
        ingredient(finder, "onion").performClick()
        assertEquals(listOf("garlic"), finder.bottomItems.map { it.langName })
        waitFor { finder.bottomlist.findViewHolderForAdapterPosition(0) != null }
        // Tapping the chosen row at position 0 removes garlic as well, emptying the chosen list.
        finder.bottomlist.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(0, finder.bottomItems.size)
    }

    @Test
    fun aCachedFinderShowsAtOnceAndItsRefreshOnlyUpdatesTheCache() {
        // The first finder fills the cache, and its item count is the reference for both later
        // checks.
        val shown = finderFromHome().items.size
        val url = server.url() + "easyrecipes/commoncodes/recipefinder.php?lang=en"
        val db = CacheDatabase(context)
        // The test goes on only after exactly one cached row exists for the URL, so the next
        // finder can start from the cache.
        waitFor { db.countRows(url) == 1 }
        // Changes a recipe on the server so that the background refresh writes content the test
        // can detect in the cache.
        server.recipes.first { it.id == "16" }.ingredients = listOf("1 l water", "100 g beans")
        val finder = Robolectric.buildActivity(RecipeStoreActivity::class.java).setup().get()
        // The progress bar is already gone after setup, because the cached sections are shown
        // without waiting for the network.
        assertEquals(View.GONE, finder.progressBar.visibility)
        assertEquals(shown, finder.items.size)
        // Once the refreshed data containing "beans" reaches the cache, the shown list still keeps
        // its earlier size.
        waitFor { db.getData(url).contains("\"beans\"") }
        assertEquals(shown, finder.items.size)
    }

    @Test
    fun noServerAndNoCacheSaysSoAndOkClosesTheFinder() {
        // Points the content server property at a loopback address where nothing answers, so the
        // load fails and this test has no cached copy to fall back on.
        System.setProperty("content_server_new", "http://127.0.0.1:9/")
        val finder = Robolectric.buildActivity(RecipeStoreActivity::class.java).setup().get()
        waitFor { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(finder.getString(R.string.server_not_found), shadowOf(dialog).message)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Pressing OK on the server-not-found dialog makes the finder finish.
        waitFor { finder.isFinishing }
    }
}
