/*
 * Binds each VideoItem in items to a grid card. Glide loads the thumbnail, and the card shows the
 * title and author. A tap hands the item's fields to openVideo, which starts the player.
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
import com.dalnetra.library.R
import com.dalnetra.library.VideoGridActivity

/** The video cards of VideoGridActivity: thumbnail, title and author; a tap opens the player. */
class VideoAdapter(
    private val context: Context,
    private val videoGridActivity: VideoGridActivity,
    private val items: ArrayList<VideoItem>,
    private val tabs: ArrayList<VideoItem>
) : RecyclerView.Adapter<VideoAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.item_image)
        val title: TextView = view.findViewById(R.id.item_title)
        val author: TextView = view.findViewById(R.id.item_duration)
    }

    /**
     * The card is inflated without attaching it to parent (false), because RecyclerView attaches
     * it itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.grid_recipe_item, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        // Binding Glide to the activity ends the request when the activity is destroyed, and
        // centerCrop fills the card's image.
        Glide.with(videoGridActivity).load(item.thumbnailUrl).centerCrop().into(holder.image)
        holder.title.text = item.title
        holder.author.text = item.author
        // The listener is set again on every bind, so a recycled card opens the video now bound to
        // it, not an earlier one.
        holder.itemView.setOnClickListener {
            openVideo(videoGridActivity, item.videoUrl, item.thumbnailUrl, item.author, item.authorImage, item.title)
        }
    }
}
