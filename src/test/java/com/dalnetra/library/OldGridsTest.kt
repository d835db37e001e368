/*
 * Runs the older recipe-browsing fragments inside MainActivity under Robolectric and checks what
 * each shows and which activity it starts. A host comes from the activity builder or from the home
 * screen's search button. Fragments are then reached by tapping the old home page, or added with
 * open(). Helpers find fragments by their transaction tag and poll until a list holds an expected
 * count. They tap or read items by binding a fresh view holder, so positions never laid out still
 * work. server.failOnce makes one paged request fail, to check that the spinner clears and paging
 * resumes, and server.stop covers the offline paths.
 */
package com.dalnetra.library

import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.melvonex.easyrecipes.Contact
import com.melvonex.easyrecipes.CustomAdapter
import com.melvonex.easyrecipes.CustomIngAdapter
import com.melvonex.easyrecipes.DatabaseHandler
import com.melvonex.easyrecipes.GridDeeplinkFragment
import com.melvonex.easyrecipes.GridTagFragment
import com.melvonex.easyrecipes.MainActivity
import com.melvonex.easyrecipes.PrivacyPolicy
import com.melvonex.easyrecipes.RecyclerViewHoldersHome
import com.melvonex.easyrecipes.RecyclerViewHoldersSlider
import com.melvonex.easyrecipes.SmartRecipeFinder

import common.CacheDatabase

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.util.concurrent.PausedExecutorService
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast

/**
 * The older screens' grids, videos, recipe finder, privacy policy and shopping-list rows, in their
 * host: reached from the old home page where the program reaches them, else through the same
 * fragment transaction the old code uses.
 */
