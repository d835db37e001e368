package actions

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View

/** Rate the app: opens its page in the app store. */
class RateClickListener(private val activity: Activity, action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        // The market: scheme opens the store app's page for this package's id.
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
    }
}
