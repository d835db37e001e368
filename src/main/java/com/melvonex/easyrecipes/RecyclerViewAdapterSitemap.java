package com.melvonex.easyrecipes;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

/** The tiles of the sitemap (SubCategoriesFragment of "sitemap"): a tap opens the category's sitemap grid. */
public class RecyclerViewAdapterSitemap extends RecyclerViewAdapterSub {

    public RecyclerViewAdapterSitemap(FragmentActivity context, List<Object> itemList) {
        super(context, itemList);
    }

    /**
     * Only the opened fragment differs; tiles, binding and the back-stack transaction come from
     * RecyclerViewAdapterSub.
     */
    @Override
    Fragment grid() {
        return new SitemapGridFragment();
    }
}
