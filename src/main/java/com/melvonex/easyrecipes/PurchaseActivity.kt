package com.melvonex.easyrecipes

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import app.ui.listeners.PurchaseDetailsTask

import billing.Store
import billing.StoreProduct

/**
 * The purchase screen: a wait dialog shows until the store's product details arrive, then the
 * prices of the one-time purchase and of the monthly and yearly subscriptions. A tap on a price
 * asks the store to buy that product.
 */
class PurchaseActivity : AppCompatActivity() {
    lateinit var onetimerate: TextView
    lateinit var monthlyrate: TextView
    lateinit var yearlyrate: TextView
    lateinit var hostRelativelayout: View
    lateinit var loadingDialog: Dialog
    /**
     * These stay null until the store's details arrive; until then a tap on a price does nothing.
     */
    @JvmField var oneTimeProduct: StoreProduct? = null
    @JvmField var monthlyProduct: StoreProduct? = null
    @JvmField var yearlyProduct: StoreProduct? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screen takes the theme that the screen which opened it stored.
        setTheme(getSharedPreferences("pref", MODE_PRIVATE).getInt("theme", R.style.AppTheme))
        setContentView(R.layout.activity_purchase)
        onetimerate = findViewById(R.id.onetimerate)
        monthlyrate = findViewById(R.id.monthlyrate)
        yearlyrate = findViewById(R.id.yearlyrate)
        hostRelativelayout = findViewById(R.id.hostRelativelayout)
        loadingDialog = Dialog(this)
        // The dialog shows before the queries start, so it covers the whole wait.
        loadingDialog.setContentView(R.layout.dialog_please_wait)
        loadingDialog.show()
        // Two queries: kind 0 for the one-time product, kind 1 for both subscriptions. Each answer
        // is handed to the UI thread.
        Store.queryProducts(listOf("recipes_inapp")) { runOnUiThread(PurchaseDetailsTask(it, this, 0)) }
        Store.queryProducts(listOf("recipes_monthly4", "recipes_yearly4")) { runOnUiThread(PurchaseDetailsTask(it, this, 1)) }
        onetimerate.setOnClickListener { buy(oneTimeProduct) }
        monthlyrate.setOnClickListener { buy(monthlyProduct) }
        yearlyrate.setOnClickListener { buy(yearlyProduct) }
    }

    /** Asks the store to buy the product whose price was tapped; when nothing was bought, the user is told so. */
    private fun buy(product: StoreProduct?) {
        // A null product returns here, before the store is asked.
        Store.purchase(product ?: return) { bought ->
            if (!bought) Toast.makeText(this, R.string.purchase_not_completed, Toast.LENGTH_SHORT).show()
        }
    }
}
