/*
 * Stand-in for the PremiumHelper billing and ads SDK (com.zipoapps.premiumhelper), which is not
 * served: nothing can be bought, so the user is never premium. Only a test's own call to
 * setPremiumForTest changes that.
 */
package com.zipoapps.premiumhelper

class PremiumHelper private constructor() {
    private var premium = false

    fun hasActivePurchase(): Boolean = premium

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
