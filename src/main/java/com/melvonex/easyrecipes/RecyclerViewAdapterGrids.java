/*
 * Binds a list of ItemObject recipes to cards in a RecyclerView. onCreateViewHolder inflates
 * grid_recipe_item into a Holder that finds its three views once. onBindViewHolder fills them from
 * the item at the position and sets a tap that passes the item's id and name to openRecipe. Each
 * bind and count reads the caller's list directly, so the caller must notify the adapter after
 * changing it.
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

import common.RecipeOpenerKt;

import java.util.List;

/** The recipe cards of the older grids: image, title, time, calories and favourites; a tap opens the recipe. */
public class RecyclerViewAdapterGrids extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    FragmentActivity context;
    List<Object> itemList;

    public RecyclerViewAdapterGrids(FragmentActivity context, List<Object> itemList) {
        this.context = context;
        this.itemList = itemList;
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title, details;

        Holder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.item_image);
            title = (TextView) view.findViewById(R.id.item_title);
            details = (TextView) view.findViewById(R.id.item_duration);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.grid_recipe_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Every element must be an ItemObject, since the list is typed List<Object>; any other
        // type throws ClassCastException here.
        final ItemObject item = (ItemObject) itemList.get(position);
        Holder holder = (Holder) viewHolder;
        Glide.with(context).load(item.getPhoto()).centerCrop().placeholder(R.drawable.loading).into(holder.image);
        holder.title.setText(item.getName());
        // The string resource recipe_details receives duration, calories and favourite count in
        // that order, so its placeholders must follow the same order and types.
        holder.details.setText(context.getString(R.string.recipe_details, item.getDuration(), item.getCalories(), item.getFavcount()));
        holder.itemView.setOnClickListener(v -> RecipeOpenerKt.openRecipe(context, item.getId(), item.getName()));
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
