/*
 * Stand-in for the ad SDK's full-screen (interstitial) ad, an ad service that is not rebuilt here:
 * the app loads no ad, so its interstitialAd stays null; show() displays nothing. A test may hand
 * the home screen an ad and close it through the callback that the app set.
 */
package ads

import android.app.Activity

class FullScreenAd {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    fun show(activity: Activity) {}
}

/** Told when a full-screen ad closes. */
open class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
}
