/*
 * Shows the videos stored in DatabaseHandler as a grid. onCreateView reads every stored story,
 * turns each into an ItemObjectVideo and hands the list to RecyclerViewAdapterVideo, whose taps
 * open the player.
 */
package com.melvonex.easyrecipes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** The bookmarked videos (the player's bookmarks), opened by the videos grid's button; a tap plays one. */
public class VideosBookmarkGridFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is the RecyclerView itself, so it is cast and returned as the
        // fragment's whole view.
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_videobookmarks, container, false);
        List<Object> allItems = new ArrayList<>();
        for (Contact story : new DatabaseHandler(getActivity()).getallstories()) {
            allItems.add(new ItemObjectVideo(story.getStoryurl(), story.getStoryimgurl(), story.getStorytitle(), story.getStorydesc(),
                    story.getAuther(), story.getAutherimg(), ""));
        }
        // A screen_size_finder value of 3 or less gives one column and anything larger gives two;
        // for example, 3 gives 1 column and 4 gives 2.
        list.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.screen_size_finder) <= 3 ? 1 : 2));
        list.setAdapter(new RecyclerViewAdapterVideo(getActivity(), allItems));
        return list;
    }
}
