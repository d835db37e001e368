/*
 * Shows the chosen ingredients in the finder_item layout, using the Holder of
 * RecyclerViewAdapterFinder. Every entry is cast to ItemObjectFinder, so the list may hold only
 * those. A tap calls the finder's itemsremoveonclick with the row's position.
 */
package com.melvonex.easyrecipes;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

/** The ingredients chosen in the recipe finder, in a row; a tap takes one out again. */
public class RecyclerViewAdapterFinderChosen extends RecyclerView.Adapter<RecyclerViewAdapterFinder.Holder> {
    private FragmentActivity context;
    private List<Object> itemList;
    private SmartRecipeFinder finder;

    public RecyclerViewAdapterFinderChosen(FragmentActivity context, List<Object> itemList, SmartRecipeFinder finder) {
        this.context = context;
        this.itemList = itemList;
        this.finder = finder;
    }

    @Override
    public RecyclerViewAdapterFinder.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is only one view type, so viewType is ignored and every row uses finder_item.
        return new RecyclerViewAdapterFinder.Holder(LayoutInflater.from(context).inflate(R.layout.finder_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerViewAdapterFinder.Holder holder, final int position) {
        ItemObjectFinder item = (ItemObjectFinder) itemList.get(position);
        Glide.with(context).load(item.getImgurl()).centerCrop().placeholder(R.drawable.loading).into(holder.image);
        holder.name.setText(item.getLanging());
        // The position is fixed at bind time, so after an entry is removed the adapter must be
        // notified for the rows to rebind with current positions.
        holder.itemView.setOnClickListener(v -> finder.itemsremoveonclick(position));
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
