package app.ui.listeners;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dalnetra.library.GridActivity;
import com.melvonex.easyrecipes.R;

import common.FinderAdapter;
import common.FinderItem;

import config.AppConfig;

import kotlin.jvm.internal.Intrinsics;

/**
 * A long press on a kitchen item opens a grid of results for that item.
 */
public final class KitchenLongClickListener implements View.OnLongClickListener {
    public final FinderAdapter owner;
    public final int position;

    /**
     * The position is fixed at construction and looks up the item list at press time, so it must
     * still index the same item then.
     */
    public KitchenLongClickListener(FinderAdapter kitchenScreen, int i) {
        this.owner = kitchenScreen;
        this.position = i;
    }

    @Override
    public final boolean onLongClick(View view) {
        FinderAdapter kitchenScreen = this.owner;
        int i = this.position;
        Intrinsics.checkNotNullParameter(kitchenScreen, "this$0");
        Intent intent = new Intent(kitchenScreen.activity, GridActivity.class);
        Context context = kitchenScreen.context;
        // The item name, followed by "|", is URL-encoded. The language and region come from the
        // screen's fields.
        String str = AppConfig.getString("content_server_new", "https://recipeserver.example/") + context.getString(R.string.hbrecipes2) + "/commoncodes/" + "fridgeprocess2.php?obj=" + Uri.encode(((FinderItem) kitchenScreen.items.get(i)).name + "|") + "&lang=" + kitchenScreen.language + "&region=" + kitchenScreen.region;
        intent.putExtra("url", str);
        intent.putExtra("pageTitle", context.getString(R.string.kitchen_store));
        intent.putExtra("sortable", "no");
        kitchenScreen.activity.startActivity(intent);
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
