package com.dalnetra.library

import android.view.View

import billing.OneTimeOffer
import billing.PricePhase
import billing.Store
import billing.StoreProduct
import billing.SubscriptionOffer

import com.melvonex.easyrecipes.PurchaseActivity

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

import pricing.PhaseList

class PurchaseTest : AppTestBase() {
    private fun purchase(): PurchaseActivity {
        val home = openHome()
        home.btnRemoveAds.performClick()
        return opened(home, PurchaseActivity::class.java)
    }

    private fun subscription(id: String, price: String) =
        StoreProduct(id, null, listOf(SubscriptionOffer(PhaseList(listOf(PricePhase(price))))))

    @After
    fun emptyStore() {
        Store.products.clear()
    }

    @Test
    fun removeAdsOpensThePurchaseScreenWithTheStorePrices() {
        Store.products += StoreProduct("recipes_inapp", OneTimeOffer("€9.99"), null)
        Store.products += subscription("recipes_monthly4", "€1.99")
        Store.products += subscription("recipes_yearly4", "€14.99")
        Store.products += subscription("recipes_weekly", "€0.99")
        val purchase = purchase()
        assertEquals("€9.99", purchase.onetimerate.text.toString())
        assertEquals("€1.99 / month", purchase.monthlyrate.text.toString())
        assertEquals("€14.99 / year", purchase.yearlyrate.text.toString())
        assertEquals("recipes_yearly4", purchase.yearlyProduct!!.productId)
        assertEquals(View.VISIBLE, purchase.hostRelativelayout.visibility)
        assertFalse(purchase.loadingDialog.isShowing)
    }

    @Test
    fun withoutProductsFromTheStoreTheScreenKeepsWaiting() {
        Store.products += subscription("recipes_weekly", "€0.99")
        val purchase = purchase()
        assertEquals(View.INVISIBLE, purchase.hostRelativelayout.visibility)
        assertTrue(purchase.loadingDialog.isShowing)
    }
}
