/*
 * Opens the purchase screen from the home screen's remove-ads button and checks what it shows,
 * both with the store's product list present and with it emptied. Each test reaches the screen
 * through purchase(), which needs the home screen built first, since the purchase screen is built
 * from the intent home started.
 */
package com.dalnetra.library

import android.view.View

import billing.Store

import com.melvonex.easyrecipes.PurchaseActivity
import com.zipoapps.premiumhelper.PremiumHelper

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class PurchaseTest : AppTestBase() {
    private fun purchase(): PurchaseActivity {
        val home = openHome()
        // opened() builds the screen from the intent this tap started, and first asserts that the
        // intent targets PurchaseActivity.
        home.btnRemoveAds.performClick()
        return opened(home, PurchaseActivity::class.java)
    }

    @Test
    fun removeAdsShowsTheStorePricesAndATapOnOneBuysNothing() {
        val purchase = purchase()
        assertEquals("€9.99", purchase.onetimerate.text.toString())
        assertEquals("€1.99 / month", purchase.monthlyrate.text.toString())
        assertEquals("€14.99 / year", purchase.yearlyrate.text.toString())
        assertEquals(View.VISIBLE, purchase.hostRelativelayout.visibility)
        assertFalse(purchase.loadingDialog.isShowing)
        // Tapping a rate completes no purchase: the latest toast reports it as not completed, and
        // PremiumHelper still reports no active purchase.
        purchase.yearlyrate.performClick()
        assertEquals(purchase.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast())
        assertFalse(PremiumHelper.getInstance().hasActivePurchase())
    }

    @Test
    fun withoutProductsFromTheStoreTheScreenKeepsWaiting() {
        // Copies the catalogue before clearing it, so the finally block can put it back even when
        // an assertion fails and later tests still see the full Store.products.
        val catalogue = ArrayList(Store.products)
        Store.products.clear()
        try {
            val purchase = purchase()
            // With no products the price host stays invisible and the loading dialog keeps
            // showing.
            assertEquals(View.INVISIBLE, purchase.hostRelativelayout.visibility)
            assertTrue(purchase.loadingDialog.isShowing)
        } finally {
            Store.products += catalogue
        }
    }
}
