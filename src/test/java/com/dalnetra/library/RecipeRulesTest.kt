/*
 * Covers error paths and rules on the recipe detail screen, the home screen's stories, photo
 * upload, shopping lists and comments. Each test is checked against the test server's records, the
 * preferences and CacheDatabase. detail() builds DetailActivity from an explicit intent after
 * storing English, and loaded() also waits for the content layout to become visible. The dialog
 * helpers always act on the latest AlertDialog, and press() idles the main looper so the button
 * handler's effects can be asserted right away.
 */
package com.dalnetra.library

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import common.CacheDatabase

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

import java.io.ByteArrayInputStream

/** The rules and error paths of the recipe, favourites, comments and shopping list screens. */
class RecipeRulesTest : AppTestBase() {
    private fun detail(id: String): DetailActivity {
        // Stores the same language that the URL and the extras carry.
        prefs.edit().putString("lang", "en").commit()
        val url = server.url() + "easyrecipes/commoncodes/recipedetail.php?id=$id&lang=en"
        val intent = Intent(context, DetailActivity::class.java).putExtra("url", url).putExtra("pageTitle", "")
            .putExtra("id", id).putExtra("lang", "en")
        return Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get()
    }

    /**
     * A visible content layout marks a finished load. A blocked recipe never reaches it, so the
     * blocked case below uses detail() instead.
     */
    private fun loaded(id: String) = detail(id).also { d -> waitFor { d.detailcontentRelativelayout.visibility == View.VISIBLE } }

    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    /** Presses a button of the open dialog; its handler runs on the main looper. */
    private fun press(which: Int) {
        dialog().getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Null when the activity started nothing, so the comparison fails as a mismatch instead of
     * throwing.
     */
    private fun startedClass(activity: Activity) = shadowOf(activity).nextStartedActivity?.component?.className

    @Test
    fun recipeAndCategoryStoriesOpenTheirRecipes() {
        val home = openHome()
        waitFor { home.listItems.isNotEmpty() && home.categoryItems.isNotEmpty() }
        // the story preview's views, which the home screen's story dialog hands over
        home.watchvideoButton = Button(home)
        home.autherImageview = ImageView(home)
        home.videoImgeview = ImageView(home)
        home.authernameTextview = TextView(home)
        home.videotitleTextview = TextView(home)
        // Binding list item 1 wires the watch button to that story, and the click starts a screen
        // whose id extra is the story's storyUrl.
        home.bindListItem(1)
        home.watchvideoButton.performClick()
        assertEquals(home.listItems[1].storyUrl, shadowOf(home).nextStartedActivity.getStringExtra("id"))
        // Binding a category item also passes its videoTitle as pageTitle and builds a detail URL
        // from storyUrl with lang=en.
        home.bindCategoryItem(2)
        home.watchvideoButton.performClick()
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(home.categoryItems[2].storyUrl, intent.getStringExtra("id"))
        assertEquals(home.categoryItems[2].videoTitle, intent.getStringExtra("pageTitle"))
        assertTrue(intent.getStringExtra("url")!!.endsWith("recipedetail.php?id=${home.categoryItems[2].storyUrl}&lang=en"))
    }

    @Test
    fun blockedRecipeOrAuthorReturnsHome() {
        val detail = loaded("3")
        // The first report sends the text typed in the dialog's edit field together with recipe id
        // 3.
        detail.reportproblemText.performClick()
        findEdit(dialog()).setText("The eggs are missing")
        press(DialogInterface.BUTTON_POSITIVE)
        waitFor { server.reports.size == 1 }
        assertEquals("3", server.reports[0]["id"])
        assertEquals("The eggs are missing", server.reports[0]["message"])
        // The second time, the negative button blocks the author, who is stored between pipes. The
        // detail screen then starts home, finishes and shows a toast.
        detail.reportproblemText.performClick()
        press(DialogInterface.BUTTON_NEGATIVE)
        assertEquals("|Omar Haddad|", prefs.getString("blockedListAuthor", ""))
        assertEquals(HomeActivity::class.java.name, startedClass(detail))
        assertTrue(detail.isFinishing)
        assertEquals(detail.getString(R.string.recipes_blocked), ShadowToast.getTextOfLatestToast())

        // A recipe id listed between commas in blockedListRecipe is refused before its content
        // shows, and home is started instead.
        prefs.edit().putString("blockedListRecipe", ",7,").commit()
        val blocked = detail("7")
        waitFor { blocked.isFinishing }
        assertEquals(View.GONE, blocked.detailcontentRelativelayout.visibility)
        assertEquals(HomeActivity::class.java.name, startedClass(blocked))
    }

    private fun findEdit(dialog: AlertDialog): EditText {
        // A breadth-first walk from the dialog's decor view that returns the first EditText. If
        // there is none, removeFirst on the emptied deque throws NoSuchElementException.
        val stack = ArrayDeque(listOf(dialog.window!!.decorView))
        while (true) {
            val view = stack.removeFirst()
            if (view is EditText) return view
            if (view is android.view.ViewGroup) for (i in 0 until view.childCount) stack.add(view.getChildAt(i))
        }
    }

    @Test
    fun uploadedPhotoIsShownAndKeptWithTheRecipeAndListedInMyPhotos() {
        prefs.edit().putString("email", "ada@example.com").commit()
        val detail = loaded("4")
        detail.uploadimage.performClick()
        // The upload starts a picker for a result. The result is delivered with a content URI
        // whose stream is registered to give three bytes.
        val picker = shadowOf(detail).nextStartedActivityForResult
        val photo = Uri.parse("content://media/photo/1")
        shadowOf(context.contentResolver).registerInputStream(photo, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        shadowOf(detail).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(photo))
        waitFor { detail.imageItems.size == 1 }
        assertEquals(photo, detail.sharedUri)
        assertEquals(detail.getString(R.string.photo_uploaded), ShadowToast.getTextOfLatestToast())
        // A fresh detail screen for the same recipe loads the photo from the server, so the upload
        // was kept with recipe 4.
        val again = loaded("4")
        waitFor { again.imageItems.size == 1 }
        assertEquals(detail.imageItems[0].imageUrl, again.imageItems[0].imageUrl)
        // Reading the stored image URL returns the same three bytes, so the uploaded content
        // reached the server unchanged.
        assertEquals(listOf<Byte>(1, 2, 3), java.net.URL(again.imageItems[0].imageUrl).readBytes().toList())
        // Adds a photo of recipe 11 under another email. My Photos still counts one, so it lists
        // only the stored account's photos.
        server.photos += arrayOf("11", server.url() + "images/up.jpg", "Bob", "bob@example.com")
        val mine = Robolectric.buildActivity(MyRecipeImagesActivity::class.java).setup().get()
        waitFor { mine.myrecipeimages.adapter != null }
        assertEquals("1 photo", mine.imageCountTextView.text.toString())
        assertEquals(listOf("Tomato Soup"), titles(mine.myrecipeimages))
    }

    @Test
    fun shoppingListItemsAndListsAreAddedAndDeleted() {
        val db = CacheDatabase(context)
        // Two ingredients of recipe 9 make one list before the screen opens.
        db.addIngredient("9", "Spaghetti Carbonara", "200 g spaghetti")
        db.addIngredient("9", "Spaghetti Carbonara", "2 eggs")
        val lists = Robolectric.buildActivity(ShoppinglistActivity::class.java).setup().get()
        // The floating button's dialog creates a list from the typed text. It is stored under id
        // "1" and gives a second row.
        lists.shoppinglistButtonFloat.performClick()
        findEdit(dialog()).setText("Milk")
        press(DialogInterface.BUTTON_POSITIVE)
        waitFor { lists.shoppinglist.childCount == 2 }
        assertEquals(listOf("Milk"), db.getIngredients("1"))

        // Row 1 is recipe 9's list. Its dialog shows the positive button and lists the items, and
        // clicking item 0 deletes "200 g spaghetti".
        lists.shoppinglist.getChildAt(1).performClick()
        assertEquals(View.VISIBLE, dialog().getButton(DialogInterface.BUTTON_POSITIVE).visibility)
        shadowOf(dialog()).clickOnItem(0)
        assertEquals(listOf("2 eggs"), db.getIngredients("9"))
        waitFor { lists.shoppinglist.childCount == 2 }
        // For a recipe's list the positive button opens that recipe's detail screen.
        lists.shoppinglist.getChildAt(1).performClick()
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(DetailActivity::class.java.name, startedClass(lists))
        lists.shoppinglist.getChildAt(1).performClick()
        // The negative button deletes all of recipe 9's items, which drops the list to one row.
        press(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(emptyList<String>(), db.getIngredients("9"))

        waitFor { lists.shoppinglist.childCount == 1 }
        // The typed list's dialog hides the positive button. Deleting that list empties the
        // screen, which then shows tv1 and clears the adapter.
        lists.shoppinglist.getChildAt(0).performClick()
        assertEquals(View.GONE, dialog().getButton(DialogInterface.BUTTON_POSITIVE).visibility)
        press(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(View.VISIBLE, lists.tv1.visibility)
        assertNull(lists.shoppinglist.adapter)
    }

    @Test
    fun emptyFavouritesAndShoppingListsShowTheirMessages() {
        // With no favourites the list still gets an adapter with zero items, unlike the shopping
        // list, whose adapter stays null when it is empty.
        val favorites = Robolectric.buildActivity(FavoritesActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, favorites.tv1.visibility)
        assertEquals(0, favorites.favoritelist.adapter!!.itemCount)
        val lists = Robolectric.buildActivity(ShoppinglistActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, lists.tv1.visibility)
    }

    @Test
    fun emptyMessageIsRefusedAndAFailedLoadIsShown() {
        prefs.edit().putString("lang", "en").commit()
        // Community comments are opened with an empty recipe id.
        val intent = Intent(context, CommentsActivity::class.java).putExtra("frompage", "community").putExtra("recipeid", "")
        val community = Robolectric.buildActivity(CommentsActivity::class.java, intent).setup().get()
        waitFor { community.progressBar.visibility == View.GONE }
        assertEquals(community.getString(R.string.title_comments), community.titleView.text.toString())
        // Input made only of spaces counts as empty: a toast appears and nothing reaches the
        // server.
        community.commentInput.setText("   ")
        community.sendButton.performClick()
        assertEquals(community.getString(R.string.comment_empty), ShadowToast.getTextOfLatestToast())
        assertTrue(server.comments.isEmpty())

        // With the server stopped, the load fails, the progress bar is still hidden and a
        // fetch-failed toast appears.
        server.stop()
        val offline = Robolectric.buildActivity(CommentsActivity::class.java, intent).setup().get()
        waitFor { offline.progressBar.visibility == View.GONE }
        assertEquals(community.getString(R.string.toast_network_comment_fetch_failed), ShadowToast.getTextOfLatestToast())
    }
}
