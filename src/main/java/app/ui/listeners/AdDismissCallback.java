package app.ui.listeners;

import android.app.Dialog;

import ads.FullScreenContentCallback;

import com.dalnetra.library.HomeActivity;

/**
 * Told when the interstitial shown before a top card closes: the wait dialog goes, the card
 * (0 or 1) opens and takes taps again.
 */
public final class AdDismissCallback extends FullScreenContentCallback {
    public final HomeActivity homeActivity;
    public final Dialog dialog;
    public final int card;

    public AdDismissCallback(HomeActivity homeActivity, Dialog dialog, int card) {
        this.homeActivity = homeActivity;
        this.dialog = dialog;
        this.card = card;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // The wait dialog goes first, then the card opens; any card other than 0 counts as card 1.
        dialog.dismiss();
        if (card == 0) {
            homeActivity.openCard0();
            // The card takes taps again only after the ad is gone and the card has opened.
            homeActivity.card0.setClickable(true);
        } else {
            homeActivity.openCard1();
            homeActivity.card1.setClickable(true);
        }
    }
}
