package actions

import android.app.Activity
import android.content.Intent
import android.view.View

import com.dalnetra.library.R

/** Share the app: sends its name and store link to an app that the user picks. */
class ShareClickListener(private val activity: Activity, action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        // The web store link goes in the text, so the receiving app needs no store app to open it.
        val text = activity.getString(R.string.app_name) +
                " https://play.google.com/store/apps/details?id=" + activity.packageName
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        // The chooser lets the user pick the receiving app on each share.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_app)))
    }
}
