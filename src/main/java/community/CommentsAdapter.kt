/*
 * Shows each Comment in comments as a row: the writer's photo loaded from qSource, the name from
 * source and the text from msg. Rows get no click handling, and the list is read by position only.
 */
package community

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dalnetra.library.CommentsActivity
import com.dalnetra.library.R

/** The messages or reviews: the writer's photo (qSource) and name (source), and the message. */
class CommentsAdapter(
    private val context: Context,
    private val activity: CommentsActivity,
    private val comments: ArrayList<Comment>
) : RecyclerView.Adapter<CommentsAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val photo: ImageView = view.findViewById(R.id.comment_photo)
        val name: TextView = view.findViewById(R.id.comment_name)
        val message: TextView = view.findViewById(R.id.comment_message)
    }

    /**
     * Each row inflates comment_item without attaching it, because RecyclerView adds the view
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.comment_item, parent, false))

    override fun getItemCount() = comments.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val comment = comments[position]
        // The photo request is tied to the activity's lifecycle, and circleCrop draws it as a
        // round avatar.
        Glide.with(activity).load(comment.qSource).circleCrop().into(holder.photo)
        holder.name.text = comment.source
        holder.message.text = comment.msg
    }
}
