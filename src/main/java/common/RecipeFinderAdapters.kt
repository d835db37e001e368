package common

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.ui.listeners.KitchenLongClickListener

import com.bumptech.glide.Glide
import com.dalnetra.library.R
import com.dalnetra.library.RecipeStoreActivity

/** An ingredient of the recipe finder: its name for the server, its name in the language and its image. */
data class FinderItem(@JvmField val name: String, @JvmField val langName: String, @JvmField val imgUrl: String)

/** A finder item's views: the ingredient's image and name, or a section's title alone. */
class FinderHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Null when the inflated layout has no finder_image, as can happen for a section title's
     * layout.
     */
    val image: ImageView? = view.findViewById(R.id.finder_image)
    val name: TextView = view.findViewById(R.id.finder_name)
}

/**
 * The finder's sections of ingredients. A "title" item starts each section; its label follows from
 * the section counts. A tap picks an ingredient or puts it back, a long press opens its recipes.
 */
class FinderAdapter(
    @JvmField val context: Context,
    @JvmField val activity: RecipeStoreActivity,
    @JvmField val items: ArrayList<FinderItem>,
    vegetableCount: Int, fruitCount: Int, nonVegCount: Int, otherCount: Int
) : RecyclerView.Adapter<FinderHolder>() {
    @JvmField val language = activity.lang
    @JvmField val region = activity.region
    /**
     * Each title takes one slot, so section k starts after the earlier counts plus k; counts 5, 3,
     * 2, 4 give titles at 0, 6, 10, 13, 18.
     */
    private val headers = listOf(0, vegetableCount + 1, vegetableCount + fruitCount + 2,
        vegetableCount + fruitCount + nonVegCount + 3, vegetableCount + fruitCount + nonVegCount + otherCount + 4)

    /**
     * The magic name "title" marks section headers; view type 1 picks the header layout.
     */
    override fun getItemViewType(position: Int) = if (items[position].name == "title") 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = FinderHolder(LayoutInflater.from(context)
        .inflate(if (viewType == 1) R.layout.finder_header else R.layout.finder_item, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: FinderHolder, position: Int) {
        val item = items[position]
        if (item.name == "title") {
            // headers.indexOf gives the section number; a title at a position not in headers gives
            // -1 and throws.
            holder.name.text = context.resources.getStringArray(R.array.finder_sections)[headers.indexOf(position)]
            return
        }
        holder.name.text = item.langName
        // An ingredient's layout must hold finder_image, or the !! throws.
        Glide.with(activity).load(item.imgUrl).circleCrop().into(holder.image!!)
        holder.itemView.setOnClickListener {
            // remove returns false when the item was not picked, so a tap toggles it; data class
            // equality treats items with equal fields as one.
            if (!activity.bottomItems.remove(item)) activity.bottomItems.add(item)
            activity.bottomAdapter.notifyDataSetChanged()
        }
        // The long press gets the position at bind time, so it needs a fresh bind after the list
        // changes.
        holder.itemView.setOnLongClickListener(KitchenLongClickListener(this, position))
    }
}

/** The picked ingredients in a row; a tap puts one back. */
class BottomAdapter(
    private val context: Context,
    private val activity: RecipeStoreActivity,
    private val items: ArrayList<FinderItem>
) : RecyclerView.Adapter<FinderHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        FinderHolder(LayoutInflater.from(context).inflate(R.layout.finder_item, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: FinderHolder, position: Int) {
        val item = items[position]
        holder.name.text = item.langName
        Glide.with(activity).load(item.imgUrl).circleCrop().into(holder.image!!)
        holder.itemView.setOnClickListener {
            // Removes by equality from the list given at construction and redraws the whole row.
            items.remove(item)
            notifyDataSetChanged()
        }
    }
}

/** A section title takes the whole row, an ingredient one column. */
class GridSpanLookup(private val activity: RecipeStoreActivity, private val spanCount: Int) : GridLayoutManager.SpanSizeLookup() {
    /**
     * Reads activity.items, not an adapter's list, so titles span correctly only while that list
     * matches the finder's order.
     */
    override fun getSpanSize(position: Int) = if (activity.items[position].name == "title") spanCount else 1
}
