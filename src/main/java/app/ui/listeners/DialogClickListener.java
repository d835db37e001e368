package app.ui.listeners;

import android.app.Dialog;
import android.view.View;

import com.dalnetra.library.HomeActivity;

import java.util.function.IntConsumer;

/**
 * A tap on the left or right half of a home story preview: the previous or the next story of its
 * row. Codes 0/1 step through the video stories, 2/3 the other stories, 7/8 the recipe stories and
 * 5/6 the category stories. Past either end of the row the preview closes.
 */
public final class DialogClickListener implements View.OnClickListener {
    public final HomeActivity homeActivity;
    public final Dialog dialog;
    public final int action;

    public DialogClickListener(HomeActivity homeActivity, Dialog dialog, int action) {
        this.homeActivity = homeActivity;
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        HomeActivity home = homeActivity;
        // Codes 1, 3, 6 and 8 step forward, every other code steps back; e.g. code 6 at category
        // index 4 shows index 5.
        int step = action == 1 || action == 3 || action == 6 || action == 8 ? 1 : -1;
        switch (action) {
            case 0:
            case 1:
                show(home.getVideoIndex() + step, home.getVideoItems().size(), home::setVideoIndex, home::bindVideoItem);
                return;
            case 2:
            case 3:
                show(home.getStoryIndex() + step, home.getStoryItems().size(), home::setStoryIndex, home::bindStoryItem);
                return;
            case 5:
            case 6:
                show(home.getCategoryIndex() + step, home.getCategoryItems().size(), home::setCategoryIndex, home::bindCategoryItem);
                return;
            // Codes 7 and 8, and any code not listed above, step through the list items.
            default:
                show(home.getListIndex() + step, home.getListItems().size(), home::setListIndex, home::bindListItem);
        }
    }

    /**
     * Out of range on either side closes the preview and leaves the stored index as it was, e.g.
     * index 0 with step -1. An empty row closes on any tap.
     */
    private void show(int position, int size, IntConsumer setIndex, IntConsumer bind) {
        if (position < 0 || position >= size) {
            dialog.dismiss();
            return;
        }
        // The index is stored before the item binds.
        setIndex.accept(position);
        bind.accept(position);
    }
}
