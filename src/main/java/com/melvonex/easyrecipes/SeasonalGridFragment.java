/*
 * Shows a grid of seasonal recipes for one category, loaded page by page from a content server.
 * The first page is fetched by GetData, which saves each successful response in the
 * DatabaseHandler cache, keyed by its request URL. When the fetch fails, GetData shows the cached
 * copy instead, or an offline dialog if nothing is cached. After a successful first page, a scroll
 * listener asks GetData2 for later pages, and the `loading` flag and `pageno` counter make sure
 * only one page request runs at a time. Both tasks parse into the same fragment fields, and their
 * items end up in `allItems`, the list the grid adapter displays.
 */
package com.melvonex.easyrecipes;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dalnetra.library.FavoritesActivity;
import com.dalnetra.library.ShoppinglistActivity;

import config.AppConfig;

public class SeasonalGridFragment extends Fragment {
    /**
     * The adapter is built on this same list, so items added later appear once
     * notifyDataSetChanged is called. GetData adds to it from its background thread, and GetData2
     * adds to it in onPostExecute.
     */
    List<Object> allItems = new ArrayList<Object>();
    RecyclerView list;
    RecyclerViewAdapterGrids adapter;
    /**
     * Static, so one loaded typeface is shared by every instance. It stays null until initTypeFace
     * succeeds.
     */
    private static Typeface typeFace = null;
    View rootView;
    String category;
    ProgressBar loadprogress;
    ProgressBar loadprogress1;
    LinearLayout progressbacklin;
    /**
     * These scratch fields are overwritten by every parse loop. After a parse, `photos` also acts
     * as a flag: it is reset to the empty string first and only gets a value when at least one
     * entry is read, so empty means the response gave no items.
     */
    String photos;
    String qphotos;
    String pid;
    String duration;
    String calories;
    String favcount;
    /**
     * The running task handles are kept only so onDestroy can cancel them. Each retry or scroll
     * replaces the reference.
     */
    GetData2 obj2 = null;
    GetData obj = null;
    DatabaseHandler db;
    /**
     * True while a GetData2 page request is in flight, so scroll events do not start a second one.
     * It is cleared only when a page arrives with items or the request fails.
     */
    boolean loading = false;
    /**
     * The number of items left below the last visible one at which the next page is requested.
     */
    int visibleThreshold = 4;
    int lastVisibleItem, totalItemCount;
    private FirebaseAnalytics mFirebaseAnalytics;
    private GridLayoutManager lLayout;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // The inflated view is kept in rootView because every view lookup happens later, in
        // onActivityCreated and the task callbacks.
        rootView = inflater.inflate(R.layout.fragment_searchrecycler, container, false);
        return rootView;
    }

    /**
     * The page most recently requested. The first request sends no page parameter and counts as
     * page 1, so the first scroll asks for page 2.
     */
    int pageno = 1;

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The fragment must be created with a "category" argument. Without arguments,
        // getArguments() returns null and this line throws.
        category = getArguments().getString("category");

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        // Logs one analytics event each time the grid is opened.
        Bundle params = new Bundle();
        params.putString("seasonal_grid", "seasonal_grid");
        mFirebaseAnalytics.logEvent("seasonal_grid", params);

        db = new DatabaseHandler(getActivity());
        progressbacklin = (LinearLayout) rootView.findViewById(R.id.progressbacklin);
        loadprogress = (ProgressBar) rootView.findViewById(R.id.progressBarCircularIndetermininate);
        loadprogress1 = (ProgressBar) rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);


        // The paging bar and its spinner start hidden. loadprogress1 is left as the layout defines
        // it and is hidden when GetData finishes.
        progressbacklin.setVisibility(View.GONE);
        loadprogress.setVisibility(View.GONE);

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(category.substring(0, 1).toUpperCase() + category.substring(1));
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).search.setVisibility(View.GONE);
        ((MainActivity) getActivity()).result.setSelection(1L,false);
        // The title above is built from the raw category before this encoding for the URL, so
        // "spring salad" shows as "Spring salad" while requests send "spring%20salad".
        category    =   category.replace(" ", "%20");
        category    =   category.replace("-", "%27");
        initTypeFace(getActivity());


        // The ad view stays hidden until an ad has actually loaded, so a failed load leaves no
        // empty slot.
        final AdView adView = (AdView) rootView.findViewById(R.id.adViewsearch);
        adView.setVisibility(View.GONE);
        final AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });

        // Starts the first-page request once the views and the encoded category are ready.
        loadingPopup();
    }

    /**
     * Builds the first-page URL from the configured content server, the saved "lang" and "region"
     * preferences (empty if never set) and the app name. The same string is rebuilt in
     * GetData.onPostExecute as the cache key, so any change here must be made there as well.
     */
    private void loadingPopup() {
        obj = new GetData();
        SharedPreferences prefs = getActivity().getSharedPreferences("pref", getActivity().MODE_PRIVATE);
        String lang = prefs.getString("lang", "");
        String region = prefs.getString("region", "");
        // With category "spring%20salad", lang "en" and region "us", the URL ends in
        // "seasonalgrid.php?category=spring%20salad&lang=en&appname=<appname>&region=us".
        String urls = AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/seasonalgrid.php?category=" + category + "&lang=" + lang + "&appname="+getActivity().getString(R.string.appname)+"&region="+region;
        obj.execute(urls);
    }

    @Override
    public void onDestroy() {
        // Cancelling stops pending callbacks from touching views after the fragment is gone. Any
        // failure is only logged, so the cleanup below still runs.
        try {
            if (obj != null) {
                obj.cancel(true);
            }
            if (obj2 != null) {
                obj2.cancel(true);
            }
        } catch (Exception e) {
            Log.e(e.getClass().getName(), e.getMessage(), e);
        }
        loadprogress.setVisibility(View.GONE);
        // `list` is assigned only when an adapter is created, so checking the adapter also keeps
        // the list reference from being null here.
        if (adapter != null) {
            list.setAdapter(null);
        }
        super.onDestroy();
    }

    // Loads the shared typeface from assets
    public static void initTypeFace(Context c) {
        // If the asset cannot be loaded, the error is only printed and typeFace keeps its previous
        // value, possibly null.
        try {
            typeFace = Typeface.createFromAsset(c.getAssets(), "Nexa_Light.otf");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Supplies the recipient array used in the EXTRA_EMAIL of the error-report intent.
     */
    private static String[] getFeedbackEmailAddress() {
        return new String[]{"feedback" +
                "@mail.example"};
    }
    // Async task class to get json by making HTTP call
    public class GetData extends AsyncTask<String, Void, String> {

        /**
         * Runs on the UI thread with the raw response text, or null if the fetch or the parse
         * failed. A null result falls back to the cache or the offline dialog. A non-null result
         * refreshes the cache and shows the grid.
         */
        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            loadprogress1.setVisibility(View.GONE);
            try {
                // A null result means doInBackground failed, so the copy saved from the last
                // successful load of this exact URL is used if one exists.
                if (result == null) {
                    SharedPreferences prefs = getActivity().getSharedPreferences("pref", getActivity().MODE_PRIVATE);
                    String lang = prefs.getString("lang", "");
                    String region = prefs.getString("region", "");
                    // The cache key is the first-page URL, built exactly as in loadingPopup, with
                    // the current lang and region.
                    int count = db.getResponseCount(AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/seasonalgrid.php?category=" + category + "&lang=" + lang + "&appname="+getActivity().getString(R.string.appname)+"&region="+region);
                    if (count > 0) {
                        String data = db.getResponse(AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/seasonalgrid.php?category=" + category + "&lang=" + lang + "&appname="+getActivity().getString(R.string.appname)+"&region="+region);
                        try {

                            JSONObject obj2;
                            JSONArray albumdata;
                            JSONObject sobj;
                            // The cached text is parsed the same way doInBackground parses a live
                            // response. A parse failure is swallowed, and the grid shows whatever
                            // items were added before it.
                            obj2 = new JSONObject(data);
                            albumdata = (JSONArray) obj2.get("data");
                            photos = "";
                            qphotos = "";
                            pid = "";
                            duration = "";
                            calories = "";
                            favcount = "";
                            for (int i = 0; i < albumdata.length() - 1; i++) {
                                sobj = (JSONObject) albumdata.get(i);
                                photos = (String) sobj.get("source");
                                photos = photos.replaceAll("width=266", "width=400");
                                photos = photos.replaceAll("height=182", "height=300");
                                photos = photos.replaceAll("w_266", "w_400");
                                photos = photos.replaceAll("h_182", "h_300");
                                qphotos = (String) sobj.get("qsource");
                                pid = (String) sobj.get("id");
                                duration = (String) sobj.get("duration");
                                calories = (String) sobj.get("calories");
                                favcount = (String) sobj.get("favcount");

                                allItems.add(new ItemObject(pid, qphotos, calories, duration, favcount, photos));
                            }
                        } catch (Exception e) {
                            // Unreadable cached data: show whatever was parsed
                        }
                        // The column count comes from an integer resource, so it can vary by
                        // screen size. The offline path adds no scroll listener, so no further
                        // pages are requested from cached data.
                        lLayout = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.screen_size_finder));
                        list = (RecyclerView) rootView.findViewById(R.id.list);
                        list.setHasFixedSize(true);
                        list.setLayoutManager(lLayout);
                        adapter = new RecyclerViewAdapterGrids(getActivity(), allItems);
                        list.setAdapter(adapter);
                    } else {
                        // There is no network result and no cache, so an analytics event is logged
                        // and the user is offered other ways to continue.
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

                        Bundle params = new Bundle();
                        params.putString("connection", "error");
                        mFirebaseAnalytics.logEvent("connection_error_seasonal_grid", params);

                        LayoutInflater factory = LayoutInflater.from(getActivity());
                        final View textEntryView = factory.inflate(R.layout.custom_offline_alertbox, null);
                        TextView tfavorites = (TextView) textEntryView.findViewById(R.id.item9);
                        TextView tshoppinglist = (TextView) textEntryView.findViewById(R.id.item10);
                        // The dialog is not cancelable, so the user must pick Retry, Exit or
                        // Cancel, or tap one of the favorites or shopping-list links in its custom
                        // view.
                        final AlertDialog conDialog = new AlertDialog.Builder(getActivity())
                                .setTitle(getActivity().getString(R.string.connection_error))
                                .setCancelable(false)
                                .setView(textEntryView)
                                .setPositiveButton(
                                        getActivity().getString(R.string.retry),
                                        new DialogInterface.OnClickListener() {

                                            public void onClick(
                                                    DialogInterface ddialog,
                                                    int which) {
                                                // A new GetData is needed because an AsyncTask
                                                // instance can run only once. Storing it in `obj`
                                                // lets onDestroy cancel the retry.
                                                obj = new GetData();
                                                SharedPreferences prefs = getActivity().getSharedPreferences(
                                                        "pref",
                                                        getActivity().MODE_PRIVATE);
                                                String lang = prefs.getString("lang",
                                                        "");
                                                String region = prefs.getString("region",
                                                        "");
                                                String urls = AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~appuser/"
                                                        + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/seasonalgrid.php?category=" + category + "&lang=" + lang + "&appname="+getActivity().getString(R.string.appname)+"&region="+region;
                                                // Shows the spinner again for the retry.
                                                // onPostExecute hides it.
                                                loadprogress1.setVisibility(View.VISIBLE);
                                                obj.execute(urls);
                                            }
                                        })
                                .setNegativeButton(
                                        getActivity().getString(R.string.exit),
                                        new DialogInterface.OnClickListener() {

                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // Exit closes the whole host activity, not just this
                                                // fragment.
                                                getActivity().finish();
                                            }
                                        }).setNeutralButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int which) {

                                        // Cancel acts like the back button and leaves this screen.
                                        getActivity().onBackPressed();
                                    }
                                }).create();
                        conDialog.show();
                        // Both links pop this fragment off the back stack before opening their
                        // activity, then dismiss the dialog. A dismiss failure is only logged.
                        tfavorites.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getActivity().getSupportFragmentManager().popBackStack();
                                getActivity().startActivity(new Intent(getActivity(), FavoritesActivity.class));
                                try {
                                    conDialog.dismiss();

                                } catch (Exception error) {
                                    Log.e(error.getClass().getName(), error.getMessage(), error);
                                }
                            }
                        });

                        tshoppinglist.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getActivity().getSupportFragmentManager().popBackStack();
                                getActivity().startActivity(new Intent(getActivity(), ShoppinglistActivity.class));
                                try {
                                    conDialog.dismiss();
                                } catch (Exception error) {
                                    Log.e(error.getClass().getName(), error.getMessage(), error);
                                }
                            }
                        });


                    }
                } else {
                    // Live data arrived, so the cached copy for this URL is replaced. The old row
                    // is deleted first, so only the newest copy stays stored.
                    SharedPreferences prefs = getActivity().getSharedPreferences("pref", getActivity().MODE_PRIVATE);
                    String lang = prefs.getString("lang", "");
                    String region = prefs.getString("region", "");
                    int count1 = db.getResponseCount(AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/seasonalgrid.php?category=" + category + "&lang=" + lang + "&appname="+getActivity().getString(R.string.appname)+"&region="+region);
                    if (count1 > 0) {
                        db.deleteResponse(AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/seasonalgrid.php?category=" + category + "&lang=" + lang + "&appname="+getActivity().getString(R.string.appname)+"&region="+region);
                    }
                    db.addoffline(new Contact(AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/seasonalgrid.php?category=" + category + "&lang=" + lang + "&appname="+getActivity().getString(R.string.appname)+"&region="+region, result));
                    // The items were already added to allItems in doInBackground. An empty
                    // `photos` means the response held no usable entries, so a snackbar is shown
                    // instead of the grid.
                    if (photos.length() != 0) {
                        lLayout = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.screen_size_finder));
                        list = (RecyclerView) rootView.findViewById(R.id.list);
                        list.setHasFixedSize(true);
                        list.setLayoutManager(lLayout);

                        adapter = new RecyclerViewAdapterGrids(getActivity(), allItems);
                        list.setAdapter(adapter);

                        // Paging is attached only after a successful live first page.
                        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                super.onScrolled(recyclerView, dx, dy);

                                totalItemCount = lLayout.getItemCount();
                                lastVisibleItem = lLayout.findLastVisibleItemPosition();
                                // For example, with 20 items loaded and item 16 the last visible,
                                // 20 <= 16 + 4, so page 2 is requested. While `loading` is true,
                                // further scrolls do nothing.
                                if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                    pageno = pageno + 1;
                                    progressbacklin.setVisibility(View.VISIBLE);
                                    loadprogress.setVisibility(View.VISIBLE);
                                    obj2 = new GetData2();
                                    SharedPreferences prefs = getActivity().getSharedPreferences("pref", getActivity().MODE_PRIVATE);
                                    String lang = prefs.getString("lang", "");
                                    String region = prefs.getString("region", "");
                                    // This is the same URL as the first page plus "&page=N". Page
                                    // responses are not cached.
                                    String urls = AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/seasonalgrid.php?category=" + category + "&lang=" + lang + "&appname="+getActivity().getString(R.string.appname)+"&page=" + String.valueOf(pageno) + "&region="+region;
                                    obj2.execute(urls);
                                    // Set after execute so no other scroll event can start a
                                    // parallel request before this one returns.
                                    loading = true;
                                }

                            }
                        });
                    } else {
                        Snackbar.make(rootView, getActivity().getString(R.string.no_matching_recipe), Snackbar.LENGTH_SHORT)

                                .show();

                    }
                }

            } catch (Exception e) {
                // Any exception while handling the result shows a toast, logs an analytics event
                // and opens an email chooser with details for a report.
                Toast.makeText(getActivity(), "Oops! Something went wrong, Try again later!", Toast.LENGTH_LONG).show();

                mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                Bundle params = new Bundle();
                params.putString("exception", "exception");
                mFirebaseAnalytics.logEvent("exception_page", params);

                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                emailIntent.setData(Uri.parse("mailto:"));
                // The email body holds the exception, the line number from the top stack frame,
                // the class name and the raw response text.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(getActivity().getApplicationInfo().labelRes));
                emailIntent.putExtra(Intent.EXTRA_TEXT, "_________________\n" + "Exception : "
                        + e.toString() + "\n" + "Line no : "
                        + e.getStackTrace()[0].getLineNumber() + "\n"
                        + "Classname : " + getClass().getName().toString()
                        + "\n\n" + "Response Data : " + result
                        + "\n\n" + "Please leave this data in the email to help us improve the app issues and write below here. \n_________________\n\n");
                getActivity().startActivity(Intent.createChooser(emailIntent,
                        "Drop us a mail to resolve this issue and improve the app!"));
            }

        }

        @Override
        protected String doInBackground(String... urls) {
            // Reads the whole response, parses its "data" array and adds an item for each entry to
            // allItems directly from this background thread. It returns the raw text for caching,
            // or null if any step fails.
            BufferedReader reader = null;
            try {
                URL url = new URL(urls[0]);

                // Create the urlConnection
                HttpURLConnection urlConnection = (HttpURLConnection) url
                        .openConnection();

                InputStream stream = new BufferedInputStream(urlConnection.getInputStream());

                reader = new BufferedReader(new InputStreamReader(stream));


                // Lines are appended without their line breaks, which JSON parsing does not need.
                StringBuffer buffer = new StringBuffer("");
                String line = "";

                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                reader.close();
                String data = buffer.toString();

                JSONObject obj2;
                JSONArray albumdata;
                JSONObject sobj;
                obj2 = new JSONObject(data);
                albumdata = (JSONArray) obj2.get("data");
                photos = "";
                qphotos = "";
                pid = "";
                duration = "";
                calories = "";
                favcount = "";

                // Each field is cast to String, so a missing key or a non-string value throws. The
                // task then returns null, and any items already added stay in allItems.
                for (int i = 0; i < albumdata.length() - 1; i++) {

                    sobj = (JSONObject) albumdata.get(i);
                    photos = (String) sobj.get("source");
                    // These replacements request larger images. A source containing "w_266,h_182"
                    // becomes "w_400,h_300", and "width=266" becomes "width=400".
                    photos = photos.replaceAll("width=266", "width=400");
                    photos = photos.replaceAll("height=182", "height=300");
                    photos = photos.replaceAll("w_266", "w_400");
                    photos = photos.replaceAll("h_182", "h_300");
                    qphotos = (String) sobj.get("qsource");
                    pid = (String) sobj.get("id");
                    duration = (String) sobj.get("duration");
                    calories = (String) sobj.get("calories");
                    favcount = (String) sobj.get("favcount");

                    allItems.add(new ItemObject(pid, qphotos, calories, duration, favcount, photos));

                }

                // The raw text, not the parsed items, is returned so onPostExecute can store it in
                // the offline cache.
                return data;

            } catch (IOException e) {
                // Both catch branches fall through to return null, which sends onPostExecute down
                // the cache or offline path.
                e.printStackTrace();

            } catch (Exception ex) {

            } finally {
                // Closes the reader again in case an exception skipped the close inside the try. A
                // close failure is ignored.
                if (reader != null) {
                    try {
                        reader.close();

                    } catch (Exception ex) {

                    }
                }
            }

            return null;
        }
    }

    /**
     * Fetches one later page for infinite scrolling. Unlike GetData, it neither caches the
     * response nor falls back to the cache, and a failure just allows the page to be requested
     * again.
     */
    public class GetData2 extends AsyncTask<String, Void, String> {
        // The page is read into its own list off the UI thread; onPostExecute adds it to allItems,
        // which the adapter reads.
        List<Object> pageItems = new ArrayList<>();

        /**
         * This runs on the UI thread, so adding the page's items here keeps allItems and the
         * adapter in step.
         */
        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            loadprogress1.setVisibility(View.GONE);
            if (result != null) {
                try {
                    progressbacklin.setVisibility(View.GONE);
                    loadprogress.setVisibility(View.GONE);
                    // doInBackground resets `photos` and sets it only when it reads an entry, so
                    // an empty page leaves it empty. `loading` then stays true, and scrolling
                    // requests no more pages.
                    if (photos.length() != 0) {
                        // Adds the page's items after the existing ones, then notifies the adapter
                        // built by GetData, which must already exist because only GetData's scroll
                        // listener starts this task.
                        allItems.addAll(pageItems);
                        adapter.notifyDataSetChanged();
                        loading = false;
                    }
                } catch (Exception e) {
                    // This error report works the same way as the one in GetData, including the
                    // raw page response in the email body.
                    Toast.makeText(getActivity(), "Oops! Something went wrong, Try again later!", Toast.LENGTH_LONG).show();

                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                    Bundle params = new Bundle();
                    params.putString("exception", "exception");
                    mFirebaseAnalytics.logEvent("exception_page", params);

                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    emailIntent.setData(Uri.parse("mailto:"));
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(getActivity().getApplicationInfo().labelRes));
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "_________________\n" + "Exception : "
                            + e.toString() + "\n" + "Line no : "
                            + e.getStackTrace()[0].getLineNumber() + "\n"
                            + "Classname : " + getClass().getName().toString()
                            + "\n\n" + "Response Data : " + result
                            + "\n\n" + "Please leave this data in the email to help us improve the app issues and write below here. \n_________________\n\n");
                    getActivity().startActivity(Intent.createChooser(emailIntent,
                            "Drop us a mail to resolve this issue and improve the app!"));
                }
            } else {
                // A page that failed is asked for again at the next scroll.
                progressbacklin.setVisibility(View.GONE);
                loadprogress.setVisibility(View.GONE);
                // Undoes the increment made by the scroll listener. If page 3 fails, pageno goes
                // back to 2 and the next scroll asks for page 3 again.
                pageno = pageno - 1;
                loading = false;
            }
        }

        /**
         * Parses one page the same way GetData does, but collects the items into pageItems instead
         * of allItems. It still resets and writes the shared scratch fields that onPostExecute
         * checks.
         */
        @Override
        protected String doInBackground(String... urls) {
            BufferedReader reader = null;
            try {
                URL url = new URL(urls[0]);

                // Create the urlConnection
                HttpURLConnection urlConnection = (HttpURLConnection) url
                        .openConnection();

                InputStream stream = new BufferedInputStream(urlConnection.getInputStream());

                reader = new BufferedReader(new InputStreamReader(stream));


                StringBuffer buffer = new StringBuffer("");
                String line = "";

                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                reader.close();
                String data = buffer.toString();

                JSONObject obj2;
                JSONArray albumdata;
                JSONObject sobj;
                obj2 = new JSONObject(data);
                albumdata = (JSONArray) obj2.get("data");
                // Resetting `photos` before the loop is what lets onPostExecute recognise a page
                // with no entries.
                photos = "";
                qphotos = "";
                pid = "";
                duration = "";
                calories = "";
                favcount = "";

                for (int i = 0; i < albumdata.length() - 1; i++) {

                    sobj = (JSONObject) albumdata.get(i);
                    photos = (String) sobj.get("source");
                    photos = photos.replaceAll("width=266", "width=400");
                    photos = photos.replaceAll("height=182", "height=300");
                    photos = photos.replaceAll("w_266", "w_400");
                    photos = photos.replaceAll("h_182", "h_300");
                    qphotos = (String) sobj.get("qsource");
                    pid = (String) sobj.get("id");
                    duration = (String) sobj.get("duration");
                    calories = (String) sobj.get("calories");
                    favcount = (String) sobj.get("favcount");

                    // Items stay in this task's own list until onPostExecute. On failure the whole
                    // partial page is dropped along with the task.
                    pageItems.add(new ItemObject(pid, qphotos, calories, duration, favcount, photos));

                }

                // The returned text is used only as a success signal by onPostExecute and is not
                // stored.
                return data;

            } catch (IOException e) {
                e.printStackTrace();

            } catch (Exception ex) {

            } finally {
                if (reader != null) {
                    try {
                        reader.close();

                    } catch (Exception ex) {

                    }
                }
            }

            return null;
        }
    }

}
