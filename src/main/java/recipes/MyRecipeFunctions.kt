package recipes

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.dalnetra.library.MyRecipeDetailActivity
import com.dalnetra.library.MyRecipeImagesActivity
import com.dalnetra.library.MyRecipesGridActivity
import com.dalnetra.library.R
import com.dalnetra.library.fetchPage

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

import org.json.JSONArray
import org.json.JSONObject

import java.net.URL
import kotlin.coroutines.Continuation

/**
 * Reads the user's recipes (myrecipes.php) as a coroutine block; null when the request fails. The
 * second argument is the completion that a suspend lambda's constructor takes: a new block has none.
 */
class RecipesFetchFunction(private val url: URL?, completion: Continuation<Unit>?) : suspend (CoroutineScope) -> String? {
    override suspend fun invoke(scope: CoroutineScope): String? = fetchPage(url)
}

/**
 * Fills the grid with the fetched recipes (the last element of "data" is the server's trailer). With
 * none, the two empty-state texts show.
 */
class RecipesLoadFunction(
    private val recipesData: Deferred<String?>,
    private val activity: MyRecipesGridActivity,
    completion: Continuation<Unit>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Waits for the fetch; the progress bar hides whether or not it succeeded.
        val json = recipesData.await()
        activity.progressBar.visibility = View.GONE
        // Each object must carry id, recipe_name, imageurl and cooking_time as strings.
        for (item in items(json)) activity.recipes.add(MyRecipe(item["id"] as String, item["recipe_name"] as String,
            item["imageurl"] as String, item["cooking_time"] as String))
        // Decided after adding, so the texts show only when no recipe arrived.
        val empty = if (activity.recipes.isEmpty()) View.VISIBLE else View.GONE
        activity.primaryText.visibility = empty
        activity.secondaryText.visibility = empty
        activity.myrecipeslist.adapter = MyRecipeAdapter(activity, activity.recipes)
    }
}

/** The objects of a reply's "data" array but its last one; none when the reply is missing or unreadable. */
private fun items(json: String?): List<JSONObject> = try {
    // A null reply throws here and yields none. With 4 elements, indices 0 to 2 are read; with 0
    // or 1 the range is empty.
    val data = JSONObject(json!!)["data"] as JSONArray
    (0 until data.length() - 1).map { data[it] as JSONObject }
} catch (e: Exception) {
    emptyList()
}

/**
 * Shows a recipe of myrecipedetail.php: fields separated by "#" (name, preparation and cooking time,
 * servings, ingredients, directions, description, author, nutrition facts, image) and the
 * categories in a <category> tag. A failed request leaves the content hidden and says so.
 */
suspend fun Deferred<String?>.processRecipeText(activity: MyRecipeDetailActivity) {
    val text = await()
    activity.progressBar.visibility = View.GONE
    // A null reply splits into one empty part and takes the error path.
    val parts = text.orEmpty().split("#")
    // Fields 0 to 9 are read below, so fewer than 10 parts means a failed reply.
    if (parts.size < 10) {
        Toast.makeText(activity, activity.getString(R.string.network_error), Toast.LENGTH_LONG).show()
        return
    }
    activity.titleTextView.text = parts[0]
    activity.timeTextView.text = activity.getString(R.string.my_recipe_time, parts[1], parts[2])
    activity.servingsTextView.text = activity.getString(R.string.my_recipe_servings, parts[3])
    addLines(activity.ingredientsLayout, parts[4].split("\n"))
    // Directions may break on newlines or on "<br>".
    addLines(activity.stepsLayout, parts[5].split("\n", "<br>"))
    activity.descriptionTextView.text = parts[6]
    activity.authorTextView.text = activity.getString(R.string.by) + " " + parts[7]
    // The nutrition facts are separated by "|".
    addLines(activity.notesLayout, parts[8].split("|"))
    Glide.with(activity).load(parts[9]).centerCrop().into(activity.recipeImageView)
    // text is non-null here, since a null reply never reaches 10 parts. Without a <category> tag
    // the empty rest adds no line.
    addLines(activity.tagsLayout, text!!.substringAfter("<category>", "").substringBefore("</category>").split(","))
    // The content shows only after every field is filled.
    activity.detailcontentRelativelayout.visibility = View.VISIBLE
}

/** Adds a text line to the layout for each non-blank entry. */
private fun addLines(layout: LinearLayout, lines: List<String>) {
    // Blank entries, such as from a trailing separator, add no line.
    for (line in lines) if (line.isNotBlank()) layout.addView(TextView(layout.context).apply { text = line.trim() })
}

/** Shows the user's photos of recipeimages.php and their count, or the empty text when there are none. */
suspend fun Deferred<String?>.processImagesText(activity: MyRecipeImagesActivity) {
    val json = await()
    activity.progressBar.visibility = View.GONE
    // Each object must carry imageurl and recipename as strings.
    for (item in items(json)) activity.imageItems.add(ImageItem(item["imageurl"] as String, item["recipename"] as String))
    val count = activity.imageItems.size
    // The count both picks the plural form and fills it in, so 1 gives the singular text with "1".
    activity.imageCountTextView.text = activity.resources.getQuantityString(R.plurals.my_recipe_images, count, count)
    activity.emptyTextView.visibility = if (count == 0) View.VISIBLE else View.GONE
    activity.myrecipeimages.adapter = ImageAdapter(activity, activity.imageItems)
}
