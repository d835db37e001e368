/*
 * Binds each ImageItem of the given list to a photo_item row, with the image loaded through Glide
 * and the uploader's name as text. The list is read at each bind, so items added to it show after
 * notifyDataSetChanged.
 */
package detail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dalnetra.library.DetailActivity
import com.dalnetra.library.R

/** The photos that users uploaded to the recipe, with their names. */
class ImageAdapter(
    private val context: Context,
    private val activity: DetailActivity,
    private val items: ArrayList<ImageItem>
) : RecyclerView.Adapter<ImageAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.photo_image)
        val username: TextView = view.findViewById(R.id.photo_username)
    }

    /**
     * The row is inflated without attaching, because RecyclerView adds it to the parent itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.photo_item, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Glide.with(activity) ties the load to the activity's lifecycle. centerCrop fills the
        // frame and cuts off the overflow.
        Glide.with(activity).load(items[position].imageUrl).centerCrop().into(holder.image)
        holder.username.text = items[position].username
    }
}
