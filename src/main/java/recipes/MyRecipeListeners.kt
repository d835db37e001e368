package recipes

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast

import com.dalnetra.library.AddMyRecipeActivity
import com.dalnetra.library.MyRecipeDetailActivity
import com.dalnetra.library.MyRecipesGridActivity
import com.dalnetra.library.R

import java.net.URLEncoder

/** The grid's add button: opens the editor on a new recipe and leaves the grid. */
class AddRecipeClickListener(private val activity: MyRecipesGridActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        // An empty id marks a new recipe for the editor.
        activity.startActivity(Intent(activity, AddMyRecipeActivity::class.java).putExtra("id", ""))
        activity.finish()
    }
}

/** The detail's delete button: asks the server to delete the user's recipe and goes back to the grid. */
class DeleteClickListener(private val action: Int, private val activity: MyRecipeDetailActivity, private val email: String) :
    View.OnClickListener {
    override fun onClick(view: View) {
        // Id and email are URL-encoded, so an address with "+" or "&" stays one parameter.
        activity.requestServer(activity.contentServer + activity.getString(R.string.website_root) +
                "/commoncodes/deletemyrecipe.php?id=" + URLEncoder.encode(activity.id, "UTF-8") +
                "&email=" + URLEncoder.encode(email, "UTF-8"))
        Toast.makeText(activity, activity.getString(R.string.my_recipe_deleted), Toast.LENGTH_SHORT).show()
        // The grid closed when this detail opened, so a new grid starts.
        activity.finish()
        activity.startActivity(Intent(activity, MyRecipesGridActivity::class.java))
    }
}

/** The detail's "report a problem": sends the report to the server. */
class ReportProblemClickListener(private val activity: MyRecipeDetailActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        // Read from the "pref" file; empty when no email is stored.
        val email = activity.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("email", "").toString()
        activity.requestServer(activity.contentServer + activity.getString(R.string.website_root) +
                "/commoncodes/reportrecipe.php?id=" + URLEncoder.encode(activity.id, "UTF-8") +
                "&email=" + URLEncoder.encode(email, "UTF-8"))
        Toast.makeText(activity, activity.getString(R.string.my_recipe_reported), Toast.LENGTH_SHORT).show()
    }
}
