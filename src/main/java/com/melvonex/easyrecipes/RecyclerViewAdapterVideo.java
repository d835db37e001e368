/*
 * Binds ItemObjectVideo entries to cards that reuse the recipe card layout grid_recipe_item. The
 * Holder finds the image and two text views once, and onBindViewHolder loads the story image and
 * fills in the title and author. A tap hands the story URL, image, author, author image and title
 * to openVideo. The list is read on every bind, so the caller owns it and must notify the adapter
 * when it changes.
 */
package com.melvonex.easyrecipes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import common.VideoItemsKt;

import java.util.List;

/** The video cards of the older videos grids: image, title and author; a tap opens the player. */
public class RecyclerViewAdapterVideo extends RecyclerView.Adapter<RecyclerViewAdapterVideo.Holder> {
    private FragmentActivity context;
    private List<Object> itemList;

    public RecyclerViewAdapterVideo(FragmentActivity context, List<Object> itemList) {
        this.context = context;
        this.itemList = itemList;
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title, author;

        Holder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.item_image);
            title = (TextView) view.findViewById(R.id.item_title);
            // The layout's item_duration view shows the author here, because this adapter shares
            // the recipe card layout.
            author = (TextView) view.findViewById(R.id.item_duration);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.grid_recipe_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final ItemObjectVideo item = (ItemObjectVideo) itemList.get(position);
        Glide.with(context).load(item.getStoryimgurl()).centerCrop().placeholder(R.drawable.loading).into(holder.image);
        holder.title.setText(item.getStorytitle());
        holder.author.setText(item.getAuther());
        // The arguments go URL, image, author, author image, title; swapping two of these strings
        // still compiles but passes the wrong values to the player.
        holder.itemView.setOnClickListener(v -> VideoItemsKt.openVideo(context, item.getStoryurl(), item.getStoryimgurl(),
                item.getAuther(), item.getAutherimg(), item.getStorytitle()));
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
