/*
 * Shows each saved Recipe as a grid card. A tap starts FavoriteDetailActivity with every field of
 * the recipe as an intent extra, so the detail screen gets the whole recipe from the intent. The
 * card's name is cleaned for display only, while the extras carry the raw values.
 */
package core

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dalnetra.library.FavoriteDetailActivity
import com.dalnetra.library.FavoritesActivity
import com.dalnetra.library.R

import textutils.TextCleaner

/** The grid of favourite recipes; a tap opens the saved recipe, offline. */
class FavoritesAdapter(
    private val context: Context,
    private val activity: FavoritesActivity,
    private val recipes: ArrayList<Recipe>
) : RecyclerView.Adapter<FavoritesAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.favorite_image)
        val name: TextView = view.findViewById(R.id.favorite_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.favorite_item, parent, false))

    override fun getItemCount() = recipes.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val recipe = recipes[position]
        // Glide fills the card with the saved image URL, cropped to the card's shape.
        Glide.with(activity).load(recipe.imageUrl).centerCrop().into(holder.image)
        // TextCleaner.clean changes only what the card shows; the raw recipeName still goes into
        // the intent below.
        holder.name.text = TextCleaner.clean(recipe.recipeName)
        holder.itemView.setOnClickListener {
            // The extra keys differ from the Recipe field names in places, for example calory,
            // nutfacts and pageTitle. Code reading these extras must use exactly these keys.
            val intent = Intent(activity, FavoriteDetailActivity::class.java)
            // id goes in as an Int extra, unlike the other fields, which are strings.
            intent.putExtra("id", recipe.id)
            intent.putExtra("recipename", recipe.recipeName)
            intent.putExtra("imageurl", recipe.imageUrl)
            intent.putExtra("duration", recipe.duration)
            intent.putExtra("ingredients", recipe.ingredients)
            intent.putExtra("directions", recipe.directions)
            intent.putExtra("servings", recipe.servings)
            intent.putExtra("calory", recipe.calory)
            intent.putExtra("nutfacts", recipe.nutfacts)
            intent.putExtra("pageTitle", recipe.pageTitle)
            activity.startActivity(intent)
        }
    }
}
