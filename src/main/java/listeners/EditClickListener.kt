package listeners

import android.content.Intent
import android.view.View

import com.dalnetra.library.AddMyRecipeActivity
import com.dalnetra.library.MyRecipeDetailActivity

/** The detail's edit button: opens the editor on this recipe's id and leaves the detail. */
class EditClickListener(private val activity: MyRecipeDetailActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        val intent = Intent(activity, AddMyRecipeActivity::class.java)
        intent.putExtra("id", activity.id)
        activity.startActivity(intent)
        // The detail closes, so back from the editor does not return to it.
        activity.finish()
    }
}
