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

/**
 * The category grid of the home screen: one tile a category, with its image and heading. A tap
 * opens the category's recipes of the language in GridActivity, sortable and paged.
 */
class HomeBannerAdapter(
    private val context: Context,
    private val homeActivity: HomeActivity,
    private val items: ArrayList<BannerItemModel>
) : RecyclerView.Adapter<HomeBannerAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.item_image)
        val title: TextView = view.findViewById(R.id.item_title)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.home_category_item, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        // Glide bound to the activity stops the load when the activity is destroyed.
        Glide.with(homeActivity).load(item.source).centerCrop().into(holder.image)
        // lang holds the tile's heading, not a language code.
        holder.title.text = item.lang
        // qsource is the category key; "soups" gives the query "category=soups".
        holder.itemView.setOnClickListener { homeActivity.openGrid("category=" + item.qsource, item.lang, "yes") }
    }
}
