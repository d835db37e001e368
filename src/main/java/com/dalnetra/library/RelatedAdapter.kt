/*
 * Shows SuggestionItem entries in the grid_recipe_item layout. Glide loads each image, and the
 * text and category fill the two text views. A tap calls openRecipe with the item's link and text.
 * The Context inflates the rows, while the activity ties the image loads to its lifecycle and
 * opens the recipe.
 */
package com.dalnetra.library

import common.SuggestionItem
import common.openRecipe

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

/** The recipes related to a video on VideoPreviewActivity: image, text and category. */
class RelatedAdapter(
    private val context: Context,
    private val activity: VideoPreviewActivity,
    private val items: ArrayList<SuggestionItem>
) : RecyclerView.Adapter<RelatedAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.item_image)
        val title: TextView = view.findViewById(R.id.item_title)
        /**
         * The view with id item_duration shows the item's category here.
         */
        val category: TextView = view.findViewById(R.id.item_duration)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.grid_recipe_item, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        Glide.with(activity).load(item.linkimgurl).centerCrop().into(holder.image)
        holder.title.text = item.linktxt
        holder.category.text = item.category
        // The recipe is opened by the item's link URL, with its text as the title.
        holder.itemView.setOnClickListener { openRecipe(activity, item.linkurl, item.linktxt) }
    }
}
