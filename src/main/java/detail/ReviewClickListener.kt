package detail

import android.content.Intent
import android.view.View

import com.dalnetra.library.CommentsActivity
import com.dalnetra.library.DetailActivity

/** "Write a review": the reviews of this recipe, where the user can post one. */
class ReviewClickListener(private val activity: DetailActivity, private val code: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val intent = Intent(activity, CommentsActivity::class.java)
        // "reviews" and the recipe id tie the comments screen's posts to this recipe.
        intent.putExtra("frompage", "reviews")
        intent.putExtra("recipeid", activity.id)
        activity.startActivity(intent)
    }
}
