/*
 * On a long press, opens a grid screen of kitchen-store results for one adapter item. The query is
 * built from the item's name and the adapter's language and region.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dalnetra.library.GridActivity;
import com.melvonex.easyrecipes.R;

import common.FinderAdapter;

import config.AppConfig;

public final class KitchenLongClickListener implements View.OnLongClickListener {
    public final FinderAdapter owner;
    public final int position;

    /**
     * The position is fixed at construction and read only on a long press. If the adapter's items
     * shrink in the meantime, get(position) throws an IndexOutOfBoundsException.
     */
    public KitchenLongClickListener(FinderAdapter adapter, int position) {
        this.owner = adapter;
        this.position = position;
    }

    @Override
    public final boolean onLongClick(View view) {
        Intent intent = new Intent(this.owner.activity, GridActivity.class);
        Context context = this.owner.context;
        // The item name, followed by "|", is URL-encoded. The language and region come from the
        // adapter's fields.
        String url = AppConfig.getString("content_server_new", "https://recipeserver.example/") + context.getString(R.string.hbrecipes2) + "/commoncodes/fridgeprocess2.php?obj=" + Uri.encode(this.owner.items.get(this.position).name + "|") + "&lang=" + this.owner.language + "&region=" + this.owner.region;
        intent.putExtra("url", url);
        intent.putExtra("pageTitle", context.getString(R.string.kitchen_store));
        intent.putExtra("sortable", "no");
        this.owner.activity.startActivity(intent);
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
