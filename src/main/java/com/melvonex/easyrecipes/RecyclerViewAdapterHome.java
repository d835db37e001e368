/*
 * Turns a mixed list into a home screen in a RecyclerView. Position 0 is a header with an image
 * pager, four category buttons and an optional horizontal list of personalised items. Every other
 * position is a photo card. Binding casts by position, so the item at 0 must be an ItemObjectHome
 * and every other item an ItemObjectFav. Tapping a card opens a GridFragment and may first show an
 * interstitial ad, limited by a minute value kept in SharedPreferences under "advar". The
 * interstitial requests a fresh ad each time it is closed.
 */
package com.melvonex.easyrecipes;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Creates two holder kinds: RecyclerViewHoldersSlider for the header and RecyclerViewHoldersHome
 * for cards. It keeps one interstitial per adapter instance.
 */
public class RecyclerViewAdapterHome extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Object> itemList;
    private FragmentActivity context;
    /**
     * Overwritten on every card bind and again in each click handler. Its value is only meaningful
     * right after one of those assignments.
     */
    ItemObjectFav iitemList;
    /**
     * Set when the header is bound. The category-button listeners read it when clicked, not when
     * created, so they use whatever header item was bound last.
     */
    ItemObjectHome iiitemList;
    /**
     * Reused across header binds. It is cleared and refilled each time, and the same list object
     * is handed to each new MyPersonalRecyclerAdapter.
     */
    private List<FeedItem> feedItemList = new ArrayList<FeedItem>();
    /**
     * Static, so it is shared by every adapter instance. It stays null until an asset load
     * succeeds.
     */
    private static Typeface typeFace = null;
    private static Typeface itypeFace = null;
    private MyPersonalRecyclerAdapter personaladapter;

    /**
     * View-type codes returned by getItemViewType. Code 1 marks the header row at position 0, and
     * code 0 marks the cards.
     */
    private static final int MENU_ITEM_VIEW_TYPE = 0;
    private static final int NATIVE_EXPRESS_AD_VIEW_TYPE = 1;
    InterstitialAd mInterstitialAd;

    public RecyclerViewAdapterHome(FragmentActivity context, List<Object> itemList) {

        this.itemList = itemList;
        this.context = context;
        initTypeFace(context);
        iinitTypeFace(context);

        // The listener reloads after every close, so a new ad can be ready for the next card tap.
        // The request at construction supplies the first one.
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getString(R.string.full_ad_unit_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case MENU_ITEM_VIEW_TYPE:


                View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row, null);
                holder = new RecyclerViewHoldersHome(layoutView);

                break;


            // Any view type other than 0 falls through to the header holder.
            case NATIVE_EXPRESS_AD_VIEW_TYPE:
            default:


                View layoutView1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.screen, null);
                RecyclerViewHoldersSlider rcv1 = new RecyclerViewHoldersSlider(layoutView1);
                holder = rcv1;
        }
        return holder;


    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header. With five items, position 0 gets the header and positions
        // 1 to 4 get cards.
        switch (position) {
            case 0:
                return NATIVE_EXPRESS_AD_VIEW_TYPE;

            default:
                return MENU_ITEM_VIEW_TYPE;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holders, final int position) {

        final int viewType = getItemViewType(position);
        switch (viewType) {
            case MENU_ITEM_VIEW_TYPE:
                RecyclerViewHoldersHome holder = (RecyclerViewHoldersHome) holders;
                // Throws ClassCastException if a non-header position holds anything other than an
                // ItemObjectFav.
                iitemList = (ItemObjectFav) itemList.get(position);

                Glide
                        .with(context)
                        .load(iitemList.getPhoto())
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .centerCrop()
                        .placeholder(R.drawable.loading)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.gphoto);
                // Shows the upper-cased id with the toolbarname string on a smaller second line.
                // For an id of "soup" the first line reads "SOUP".
                holder.gname.setText(Html.fromHtml(iitemList.getId().toUpperCase() +
                        "<br><small>" + context.getString(R.string.toolbarname) + "<small>"));
                holder.gname.setTypeface(typeFace);
                holder.gname.setTextColor(Color.parseColor("#FFFFFF"));


                // The listener stores the position at bind time and re-reads itemList at that
                // index when clicked.
                holder.listcard.setOnClickListener(new RecyclerViewAdapterHome.OnItemClickListener(position
                ));


                break;


            case NATIVE_EXPRESS_AD_VIEW_TYPE:
            default:

                final RecyclerViewHoldersSlider holderslider = (RecyclerViewHoldersSlider) holders;
                // The header item must be an ItemObjectHome, or this cast fails.
                iiitemList = (ItemObjectHome) itemList.get(position);

                //slider adapter
                PagerAdapter pageadapter = new CustomAdapterImageslider(context,
                        iiitemList.getTmheadings(), iiitemList.getTmqphotos(), iiitemList.getTmStrings());
                // The pager's pages come from three parallel arrays. The indicator is attached
                // after the adapter is set so it can follow the pager's pages.
                holderslider.viewPager.setAdapter(pageadapter);
                holderslider.indicator_default.setViewPager(holderslider.viewPager);


                //slider list titles set text
                holderslider.topbutton1.setText(iiitemList.getTmheadings()[5]);
                // The four buttons use headings at indices 5 to 8, counting the line above, so the
                // heading array needs at least nine entries.
                holderslider.topbutton2.setText(iiitemList.getTmheadings()[6]);
                holderslider.topbutton3.setText(iiitemList.getTmheadings()[7]);
                holderslider.topbutton4.setText(iiitemList.getTmheadings()[8]);


                //slider list titles onclick to send the category to the seasonal grid fragment
                holderslider.topbutton1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hides MainActivity's static search view before the grid is opened.
                        MainActivity activity = (MainActivity) context;
                        MainActivity.search.setVisibility(View.GONE);
                        Fragment fragment = new SeasonalGridFragment();
                        Bundle bundle = new Bundle();
                        // The category is taken from the same index as the button's heading (5
                        // here). This means the heading and tmqphotos arrays must line up index by
                        // index.
                        bundle.putString("category", iiitemList.getTmqphotos()[5]);
                        fragment.setArguments(bundle);
                        FragmentManager fragmentManager = context.getSupportFragmentManager();
                        // Uses add rather than replace, so the grid sits on top of the home
                        // content in frame_container. Putting it on the back stack lets Back
                        // remove it.
                        fragmentManager.beginTransaction().add(R.id.frame_container, fragment, "gridpage").addToBackStack("gridpage").commit();

                    }
                });


                // Same pattern as the first button, using index 6 for both the label and the
                // category.
                holderslider.topbutton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainActivity activity = (MainActivity) context;
                        MainActivity.search.setVisibility(View.GONE);
                        Fragment fragment = new SeasonalGridFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("category", iiitemList.getTmqphotos()[6]);
                        fragment.setArguments(bundle);
                        FragmentManager fragmentManager = context.getSupportFragmentManager();
                        fragmentManager.beginTransaction().add(R.id.frame_container, fragment, "gridpage").addToBackStack("gridpage").commit();

                    }
                });


                // Same pattern, using index 7.
                holderslider.topbutton3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainActivity activity = (MainActivity) context;
                        MainActivity.search.setVisibility(View.GONE);
                        Fragment fragment = new SeasonalGridFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("category", iiitemList.getTmqphotos()[7]);
                        fragment.setArguments(bundle);
                        FragmentManager fragmentManager = context.getSupportFragmentManager();
                        fragmentManager.beginTransaction().add(R.id.frame_container, fragment, "gridpage").addToBackStack("gridpage").commit();

                    }
                });

                // Same pattern, using index 8.
                holderslider.topbutton4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainActivity activity = (MainActivity) context;
                        MainActivity.search.setVisibility(View.GONE);
                        Fragment fragment = new SeasonalGridFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("category", iiitemList.getTmqphotos()[8]);
                        fragment.setArguments(bundle);
                        FragmentManager fragmentManager = context.getSupportFragmentManager();
                        fragmentManager.beginTransaction().add(R.id.frame_container, fragment, "gridpage").addToBackStack("gridpage").commit();

                    }
                });


                //for personalized see all recommended button
                holderslider.textmore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // Opens the recommendations grid without arguments, on top of the current
                        // content and on the back stack.
                        Fragment fragment = new GridRecommendation();
                        FragmentManager fragmentManager = context.getSupportFragmentManager();
                        fragmentManager.beginTransaction().add(R.id.frame_container, fragment, "gridpage").addToBackStack("gridpage").commit();
                    }
                });


                //personalized recommended section

                if (iiitemList.getPmStrings().length != 0) {

                    // The personalised section appears only when pmStrings is non-empty. Both
                    // branches set all seven views, so a recycled header never keeps the
                    // visibility from an earlier bind.
                    holderslider.personal_view.setVisibility(View.VISIBLE);
                    holderslider.textrecom.setVisibility(View.VISIBLE);
                    holderslider.textmore.setVisibility(View.VISIBLE);
                    holderslider.textallrecipe.setVisibility(View.VISIBLE);
                    holderslider.linrow3.setVisibility(View.VISIBLE);
                    holderslider.bottommargin.setVisibility(View.VISIBLE);
                    holderslider.personalimg.setVisibility(View.VISIBLE);

                    holderslider.textrecom.setText(Html.fromHtml(context.getString(R.string.recommended_title)+
                            "<br><font color='#5b5b5b'><small>" + context.getString(R.string.recommended_subtitle)+"</small></font>"));
                    holderslider.textrecom.setTypeface(itypeFace, Typeface.BOLD);
                    holderslider.textrecom.setTypeface(itypeFace, Typeface.BOLD);

                    holderslider.textallrecipe.setText(Html.fromHtml(context.getString(R.string.categories_title)+"<br><font color='#5b5b5b'><small>"+context.getString(R.string.categories_subtitle)+"</small></font>"));
                    holderslider.textallrecipe.setTypeface(itypeFace, Typeface.BOLD);

                    // Four parallel arrays, iterated up to pmStrings.length. The other three must
                    // be at least that long.
                    String[] pmStrings = iiitemList.getPmStrings();
                    String[] pmqphotos = iiitemList.getPmqphotos();
                    String[] pmheadings = iiitemList.getPmheadings();
                    String[] pmduration = iiitemList.getPmduration();


                    // Cleared first so that binding the header again does not append duplicates.
                    feedItemList.clear();
                    // Builds one FeedItem per entry. With three entries, item 1 takes
                    // pmheadings[1] as title, pmStrings[1] as thumbnail, pmqphotos[1] as id and
                    // pmduration[1] as duration.
                    for (int i = 0; i < pmStrings.length; i++) {
                        FeedItem item = new FeedItem();
                        item.setTitle(pmheadings[i]);
                        item.setThumbnail(pmStrings[i]);
                        item.setId(pmqphotos[i]);
                        item.setDuration(pmduration[i]);
                        feedItemList.add(item);
                    }


                    // A left-to-right horizontal list. The false argument means the layout is not
                    // reversed.
                    LinearLayoutManager layoutManager
                            = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                    holderslider.personal_view.setLayoutManager(layoutManager);
                    // A new adapter is created on each header bind, over the shared, refilled
                    // feedItemList.
                    personaladapter = new MyPersonalRecyclerAdapter(context, feedItemList);
                    holderslider.personal_view.setAdapter(personaladapter);

                } else {

                    // With no personalised entries, the whole section, including the categories
                    // title, collapses with GONE.
                    holderslider.personal_view.setVisibility(View.GONE);
                    holderslider.textrecom.setVisibility(View.GONE);
                    holderslider.textmore.setVisibility(View.GONE);
                    holderslider.textallrecipe.setVisibility(View.GONE);
                    holderslider.linrow3.setVisibility(View.GONE);
                    holderslider.bottommargin.setVisibility(View.GONE);
                    holderslider.personalimg.setVisibility(View.GONE);


                }
                break;


        }

    }

    @Override
    public int getItemCount() {
        // The count includes the header row, so the number of cards is one less.
        return this.itemList.size();
    }

    /**
     * Loads the typeface lazily, once per process. If loading fails, the stack trace is printed
     * and the field stays null, so the next call retries. A null typeface leaves the text views on
     * their default face.
     */
    public static void initTypeFace(Context context) {
        if (typeFace == null) {
            try {
                typeFace = Typeface.createFromAsset(context.getAssets(), "Roboto-Medium.ttf");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Same lazy, retry-on-failure loading, for the regular-weight face used in the section titles.
     */
    public static void iinitTypeFace(Context context) {
        if (itypeFace == null) {
            try {
                itypeFace = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Keeps the bind-time adapter position so the click can look up its item later.
     */
    private class OnItemClickListener implements View.OnClickListener {
        private int mPosition;

        OnItemClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View arg0) {
            MainActivity activity = (MainActivity) context;
            MainActivity.search.setVisibility(View.GONE);


            // Re-reads the item at click time, because the shared field may have been overwritten
            // by later binds.
            iitemList = (ItemObjectFav) itemList.get(mPosition);

            //shared pref stuff
            SharedPreferences sharedPref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
            // "advar" holds a minute-of-hour as a string and must parse as an integer. A stored -1
            // turns the interstitial off entirely.
            String advar = sharedPref.getString("advar", "");
            Integer adveriable = Integer.parseInt(advar);
            if (adveriable != -1) {

                int minute2 = Calendar.getInstance().get(Calendar.MINUTE);

                // Shows the ad only when the stored minute and the current minute differ by more
                // than one. Stored 10 with now 13 shows it; now 11 does not. The hour is not
                // compared, so stored 59 with now 0 gives 59 and shows it.
                if (Math.abs(adveriable - minute2) > 1) {


                    // If no ad is loaded, nothing is stored and navigation still goes ahead.
                    if (mInterstitialAd.isLoaded()) {

                        SharedPreferences.Editor editor = context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
                        // The current minute is saved before showing, so the throttle counts from
                        // this display.
                        editor.putString("advar", Integer.toString(minute2));
                        // commit writes synchronously, so the new minute is in place before the ad
                        // opens.
                        editor.commit();
                        mInterstitialAd.show();
                    }

                }

            }



            // The grid opens whether or not an ad was shown, filtered by the card item's name.
            Fragment fragment = new GridFragment();
            Bundle bundle = new Bundle();
            bundle.putString("category", iitemList.getName());
            fragment.setArguments(bundle);
            FragmentManager fragmentManager = context.getSupportFragmentManager();
            fragmentManager.beginTransaction().add(R.id.frame_container, fragment, "gridpage").addToBackStack("gridpage").commit();


        }
    }

    /**
     * Builds a default request. Loading finishes asynchronously, and isLoaded stays false until it
     * does.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);
    }


}