class OldGridsTest : AppTestBase() {
    /**
     * Stores English as the language before building, since the assertions compare English titles
     * such as Breakfast; commit() writes synchronously, so the value is in place when setup() runs
     * the activity's creation.
     */
    private fun host(): MainActivity {
        prefs.edit().putString("lang", "en").commit()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** The host as the app opens it: the home screen's search button. */
    private fun fromStart(): MainActivity {
        val home = openHome()
        home.searchbtn.performClick()
        return opened(home, MainActivity::class.java)
    }

    /**
     * Null until the fragment with this tag is added and has a view, so callers poll it instead of
     * keeping the first result.
     */
    private fun list(host: MainActivity, tag: String): RecyclerView? =
        host.supportFragmentManager.findFragmentByTag(tag)?.view?.findViewById(R.id.list)

    /**
     * The wait needs an exact item count and at least one laid-out child, since an adapter can
     * report items before any row exists; the == true turns a missing fragment or adapter into
     * false, so polling continues.
     */
    private fun shown(host: MainActivity, tag: String, count: Int): RecyclerView {
        waitFor { list(host, tag)?.let { it.adapter?.itemCount == count && it.childCount > 0 } == true }
        return list(host, tag)!!
    }

    /** Scrolls a grid up and down until it holds all the items its pages give. */
    private fun paged(host: MainActivity, tag: String, count: Int): RecyclerView {
        // The list is passed as a supplier, so every round looks the fragment up again; the
        // condition wants exactly count items, e.g. 16 once a failed page has been requested
        // again.
        scrollUntil({ list(host, tag) }) { it.adapter!!.itemCount == count }
        return list(host, tag)!!
    }

    /** After the grid lost a further page, its paging spinner is gone, so a later scroll asks again. */
    private fun spinnerGoneAfterTheLostPage(host: MainActivity, tag: String) {
        // failOnce returning to null shows that the marked request was actually made, so the GONE
        // check cannot pass just because paging never started.
        waitFor {
            server.failOnce == null &&
                host.supportFragmentManager.findFragmentByTag(tag)!!.view!!.findViewById<View>(R.id.progressbacklin).visibility == View.GONE
        }
    }

    /**
     * Position 0 of the home list is the slider header; waiting for all 7 items first ensures it
     * has a view holder, since findViewHolderForAdapterPosition gives null for positions without a
     * view.
     */
    private fun header(host: MainActivity): RecyclerViewHoldersSlider =
        shown(host, "home", 7).findViewHolderForAdapterPosition(0) as RecyclerViewHoldersSlider

    /**
     * Instantiates the pager page for the position directly instead of swiping to it, so any slide
     * can be clicked without being on screen; the click goes to the page's image.
     */
    private fun slide(host: MainActivity, position: Int) {
        val pager = header(host).viewPager
        val page = pager.adapter!!.instantiateItem(pager, position) as View
        page.findViewById<ImageView>(R.id.imageView).performClick()
    }

    /**
     * Runs everything queued on the paused main looper, such as committed fragment transactions
     * and work posted by clicks.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Taps an item of a list by binding it, wherever the list has scrolled. */
    private fun tap(list: RecyclerView, position: Int) {
        // The holder is created and bound outside the list's layout, so a position can be tapped
        // even when the list has no view for it.
        val holder = list.adapter!!.createViewHolder(list, list.adapter!!.getItemViewType(position))
        list.adapter!!.bindViewHolder(holder, position)
        holder.itemView.performClick()
    }

    private fun back(host: MainActivity) {
        // Goes through the dispatcher so registered back callbacks and the fragment back stack
        // handle it, then idles so the pop has finished before the next step.
        host.onBackPressedDispatcher.onBackPressed()
        idle()
    }

    /** Opens a screen that nothing in this version reaches, with the old code's own transaction. */
    private fun open(host: MainActivity, fragment: Fragment, tag: String, vararg args: Pair<String, String>) {
        // Each pair becomes a string argument, e.g. "category" to "#vegetarian" is read back with
        // getString("category"); add() keeps the fragment below in place, and addToBackStack lets
        // back() remove the new one again.
        fragment.arguments = Bundle().apply { args.forEach { putString(it.first, it.second) } }
        host.supportFragmentManager.beginTransaction().add(R.id.frame_container, fragment, tag).addToBackStack(tag).commit()
    }

    /** Taps a card and returns the recipe id of the detail screen it opens. */
    private fun openedRecipe(host: MainActivity, grid: RecyclerView, position: Int): String {
        tap(grid, position)
        return started(host, DetailActivity::class.java).getStringExtra("id")!!
    }

    private fun started(host: MainActivity, type: Class<*>): Intent {
        // Idles first so work queued by the click has run; nextStartedActivity removes the intent
        // it returns, so a second call checks the next started screen.
        idle()
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return intent
    }

    private fun title(grid: RecyclerView, position: Int): String {
        // Binds a fresh holder as tap() does, so a title can be read even at positions the grid
        // has not laid out.
        val holder = grid.adapter!!.createViewHolder(grid, grid.adapter!!.getItemViewType(position))
        grid.adapter!!.bindViewHolder(holder, position)
        return holder.itemView.findViewById<TextView>(R.id.item_title).text.toString()
    }

    private fun dialog(): AlertDialog {
        // Dialogs opened after network work appear only later, so this waits until the latest one
        // is an AlertDialog and is showing.
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun aCategoryTileOpensItsGridAndARecipeOpensTheDetail() {
        val host = fromStart()
        val rows = shown(host, "home", 7)
        // Row 1 is the first category row after the header; binding it into a fresh holder gives a
        // card that can be clicked.
        val row = rows.adapter!!.createViewHolder(rows, rows.adapter!!.getItemViewType(1)) as RecyclerViewHoldersHome
        rows.adapter!!.bindViewHolder(row, 1)
        // Marked before the click, so the opened grid's second page fails and the grid holds its
        // first page: 4 items, the ad's place and three recipes.
        server.failOnce = "page=2"
        row.listcard.performClick()
        // a native ad's place, then the breakfast recipes, the most favoured first
        val grid = shown(host, "gridpage", 4)
        spinnerGoneAfterTheLostPage(host, "gridpage")
        assertEquals("Breakfast", host.supportActionBar!!.title)
        // Position 1 is the first recipe after the ad's place, so the most favoured breakfast
        // recipe has id 3.
        assertEquals("3", openedRecipe(host, grid, 1))
    }

    @Test
    fun theSlidesAndSeasonalButtonsOpenTheirGrids() {
        val host = fromStart()
        // The first slide's grid loses its second page, so paged() has to scroll until the page is
        // requested again and the grid reaches 16 items.
        server.failOnce = "page=2"
        slide(host, 0)
        assertEquals("Iced Lemon Tea", title(paged(host, "notification", 16), 0))
        back(host)
        // Slide 4 opens the videos grid under the new arrivals title; position 1 is read here.
        slide(host, 4)
        assertEquals("Mango Lassi", title(shown(host, "videosgrid", 16), 1))
        assertEquals(host.getString(R.string.new_arrivals), host.supportActionBar!!.title)
        back(host)
        // Marked again, as the first slide's grid already used up the earlier failure.
        server.failOnce = "page=2"
        header(host).topbutton1.performClick()
        // the vegetarian recipes, the most favoured first
        assertEquals("4", openedRecipe(host, shown(host, "gridpage", 4), 3))
        spinnerGoneAfterTheLostPage(host, "gridpage")
    }

    @Test
    fun moreOpensTheRecommendationsPageAfterPage() {
        val host = fromStart()
        // This grid asks for pages with pageno, not page, so the failure is marked on that
        // parameter.
        server.failOnce = "pageno=2"
        header(host).textmore.performClick()
        val grid = paged(host, "gridpage", 16)
        assertEquals("Chocolate Brownies", title(grid, 0))
        assertEquals("12", openedRecipe(host, grid, 0))
    }

    @Test
    fun aGroupSlideOpensItsTilesAndTheSitemapSlideItsCategoriesGrids() {
        val host = fromStart()
        slide(host, 2)
        // the tags of the breakfast recipes; the grid of "no-cook" (sent as "no'cook") has its ad's place and two recipes
        val tiles = shown(host, "subcategory", 7)
        // drawn over the home page, which it hides
        assertEquals(255, ((tiles.parent as View).background as ColorDrawable).alpha)
        // Position 4 of the tag tiles opens the grid described above; its recipe at position 1 has
        // id 2.
        tap(tiles, 4)
        assertEquals("2", openedRecipe(host, shown(host, "gridpage", 3), 1))
        // Two backs pop the recipe grid and then the tag tiles, back to the home page, so the next
        // slide can be clicked.
        back(host)
        back(host)
        slide(host, 3)
        // The sitemap slide lists 6 category tiles in the same subcategory fragment.
        val categories = shown(host, "subcategory", 6)
        server.failOnce = "page=2"
        // Tile 1 opens the soups grid, which has 3 items after losing its second page, and its
        // title bar shows Soups.
        tap(categories, 1)
        val soups = shown(host, "gridpage", 3)
        spinnerGoneAfterTheLostPage(host, "gridpage")
        assertEquals("Soups", host.supportActionBar!!.title)
        assertEquals("5", openedRecipe(host, soups, 0))
    }

    @Test
    fun theVideosSlidePagesVideosPlaysOneAndOpensTheBookmarks() {
        val host = fromStart()
        // Here the first page fails, so the videos grid starts without items and paged() must
        // scroll until it is requested again and 16 arrive.
        server.failOnce = "page=1"
        slide(host, 1)
        val videos = paged(host, "videosgrid", 16)
        tap(videos, 0)
        assertEquals("dQw4w9WgXcQ", started(host, VideoPreviewActivity::class.java).getStringExtra("storyurl"))
        // Writes one bookmark row straight into the cache table: a video id, an image on the test
        // server, an author, an empty string and the title that later reaches the preview as
        // storytitle.
        CacheDatabase(context).writableDatabase.execSQL("INSERT INTO kitchenstories VALUES (?, ?, ?, ?, ?)",
            arrayOf("kJQP7kiw5Fk", server.url() + "images/recipe2.jpg", "Lena Holt", "", "Overnight Oats"))
        host.supportFragmentManager.findFragmentByTag("videosgrid")!!.view!!.findViewById<View>(R.id.buttonFloat).performClick()
        idle()
        // The bookmarks fragment is the last one added, and its root view is the RecyclerView
        // itself, hence the cast instead of a lookup by R.id.list.
        val bookmarks = host.supportFragmentManager.fragments.last().view as RecyclerView
        waitFor { bookmarks.childCount == 1 }
        bookmarks.getChildAt(0).performClick()
        assertEquals("Overnight Oats", started(host, VideoPreviewActivity::class.java).getStringExtra("storytitle"))
    }

    @Test
    fun theFinderFindsRecipesWithUpToFiveChosenIngredients() {
        val host = host()
        open(host, SmartRecipeFinder(), "finder")
        // five sections with their headers: 9 vegetables, 5 fruits, 4 non-veg, 11 other, 5 preferences
        val grid = shown(host, "finder", 39)
        val finder = host.supportFragmentManager.findFragmentByTag("finder")!!.view!!
        // list1 holds the chosen ingredients, apart from the sectioned grid.
        val chosen = finder.findViewById<RecyclerView>(R.id.list1)
        // The search button stays hidden while no ingredient is chosen.
        assertEquals(View.GONE, finder.findViewById<View>(R.id.buttonFloat).visibility)
        tap(grid, 1)
        // Tapping the same ingredient again adds nothing and only shows the already-added toast.
        tap(grid, 1)
        assertEquals(host.getString(R.string.already_added), ShadowToast.getTextOfLatestToast())
        // One ingredient is already chosen, so four of these five taps are added and the fifth is
        // refused, which the toast and the count of 5 confirm.
        listOf(2, 18, 12, 34, 6).forEach { tap(grid, it) }
        assertEquals(host.getString(R.string.cannot_add_more), ShadowToast.getTextOfLatestToast())
        assertEquals(5, chosen.adapter!!.itemCount)
        // taking out the onion leaves tomato, chicken, apple and vegetarian
        tap(chosen, 0)
        // The found recipes page with page, and their second page fails once, so paged() must
        // scroll until it is requested again and 8 results are held.
        server.failOnce = "page=2"
        finder.findViewById<View>(R.id.buttonFloat).performClick()
        val found = paged(host, "gridpage", 8)
        assertEquals(host.getString(R.string.kitchen_store), host.supportActionBar!!.title)
        // the recipes with two of them first
        assertEquals(listOf("Shakshuka", "Greek Salad", "Tomato Soup", "Lasagne"), (0..3).map { title(found, it) })
    }

    @Test
    fun leavingTheFinderBeforeItsIngredientsArriveLeavesNothingToFinish() {
        val host = host()
        // A paused executor holds the fragment's AsyncTask work, so the fragment can be left
        // before its ingredient list arrives.
        val network = PausedExecutorService()
        ShadowPausedAsyncTask.overrideExecutor(network)
        open(host, SmartRecipeFinder(), "finder")
        idle()
        back(host)
        // Back has already removed the finder; runAll then finishes the held work, and idle
        // delivers its results to the main thread. The assertion checks that this late result
        // leaves no finder fragment behind.
        network.runAll()
        idle()
        assertEquals(null, host.supportFragmentManager.findFragmentByTag("finder"))
    }

    @Test
    fun takingOutTheLastChosenIngredientHidesTheChoice() {
        val host = host()
        open(host, SmartRecipeFinder(), "finder")
        val grid = shown(host, "finder", 39)
        val finder = host.supportFragmentManager.findFragmentByTag("finder")!!.view!!
        // Unlike tap(), this clicks the holder the grid laid out at position 1, the first
        // ingredient after the first section header.
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(View.VISIBLE, finder.findViewById<View>(R.id.linbottom).visibility)
        // Removing the only chosen ingredient empties list1, and both the bottom bar and the
        // search button are hidden again.
        tap(finder.findViewById(R.id.list1), 0)
        assertEquals(View.GONE, finder.findViewById<View>(R.id.linbottom).visibility)
        assertEquals(View.GONE, finder.findViewById<View>(R.id.buttonFloat).visibility)
    }

    @Test
    fun aTagGridShowsTheTagsRecipesAndAnEmptyTagGoesBack() {
        val host = host()
        server.failOnce = "page=2"
        // The category argument carries the tag together with its leading #.
        open(host, GridTagFragment(), "tags", "category" to "#vegetarian")
        assertEquals("10", openedRecipe(host, shown(host, "tags", 4), 0))
        spinnerGoneAfterTheLostPage(host, "tags")
        // A tag of only # has no name; the fragment shows the error toast and is no longer found
        // under its tag.
        open(host, GridTagFragment(), "empty", "category" to "#")
        idle()
        assertEquals(host.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast())
        assertEquals(null, host.supportFragmentManager.findFragmentByTag("empty"))
    }

    @Test
    fun aDeepLinkedQueryShowsItsPagedResults() {
        val host = host()
        // The third pageno request is the one to fail, so the 5 shown items come before it, and
        // the spinner wait confirms that request was made.
        server.failOnce = "pageno=3"
        open(host, GridDeeplinkFragment(), "deeplink", "searchquery" to "sugar")
        assertEquals("13", openedRecipe(host, shown(host, "deeplink", 5), 2))
        spinnerGoneAfterTheLostPage(host, "deeplink")
    }

    @Test
    fun thePrivacyPolicyShowsItsTextAndOpensTheWebPage() {
        val host = host()
        open(host, PrivacyPolicy(), "privacy")
        idle()
        val page = host.supportFragmentManager.findFragmentByTag("privacy")!!.view!!
        assertTrue(page.findViewById<TextView>(R.id.privacy).text.contains("Contacting Us"))
        // The web link leaves the app through an ACTION_VIEW intent rather than opening a screen
        // of its own.
        page.findViewById<View>(R.id.privacyweb).performClick()
        val web = shadowOf(host).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, web.action)
        assertTrue(web.dataString!!.endsWith("/privacy.php"))
    }

    @Test
    fun aRecipesIngredientsGoOnItsShoppingListAndOffAgain() {
        val host = host()
        // Recipe id 1 with its name; the rows show the first array of ingredient lines.
        val adapter = CustomIngAdapter(host, arrayOf("2 eggs", "200 g flour"), "1", "Fluffy Pancakes", arrayOf("2 eggs", "200 g flour"))
        val row = adapter.getView(1, null, null)
        // Attached to the activity's frame, so whatever the click shows can be found in the host
        // window by its text.
        host.findViewById<FrameLayout>(R.id.frame_container).addView(row)
        val icon = row.findViewById<ImageView>(R.id.imageViewlist1)
        // Clicking the flour row's text stores that ingredient under recipe id 1 in the cache
        // database and switches the icon to the tick.
        row.findViewById<View>(R.id.textView2).performClick()
        assertEquals(listOf("200 g flour"), CacheDatabase(context).getIngredients("1"))
        assertEquals(R.drawable.tick, shadowOf(icon.drawable).createdFromResId)
        // Lets the view action appear before it is looked up by its string.
        idle()
        findByText(host.window.decorView, host.getString(R.string.itemview))!!.performClick()
        started(host, ShoppinglistActivity::class.java)
        // Clicking the icon of an added row takes the ingredient off the list again and restores
        // the add icon.
        icon.performClick()
        assertEquals(listOf<String>(), CacheDatabase(context).getIngredients("1"))
        assertEquals(R.drawable.add, shadowOf(icon.drawable).createdFromResId)
    }

    @Test
    fun shoppingListRowsDeleteAnIngredientOrARecipesListAndOpenTheRecipe() {
        val host = host()
        val db = DatabaseHandler(context)
        listOf(Contact("3", "Shakshuka", "4 eggs"), Contact("3", "Shakshuka", "1 onion"), Contact("6", "Lentil Soup", "1 onion"))
            .forEach { db.addIng(it) }
        val adapter = CustomAdapter(host)
        // A header's text joins the recipe name, xstream and the recipe id; the adapter shows only
        // the name, e.g. Shakshuka, and its dialog opens recipe 3.
        adapter.addSectionHeaderItem("Shakshuka" + "xstream" + "3")
        adapter.addItem("1 onion")
        adapter.addSectionHeaderItem("My list" + "xstream" + "1")
        val recipe = adapter.getView(0, null, null).findViewById<TextView>(R.id.textView1)
        assertEquals("Shakshuka", recipe.text.toString())
        recipe.performClick()
        // The positive button of the header's dialog opens the detail screen with the id taken
        // from the header.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("3", started(host, DetailActivity::class.java).getStringExtra("id"))
        // a list of no recipe has nothing to view, also in a row handed back for reuse
        val reused = adapter.getView(2, adapter.getView(0, null, null), null).findViewById<TextView>(R.id.textView1)
        assertEquals("My list", reused.text.toString())
        reused.performClick()
        assertEquals(View.GONE, dialog().getButton(DialogInterface.BUTTON_POSITIVE).visibility)
        // an ingredient goes off every list
        adapter.getView(1, null, null).findViewById<View>(R.id.textView2).performClick()
        // Confirming deletes 1 onion from both recipe 3 and recipe 6, leaving only 4 eggs under
        // recipe 3.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        started(host, ShoppinglistActivity::class.java)
        assertEquals(listOf("4 eggs"), db.getIngredients("3"))
        assertEquals(listOf<String>(), db.getIngredients("6"))
        recipe.performClick()
        // recipe still points to the first header's view; its negative button deletes the whole
        // list of recipe 3.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        started(host, ShoppinglistActivity::class.java)
        assertEquals(listOf<String>(), db.getIngredients("3"))
    }

    @Test
    fun offlineAGridShowsItsCachedPageElseTheDialogOpensFavouritesOrTheShoppingList() {
        val online = host()
        header(online).topbutton2.performClick()
        // Loading this grid online first is what lets the second host show it after the server
        // stops.
        shown(online, "gridpage", 3)
        server.stop()
        val host = host()
        header(host).topbutton2.performClick()
        shown(host, "gridpage", 3)
        back(host)
        // Slide 0's grid was never loaded, so offline it shows the dialog offering favourites and
        // the shopping list; slide 4 then does the same.
        slide(host, 0)
        dialog()
        findByText(dialog().window!!.decorView, host.getString(R.string.nav_favorites))!!.performClick()
        started(host, FavoritesActivity::class.java)
        slide(host, 4)
        findByText(dialog().window!!.decorView, host.getString(R.string.nav_shoppinglist))!!.performClick()
        started(host, ShoppinglistActivity::class.java)
    }

    @Test
    fun aSearchResultAndARecommendedRecipeOpenTheRecipe() {
        val host = host()
        // personal_view is the header's recommendation list; a child appears only once its data
        // has arrived.
        val recommended = header(host).personal_view
        waitFor { recommended.childCount > 0 }
        recommended.getChildAt(0).performClick()
        assertEquals("12", started(host, DetailActivity::class.java).getStringExtra("id"))
        server.failOnce = "pageno=2"
        open(host, com.melvonex.easyrecipes.SearchResults(), "search", "searchquery" to "lentil")
        // Only one result matches lentil, and the second pageno request is the one marked to fail.
        assertEquals("6", openedRecipe(host, shown(host, "search", 1), 0))
        spinnerGoneAfterTheLostPage(host, "search")
    }
}
