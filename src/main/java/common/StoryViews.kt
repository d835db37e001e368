/*
 * Waits for the stories request and parses its four arrays into HomeActivity's videoItems,
 * storyItems, listItems and categoryItems. It then gives each of story2 to story5 the first item's
 * thumbnail and a HomeClickListener. The lists are appended to and never cleared here, and the
 * private stories helper reads the five strings each model needs from every JSON object.
 */
package common

import app.ui.listeners.HomeClickListener

import com.bumptech.glide.Glide
import com.dalnetra.library.HomeActivity

import kotlinx.coroutines.Deferred

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Fills the four story lists of the home screen from the stories response and shows the first
 * entry of each in story2 to story5.
 */
suspend fun loadStoryViews(request: Deferred<String?>, homeActivity: HomeActivity) {
    // A null response returns at once and leaves the lists and the four views unchanged.
    val json = request.await() ?: return
    try {
        val root = JSONObject(json)
        stories(root.getJSONArray("videos")) { u, i, t, n, a -> homeActivity.videoItems.add(VideoItemModel(u, i, t, n, a)) }
        stories(root.getJSONArray("stories")) { u, i, t, n, a -> homeActivity.storyItems.add(VideoItemModel(u, i, t, n, a)) }
        stories(root.getJSONArray("recipes")) { u, i, t, n, a -> homeActivity.listItems.add(ListItemModel(u, i, t, n, a)) }
        stories(root.getJSONArray("categories")) { u, i, t, n, a -> homeActivity.categoryItems.add(CategoryItemModel(u, i, t, n, a)) }
    } catch (e: JSONException) {
        // A missing array or key stops parsing here: items already added stay in their lists, and
        // no thumbnails or listeners are set.
        return
    }
    val thumbnails = listOf(
        homeActivity.story2 to homeActivity.videoItems.firstOrNull()?.videoImage,
        homeActivity.story3 to homeActivity.storyItems.firstOrNull()?.videoImage,
        homeActivity.story4 to homeActivity.listItems.firstOrNull()?.videoImage,
        homeActivity.story5 to homeActivity.categoryItems.firstOrNull()?.videoImage
    )
    // story2 to story5 open their previews, HomeClickListener codes 7 to 10, once their row has stories.
    for ((index, thumbnail) in thumbnails.withIndex()) {
        val (view, image) = thumbnail
        // An empty list gives null here, so that view gets neither an image nor a listener.
        if (image == null) continue
        Glide.with(homeActivity).load(image).circleCrop().into(view)
        view.setOnClickListener(HomeClickListener(homeActivity, 7 + index))
    }
}

private fun stories(array: JSONArray, add: (String, String, String, String, String) -> Unit) {
    for (i in 0 until array.length()) {
        val story = array.getJSONObject(i)
        add(story.getString("storyurl"), story.getString("storyimgurl"), story.getString("storytitle"),
            story.getString("auther"), story.getString("autherimg"))
    }
}
