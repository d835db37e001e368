/*
 * Builds the recipe finder list from one flat list in which String entries are section headers and
 * ItemObjectFinder entries are ingredients. Header positions are not read from the list; they are
 * computed from the section lengths given to the constructor. Those lengths must therefore match
 * the list, or a cast fails during binding. A header shows its text. An ingredient shows its image
 * and its name in the app's language, and a tap calls the finder's itemsonclick with the adapter
 * position.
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

import java.util.List;

/**
 * The ingredients of the recipe finder in five sections. A section's header (a String) stands
 * before its items, so the headers sit at 0, veglen + 1, veglen + fruitlen + 2 and so on; a tap
 * on an ingredient hands its position to the finder.
 */
public class RecyclerViewAdapterFinder extends RecyclerView.Adapter<RecyclerViewAdapterFinder.Holder> {
    private static final int HEADER_VIEW_TYPE = 1;
    private FragmentActivity context;
    private List<Object> itemList;
    private int veglen, fruitlen, nonveglen, otherlen;
    private SmartRecipeFinder finder;

    public RecyclerViewAdapterFinder(FragmentActivity context, List<Object> itemList, int veglen, int fruitlen, int nonveglen,
                                     int otherlen, int preflen, SmartRecipeFinder finder) {
        this.context = context;
        this.itemList = itemList;
        this.veglen = veglen;
        this.fruitlen = fruitlen;
        this.nonveglen = nonveglen;
        this.otherlen = otherlen;
        this.finder = finder;
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;

        Holder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.finder_image);
            name = (TextView) view.findViewById(R.id.finder_name);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each header shifts the positions after it by one. With veglen 3, fruitlen 2, nonveglen 4
        // and otherlen 1, the headers sit at 0, 4, 7, 12 and 14.
        boolean header = position == 0 || position == veglen + 1 || position == veglen + fruitlen + 2
                || position == veglen + fruitlen + nonveglen + 3 || position == veglen + fruitlen + nonveglen + otherlen + 4;
        return header ? HEADER_VIEW_TYPE : 0;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == HEADER_VIEW_TYPE ? R.layout.finder_header : R.layout.finder_item;
        return new Holder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        if (getItemViewType(position) == HEADER_VIEW_TYPE) {
            holder.name.setText((String) itemList.get(position));
            return;
        }
        ItemObjectFinder item = (ItemObjectFinder) itemList.get(position);
        Glide.with(context).load(item.getImgurl()).centerCrop().placeholder(R.drawable.loading).into(holder.image);
        holder.name.setText(item.getLanging());
        // The position is fixed when the row is bound and counts the headers, so the finder gets
        // an index into the whole list.
        holder.itemView.setOnClickListener(v -> finder.itemsonclick(position));
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
