package common

import android.view.View

import com.dalnetra.library.HomeActivity

/** The watch button of a recipe story: opens the story's recipe (its storyUrl is the recipe id). */
class ListItemClickListener(private val position: Int, private val code: Int, private val homeActivity: HomeActivity) :
    View.OnClickListener {

    override fun onClick(v: View) {
        // A recipe story's storyUrl is the recipe id, passed on as the id, not as a URL; position
        // is read at tap time.
        val story = homeActivity.listItems[position]
        openRecipe(homeActivity, story.storyUrl, story.videoTitle)
    }
}
