package app.ui.listeners;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ads.FullScreenAd;
import config.AppConfig;
import refs.DialogHolder;

import com.dalnetra.library.GridActivity;
import com.dalnetra.library.HomeActivity;
import com.dalnetra.library.SettingsActivity;
import com.dalnetra.library.UserProfileActivity;
import com.melvonex.easyrecipes.MainActivity;
import com.melvonex.easyrecipes.PurchaseActivity;
import com.melvonex.easyrecipes.R;

import java.util.Calendar;

/**
 * Dispatches a click on the home screen to one of eleven behaviours chosen by the action code
 * given at construction. The same class serves every button, so the code decides what a click
 * does.
 */
public final class HomeClickListener implements View.OnClickListener {
    public final int action;
    public final HomeActivity homeActivity;

    /**
     * The action code is fixed for the life of the listener. Codes 0 to 10 have their own branch,
     * and any other value restarts the home screen.
     */
    public HomeClickListener(HomeActivity homeActivity, int action) {
        this.action = action;
        this.homeActivity = homeActivity;
    }

    @Override
    public final void onClick(View view) {
        Dialog dialog;
        Dialog dialog2;
        View view17;
        View view18;
        String str2;
        switch (this.action) {
            case 0:
                this.homeActivity.startActivity(new Intent(this.homeActivity, SettingsActivity.class));
                return;
            case 1:
                this.homeActivity.startActivity(new Intent(this.homeActivity, MainActivity.class));
                return;
            case 2:
                this.homeActivity.startActivity(new Intent(this.homeActivity, PurchaseActivity.class));
                return;
            case 3:
                // card0 must already be bound. A null here throws a NullPointerException
                // instead of being skipped.
                View view19 = this.homeActivity.card0;
                if (view19 != null) {
                    // The card is disabled first so that a second tap cannot start another ad or
                    // open while this one is in progress. The direct-open paths below turn it back
                    // on. The ad path returns without doing so.
                    view19.setClickable(false);
                    // With no interstitial loaded, the card opens straight away and no ad timing
                    // is recorded.
                    if (this.homeActivity.interstitialAd != null) {
                        SharedPreferences preferences = this.homeActivity.getSharedPreferences("pref", 0);
                        // The last ad time defaults to 0 when it has never been stored, so the
                        // very first tap always qualifies for an ad.
                        long j = preferences.getLong("adintervaltracker", 0);
                        long timeInMillis = Calendar.getInstance().getTimeInMillis();
                        // An ad is shown at most once every 50 seconds. For example, a stored time
                        // of 1,000,000 ms and a current time of 1,040,000 ms differ by 40,000 ms,
                        // so the card opens without an ad. Math.abs also treats a clock moved
                        // backwards by more than 50 s as elapsed.
                        if (Math.abs(j - timeInMillis) > 50000) {
                            int theme = preferences.getInt("theme", R.style.AppTheme);
                            // The wait dialog follows the stored theme preference. Only the home
                            // screen's dark theme gets the black style, and every other value,
                            // including the AppTheme default, gets the light style.
                            if (theme != R.style.Theme_Sample_dark) {
                                dialog = new Dialog(this.homeActivity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
                            } else {
                                dialog = new Dialog(this.homeActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                            }
                            // Feature 1 is Window.FEATURE_NO_TITLE. It must be requested before
                            // setContentView, or the window rejects it.
                            dialog.requestWindowFeature(1);
                            dialog.setContentView(R.layout.dialog_please_wait);
                            SharedPreferences.Editor editor = preferences.edit();
                            // The new timestamp is written synchronously with commit before the ad
                            // is shown. A tap right after this one therefore already sees the
                            // updated time and skips the ad.
                            editor.putLong("adintervaltracker", timeInMillis);
                            editor.commit();
                            FullScreenAd interstitialAd = this.homeActivity.interstitialAd;
                            if (interstitialAd != null) {
                                interstitialAd.show(this.homeActivity);
                            }
                            // The field is read again rather than reusing the earlier local, so
                            // the callback is attached only if an ad is still present. The wait
                            // dialog and the card index 0 are handed to the callback. This method
                            // leaves card0 unclickable on this path.
                            FullScreenAd interstitialAd2 = this.homeActivity.interstitialAd;
                            if (interstitialAd2 == null) {
                                return;
                            }
                            interstitialAd2.setFullScreenContentCallback(new AdDismissCallback(this.homeActivity, dialog, 0));
                            return;
                        }
                        // The interval has not passed, so the card opens directly and is then
                        // re-enabled.
                        this.homeActivity.openCard0();
                        view18 = this.homeActivity.card0;
                        if (view18 == null) {
                            throw null;
                        }
                    } else {
                        this.homeActivity.openCard0();
                        view18 = this.homeActivity.card0;
                        if (view18 == null) {
                            throw null;
                        }
                    }
                    view18.setClickable(true);
                    return;
                }
                throw null;
            case 4:
                // Same flow as the card0 branch, applied to card1. The callback receives index 1.
                View view20 = this.homeActivity.card1;
                if (view20 != null) {
                    view20.setClickable(false);
                    if (this.homeActivity.interstitialAd != null) {
                        SharedPreferences preferences2 = this.homeActivity.getSharedPreferences("pref", 0);
                        long j2 = preferences2.getLong("adintervaltracker", 0);
                        long timeInMillis2 = Calendar.getInstance().getTimeInMillis();
                        if (Math.abs(j2 - timeInMillis2) > 50000) {
                            int theme2 = preferences2.getInt("theme", R.style.AppTheme);
                            if (theme2 != R.style.Theme_Sample_dark) {
                                dialog2 = new Dialog(this.homeActivity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
                            } else {
                                dialog2 = new Dialog(this.homeActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                            }
                            dialog2.requestWindowFeature(1);
                            dialog2.setContentView(R.layout.dialog_please_wait);
                            SharedPreferences.Editor editor2 = preferences2.edit();
                            editor2.putLong("adintervaltracker", timeInMillis2);
                            editor2.commit();
                            FullScreenAd interstitialAd3 = this.homeActivity.interstitialAd;
                            if (interstitialAd3 != null) {
                                interstitialAd3.show(this.homeActivity);
                            }
                            FullScreenAd interstitialAd4 = this.homeActivity.interstitialAd;
                            if (interstitialAd4 == null) {
                                return;
                            }
                            interstitialAd4.setFullScreenContentCallback(new AdDismissCallback(this.homeActivity, dialog2, 1));
                            return;
                        }
                        this.homeActivity.openCard1();
                        view17 = this.homeActivity.card1;
                        if (view17 == null) {
                            throw null;
                        }
                    } else {
                        this.homeActivity.openCard1();
                        view17 = this.homeActivity.card1;
                        if (view17 == null) {
                            throw null;
                        }
                    }
                    view17.setClickable(true);
                    return;
                }
                throw null;
            case 5:
                // The recommendations grid URL carries the device id, language and region as query
                // parameters. They are appended exactly as the activity returns them.
                StringBuilder append = new StringBuilder().append(AppConfig.getString("content_server_new", "https://recipeserver.example/")).append("hbrecipesvideos/recommendgrid3.php?userid=");
                String str3 = this.homeActivity.android_id;
                // android_id must be set before this click. Otherwise a NullPointerException is
                // thrown and no screen opens.
                if (str3 != null) {
                    str2 = append.append(str3).append("&lang=").append(this.homeActivity.getLang()).append("&region=").append(this.homeActivity.getRegion()).toString();
                    Intent intent3 = new Intent(this.homeActivity, GridActivity.class);
                    intent3.putExtra("url", str2);
                    intent3.putExtra("pageTitle", this.homeActivity.getString(R.string.recommended_title));
                    // Passing "no" tells the grid screen that this list is not sortable.
                    intent3.putExtra("sortable", "no");
                    this.homeActivity.startActivity(intent3);
                    return;
                }
                throw null;
            case 6:
                this.homeActivity.startActivity(new Intent(this.homeActivity, UserProfileActivity.class));
                return;
            case 7:
                // The dialog sits in a holder; the preview and close listeners take it from there, so
                // they all act on this dialog instance.
                DialogHolder dialogHolder = new DialogHolder();
                // Cases 7 to 10 take the theme from themeMode, where only the value 1 means
                // dark. Cases 3 and 4 read the stored preference instead.
                Dialog dialog3 = this.homeActivity.getThemeMode() == 1 ? new Dialog(this.homeActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) : new Dialog(this.homeActivity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
                dialogHolder.value = dialog3;
                dialog3.requestWindowFeature(1);
                Dialog dialog5 = (Dialog) dialogHolder.value;
                dialog5.setContentView(R.layout.dialogbox_story_preview);
                HomeActivity homeActivity3 = this.homeActivity;
                Dialog dialog6 = (Dialog) dialogHolder.value;
                View findViewById = dialog6.findViewById(R.id.autherImageview);
                // The dialog's views are stored on activity fields. Every preview opened
                // overwrites them, so the bind call below fills the most recently created dialog.
                homeActivity3.autherImageview = (ImageView) findViewById;
                HomeActivity homeActivity4 = this.homeActivity;
                Dialog dialog7 = (Dialog) dialogHolder.value;
                View findViewById2 = dialog7.findViewById(R.id.authernameTextview);
                homeActivity4.authernameTextview = (TextView) findViewById2;
                HomeActivity homeActivity5 = this.homeActivity;
                Dialog dialog8 = (Dialog) dialogHolder.value;
                View findViewById3 = dialog8.findViewById(R.id.videoImgeview);
                homeActivity5.videoImgeview = (ImageView) findViewById3;
                HomeActivity homeActivity6 = this.homeActivity;
                Dialog dialog9 = (Dialog) dialogHolder.value;
                View findViewById4 = dialog9.findViewById(R.id.viewleft);
                homeActivity6.setViewleft(findViewById4);
                HomeActivity homeActivity7 = this.homeActivity;
                Dialog dialog10 = (Dialog) dialogHolder.value;
                View findViewById5 = dialog10.findViewById(R.id.viewright);
                homeActivity7.setViewright(findViewById5);
                HomeActivity homeActivity8 = this.homeActivity;
                Dialog dialog11 = (Dialog) dialogHolder.value;
                View findViewById6 = dialog11.findViewById(R.id.videotitleTextview);
                homeActivity8.videotitleTextview = (TextView) findViewById6;
                HomeActivity homeActivity9 = this.homeActivity;
                Dialog dialog12 = (Dialog) dialogHolder.value;
                View findViewById7 = dialog12.findViewById(R.id.watchvideoButton);
                homeActivity9.watchvideoButton = (Button) findViewById7;
                HomeActivity homeActivity10 = this.homeActivity;
                Dialog dialog13 = (Dialog) dialogHolder.value;
                View findViewById8 = dialog13.findViewById(R.id.closebuttonImageview);
                homeActivity10.closebuttonImageview = (ImageView) findViewById8;
                // getWatchvideoButton is called only after watchvideoButton has been assigned just
                // above.
                this.homeActivity.getWatchvideoButton().setText(this.homeActivity.getString(R.string.watch_video));
                View view21 = this.homeActivity.viewleft;
                if (view21 != null) {
                    // Left and right taps get preview codes 0 and 1 for the primary video story.
                    // Case 8 uses 2 and 3 for the secondary one.
                    view21.setOnClickListener(new DialogClickListener(this.homeActivity, (Dialog) dialogHolder.value, 0));
                    View view22 = this.homeActivity.viewright;
                    if (view22 != null) {
                        view22.setOnClickListener(new DialogClickListener(this.homeActivity, (Dialog) dialogHolder.value, 1));
                        // Binding happens after all fields point at this dialog's views and before
                        // the dialog is shown, so it never appears half-filled.
                        this.homeActivity.bindVideoItem(this.homeActivity.getVideoIndex());
                        View view23 = this.homeActivity.closebuttonImageview;
                        if (view23 != null) {
                            // The close listener receives the holder's dialog and index 0. Case 8
                            // passes 1.
                            view23.setOnClickListener(new DialogDismissListener((Dialog) dialogHolder.value, 0));
                            Dialog dialog14 = (Dialog) dialogHolder.value;
                            dialog14.show();
                            return;
                        }
                        throw null;
                    }
                    throw null;
                }
                throw null;
            case 8:
                // Same as case 7, but for the secondary video story.
                DialogHolder dialogHolder2 = new DialogHolder();
                Dialog dialog15 = this.homeActivity.getThemeMode() == 1 ? new Dialog(this.homeActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) : new Dialog(this.homeActivity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
                dialogHolder2.value = dialog15;
                dialog15.requestWindowFeature(1);
                Dialog dialog17 = (Dialog) dialogHolder2.value;
                dialog17.setContentView(R.layout.dialogbox_story_preview);
                HomeActivity homeActivity11 = this.homeActivity;
                Dialog dialog18 = (Dialog) dialogHolder2.value;
                View findViewById9 = dialog18.findViewById(R.id.autherImageview);
                homeActivity11.autherImageview = (ImageView) findViewById9;
                HomeActivity homeActivity12 = this.homeActivity;
                Dialog dialog19 = (Dialog) dialogHolder2.value;
                View findViewById10 = dialog19.findViewById(R.id.authernameTextview);
                homeActivity12.authernameTextview = (TextView) findViewById10;
                HomeActivity homeActivity13 = this.homeActivity;
                Dialog dialog20 = (Dialog) dialogHolder2.value;
                View findViewById11 = dialog20.findViewById(R.id.videoImgeview);
                homeActivity13.videoImgeview = (ImageView) findViewById11;
                HomeActivity homeActivity14 = this.homeActivity;
                Dialog dialog21 = (Dialog) dialogHolder2.value;
                View findViewById12 = dialog21.findViewById(R.id.viewleft);
                homeActivity14.setViewleft(findViewById12);
                HomeActivity homeActivity15 = this.homeActivity;
                Dialog dialog22 = (Dialog) dialogHolder2.value;
                View findViewById13 = dialog22.findViewById(R.id.viewright);
                homeActivity15.setViewright(findViewById13);
                HomeActivity homeActivity16 = this.homeActivity;
                Dialog dialog23 = (Dialog) dialogHolder2.value;
                View findViewById14 = dialog23.findViewById(R.id.videotitleTextview);
                homeActivity16.videotitleTextview = (TextView) findViewById14;
                HomeActivity homeActivity17 = this.homeActivity;
                Dialog dialog24 = (Dialog) dialogHolder2.value;
                View findViewById15 = dialog24.findViewById(R.id.watchvideoButton);
                homeActivity17.watchvideoButton = (Button) findViewById15;
                HomeActivity homeActivity18 = this.homeActivity;
                Dialog dialog25 = (Dialog) dialogHolder2.value;
                View findViewById16 = dialog25.findViewById(R.id.closebuttonImageview);
                homeActivity18.closebuttonImageview = (ImageView) findViewById16;
                this.homeActivity.getWatchvideoButton().setText(this.homeActivity.getString(R.string.watch_video));
                View view24 = this.homeActivity.viewleft;
                if (view24 != null) {
                    view24.setOnClickListener(new DialogClickListener(this.homeActivity, (Dialog) dialogHolder2.value, 2));
                    View view25 = this.homeActivity.viewright;
                    if (view25 != null) {
                        view25.setOnClickListener(new DialogClickListener(this.homeActivity, (Dialog) dialogHolder2.value, 3));
                        this.homeActivity.bindStoryItem(this.homeActivity.getStoryIndex());
                        View view26 = this.homeActivity.closebuttonImageview;
                        if (view26 != null) {
                            view26.setOnClickListener(new DialogDismissListener((Dialog) dialogHolder2.value, 1));
                            Dialog dialog26 = (Dialog) dialogHolder2.value;
                            dialog26.show();
                            return;
                        }
                        throw null;
                    }
                    throw null;
                }
                throw null;
            case 9:
                // Recipe previews reuse the story-preview layout. They do not need a holder
                // because their listeners receive the dialog directly.
                Dialog dialog27 = this.homeActivity.getThemeMode() == 1 ? new Dialog(this.homeActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) : new Dialog(this.homeActivity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
                dialog27.requestWindowFeature(1);
                dialog27.setContentView(R.layout.dialogbox_story_preview);
                HomeActivity homeActivity19 = this.homeActivity;
                View findViewById17 = dialog27.findViewById(R.id.autherImageview);
                homeActivity19.autherImageview = (ImageView) findViewById17;
                HomeActivity homeActivity20 = this.homeActivity;
                View findViewById18 = dialog27.findViewById(R.id.authernameTextview);
                homeActivity20.authernameTextview = (TextView) findViewById18;
                HomeActivity homeActivity21 = this.homeActivity;
                View findViewById19 = dialog27.findViewById(R.id.videoImgeview);
                homeActivity21.videoImgeview = (ImageView) findViewById19;
                HomeActivity homeActivity22 = this.homeActivity;
                View findViewById20 = dialog27.findViewById(R.id.viewleft);
                homeActivity22.setViewleft(findViewById20);
                HomeActivity homeActivity23 = this.homeActivity;
                View findViewById21 = dialog27.findViewById(R.id.viewright);
                homeActivity23.setViewright(findViewById21);
                HomeActivity homeActivity24 = this.homeActivity;
                View findViewById22 = dialog27.findViewById(R.id.videotitleTextview);
                homeActivity24.videotitleTextview = (TextView) findViewById22;
                HomeActivity homeActivity25 = this.homeActivity;
                View findViewById23 = dialog27.findViewById(R.id.watchvideoButton);
                homeActivity25.watchvideoButton = (Button) findViewById23;
                HomeActivity homeActivity26 = this.homeActivity;
                View findViewById24 = dialog27.findViewById(R.id.closebuttonImageview);
                homeActivity26.closebuttonImageview = (ImageView) findViewById24;
                // Recipe previews hide the video title with visibility 8, GONE, and relabel the
                // button as a recipe action. Case 10 only relabels the button.
                View view27 = this.homeActivity.videotitleTextview;
                if (view27 != null) {
                    view27.setVisibility(8);
                    this.homeActivity.getWatchvideoButton().setText(this.homeActivity.getString(R.string.view_recipe));
                    View view28 = this.homeActivity.viewleft;
                    if (view28 != null) {
                        // Codes 7 and 8 select the primary recipe's left and right actions. Case
                        // 10 uses 5 and 6.
                        view28.setOnClickListener(new DialogClickListener(this.homeActivity, dialog27, 7));
                        View view29 = this.homeActivity.viewright;
                        if (view29 != null) {
                            view29.setOnClickListener(new DialogClickListener(this.homeActivity, dialog27, 8));
                            this.homeActivity.bindListItem(this.homeActivity.getListIndex());
                            View view30 = this.homeActivity.closebuttonImageview;
                            if (view30 != null) {
                                // The close button uses dismiss listener code 1 here and 0 in case
                                // 10.
                                view30.setOnClickListener(new DialogDismissListener(dialog27, 1));
                                dialog27.show();
                                return;
                            }
                            throw null;
                        }
                        throw null;
                    }
                    throw null;
                }
                throw null;
            case 10:
                Dialog dialog28 = this.homeActivity.getThemeMode() == 1 ? new Dialog(this.homeActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) : new Dialog(this.homeActivity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
                dialog28.requestWindowFeature(1);
                dialog28.setContentView(R.layout.dialogbox_story_preview);
                HomeActivity homeActivity27 = this.homeActivity;
                View findViewById25 = dialog28.findViewById(R.id.autherImageview);
                homeActivity27.autherImageview = (ImageView) findViewById25;
                HomeActivity homeActivity28 = this.homeActivity;
                View findViewById26 = dialog28.findViewById(R.id.authernameTextview);
                homeActivity28.authernameTextview = (TextView) findViewById26;
                HomeActivity homeActivity29 = this.homeActivity;
                View findViewById27 = dialog28.findViewById(R.id.videoImgeview);
                homeActivity29.videoImgeview = (ImageView) findViewById27;
                HomeActivity homeActivity30 = this.homeActivity;
                View findViewById28 = dialog28.findViewById(R.id.viewleft);
                homeActivity30.setViewleft(findViewById28);
                HomeActivity homeActivity31 = this.homeActivity;
                View findViewById29 = dialog28.findViewById(R.id.viewright);
                homeActivity31.setViewright(findViewById29);
                HomeActivity homeActivity32 = this.homeActivity;
                View findViewById30 = dialog28.findViewById(R.id.videotitleTextview);
                homeActivity32.videotitleTextview = (TextView) findViewById30;
                HomeActivity homeActivity33 = this.homeActivity;
                View findViewById31 = dialog28.findViewById(R.id.watchvideoButton);
                homeActivity33.watchvideoButton = (Button) findViewById31;
                HomeActivity homeActivity34 = this.homeActivity;
                View findViewById32 = dialog28.findViewById(R.id.closebuttonImageview);
                homeActivity34.closebuttonImageview = (ImageView) findViewById32;
                this.homeActivity.getWatchvideoButton().setText(this.homeActivity.getString(R.string.view_recipe));
                View view31 = this.homeActivity.viewleft;
                if (view31 != null) {
                    view31.setOnClickListener(new DialogClickListener(this.homeActivity, dialog28, 5));
                    View view32 = this.homeActivity.viewright;
                    if (view32 != null) {
                        view32.setOnClickListener(new DialogClickListener(this.homeActivity, dialog28, 6));
                        this.homeActivity.bindCategoryItem(this.homeActivity.getCategoryIndex());
                        View view33 = this.homeActivity.closebuttonImageview;
                        if (view33 != null) {
                            view33.setOnClickListener(new DialogDismissListener(dialog28, 0));
                            dialog28.show();
                            return;
                        }
                        throw null;
                    }
                    throw null;
                }
                throw null;
            default:
                // Any unlisted code finishes this activity and starts a fresh HomeActivity, which
                // rebuilds the home screen from scratch.
                this.homeActivity.finish();
                this.homeActivity.startActivity(new Intent(this.homeActivity, HomeActivity.class));
                return;
        }
    }
}
