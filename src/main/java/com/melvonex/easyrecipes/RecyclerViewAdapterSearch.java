/*
 * Binds a list of ItemObjectFav recipes to image-and-title tiles inflated from home_category_item.
 * The Holder looks up both views once, and onBindViewHolder loads the photo with Glide, showing
 * the loading drawable until it arrives, and sets the name. A tap passes the item's id and name to
 * openRecipe. The list is read directly on each bind and count, so changes to it need a notify
 * call.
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

/** The grid of search results: each recipe's image and title; a tap opens the recipe. */
public class RecyclerViewAdapterSearch extends RecyclerView.Adapter<RecyclerViewAdapterSearch.Holder> {
    private FragmentActivity context;
    private List<Object> itemList;

    public RecyclerViewAdapterSearch(FragmentActivity context, List<Object> itemList) {
        this.context = context;
        this.itemList = itemList;
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;

        Holder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.item_image);
            title = (TextView) view.findViewById(R.id.item_title);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.home_category_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The list is declared as List<Object>, so each element must be an ItemObjectFav or this
        // cast fails.
        ItemObjectFav item = (ItemObjectFav) itemList.get(position);
        Glide.with(context).load(item.getPhoto()).centerCrop().placeholder(R.drawable.loading).into(holder.image);
        holder.title.setText(item.getName());
        holder.itemView.setOnClickListener(v -> RecipeOpenerKt.openRecipe(context, item.getId(), item.getName()));
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
