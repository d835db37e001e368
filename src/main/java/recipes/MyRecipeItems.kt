/*
 * Holds the records of the user's own recipes and photos, and the two grid adapters that show
 * them. Both adapters inflate grid_recipe_item into RecipeAdapter.Holder. MyRecipeAdapter also
 * fills the details line and opens MyRecipeDetailActivity on a tap, while ImageAdapter sets only
 * the image and title.
 */
package recipes

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dalnetra.library.MyRecipeDetailActivity
import com.dalnetra.library.MyRecipesGridActivity
import com.dalnetra.library.R

import core.RecipeAdapter

/** A recipe of the signed-in user: id, name, image and cooking time. */
data class MyRecipe(val id: String, val name: String, val imageUrl: String, val cookingTime: String)

/** A photo the signed-in user uploaded, with the name of its recipe. */
data class ImageItem(val imageUrl: String, val recipeName: String)

/** The cards of the user's recipes; a card opens its recipe and leaves the grid. */
class MyRecipeAdapter(
    private val activity: MyRecipesGridActivity,
    private val items: ArrayList<MyRecipe?>
) : RecyclerView.Adapter<RecipeAdapter.Holder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RecipeAdapter.Holder(LayoutInflater.from(activity).inflate(R.layout.grid_recipe_item, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecipeAdapter.Holder, position: Int) {
        // A null entry is skipped: no image, text or click listener is set for it.
        val item = items[position] ?: return
        Glide.with(activity).load(item.imageUrl).centerCrop().into(holder.image)
        holder.title.text = item.name
        holder.details.text = item.cookingTime
        holder.itemView.setOnClickListener {
            val intent = Intent(activity, MyRecipeDetailActivity::class.java)
            // The detail address is the content server plus website_root plus the recipe id, so id
            // 42 gives .../commoncodes/myrecipedetail.php?id=42. The id is also passed separately,
            // together with frompage "myrecipes".
            intent.putExtra("url", activity.contentServer + activity.getString(R.string.website_root) +
                    "/commoncodes/myrecipedetail.php?id=" + item.id)
            intent.putExtra("pageTitle", item.name)
            intent.putExtra("id", item.id)
            intent.putExtra("frompage", "myrecipes")
            activity.startActivity(intent)
            // The grid is finished after starting the detail, so it is not left in the back stack.
            activity.finish()
        }
    }
}

/** The user's photos, each with its recipe's name. */
class ImageAdapter(
    private val activity: AppCompatActivity,
    private val items: ArrayList<ImageItem>
) : RecyclerView.Adapter<RecipeAdapter.Holder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RecipeAdapter.Holder(LayoutInflater.from(activity).inflate(R.layout.grid_recipe_item, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecipeAdapter.Holder, position: Int) {
        Glide.with(activity).load(items[position].imageUrl).centerCrop().into(holder.image)
        // Photos have no cooking time and no click action, so the details line and the listener
        // stay untouched.
        holder.title.text = items[position].recipeName
    }
}
