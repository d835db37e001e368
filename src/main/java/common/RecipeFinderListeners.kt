package common

import android.content.DialogInterface
import android.content.Intent
import android.view.View

import com.dalnetra.library.GridActivity
import com.dalnetra.library.R
import com.dalnetra.library.RecipeStoreActivity

import java.net.URLEncoder

/** The finder's button: opens the grid of the recipes that use the picked ingredients ("a|b|"). */
class FindRecipesClickListener(private val activity: RecipeStoreActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        // Each name ends with "|": picks a and b give "a|b|".
        val picked = activity.bottomItems.joinToString("") { it.name + "|" }
        val intent = Intent(activity, GridActivity::class.java)
        // Encoding keeps "|" and spaces intact in the query; "|" is sent as %7C.
        intent.putExtra("url", activity.contentServer + activity.getString(R.string.recipe_server_addr) +
                "/commoncodes/fridgeprocess2.php?obj=" + URLEncoder.encode(picked, "UTF-8") +
                "&lang=" + activity.lang + "&region=" + activity.region)
        intent.putExtra("pageTitle", activity.getString(R.string.kitchen_store))
        // The finder's results come as one set, so sorting is turned off.
        intent.putExtra("sortable", "no")
        activity.startActivity(intent)
    }
}

/** OK on the finder's "server not found" dialog: with nothing to show, the finder closes. */
class ErrorDialogListener(private val activity: RecipeStoreActivity, private val action: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Closes the finder whichever button was pressed.
        activity.finish()
    }
}
