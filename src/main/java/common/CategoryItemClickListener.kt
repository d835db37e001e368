package common

import android.view.View

import com.dalnetra.library.HomeActivity

/** The watch button of a category story: opens the category's best recipe (storyUrl is its id). */
class CategoryItemClickListener(private val position: Int, private val code: Int, private val homeActivity: HomeActivity) :
    View.OnClickListener {

    override fun onClick(v: View) {
        // position is read when the button is tapped, so the list must still hold that index by
        // then.
        val story = homeActivity.categoryItems[position]
        openRecipe(homeActivity, story.storyUrl, story.videoTitle)
    }
}
