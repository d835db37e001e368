/*
 * Follows one recipe from the home screen's first recommendation through its detail screen,
 * favourites, reviews and the shopping list. openRecommendedRecipe stores English and a display
 * name, builds home into the home field so later steps can use its navigation, and then opens the
 * detail from the intent home started. Every later screen is built from the intent the previous
 * one started, so each step depends on the tap before it.
 */
package com.dalnetra.library

import android.app.AlertDialog
import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import common.CacheDatabase

import java.net.URL

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The recipe screens, from the home screen's recommendations on. */
class RecipeScreensTest : AppTestBase() {
    /**
     * Set by openRecommendedRecipe and read only after that call.
     */
    lateinit var home: HomeActivity

    /** Taps the first recommended recipe of the home screen and opens its detail screen. */
    fun openRecommendedRecipe(): DetailActivity {
        // The display name becomes the source shown with a posted review.
        prefs.edit().putString("lang", "en").putString("displayname", "Mia").commit()
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        waitFor { home.reciperecommendRecyclerview.childCount > 0 }
        home.reciperecommendRecyclerview.getChildAt(0).performClick()
        val detail = Robolectric.buildActivity(DetailActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        waitFor { detail.detailcontentRelativelayout.visibility == View.VISIBLE }
        return detail
    }

    /**
     * Taps a layout child, which matches the adapter position only while the list sits at its top.
     */
    fun RecyclerView.tap(position: Int) = getChildAt(position).performClick()

    @Test
    fun recommendationOpensTheRecipeWithItsTags() {
        val detail = openRecommendedRecipe()
        assertEquals("Chocolate Brownies", detail.recipenameTextview.text.toString())
        // Each count shows the number, a line break, then the label: five ingredients give "5\n"
        // followed by the label.
        assertEquals("5\n" + detail.getString(R.string.ingredients), detail.ingredientcount.text.toString())
        assertEquals("3\n" + detail.getString(R.string.directions), detail.directioncount.text.toString())
        assertEquals(5, detail.ingredientlist.childCount)
        assertTrue(detail.directionsTextview.text.startsWith("Melt the chocolate"))
        // The first tag opens the grid for that tag's category, in the stored language.
        detail.tag_group.getChildAt(0).performClick()
        val grid = shadowOf(detail).nextStartedActivity
        assertEquals("com.dalnetra.library.GridActivity", grid.component?.className)
        assertTrue(grid.getStringExtra("url")!!.endsWith("/commoncodes/taggrid.php?category=dessert&lang=en"))
    }

    @Test
    fun aCachedRecipeShowsItsPhotosOnceAndItsStepsWithEveryLetter() {
        // The second step starts with a space. The screen shows "Bake 25 minutes." trimmed and
        // joined to the first step by a blank line.
        server.recipes.first { it.id == "12" }.directions = listOf("Melt the chocolate with the butter", " Bake 25 minutes.")
        server.photos.add(arrayOf("12", server.url() + "images/brownies-mia.jpg", "Mia", "mia@example.com"))
        val detail = openRecommendedRecipe()
        assertEquals("Melt the chocolate with the butter\n\nBake 25 minutes.", detail.directionsTextview.text.toString())
        val url = detail.intent.getStringExtra("url")!!
        // Caches the server's current response under the detail URL, so the next screen starts
        // from the cache.
        CacheDatabase(context).insertData(url, URL(url).readText())
        // The rename happens after caching, so seeing the new name proves the cached screen also
        // refreshes from the server.
        server.recipes.first { it.id == "12" }.name = "Fudge Brownies"
        val cached = Robolectric.buildActivity(DetailActivity::class.java, detail.intent).setup().get()
        waitFor { cached.recipenameTextview.text.toString() == "Fudge Brownies" }
        // Only one photo shows after both the cached load and the refresh, so the refresh does not
        // append a second copy.
        assertEquals(1, cached.imagelist.adapter!!.itemCount)
    }

    @Test
    fun favouriteIsListedInFavouritesAndOpensOffline() {
        val detail = openRecommendedRecipe()
        detail.favoriteImageview.performClick()
        home.bottomNavigationView.selectedItemId = R.id.nav_favorites
        val favorites = Robolectric.buildActivity(FavoritesActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        waitFor { favorites.favoritelist.childCount == 1 }
        favorites.favoritelist.tap(0)
        // With the server stopped, the saved screen can only show what was stored with the
        // favourite.
        server.stop()
        val saved = Robolectric.buildActivity(FavoriteDetailActivity::class.java, shadowOf(favorites).nextStartedActivity).setup().get()
        assertEquals("Chocolate Brownies", saved.recipenameTextview.text.toString())
        assertEquals("5\n" + saved.getString(R.string.textIngredients), saved.ingredientcount.text.toString())
        assertTrue(saved.directionsTextview.text.startsWith("Melt the chocolate"))
        // The heart shows its selected drawable because the recipe is a favourite.
        assertEquals(R.drawable.recipe_inside_header_heart_select, shadowOf(saved.favoriteImageview.drawable).createdFromResId)
        saved.nutrifactsLinearlayout.performClick()
        val facts = (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).listView.adapter
        // The nutrition dialog lists one line per fact, name then amount.
        assertEquals(listOf("Fat 24 g", "Carbohydrates 46 g", "Protein 5 g"), (0 until facts.count).map { facts.getItem(it).toString() })
        saved.sharerecipeLinearlayout.performClick()
        // Sharing goes through a chooser, so the text is read from the wrapped intent.
        val share = shadowOf(saved).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(share.contains("INGREDIENTS\n__________\n\n200 g dark chocolate\n\n150 g butter"))
        assertTrue(share.contains("DIRECTIONS\n__________\n\nMelt the chocolate with the butter."))
        // One tap removes the favourite, so id 12 counts 0. The next tap adds it back, which the
        // fresh favourites list below relies on.
        saved.favoriteImageview.performClick()
        assertEquals(0, CacheDatabase(context).countFavorite(12))
        saved.favoriteImageview.performClick()
        val again = Robolectric.buildActivity(FavoritesActivity::class.java).setup().get()
        waitFor { again.favoritelist.childCount == 1 }
        again.favoritelist.tap(0)
        // The favourite passes its stored nutrition facts on to the saved screen as nutfacts.
        assertEquals(saved.nutritionalfacts, shadowOf(again).nextStartedActivity.getStringExtra("nutfacts"))
    }

    @Test
    fun reviewIsPostedAndListed() {
        val detail = openRecommendedRecipe()
        detail.writereview.performClick()
        // The review screen is built from the intent that writereview started.
        val reviews = Robolectric.buildActivity(CommentsActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        waitFor { reviews.progressBar.visibility == View.GONE }
        assertEquals(reviews.getString(R.string.title_reviews_recipe), reviews.titleView.text.toString())
        reviews.commentInput.setText("Rich and fudgy")
        reviews.sendButton.performClick()
        waitFor { reviews.comments.size == 1 }
        // Once a review is posted, the empty-list title is hidden.
        assertEquals(View.GONE, reviews.titleView.visibility)
        // Reopening with the same intent loads the review from the server with its text, its
        // source and recipe id 12.
        val again = Robolectric.buildActivity(CommentsActivity::class.java, reviews.intent).setup().get()
        waitFor { again.comments.size == 1 }
        assertEquals("Rich and fudgy", again.comments[0].msg)
        assertEquals("Mia", again.comments[0].source)
        assertEquals("12", again.comments[0].recipeId)
    }

    @Test
    fun ingredientGoesOnTheRecipesShoppingList() {
        val detail = openRecommendedRecipe()
        // Tapping ingredient row 1 offers a view action, which opens the shopping list holding
        // that recipe and "150 g butter".
        detail.ingredientlist.tap(1)
        waitFor { findByText(detail.window.decorView, detail.getString(R.string.item_view)) != null }
        findByText(detail.window.decorView, detail.getString(R.string.item_view))!!.performClick()
        val lists = Robolectric.buildActivity(ShoppinglistActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        waitFor { lists.shoppinglist.childCount == 1 }
        assertEquals(View.GONE, lists.tv1.visibility)
        assertTrue(findByText(lists.shoppinglist, "Chocolate Brownies") != null)
        assertTrue(findByText(lists.shoppinglist, "150 g butter") != null)
    }
}
