/*
 * Stand-in for the PremiumHelper billing and ads SDK (com.zipoapps.premiumhelper), which is not
 * served: nothing can be bought, so the user is never premium. Only a test's own call to
 * setPremiumForTest changes that. No ads are served either, so there is no personalised-ads
 * consent to ask for.
 */
package com.zipoapps.premiumhelper

import android.app.Activity

class PremiumHelper private constructor() {
    private var premium = false

    fun hasActivePurchase(): Boolean = premium

    fun isConsentAvailable(): Boolean = false

    fun showConsentDialog(activity: Activity) {}

    /** For tests only: no start, setting or screen of the app calls this. */
    fun setPremiumForTest(premium: Boolean) {
        this.premium = premium
    }

    companion object {
        private val instance = PremiumHelper()

        @JvmStatic
        fun getInstance(): PremiumHelper = instance
    }
}
