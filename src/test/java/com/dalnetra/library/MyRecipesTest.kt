/*
 * Tests the user's own recipes: the list filtered by the signed-in email, and adding, opening,
 * editing, deleting and reporting a recipe, as well as photos, field checks and nutrition facts.
 * signIn stores a signed-in user before each test. stored puts recipes straight into
 * server.userRecipes, the same map that editor submissions land in, so a test can seed data and
 * check what was sent. grid, card, detail and editor each build a screen and wait for it to load.
 * Tests move between screens by building the next one from shadowOf(x).nextStartedActivity.
 */
package com.dalnetra.library

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class MyRecipesTest : AppTestBase() {

    @Before
    fun signIn() {
        // The email decides whose recipes are listed and goes with reports. The displayname
        // becomes the editor's "by" line.
        prefs.edit().putString("lang", "en").putString("email", "ada@example.com").putString("displayname", "Ada Cook")
            .putString("photourl", "").commit()
    }

    /** A recipe as the editor sends it, kept by the server. */
    private fun stored(id: String, email: String, name: String) {
        // Newlines in ingredients and directions become separate rows on the detail screen. The
        // comma-separated category becomes separate tags.
        server.userRecipes[id] = mapOf("id" to id, "source" to email, "displayname" to "Ada Cook", "recipe_name" to name,
            "preparation_time" to "10 min", "cooking_time" to "20 min", "servings" to "2", "ingredients" to "1 cup rice\n1 lemon",
            "directions" to "Cook the rice.\nStir in the lemon.", "category" to "rice,quick", "description" to "Fresh")
    }

    private fun grid(intent: Intent = Intent(context, MyRecipesGridActivity::class.java)): MyRecipesGridActivity {
        val grid = Robolectric.buildActivity(MyRecipesGridActivity::class.java, intent).setup().get()
        waitFor { grid.myrecipeslist.adapter != null }
        return grid
    }

    private fun card(grid: MyRecipesGridActivity, position: Int): View {
        waitFor { grid.myrecipeslist.findViewHolderForAdapterPosition(position) != null }
        return grid.myrecipeslist.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun detail(intent: Intent): MyRecipeDetailActivity {
        val detail = Robolectric.buildActivity(MyRecipeDetailActivity::class.java, intent).setup().get()
        // The detail has finished loading once its progress bar is gone, whether or not a recipe
        // was found.
        waitFor { detail.progressBar.visibility == View.GONE }
        return detail
    }

    private fun editor(intent: Intent): AddMyRecipeActivity = Robolectric.buildActivity(AddMyRecipeActivity::class.java, intent).setup().get()

    private fun fill(editor: AddMyRecipeActivity, vararg values: String) {
        // zip stops at the shorter list, so fewer values leave the later fields untouched. The
        // tests pass name, preparation time, cooking time, servings, ingredients and directions in
        // that order. textField7 is never filled here.
        listOf(editor.textField1, editor.textField2, editor.textField3, editor.textField4, editor.textField5, editor.textField6)
            .zip(values).forEach { (field, value) -> field.setText(value) }
    }

    /**
     * Starts at child 1, so child 0 of each layout is never read.
     */
    private fun texts(layout: LinearLayout) = (1 until layout.childCount).map { (layout.getChildAt(it) as TextView).text.toString() }

    @Test
    fun myRecipesListOnlyTheSignedInUsersOnes() {
        stored("100", "ada@example.com", "Lemon Rice")
        stored("101", "bob@example.com", "Bob's Stew")
        val grid = grid()
        assertEquals(grid.getString(R.string.my_recipes), grid.toolbar.title)
        // Only the recipe stored under the signed-in email is listed. Recipe 101 belongs to
        // another email and is left out.
        assertEquals(listOf("Lemon Rice"), titles(grid.myrecipeslist))
        assertEquals(View.GONE, grid.primaryText.visibility)
    }

    @Test
    fun anAddedRecipeIsListed() {
        val empty = grid()
        assertEquals(View.VISIBLE, empty.primaryText.visibility)
        // The add button finishes the grid and starts the editor.
        empty.buttonFloat.performClick()
        assertTrue(empty.isFinishing)
        val editor = editor(shadowOf(empty).nextStartedActivity)
        assertEquals("by Ada Cook", editor.nametext.text.toString())
        fill(editor, "Lemon Rice", "10 min", "20 min", "2", "1 cup rice", "Cook the rice.")
        editor.create.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == editor.getString(R.string.recipe_submitted) }
        val recipe = server.userRecipes.values.single()
        assertEquals("ada@example.com", recipe["source"])
        // No category or description was typed, so the editor sends "other,hindi,South indian" and
        // "(empty)" in their place.
        assertEquals("other,hindi,South indian", recipe["category"])
        assertEquals("(empty)", recipe["description"])
        // After submitting, the editor starts a new grid, which lists the recipe just sent.
        assertEquals(listOf("Lemon Rice"), titles(grid(shadowOf(editor).nextStartedActivity).myrecipeslist))
    }

    @Test
    fun aRecipeOpensItsDetailAndEditingSavesItUnderItsId() {
        stored("100", "ada@example.com", "Lemon Rice")
        val grid = grid()
        card(grid, 0).performClick()
        val detail = detail(shadowOf(grid).nextStartedActivity)
        assertEquals(View.VISIBLE, detail.detailcontentRelativelayout.visibility)
        assertEquals("Lemon Rice", detail.toolbar.title)
        assertEquals("Lemon Rice", detail.titleTextView.text.toString())
        // The two times are joined as "Preparation X · cooking Y".
        assertEquals("Preparation 10 min · cooking 20 min", detail.timeTextView.text.toString())
        assertEquals(listOf("1 cup rice", "1 lemon"), texts(detail.ingredientsLayout))
        assertEquals(listOf("Cook the rice.", "Stir in the lemon."), texts(detail.stepsLayout))
        assertEquals(listOf("rice", "quick"), texts(detail.tagsLayout))
        detail.recipeedit.performClick()
        val editor = editor(shadowOf(detail).nextStartedActivity)
        waitFor { editor.textField1.text.toString() == "Lemon Rice" }
        assertEquals(editor.getString(R.string.save_recipe), editor.create.text.toString())
        // In the editor the directions show joined with "<br>" rather than with newlines.
        assertEquals("Cook the rice.<br>Stir in the lemon.", editor.textField6.text.toString())
        assertEquals("rice,quick", editor.textField7.text.toString())
        assertEquals(View.GONE, editor.progressBar.visibility)
        editor.textField1.setText("Lemon Rice with Peas")
        editor.create.performClick()
        waitFor { shadowOf(editor).nextStartedActivity != null }
        // Saving an edit replaces the entry under id 100 instead of adding a second one.
        assertEquals(listOf("100"), server.userRecipes.keys.toList())
        assertEquals(listOf("Lemon Rice with Peas"), titles(grid().myrecipeslist))
    }

    @Test
    fun editingARecipeThatIsGoneLeavesTheEditorOpenWithEmptyFields() {
        // Recipe 100 was never stored, so loading it finds nothing. The editor stays open with
        // empty fields.
        val editor = editor(Intent(context, AddMyRecipeActivity::class.java).putExtra("id", "100"))
        waitFor { editor.progressBar.visibility == View.GONE }
        assertFalse(editor.isFinishing)
        assertEquals("", editor.textField2.text.toString())
    }

    @Test
    fun deletingARecipeTakesItOffTheList() {
        stored("100", "ada@example.com", "Lemon Rice")
        val grid = grid()
        card(grid, 0).performClick()
        val detail = detail(shadowOf(grid).nextStartedActivity)
        detail.recipedelete.performClick()
        // Deleting removes the recipe on the server and then opens a new grid. That grid is empty
        // and shows secondaryText.
        waitFor { server.userRecipes.isEmpty() }
        val after = grid(shadowOf(detail).nextStartedActivity)
        assertEquals(0, after.myrecipeslist.adapter!!.itemCount)
        assertEquals(View.VISIBLE, after.secondaryText.visibility)
    }

    @Test
    fun aRecipeFromHomeOffersOnlyAReport() {
        stored("100", "bob@example.com", "Bob's Stew")
        val detail = detail(Intent(context, MyRecipeDetailActivity::class.java)
            .putExtra("url", server.url() + "easyrecipes/commoncodes/myrecipedetail.php?id=100")
            .putExtra("pageTitle", "Bob's Stew").putExtra("id", "100").putExtra("frompage", "home"))
        // Opened with frompage "home", the detail hides edit and delete. A report sends the recipe
        // id and the signed-in email, and back starts no other screen.
        assertEquals(View.GONE, detail.recipeedit.visibility)
        assertEquals(View.GONE, detail.recipedelete.visibility)
        detail.reportproblemText.performClick()
        waitFor { server.recipeReports.isNotEmpty() }
        assertEquals(mapOf("id" to "100", "email" to "ada@example.com"), server.recipeReports.single())
        detail.onBackPressed()
        assertEquals(null, shadowOf(detail).nextStartedActivity)
    }

    @Test
    fun aRecipeThatIsGoneStaysHiddenAndSaysSo() {
        val detail = detail(Intent(context, MyRecipeDetailActivity::class.java)
            .putExtra("url", server.url() + "easyrecipes/commoncodes/myrecipedetail.php?id=404")
            .putExtra("pageTitle", "Lemon Rice").putExtra("id", "404").putExtra("frompage", "myrecipes"))
        // An unknown id gives the network_error toast and keeps the content hidden.
        assertEquals(detail.getString(R.string.network_error), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, detail.detailcontentRelativelayout.visibility)
    }

    @Test
    fun noPhotosShowTheEmptyText() {
        val images = Robolectric.buildActivity(MyRecipeImagesActivity::class.java).setup().get()
        waitFor { images.myrecipeimages.adapter != null }
        // With no photos the counter reads "0 photos" and the empty text is shown.
        assertEquals("0 photos", images.imageCountTextView.text.toString())
        assertEquals(View.VISIBLE, images.emptyTextView.visibility)
    }

    @Test
    fun aPickedPhotoShowsInTheEditor() {
        val editor = editor(Intent(context, AddMyRecipeActivity::class.java).putExtra("id", ""))
        editor.btnimg.performClick()
        // Answers the editor's pick request with a drawable URI, as though the user had picked it.
        // The editor keeps it as imageUri and shows it in recipeimg.
        val pick = shadowOf(editor).nextStartedActivityForResult
        val photo = Uri.parse("android.resource://" + context.packageName + "/" + R.drawable.favorite_bg)
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(photo))
        assertEquals(photo, editor.imageUri)
        assertTrue(editor.recipeimg.drawable != null)
    }

    @Test
    fun anEmptyRequiredFieldIsRefusedEvenIfAnEarlierTapHadItAndNothingIsSent() {
        val editor = editor(Intent(context, AddMyRecipeActivity::class.java).putExtra("id", ""))
        fill(editor, "Lemon Rice", "10 min", "20 min", "2", "1 cup rice", "")
        // The first tap lacks directions and the second lacks ingredients. The latest toast is
        // empty_ingredients, and the button stays usable. After the field is filled, a single
        // recipe arrives, holding "2 cups rice", which shows neither refused tap sent anything.
        editor.create.performClick()
        fill(editor, "Lemon Rice", "10 min", "20 min", "2", "", "Cook the rice.")
        editor.create.performClick()
        assertEquals(editor.getString(R.string.empty_ingredients), ShadowToast.getTextOfLatestToast())
        assertTrue(editor.create.isClickable)
        assertFalse(editor.isFinishing)
        editor.textField5.setText("2 cups rice")
        editor.create.performClick()
        waitFor { editor.isFinishing }
        assertEquals(listOf("2 cups rice"), server.userRecipes.values.map { it["ingredients"] })
    }

    @Test
    fun nutritionFactsAreSentUnderTheirLabelsAndShownWithTheRecipe() {
        val editor = editor(Intent(context, AddMyRecipeActivity::class.java).putExtra("id", ""))
        fill(editor, "Lemon Rice", "10 min", "20 min", "2", "1 cup rice", "Cook the rice.")
        editor.nutrifacts.performClick()
        val dialog = ShadowDialog.getLatestDialog() as Dialog
        assertTrue(dialog.isShowing)
        /** The field on the row of a label. */
        fun field(label: Int) = (findByText(dialog.window!!.decorView, editor.getString(label))!!.parent as ViewGroup).getChildAt(1) as EditText
        field(R.string.calories).setText("350 kcal")
        field(R.string.protein_title).setText("9 g")
        field(R.string.total_fat).setText("4 g")
        dialog.dismiss()
        editor.create.performClick()
        waitFor { server.userRecipes.isNotEmpty() }
        val recipe = server.userRecipes.values.single()
        // Facts left blank, such as sodium, are sent as "". The detail screen lists only the
        // filled facts, each as "Label: value".
        assertEquals(listOf("350 kcal", "9 g", "4 g", ""), listOf("calories", "protein", "totalfat", "sodium").map { recipe["nutrifact_$it"] })
        val detail = detail(Intent(context, MyRecipeDetailActivity::class.java)
            .putExtra("url", server.url() + "easyrecipes/commoncodes/myrecipedetail.php?id=" + recipe["id"])
            .putExtra("pageTitle", "Lemon Rice").putExtra("id", recipe["id"]).putExtra("frompage", "myrecipes"))
        assertEquals(listOf("Calories: 350 kcal", "Protein: 9 g", "Total fat: 4 g"), texts(detail.notesLayout))
    }
}
