/*
 * Stand-in for the PremiumHelper billing and ads SDK (com.zipoapps.premiumhelper), which is not
 * served: nothing can be bought, so the user is never premium. Only a test's own call to
 * setPremiumForTest changes that. No ads are served either, so there is no personalised-ads
 * consent to ask for.
 */
package com.zipoapps.premiumhelper

import android.app.Activity
import android.util.Log

import config.AppConfig

class PremiumHelper private constructor() {
    private var premium = false

    fun hasActivePurchase(): Boolean = premium

    fun isConsentAvailable(): Boolean = false

    fun showConsentDialog(activity: Activity) {}

    /** For tests only: no start, setting or screen of the app calls this. */
    fun setPremiumForTest(premium: Boolean) {
        this.premium = premium
    }

    /** The app's remote settings, read through AppConfig. */
    val configuration = Configuration()

    /** Nothing can be bought here: the offer is logged and the user stays unpaid. */
    fun showPremiumOffering(activity: Activity, source: String) {
        Log.i("PremiumHelper", "premium offering from $source: nothing to buy")
    }

    class Configuration {
        /** A whole-number setting by key (the name the app calls), else the default. */
        fun a(key: String, default: Long): Long = AppConfig.getString(key, default.toString()).toLong()
    }

    companion object {
        private val instance = PremiumHelper()

        @JvmStatic
        fun getInstance(): PremiumHelper = instance
    }
}
