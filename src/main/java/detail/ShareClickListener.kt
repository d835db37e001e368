package detail

import android.app.Activity
import android.content.Intent
import android.view.View

/** Shares the recipe as plain text through the apps the user picks. */
class ShareClickListener(private val code: Int, private val activity: Activity, private val text: String) : View.OnClickListener {
    override fun onClick(v: View) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, text)
        // The chooser shows every time, titled with the activity's title.
        activity.startActivity(Intent.createChooser(intent, activity.title))
    }
}
