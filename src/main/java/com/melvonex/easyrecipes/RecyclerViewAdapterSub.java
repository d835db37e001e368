/*
 * Binds ItemObjectFav entries to image tiles and, on a tap, opens a grid fragment for that entry.
 * The tile's text is taken from getId, while the fragment's "category" argument is getName. The
 * fragment comes from grid(), which a subclass such as RecyclerViewAdapterSitemap overrides to
 * open a different grid with the same argument and transaction.
 */
package com.melvonex.easyrecipes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

/** The tiles of a group of categories (SubCategoriesFragment): a tap opens the category's grid. */
public class RecyclerViewAdapterSub extends RecyclerView.Adapter<RecyclerViewAdapterSub.Holder> {
    FragmentActivity context;
    List<Object> itemList;

    public RecyclerViewAdapterSub(FragmentActivity context, List<Object> itemList) {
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
        final ItemObjectFav item = (ItemObjectFav) itemList.get(position);
        Glide.with(context).load(item.getPhoto()).centerCrop().placeholder(R.drawable.loading).into(holder.image);
        holder.title.setText(item.getId());
        holder.itemView.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("category", item.getName());
            // grid() is called on every tap so each transaction gets a new fragment; one fragment
            // instance cannot be added to the manager twice.
            Fragment fragment = grid();
            fragment.setArguments(bundle);
            // add keeps the tiles under the new fragment in frame_container, and addToBackStack
            // lets Back remove the grid and show the tiles again.
            context.getSupportFragmentManager().beginTransaction().add(R.id.frame_container, fragment, "gridpage").addToBackStack("gridpage").commit();
        });
    }

    /** The grid a tile opens. */
    Fragment grid() {
        return new GridFragment();
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
