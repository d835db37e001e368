/*
 * Routes taps on the home screen by an action code fixed at construction. Codes 0, 1, 2 and 6 open
 * other screens, 3 and 4 open a card (possibly behind an interstitial ad), 5 opens a
 * recommendations grid, and 7 to 10 build and show a full-screen preview dialog. Apart from the
 * content server base read from AppConfig, the state it touches lives on the HomeActivity it
 * holds: the cards, the ad, the preview view fields and the index getters. Ads are rate-limited by
 * a timestamp stored under "adintervaltracker" in the "pref" preferences file. Any other code
 * finishes and relaunches the home screen.
 */
package app.ui.listeners;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;

import config.AppConfig;

import com.dalnetra.library.GridActivity;
import com.dalnetra.library.HomeActivity;
import com.dalnetra.library.SettingsActivity;
import com.dalnetra.library.UserProfileActivity;
import com.melvonex.easyrecipes.MainActivity;
import com.melvonex.easyrecipes.PurchaseActivity;
import com.melvonex.easyrecipes.R;

import java.util.Calendar;

/**
 * One instance is made per clickable view. The action code picks the branch in onClick, and the
 * held activity supplies the views, fields and getters that the branches use.
 */
public final class HomeClickListener implements View.OnClickListener {
    /**
     * Codes 0 to 10 have their own branches. Any other value reaches the default branch, which
     * relaunches the home screen.
     */
    public final int action;
    public final HomeActivity homeActivity;

    public HomeClickListener(HomeActivity homeActivity, int action) {
        this.action = action;
        this.homeActivity = homeActivity;
    }

