/*
 * Shows ChatMessage entries in a RecyclerView, choosing a layout for each message and then setting
 * its text. getItemViewType hands each message's type to onCreateViewHolder, where 0 picks the
 * user layout and any other value the assistant layout.
 */
package chat

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalnetra.library.R

/** The assistant's chat list: the user's messages on one side, the replies on the other. */
class ChatAdapter(
    private val context: Context,
    activity: Activity,
    private val messages: ArrayList<ChatMessage>
) : RecyclerView.Adapter<ChatAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val message: TextView = view.findViewById(R.id.messageTextView)
    }

    /**
     * RecyclerView recycles holders by view type, so a holder built with the user layout is only
     * ever rebound to another user message.
     */
    override fun getItemViewType(position: Int) = messages[position].type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        LayoutInflater.from(context).inflate(
            if (viewType == 0) R.layout.chat_item_user else R.layout.chat_item_assistant, parent, false
        )
    )

    override fun getItemCount() = messages.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.message.text = messages[position].text
    }
}
