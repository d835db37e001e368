/*
 * Binds RecommendItemModel entries to cards inflated from home_recommend_item. onBindViewHolder
 * loads the image from source, shows lang as the title and duration as the time. A tap calls
 * openRecipe with qsource as the recipe id and lang as the screen title.
 */
package common

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dalnetra.library.HomeActivity
import com.dalnetra.library.R

/** The recommended-recipes strip of the home screen: image, title and cooking time; a tap opens the recipe. */
class RecipeRecommendAdapter(
    private val context: Context,
    private val homeActivity: HomeActivity,
    private val items: ArrayList<RecommendItemModel>
) : RecyclerView.Adapter<RecipeRecommendAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.item_image)
        val title: TextView = view.findViewById(R.id.item_title)
        val duration: TextView = view.findViewById(R.id.item_duration)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.home_recommend_item, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        // Glide is bound to homeActivity, so pending loads are cleared with that activity's
        // lifecycle; there is no placeholder, so the image view stays empty until the load
        // finishes.
        Glide.with(homeActivity).load(item.source).centerCrop().into(holder.image)
        holder.title.text = item.lang
        holder.duration.text = item.duration
        holder.itemView.setOnClickListener { openRecipe(homeActivity, item.qsource, item.lang) }
    }
}
