/*
 * Lists suggestion strings as chips inflated from chat_item_suggestion and passes a tapped chip's
 * text to the onClick function given to the constructor.
 */
package chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalnetra.library.R

/** The assistant's suggestion chips: a tap hands the chip's text on. */
class SuggestionAdapter(
    private val suggestions: MutableList<String>,
    private val onClick: (String) -> Unit
) : RecyclerView.Adapter<SuggestionAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val chip: TextView = view.findViewById(R.id.suggestionChip)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.chat_item_suggestion, parent, false))

    override fun getItemCount() = suggestions.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val suggestion = suggestions[position]
        holder.chip.text = suggestion
        // Each bind replaces the listener, and the new one captures the string itself rather than
        // the position, so a recycled chip sends the text it shows.
        holder.chip.setOnClickListener { onClick(suggestion) }
    }
}
