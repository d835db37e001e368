/*
 * Holds the card data of a recipe grid and binds each GridRecipeItem to a card. Glide loads source
 * as the image, qsource becomes the title, and duration, calories and favcount fill one formatted
 * line. A tap passes the id and title to openRecipe.
 */
package core

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dalnetra.library.GridActivity
import com.dalnetra.library.R

import common.openRecipe

/** A recipe card of a grid: recipe id, image (source), title (qsource), time, calories and favourites. */
data class GridRecipeItem(
    val id: String, val source: String, val qsource: String,
    val duration: String, val calories: String, val favcount: String
)

/** The recipe cards of GridActivity. */
class RecipeAdapter(
    private val context: Context,
    private val gridActivity: GridActivity,
    private val items: ArrayList<GridRecipeItem>
) : RecyclerView.Adapter<RecipeAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.item_image)
        val title: TextView = view.findViewById(R.id.item_title)
        /**
         * details holds the single formatted line of time, calories and favourites.
         */
        val details: TextView = view.findViewById(R.id.item_duration)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.grid_recipe_item, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        Glide.with(gridActivity).load(item.source).centerCrop().into(holder.image)
        holder.title.text = item.qsource
        // The three values fill recipe_details in this order. For example, "30", "250" and "12"
        // become its first, second and third arguments.
        holder.details.text = context.getString(R.string.recipe_details, item.duration, item.calories, item.favcount)
        // The listener is replaced on every bind, so a recycled card always opens the recipe
        // currently bound to it.
        holder.itemView.setOnClickListener { openRecipe(gridActivity, item.id, item.qsource) }
    }
}
