/*
 * Binds FeedItem entries to rows of home_recommend_item. Glide loads the thumbnail, the title and
 * duration go into text views, and a tap opens the recipe through openRecipe with the item's id
 * and title. The FragmentActivity passed in inflates the rows, scopes the image loads and opens
 * the recipe. The list is kept by reference, so after changing it the caller must call a
 * RecyclerView notify method before the rows show the change.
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

/** The "recommended for you" row of the old home page: image, title and cooking time; a tap opens the recipe. */
public class MyPersonalRecyclerAdapter extends RecyclerView.Adapter<MyPersonalRecyclerAdapter.Holder> {
    private FragmentActivity context;
    private List<FeedItem> feedItemList;

    public MyPersonalRecyclerAdapter(FragmentActivity context, List<FeedItem> feedItemList) {
        this.context = context;
        this.feedItemList = feedItemList;
    }

    /**
     * The holder looks up its three views once, so binding a recycled row does not search the view
     * tree again.
     */
    static class Holder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title, duration;

        Holder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.item_image);
            title = (TextView) view.findViewById(R.id.item_title);
            duration = (TextView) view.findViewById(R.id.item_duration);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.home_recommend_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        FeedItem item = feedItemList.get(position);
        // The loading drawable shows until the thumbnail arrives.
        Glide.with(context).load(item.getThumbnail()).centerCrop().placeholder(R.drawable.loading).into(holder.image);
        holder.title.setText(item.getTitle());
        holder.duration.setText(item.getDuration());
        holder.itemView.setOnClickListener(v -> RecipeOpenerKt.openRecipe(context, item.getId(), item.getTitle()));
    }

    @Override
    public int getItemCount() {
        return feedItemList.size();
    }
}
