/*
 * Copies store prices into the purchase screen once product details are available, matching each
 * product by its id. Each matched product is stored on the activity, the loading dialog is
 * dismissed if the activity is still alive, and the price layout is made visible. The task sets
 * text and visibility on views, so it has to run on the UI thread.
 */
package app.ui.listeners;

import android.view.View;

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

public final class PurchaseDetailsTask implements Runnable {
    public final int mode;
    public final List<StoreProduct> productDetailsList;
    public final PurchaseActivity purchaseActivity;

    /**
     * The list is kept as given and read when run is called.
     */
    public PurchaseDetailsTask(ArrayList<StoreProduct> productDetailsList, PurchaseActivity purchaseActivity, int mode) {
        this.mode = mode;
        this.productDetailsList = productDetailsList;
        this.purchaseActivity = purchaseActivity;
    }

    // Mode 0 fills in the one-time purchase price, any other mode the subscription prices.
    @Override
    public final void run() {
        switch (mode) {
            case 0:
                for (StoreProduct product : productDetailsList) {
                    // Objects.equals gives false for a null productId instead of throwing. If no
                    // product has this id, nothing on the screen changes, and the loading dialog
                    // stays up.
                    if (Objects.equals(product.productId, "recipes_inapp")) {
                        OneTimeOffer offer = product.getOneTimeOffer();
                        // With no one-time offer, the price text is set to null.
                        purchaseActivity.onetimerate.setText(offer != null ? offer.formattedPrice : null);
                        purchaseActivity.oneTimeProduct = product;
                        try {
                            // The checks skip dismiss for an activity that is closing or
                            // destroyed, because dismissing a dialog whose window is gone can
                            // throw.
                            if (!purchaseActivity.isFinishing() && !purchaseActivity.isDestroyed()) {
                                if (purchaseActivity.getLoadingDialog().isShowing()) {
                                    purchaseActivity.getLoadingDialog().dismiss();
                                }
                            }
                        } catch (Exception e) {
                            // failures while dismissing the loading dialog are ignored
                        }
                        // It runs for each matching product, which is harmless when it runs
                        // more than once.
                        purchaseActivity.hostRelativelayout.setVisibility(View.VISIBLE);
                    }
                }
                return;
            default:
                for (StoreProduct product : productDetailsList) {
                    // Only the two subscription ids are handled. Every other product skips the
                    // dismissal and the visibility change through the continue below.
                    boolean isMonthly = Objects.equals(product.productId, "recipes_monthly4");
                    List<SubscriptionOffer> subscriptionOffers = product.subscriptionOffers;
                    if (isMonthly) {
                        StringBuilder builder = new StringBuilder();
                        SubscriptionOffer offer;
                        PhaseList phaseList;
                        List<PricePhase> phases;
                        PricePhase phase;
                        String price;
                        // Only the first offer and its first pricing phase are read. A null at any
                        // level gives a null price. An empty offer or phase list makes get(0)
                        // throw an IndexOutOfBoundsException.
                        if (subscriptionOffers != null && (offer = subscriptionOffers.get(0)) != null
                                && (phaseList = offer.pricingPhases) != null && (phases = phaseList.phases) != null
                                && (phase = phases.get(0)) != null) {
                            price = phase.formattedPrice;
                        } else {
                            price = null;
                        }
                        // The text is the price, then " / ", then the month string. A null price
                        // is appended by StringBuilder as the text "null".
                        purchaseActivity.monthlyrate.setText(builder.append(price).append(" / ").append(purchaseActivity.getString(R.string.month))
                                .toString());
                        purchaseActivity.monthlyProduct = product;
                    } else {
                        // A product that is neither monthly nor yearly moves straight to the next
                        // one. If neither id appears, the loading dialog stays up and the layout
                        // stays hidden.
                        if (!Objects.equals(product.productId, "recipes_yearly4")) {
                            continue;
                        }
                        StringBuilder builder = new StringBuilder();
                        SubscriptionOffer offer;
                        PhaseList phaseList;
                        List<PricePhase> phases;
                        PricePhase phase;
                        String price;
                        if (subscriptionOffers != null && (offer = subscriptionOffers.get(0)) != null
                                && (phaseList = offer.pricingPhases) != null && (phases = phaseList.phases) != null
                                && (phase = phases.get(0)) != null) {
                            price = phase.formattedPrice;
                        } else {
                            price = null;
                        }
                        // Built the same way as the monthly text, but with the year string.
                        purchaseActivity.yearlyrate.setText(builder.append(price).append(" / ").append(purchaseActivity.getString(R.string.year))
                                .toString());
                        purchaseActivity.yearlyProduct = product;
                    }
                    // Runs once for each matched subscription product, so with both ids present
                    // the dismissal and the visibility change run twice, which has the same effect
                    // as running them once.
                    try {
                        if (!purchaseActivity.isFinishing() && !purchaseActivity.isDestroyed()) {
                            if (purchaseActivity.getLoadingDialog().isShowing()) {
                                purchaseActivity.getLoadingDialog().dismiss();
                            }
                        }
                    } catch (Exception e) {
                        // failures while dismissing the loading dialog are ignored
                    }
                    purchaseActivity.hostRelativelayout.setVisibility(View.VISIBLE);
                }
                return;
        }
    }
}
