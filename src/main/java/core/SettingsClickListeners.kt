package core

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.view.View

import com.dalnetra.library.LanguageActivity
import com.dalnetra.library.R
import com.dalnetra.library.SettingsActivity
import com.dalnetra.library.UserProfileActivity
import com.google.firebase.messaging.FirebaseMessaging
import com.melvonex.easyrecipes.PurchaseActivity
import com.zipoapps.premiumhelper.PremiumHelper

/** The premium entry of the settings: opens the purchase screen. */
class PremiumClickListener(private val activity: Activity, action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.startActivity(Intent(activity, PurchaseActivity::class.java))
    }
}

/** The account entry of the settings: opens the profile screen. */
class AccountClickListener(private val activity: Activity, action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.startActivity(Intent(activity, UserProfileActivity::class.java))
    }
}

/** Customer support: a mail to the support address, in a mail app that the user picks. */
class SupportClickListener(private val activity: Activity, action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        // The "mailto:" scheme limits the chooser to mail apps; EXTRA_EMAIL takes the address as
        // an array.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_EMAIL, arrayOf(activity.getString(R.string.support_email)))
            .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name))
        // The chooser is shown even when a default mail app is set.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.action_customer_support)))
    }
}

/**
 * Notifications on or off ("notification2": 0 on, 1 off): the device leaves or joins the topic of
 * its language, and the entry shows the new state.
 */
class NotificationClickListener(
    private val activity: SettingsActivity,
    private val settings: SharedPreferences,
    private val editor: SharedPreferences.Editor
) : View.OnClickListener {
    override fun onClick(view: View) {
        // The topic follows the stored language, e.g. "recipe_pt-BR" for Portuguese.
        val topic = "recipe_" + settings.getString("lang", "")
        // 0 or a missing value means on, so the first tap turns notifications off.
        if (settings.getInt("notification2", 0) == 0) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
            // The preference is written without waiting for the topic change to finish.
            editor.putInt("notification2", 1).commit()
            activity.notificationstatusTextview.text = "OFF"
        } else {
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
            editor.putInt("notification2", 0).commit()
            activity.notificationstatusTextview.text = "ON"
        }
    }
}

/** The links of the settings: 0 the terms, 1 the personalised-ads consent, 2 the privacy policy. */
class LinkClickListener(private val activity: Activity, private val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        val site = "https://www." + activity.getString(R.string.myrecipebook_server_name)
        // Any action other than 0 or 1 opens the privacy policy.
        when (action) {
            0 -> activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("$site/terms.html")))
            // Consent goes through PremiumHelper's own dialog, not a web page.
            1 -> PremiumHelper.getInstance().showConsentDialog(activity)
            else -> activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("$site/privacy.html")))
        }
    }
}

/** The language entry of the settings: the language screen, with a back arrow to return. */
class LanguagesClickListener(private val activity: Activity, action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        // With "enableBackpress" set to "yes", Save returns to a fresh home instead of the
        // introduction.
        activity.startActivity(Intent(activity, LanguageActivity::class.java).putExtra("enableBackpress", "yes"))
    }
}