    @Override
    public final void onClick(View view) {
        // Shared by the ad branches and the preview branches. Each tap builds a fresh Dialog, and
        // nothing is reused from an earlier tap.
        Dialog dialog;
        switch (this.action) {
            // Codes 0, 1 and 2 start a screen with no extras and do not finish the home screen.
            case 0:
                this.homeActivity.startActivity(new Intent(this.homeActivity, SettingsActivity.class));
                return;
            case 1:
                this.homeActivity.startActivity(new Intent(this.homeActivity, MainActivity.class));
                return;
            case 2:
                this.homeActivity.startActivity(new Intent(this.homeActivity, PurchaseActivity.class));
                return;
            case 3: {
                // card0 must already be bound. A null here throws a NullPointerException
                // instead of being skipped. The card is disabled first so that a second tap
                // cannot start another ad or open while this one is in progress. The direct-open
                // paths below turn it back on. The ad path returns without doing so.
                this.homeActivity.card0.setClickable(false);
                // With no ad loaded, the card opens at once. The interval check and the preference
                // reads only happen when an ad exists.
                if (this.homeActivity.interstitialAd != null) {
                    SharedPreferences preferences = this.homeActivity.getSharedPreferences("pref", Context.MODE_PRIVATE);
                    // A missing timestamp reads as 0, so on the first tap ever the gap is the
                    // whole current epoch time and the ad path is taken.
                    long lastAdTime = preferences.getLong("adintervaltracker", 0);
                    long now = Calendar.getInstance().getTimeInMillis();
                    // The ad path runs only if more than 50000 ms (50 seconds) separate this tap
                    // from the last stored ad time. Example: last 1,000,000 and now 1,040,000 give
                    // 40,000, so the card opens directly; now 1,060,000 gives 60,000, so the ad
                    // path runs. Because of Math.abs, a stored time that lies in the future counts
                    // by its distance as well.
                    if (Math.abs(lastAdTime - now) > 50000) {
                        // The wait dialog follows the stored theme preference. Only the home
                        // screen's dark theme gets the black style, and every other value,
                        // including the AppTheme default, gets the light style.
                        if (preferences.getInt("theme", R.style.AppTheme) != R.style.Theme_Sample_dark) {
                            dialog = new Dialog(this.homeActivity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
                        } else {
                            dialog = new Dialog(this.homeActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                        }
                        // The title feature must be dropped before setContentView, or the window
                        // rejects the request.
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_please_wait);
                        SharedPreferences.Editor editor = preferences.edit();
                        // The time is stored before the ad is shown, so the 50-second window
                        // starts at this tap. Case 4 uses the same key, so an ad started from
                        // either card holds back the ad on the other card for that window. commit
                        // writes synchronously and its result is not checked.
                        editor.putLong("adintervaltracker", now);
                        editor.commit();
                        if (this.homeActivity.interstitialAd != null) {
                            this.homeActivity.interstitialAd.show(this.homeActivity);
                        }
                        // The field is read again after show, so the callback is attached only
                        // if an ad is still present. The wait dialog and the card index 0 are
                        // handed to the callback. This method leaves card0 unclickable on this
                        // path.
                        if (this.homeActivity.interstitialAd == null) {
                            return;
                        }
                        this.homeActivity.interstitialAd.setFullScreenContentCallback(new AdDismissCallback(this.homeActivity, dialog, 0));
                        return;
                    }
                    // Inside the 50-second window the card opens without an ad, and card0 is made
                    // clickable again below.
                    this.homeActivity.openCard0();
                } else {
                    this.homeActivity.openCard0();
                }
                this.homeActivity.card0.setClickable(true);
                return;
            }
            case 4: {
                // Same flow as case 3, but for card1. It uses the same preference key and
                // 50-second window, calls openCard1 on the direct paths and hands index 1 to
                // AdDismissCallback.
                this.homeActivity.card1.setClickable(false);
                if (this.homeActivity.interstitialAd != null) {
                    SharedPreferences preferences = this.homeActivity.getSharedPreferences("pref", Context.MODE_PRIVATE);
                    long lastAdTime = preferences.getLong("adintervaltracker", 0);
                    long now = Calendar.getInstance().getTimeInMillis();
                    if (Math.abs(lastAdTime - now) > 50000) {
                        if (preferences.getInt("theme", R.style.AppTheme) != R.style.Theme_Sample_dark) {
                            dialog = new Dialog(this.homeActivity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
                        } else {
                            dialog = new Dialog(this.homeActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                        }
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_please_wait);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putLong("adintervaltracker", now);
                        editor.commit();
                        if (this.homeActivity.interstitialAd != null) {
                            this.homeActivity.interstitialAd.show(this.homeActivity);
                        }
                        if (this.homeActivity.interstitialAd == null) {
                            return;
                        }
                        this.homeActivity.interstitialAd.setFullScreenContentCallback(new AdDismissCallback(this.homeActivity, dialog, 1));
                        return;
                    }
                    // An ad is loaded but one was shown less than 50 seconds ago, so the card
                    // opens directly.
                    this.homeActivity.openCard1();
                } else {
                    this.homeActivity.openCard1();
                }
                // Reached only on the direct-open paths. The ad path returns above with card1
                // still unclickable.
                this.homeActivity.card1.setClickable(true);
                return;
            }
            case 5: {
                // The base address comes from AppConfig with a built-in fallback. The user id,
                // language and region are appended as raw query values with no URL encoding.
                StringBuilder url = new StringBuilder().append(AppConfig.getString("content_server_new", "https://recipeserver.example/")).append("hbrecipesvideos/recommendgrid3.php?userid=");
                String androidId = this.homeActivity.android_id;
                // android_id must be set before this click. Otherwise a NullPointerException is
                // thrown and no screen opens.
                if (androidId == null) {
                    throw null;
                }
                url.append(androidId).append("&lang=").append(this.homeActivity.getLang()).append("&region=").append(this.homeActivity.getRegion());
                // GridActivity receives the URL, a title from resources and "no" for sortable.
                // These are the same three extras that the kitchen long press in this package
                // sends.
                Intent intent = new Intent(this.homeActivity, GridActivity.class);
                intent.putExtra("url", url.toString());
                intent.putExtra("pageTitle", this.homeActivity.getString(R.string.recommended_title));
                intent.putExtra("sortable", "no");
                this.homeActivity.startActivity(intent);
                return;
            }
            case 6:
                // Code 6 opens the profile screen with no extras.
                this.homeActivity.startActivity(new Intent(this.homeActivity, UserProfileActivity.class));
                return;
            case 7:
                // Cases 7 to 10 take the theme from themeMode, where only the value 1 means
                // dark. Cases 3 and 4 read the stored preference instead.
                dialog = this.homeActivity.getThemeMode() == 1 ? new Dialog(this.homeActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) : new Dialog(this.homeActivity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialogbox_story_preview);
                // The found views are written into the activity's fields, replacing those of any
                // earlier preview, and later steps reach them through those fields. findViewById
                // returns null for an id the layout lacks, and a later setText or
                // setOnClickListener on that null would throw a NullPointerException.
                this.homeActivity.autherImageview = dialog.findViewById(R.id.autherImageview);
                this.homeActivity.authernameTextview = dialog.findViewById(R.id.authernameTextview);
                this.homeActivity.videoImgeview = dialog.findViewById(R.id.videoImgeview);
                this.homeActivity.setViewleft(dialog.findViewById(R.id.viewleft));
                this.homeActivity.setViewright(dialog.findViewById(R.id.viewright));
                this.homeActivity.videotitleTextview = dialog.findViewById(R.id.videotitleTextview);
                this.homeActivity.watchvideoButton = dialog.findViewById(R.id.watchvideoButton);
                this.homeActivity.closebuttonImageview = dialog.findViewById(R.id.closebuttonImageview);
                this.homeActivity.getWatchvideoButton().setText(this.homeActivity.getString(R.string.watch_video));
                // The left and right areas get DialogClickListener codes 0 and 1. Cases 8, 9 and
                // 10 use 2 and 3, 7 and 8, and 5 and 6.
                this.homeActivity.viewleft.setOnClickListener(new DialogClickListener(this.homeActivity, dialog, 0));
                this.homeActivity.viewright.setOnClickListener(new DialogClickListener(this.homeActivity, dialog, 1));
                // The item is bound after the views and listeners are set up and before the dialog
                // is shown. The index is read from the activity at tap time.
                this.homeActivity.bindVideoItem(this.homeActivity.getVideoIndex());
                // The close listener receives the dialog and index 0. Case 8 passes 1.
                this.homeActivity.closebuttonImageview.setOnClickListener(new DialogDismissListener(dialog, 0));
                // show comes last, once every view in the dialog has been set up.
                dialog.show();
                return;
            case 8:
                // Case 8 is the story preview: the same steps as case 7, but with codes 2 and 3
                // and bindStoryItem with the story index.
                dialog = this.homeActivity.getThemeMode() == 1 ? new Dialog(this.homeActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) : new Dialog(this.homeActivity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialogbox_story_preview);
                this.homeActivity.autherImageview = dialog.findViewById(R.id.autherImageview);
                this.homeActivity.authernameTextview = dialog.findViewById(R.id.authernameTextview);
                this.homeActivity.videoImgeview = dialog.findViewById(R.id.videoImgeview);
                this.homeActivity.setViewleft(dialog.findViewById(R.id.viewleft));
                this.homeActivity.setViewright(dialog.findViewById(R.id.viewright));
                this.homeActivity.videotitleTextview = dialog.findViewById(R.id.videotitleTextview);
                this.homeActivity.watchvideoButton = dialog.findViewById(R.id.watchvideoButton);
                this.homeActivity.closebuttonImageview = dialog.findViewById(R.id.closebuttonImageview);
                this.homeActivity.getWatchvideoButton().setText(this.homeActivity.getString(R.string.watch_video));
                this.homeActivity.viewleft.setOnClickListener(new DialogClickListener(this.homeActivity, dialog, 2));
                this.homeActivity.viewright.setOnClickListener(new DialogClickListener(this.homeActivity, dialog, 3));
                this.homeActivity.bindStoryItem(this.homeActivity.getStoryIndex());
                this.homeActivity.closebuttonImageview.setOnClickListener(new DialogDismissListener(dialog, 1));
                dialog.show();
                return;
            case 9:
                // Recipe previews reuse the story-preview layout.
                dialog = this.homeActivity.getThemeMode() == 1 ? new Dialog(this.homeActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) : new Dialog(this.homeActivity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialogbox_story_preview);
                this.homeActivity.autherImageview = dialog.findViewById(R.id.autherImageview);
                this.homeActivity.authernameTextview = dialog.findViewById(R.id.authernameTextview);
                this.homeActivity.videoImgeview = dialog.findViewById(R.id.videoImgeview);
                this.homeActivity.setViewleft(dialog.findViewById(R.id.viewleft));
                this.homeActivity.setViewright(dialog.findViewById(R.id.viewright));
                this.homeActivity.videotitleTextview = dialog.findViewById(R.id.videotitleTextview);
                this.homeActivity.watchvideoButton = dialog.findViewById(R.id.watchvideoButton);
                this.homeActivity.closebuttonImageview = dialog.findViewById(R.id.closebuttonImageview);
                // Recipe previews hide the video title and relabel the button as a recipe
                // action. Case 10 only relabels the button.
                this.homeActivity.videotitleTextview.setVisibility(View.GONE);
                this.homeActivity.getWatchvideoButton().setText(this.homeActivity.getString(R.string.view_recipe));
                this.homeActivity.viewleft.setOnClickListener(new DialogClickListener(this.homeActivity, dialog, 7));
                this.homeActivity.viewright.setOnClickListener(new DialogClickListener(this.homeActivity, dialog, 8));
                this.homeActivity.bindListItem(this.homeActivity.getListIndex());
                this.homeActivity.closebuttonImageview.setOnClickListener(new DialogDismissListener(dialog, 1));
                dialog.show();
                return;
            case 10:
                // Case 10 is the category preview. It uses codes 5 and 6, bindCategoryItem with
                // the category index and close code 0, as case 7 does. The video title stays
                // visible here.
                dialog = this.homeActivity.getThemeMode() == 1 ? new Dialog(this.homeActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) : new Dialog(this.homeActivity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialogbox_story_preview);
                this.homeActivity.autherImageview = dialog.findViewById(R.id.autherImageview);
                this.homeActivity.authernameTextview = dialog.findViewById(R.id.authernameTextview);
                this.homeActivity.videoImgeview = dialog.findViewById(R.id.videoImgeview);
                this.homeActivity.setViewleft(dialog.findViewById(R.id.viewleft));
                this.homeActivity.setViewright(dialog.findViewById(R.id.viewright));
                this.homeActivity.videotitleTextview = dialog.findViewById(R.id.videotitleTextview);
                this.homeActivity.watchvideoButton = dialog.findViewById(R.id.watchvideoButton);
                this.homeActivity.closebuttonImageview = dialog.findViewById(R.id.closebuttonImageview);
                this.homeActivity.getWatchvideoButton().setText(this.homeActivity.getString(R.string.view_recipe));
                this.homeActivity.viewleft.setOnClickListener(new DialogClickListener(this.homeActivity, dialog, 5));
                this.homeActivity.viewright.setOnClickListener(new DialogClickListener(this.homeActivity, dialog, 6));
                this.homeActivity.bindCategoryItem(this.homeActivity.getCategoryIndex());
                this.homeActivity.closebuttonImageview.setOnClickListener(new DialogDismissListener(dialog, 0));
                dialog.show();
                return;
            default:
                // finish only marks the activity to close, so the next line still runs and a new
                // HomeActivity is started in its place.
                this.homeActivity.finish();
                this.homeActivity.startActivity(new Intent(this.homeActivity, HomeActivity.class));
                return;
        }
    }
}
