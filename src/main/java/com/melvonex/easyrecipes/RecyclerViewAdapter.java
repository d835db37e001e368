/*
 * Extends the grid adapter so that one item list can mix recipe entries with NativeExpressAdView
 * objects. An ad object gets view type 1 and an empty FrameLayout holder. Every other entry goes
 * to the parent's create and bind code with view type 0.
 */
package com.melvonex.easyrecipes;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.NativeExpressAdView;

import java.util.List;

/** The category grid of GridFragment: recipe cards, and the native ads it puts between them, each in a full row. */
public class RecyclerViewAdapter extends RecyclerViewAdapterGrids {
    private static final int AD_VIEW_TYPE = 1;

    public RecyclerViewAdapter(FragmentActivity context, List<Object> itemList) {
        super(context, itemList);
    }

    @Override
    public int getItemViewType(int position) {
        return itemList.get(position) instanceof NativeExpressAdView ? AD_VIEW_TYPE : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != AD_VIEW_TYPE) return super.onCreateViewHolder(parent, viewType);
        // An anonymous subclass is needed because ViewHolder is abstract; the frame gets its ad at
        // bind time.
        return new RecyclerView.ViewHolder(new FrameLayout(context)) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != AD_VIEW_TYPE) {
            super.onBindViewHolder(holder, position);
            return;
        }
        NativeExpressAdView adView = (NativeExpressAdView) itemList.get(position);
        FrameLayout container = (FrameLayout) holder.itemView;
        container.removeAllViews();
        // A view can have only one parent, so the ad is first detached from the frame that held
        // it; otherwise addView throws.
        if (adView.getParent() != null) ((ViewGroup) adView.getParent()).removeView(adView);
        container.addView(adView);
    }
}
