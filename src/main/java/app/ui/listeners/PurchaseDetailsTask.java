package app.ui.listeners;

import android.view.View;
import android.widget.TextView;

import billing.OneTimeOffer;
import billing.PricePhase;
import billing.StoreProduct;
import billing.SubscriptionOffer;
import pricing.PhaseList;

import com.melvonex.easyrecipes.PurchaseActivity;
import com.melvonex.easyrecipes.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Runnable that copies store prices into the purchase screen once product details arrive. It
 * reveals the screen and closes the loading dialog after each matching product.
 */
public final class PurchaseDetailsTask implements Runnable {
    public final int mode;
    public final List productDetailsList;
    public final PurchaseActivity purchaseActivity;

    /**
     * The list must hold StoreProduct items, because run casts it unchecked.
     */
    public PurchaseDetailsTask(ArrayList productDetailsList2, PurchaseActivity purchaseActivity2, int mode2) {
        this.mode = mode2;
        this.productDetailsList = productDetailsList2;
        this.purchaseActivity = purchaseActivity2;
    }

    // Mode 0 fills in the one-time purchase price, any other mode the subscription prices.
    @Override
    public final void run() {
        int mode = this.mode;
        PurchaseActivity purchaseActivity = this.purchaseActivity;
        List productDetailsList = this.productDetailsList;
        switch (mode) {
            case 0:
                for (StoreProduct product : (List<StoreProduct>) productDetailsList) {
                    // Only the product id "recipes_inapp" is used. Any other id in the list is
                    // ignored in this mode.
                    if (Objects.equals(product.productId, "recipes_inapp")) {
                        TextView onetimerate = purchaseActivity.onetimerate;
                        if (onetimerate == null) {
                            throw null;
                        }
                        OneTimeOffer offer = product.getOneTimeOffer();
                        // A product without a one-time offer sets empty text, because setText
                        // receives null.
                        onetimerate.setText(offer != null ? offer.formattedPrice : null);
                        purchaseActivity.oneTimeProduct = product;
                        try {
                            // The dialog is touched only while the activity is alive. Any
                            // exception raised while dismissing it is swallowed, so the price
                            // still gets shown.
                            if (!purchaseActivity.isFinishing() && !purchaseActivity.isDestroyed()) {
                                purchaseActivity.getLoadingDialog();
                                if (purchaseActivity.getLoadingDialog().isShowing()) {
                                    purchaseActivity.getLoadingDialog().dismiss();
                                }
                            }
                        } catch (Exception e) {
                            // failures while dismissing the loading dialog are ignored
                        }
                        View hostRelativelayout = purchaseActivity.hostRelativelayout;
                        if (hostRelativelayout == null) {
                            throw null;
                        }
                        // Visibility 0 is VISIBLE. It runs for each matching product, which is
                        // harmless when it runs more than once.
                        hostRelativelayout.setVisibility(0);
                    }
                }
                return;
            default:
                for (StoreProduct product : (List<StoreProduct>) productDetailsList) {
                    // Only "recipes_monthly4" and "recipes_yearly4" are handled. Other ids skip
                    // both the text update and the dialog dismissal.
                    boolean isMonthly = Objects.equals(product.productId, "recipes_monthly4");
                    List subscriptionOffers = product.subscriptionOffers;
                    if (isMonthly) {
                        TextView monthlyrate = purchaseActivity.monthlyrate;
                        if (monthlyrate == null) {
                            throw null;
                        }
                        StringBuilder builder = new StringBuilder();
                        SubscriptionOffer offer;
                        PhaseList phaseList;
                        List phases;
                        PricePhase phase;
                        String price;
                        // The first offer and its first pricing phase give the shown price. A null
                        // at any level gives a null price, but an empty list throws
                        // IndexOutOfBoundsException from get(0).
                        if (subscriptionOffers != null && (offer = (SubscriptionOffer) subscriptionOffers.get(0)) != null
                                && (phaseList = offer.pricingPhases) != null && (phases = phaseList.phases) != null
                                && (phase = (PricePhase) phases.get(0)) != null) {
                            price = phase.formattedPrice;
                        } else {
                            price = null;
                        }
                        // A null price is appended by StringBuilder as the text "null", for
                        // example "null / month".
                        monthlyrate.setText(builder.append(price).append(" / ").append(purchaseActivity.getString(R.string.month))
                                .toString());
                        purchaseActivity.monthlyProduct = product;
                    } else {
                        if (!Objects.equals(product.productId, "recipes_yearly4")) {
                            continue;
                        }
                        TextView yearlyrate = purchaseActivity.yearlyrate;
                        if (yearlyrate == null) {
                            throw null;
                        }
                        StringBuilder builder = new StringBuilder();
                        SubscriptionOffer offer;
                        PhaseList phaseList;
                        List phases;
                        PricePhase phase;
                        String price;
                        if (subscriptionOffers != null && (offer = (SubscriptionOffer) subscriptionOffers.get(0)) != null
                                && (phaseList = offer.pricingPhases) != null && (phases = phaseList.phases) != null
                                && (phase = (PricePhase) phases.get(0)) != null) {
                            price = phase.formattedPrice;
                        } else {
                            price = null;
                        }
                        yearlyrate.setText(builder.append(price).append(" / ").append(purchaseActivity.getString(R.string.year))
                                .toString());
                        purchaseActivity.yearlyProduct = product;
                    }
                    // This is reached only for the monthly or yearly product, so the loading
                    // dialog closes as soon as either price is set.
                    try {
                        if (!purchaseActivity.isFinishing() && !purchaseActivity.isDestroyed()) {
                            purchaseActivity.getLoadingDialog();
                            if (purchaseActivity.getLoadingDialog().isShowing()) {
                                purchaseActivity.getLoadingDialog().dismiss();
                            }
                        }
                    } catch (Exception e) {
                        // failures while dismissing the loading dialog are ignored
                    }
                    View hostRelativelayout = purchaseActivity.hostRelativelayout;
                    if (hostRelativelayout == null) {
                        throw null;
                    }
                    hostRelativelayout.setVisibility(0);
                }
                return;
        }
    }
}
