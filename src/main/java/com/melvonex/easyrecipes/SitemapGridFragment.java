/*
 * Shows the recipes of one category in a grid, loading them from a JSON endpoint one page at a
 * time. The first page is fetched by GetData, which fills allItems in the background and then, on
 * the UI thread, stores the raw response in DatabaseHandler under its request URL. If that fetch
 * fails, GetData falls back to the stored response or, when none exists, an offline dialog. Once a
 * live first page is shown, a scroll listener starts GetData2 for each further page, and the
 * loading flag keeps only one page request running at a time. Both tasks write the shared photos
 * field, and onPostExecute reads it to decide whether the parse produced any items.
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
import android.widget.Button;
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

/**
 * SitemapGrid page display the results in grid view.
 * Loads the recipes of a category page by page and caches the first response for offline use.
 */

public class SitemapGridFragment extends Fragment {

    /**
     * Backing list for RecyclerViewAdapterGrids. It grows as pages arrive and is never cleared, so
     * the adapter keeps showing every page loaded so far.
     */
    List<Object> allItems = new ArrayList<Object>();
    /**
     * Number of the last page requested. The first request sends no page parameter, and the scroll
     * listener sends 2, 3 and so on.
     */
    int pageno = 1;
    /**
     * Created only when a grid is shown, so it stays null after a failed first load. onDestroy
     * checks it before detaching the list.
     */
    RecyclerViewAdapterGrids adapter;

    /**
     * Both task references are kept so onDestroy can cancel whatever is still running.
     */
    GetData getDataTask = null;
    GetData2 getDataMoreTask = null;
    DatabaseHandler db;

    /**
     * Built together with the grid and read by the scroll listener to find the last visible
     * position.
     */
    private GridLayoutManager lLayout;

    /**
     * progressbacklin and loadprogress show while a further page loads. loadprogress1 covers the
     * first load and its retries.
     */
    LinearLayout progressbacklin;

    ProgressBar loadprogress;
    ProgressBar loadprogress1;
    String category;
    /**
     * Scratch fields that each parse resets to empty and then overwrites per entry. After a parse,
     * a non-empty photos means at least one item was added.
     */
    String photos;
    String qphotos;
    String pid;
    String duration;
    String calories;
    String favcount;
    RecyclerView list;
    Button btnLoadMore;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Refreshed on every scroll event and used only for the load-more test.
     */
    int lastVisibleItem, totalItemCount;

    /**
     * True from the moment a page request starts until GetData2 clears it. While true, the scroll
     * listener starts no new request.
     */
    boolean loading = false;
    /**
     * How many positions before the end a page load is triggered.
     */
    int visibleThreshold = 4;

    /**
     * Kept so the later callbacks and the snackbar can look up views after onCreateView returns.
     */
    View rootView;

    /**
     * Inflates without attaching, because the fragment manager adds the returned view to the
     * container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_searchrecycler, container, false);
        return rootView;
    }

    /**
     * Sets up the toolbar, analytics, ads and progress views, then starts loading the grid
     * for the category passed in the arguments.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //--------Get data from parent fragment
        Bundle mBundle = getArguments();
        // The arguments must carry a non-empty "category". The title below takes substring(0, 1)
        // of it, and it is set before the encoding further down, so it shows readable text.
        category = mBundle.getString("category");
        //--------Firebase Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle bundle = new Bundle();
        bundle.putString("seasonal_grid", "seasonal_grid");
        mFirebaseAnalytics.logEvent("seasonal_grid", bundle);
        // Database that holds the cached response per request URL.
        db = new DatabaseHandler(getActivity());

        progressbacklin = (LinearLayout) rootView.findViewById(R.id.progressbacklin);
        loadprogress = (ProgressBar) rootView.findViewById(R.id.progressBarCircularIndetermininate);
        loadprogress1 = (ProgressBar) rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);

        // Paging indicators start hidden. loadprogress1 is left as the layout sets it and is
        // hidden when the first load finishes.
        progressbacklin.setVisibility(View.GONE);
        loadprogress.setVisibility(View.GONE);

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(category.substring(0, 1).toUpperCase() + category.substring(1));
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        MainActivity.search.setVisibility(View.GONE);
        MainActivity.result.setSelection(1L, false);
        //--------Encode spaces as '%20' and hyphens as '%27' for the url
        category = category.replace(" ", "%20");
        category = category.replace("-", "%27");

        // Loads the asset font into the static typeFace field.
        initTypeFace(getActivity());

        //--------Banner Ads
        final AdView adView = (AdView) rootView.findViewById(R.id.adViewsearch);
        // The banner stays hidden until onAdLoaded fires, so a failed ad load leaves no empty
        // space.
        adView.setVisibility(View.GONE);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });

        // Starts the first-page request. Everything else on screen is built when it returns.
        loadingPopup();
    }

    /*Webserver calls to get data from server start*/

    // --------Starts loading the first page----------
    private void loadingPopup() {
        // A new task each time, since an AsyncTask instance can be executed only once.
        getDataTask = new GetData();
        SharedPreferences settings = getActivity().getSharedPreferences("pref", 0);
        String lang = settings.getString("lang", "");
        String region = settings.getString("region", "");
        // This exact string is also the cache key. The three other places that build it in GetData
        // must produce the same text, or cached responses will not be found.
        String url2 = AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~recipeapp/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/sitemapgrid2.php?category=" + category + "&lang=" + lang + "&appname=" + getActivity().getString(R.string.appname) + "&region=" + region;
        getDataTask.execute(url2);
    }

    //--------Destroy views----------
    @Override
    public void onDestroy() {
        // cancel(true) interrupts the background fetch. A cancelled task skips onPostExecute, so
        // no callback touches this fragment's views after destruction.
        try {
            if ((getDataTask != null)) {
                getDataTask.cancel(true);
            }
            if ((getDataMoreTask != null)) {
                getDataMoreTask.cancel(true);
            }
        } catch (Exception e) {
            Log.e(e.getClass().getName(), e.getMessage(), e);
        }

        // Hides the paging spinner on the way out.
        loadprogress.setVisibility(View.GONE);

        // Detaching the adapter lets the RecyclerView release its item views.
        if (adapter != null)
            list.setAdapter(null);

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.toolbarname));
        // The toolbar title set from the category is put back to the app's default title before
        // the fragment goes.
        super.onDestroy();
    }

    /**
     * Fetches and parses the first page. Items go straight into allItems, so the grid built in
     * onPostExecute already holds them.
     */
    public class GetData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... f_url) {

            BufferedReader reader = null;
            String data = null;
            try {

                // f_url[0] is the single URL passed to execute.
                URL url = new URL(f_url[0]);

                HttpURLConnection urlConnection = (HttpURLConnection) url
                        .openConnection();

                InputStream inputStream = new BufferedInputStream(
                        urlConnection.getInputStream());

                reader = new BufferedReader(new InputStreamReader(inputStream));

                StringBuffer sb = new StringBuffer("");
                String line = "";

                // readLine drops line breaks, so the lines are joined with no separator. This is
                // harmless for JSON.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                reader.close();

                data = sb.toString();

                // Creating JSON Parser instance
                JSONObject jObj = new JSONObject(data);
                // Expects a top-level object with a "data" array. A missing key or a wrong type
                // throws and ends in a null result.
                JSONArray albumdata = (JSONArray) jObj.get("data");
                // Reset first, so photos stays empty when the loop adds no item.
                photos = "";
                qphotos = "";
                pid = "";
                duration = "";
                calories = "";
                favcount = "";

                // The loop stops one short of the array length. With 5 entries, indices 0 to 3
                // become items and the last entry is not read.
                for (int i = 0; i < (albumdata.length() - 1); i++) {
                    JSONObject sobj = (JSONObject) albumdata.get(i);
                    photos = (String) (sobj.get("source"));
                    // Swaps the 266 by 182 size markers in the image URL for 400 by 300, in both
                    // the query and the path forms.
                    photos = photos.replaceAll("width=266", "width=400");
                    photos = photos.replaceAll("height=182", "height=300");
                    photos = photos.replaceAll("w_266", "w_400");
                    photos = photos.replaceAll("h_182", "h_300");
                    qphotos = (String) (sobj.get("qsource"));
                    pid = (String) (sobj.get("id"));
                    duration = (String) (sobj.get("duration"));
                    calories = (String) (sobj.get("calories"));
                    favcount = (String) (sobj.get("favcount"));
                    // The constructor takes pid, qphotos, calories, duration, favcount, photos in
                    // that order, not the order they are read.
                    allItems.add(new ItemObject(pid, qphotos, calories, duration, favcount, photos));
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A null result tells onPostExecute to use the cached response or the offline
                // dialog.
                return null;
            } catch (Exception e) {
                // Parse and cast errors also return null, so a malformed response is handled like
                // a network failure.
                return null;
            } finally {
                // Closes the reader if an exception skipped the close above. A second close on an
                // already closed BufferedReader does nothing.
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception e) {
                }
            }
            // Non-null only if both reading and parsing succeeded.
            return data;
        }

        @Override
        protected void onPostExecute(String content) {

            super.onPostExecute(content);

            // The first-load spinner is hidden in every outcome, including a retry that fails
            // again.
            loadprogress1.setVisibility(View.GONE);

            try {
                // A null result means the fetch or parse failed, so the stored response for the
                // same URL is tried.
                if (content == null) {

                    // -------Load the cached response for this url----------
                    SharedPreferences settings = getActivity()
                            .getSharedPreferences("pref", 0);
                    String lang = settings.getString("lang", "");
                    String region = settings.getString("region", "");
                    // Rebuilt the same way as in loadingPopup, so it matches the key stored by an
                    // earlier successful load.
                    String url2 = AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~recipeapp/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/sitemapgrid2.php?category=" + category + "&lang=" + lang + "&appname=" + getActivity().getString(R.string.appname) + "&region=" + region;
                    int responsecount = db.getResponseCount(url2);
                    if (responsecount > 0) {
                        String data = db.getResponse(url2);
                        try {
                            // Creating JSON Parser instance
                            JSONObject jObj = new JSONObject(data);
                            JSONArray albumdata = (JSONArray) jObj.get("data");
                            photos = "";
                            qphotos = "";
                            pid = "";
                            duration = "";
                            calories = "";
                            favcount = "";
                            // Same parsing and the same skipped last entry as in doInBackground,
                            // but run on the UI thread over the stored text.
                            for (int i = 0; i < (albumdata.length() - 1); i++) {
                                JSONObject sobj = (JSONObject) albumdata.get(i);
                                photos = (String) (sobj.get("source"));
                                photos = photos.replaceAll("width=266", "width=400");
                                photos = photos.replaceAll("height=182", "height=300");
                                photos = photos.replaceAll("w_266", "w_400");
                                photos = photos.replaceAll("h_182", "h_300");
                                qphotos = (String) (sobj.get("qsource"));
                                pid = (String) (sobj.get("id"));
                                duration = (String) (sobj.get("duration"));
                                calories = (String) (sobj.get("calories"));
                                favcount = (String) (sobj.get("favcount"));
                                allItems.add(new ItemObject(pid, qphotos, calories, duration, favcount, photos));
                            }
                        } catch (Exception e) {
                            // A broken cached response leaves the grid empty
                        }

                        // The column count comes from an integer resource, so it can differ per
                        // screen configuration.
                        lLayout = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.screen_size_finder));

                        list = (RecyclerView) rootView.findViewById(R.id.list);

                        list.setHasFixedSize(true);

                        list.setLayoutManager(lLayout);

                        // This offline grid gets no scroll listener, so no further pages are
                        // requested while cached data is shown.
                        adapter = new RecyclerViewAdapterGrids(getActivity(), allItems);
                        list.setAdapter(adapter);
                        //--------If no cached records show alertdialog.
                    } else {
                        //--------Firebase Connection Errors
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                        Bundle bundles = new Bundle();
                        bundles.putString("connection", "error");
                        mFirebaseAnalytics.logEvent("connection_error_seasonal_grid", bundles);
                        LayoutInflater li = LayoutInflater.from(getActivity());
                        final View textEntryView = li.inflate(R.layout.custom_offline_alertbox, null);
                        TextView tfavorites = (TextView) textEntryView.findViewById(R.id.item9);
                        TextView tshoppinglist = (TextView) textEntryView.findViewById(R.id.item10);
                        // Not cancelable, so the user must pick Retry, Exit, Cancel or one of the
                        // two shortcuts in the custom view.
                        final AlertDialog conDialog = new AlertDialog.Builder(getActivity())
                                .setTitle(getActivity()
                                        .getString(R.string.connection_error)).setCancelable(false).setView(textEntryView)
                                .setPositiveButton(
                                        getActivity().getString(R.string.retry),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface ddialog,
                                                    int which) {
                                                // A new GetData whose result comes back through this
                                                // same onPostExecute, so a retry can succeed, fall
                                                // back to the cache, or show this dialog again.
                                                getDataTask = new GetData();
                                                SharedPreferences settings = getActivity().getSharedPreferences("pref", 0);
                                                String lang = settings.getString("lang", "");
                                                String region = settings.getString("region", "");
                                                String urls = AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~recipeapp/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/sitemapgrid2.php?category=" + category + "&lang=" + lang + "&appname=" + getActivity().getString(R.string.appname) + "&region=" + region;
                                                // Shown again for the retry and hidden when that
                                                // retry finishes.
                                                loadprogress1.setVisibility(View.VISIBLE);
                                                getDataTask.execute(urls);
                                            }
                                        })
                                .setNegativeButton(getActivity().getString(R.string.exit),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Exit closes the whole host activity, not just this
                                                // fragment.
                                                getActivity().finish();
                                            }
                                        })
                                .setNeutralButton(getActivity().getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Cancel behaves like the back button, which
                                                // normally leaves this fragment.
                                                getActivity().onBackPressed();
                                            }
                                        }).create();
                        conDialog.show();

                        // Pops this fragment off the back stack, opens the favorites screen and
                        // then closes the dialog. The shopping list shortcut below does the same
                        // with its own activity.
                        tfavorites.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getActivity().getSupportFragmentManager().popBackStack();
                                getActivity().startActivity(new Intent(getActivity(), FavoritesActivity.class));
                                try {
                                    // dismiss is wrapped so a failure there is only logged after
                                    // the new screen has already started.
                                    conDialog.dismiss();
                                } catch (Exception e) {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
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
                                } catch (Exception e) {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }
                            }
                        });
                    }
                } else {

                    //--------Delete old response based on params url----------
                    SharedPreferences settings = getActivity()
                            .getSharedPreferences("pref", 0);
                    String lang = settings.getString("lang", "");
                    String region = settings.getString("region", "");
                    // The same key as loadingPopup. Later pages add a page parameter, so only the
                    // first page is ever cached.
                    String url2 = AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~recipeapp/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/sitemapgrid2.php?category=" + category + "&lang=" + lang + "&appname=" + getActivity().getString(R.string.appname) + "&region=" + region;
                    int responsecount = db.getResponseCount(url2);
                    // Delete, then insert, so each URL has at most one stored response and it is
                    // the newest. The insert on the next statement runs even when the page held no
                    // items.
                    if (responsecount > 0) {
                        db.deleteResponse(url2);
                    }

                    // ----Inserting new responce to database----------
                    db.addoffline(new Contact(url2, content));

                    // An empty photos means the loop added nothing. For example, a "data" array
                    // with one entry yields zero items and shows the snackbar instead of a grid.
                    if (photos.length() != 0) {

                        lLayout = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.screen_size_finder));
                        // The list is looked up here, not in onActivityCreated, so list stays null
                        // until a grid is built.
                        list = (RecyclerView) rootView.findViewById(R.id.list);

                        list.setHasFixedSize(true);

                        list.setLayoutManager(lLayout);

                        adapter = new RecyclerViewAdapterGrids(getActivity(), allItems);
                        list.setAdapter(adapter);

                        // Paging is set up only for a grid built from a live response.
                        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                super.onScrolled(recyclerView, dx, dy);
                                totalItemCount = lLayout.getItemCount();
                                lastVisibleItem = lLayout.findLastVisibleItemPosition();
                                // Example: with 20 items and last visible position 16, 20 <= 16 +
                                // 4 holds, so page 2 is requested. The loading check stops
                                // repeated scroll events from starting a second request.
                                if (!loading
                                        && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                    // Near the end of the list: load the next page
                                    pageno = pageno + 1;

                                    // Paging indicators stay visible until GetData2 hides them.
                                    progressbacklin.setVisibility(View.VISIBLE);
                                    loadprogress.setVisibility(View.VISIBLE);
                                    getDataMoreTask = new GetData2();
                                    SharedPreferences settings = getActivity().getSharedPreferences("pref", 0);
                                    String lang = settings.getString("lang", "");
                                    String region = settings.getString("region", "");
                                    // Same URL as the first page plus the page number.
                                    String urls = AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~recipeapp/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/sitemapgrid2.php?category=" + category + "&lang=" + lang + "&appname=" + getActivity().getString(R.string.appname) + "&page=" + String.valueOf(pageno) + "&region=" + region;

                                    getDataMoreTask.execute(urls);
                                    // Set on the UI thread right after execute, before any later
                                    // scroll event can run the check again.
                                    loading = true;
                                }
                            }
                        });

                        //--------If records empty show snackbar.
                    } else {
                        // A successful response with no items ends here. It is still cached, but
                        // no grid is built.
                        Snackbar snackbar = Snackbar
                                .make(rootView, getActivity().getString(R.string.no_matching_recipe), Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }
                }

            } catch (Exception e) {
                // Any exception while building the screen shows a toast, logs an event and offers
                // to send a report by email.
                Toast.makeText(getActivity(), "Oops! Something went wrong, Try again later!", Toast.LENGTH_LONG).show();
                //--------Firebase Exception
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                Bundle bundles = new Bundle();
                bundles.putString("exception", "exception");
                mFirebaseAnalytics.logEvent("exception_page", bundles);
                // ACTION_SENDTO with a mailto: URI limits the chooser to email apps. EXTRA_EMAIL
                // takes a String array.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(getActivity().getApplicationInfo().labelRes));
                // The body holds the exception, the line number of its top stack frame, the class
                // name of this task and the raw response.
                emailIntent.putExtra(Intent.EXTRA_TEXT,
                        "_________________" + '\n' + "Exception : " + e.toString()
                                + '\n' + "Line no : " + e.getStackTrace()[0].getLineNumber()
                                + '\n' + "Classname : " + getClass().getName().toString()
                                + '\n' + '\n' + "Response Data : " + content
                                + '\n' + '\n' + "Please leave this data in the email to help us improve the app issues and write below here. " + '\n' + "_________________" + '\n' + '\n');
                getActivity().startActivity(
                        Intent.createChooser(emailIntent, "Drop us a mail to resolve this issue and improve the app!"));
            }
        }
    }

    /**
     * Fetches one further page. Its items are appended to allItems and the adapter is refreshed in
     * onPostExecute.
     */
    public class GetData2 extends AsyncTask<String, Void, String> {
        // The page is read into its own list off the UI thread; onPostExecute adds it to allItems,
        // which the adapter reads.
        List<Object> pageItems = new ArrayList<>();

        /**
         * The same fetch and parse as GetData, including the skipped last entry, but collecting
         * into pageItems.
         */
        @Override
        protected String doInBackground(String... f_url) {

            BufferedReader reader = null;
            String data = null;
            try {

                URL url = new URL(f_url[0]);

                HttpURLConnection urlConnection = (HttpURLConnection) url
                        .openConnection();

                InputStream inputStream = new BufferedInputStream(
                        urlConnection.getInputStream());

                reader = new BufferedReader(new InputStreamReader(inputStream));

                StringBuffer sb = new StringBuffer("");
                String line = "";

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                reader.close();

                data = sb.toString();

                // Creating JSON Parser instance
                JSONObject jObj = new JSONObject(data);
                JSONArray albumdata = (JSONArray) jObj.get("data");
                // These shared fields are overwritten here too, so after a page load photos
                // reflects that page only.
                photos = "";
                qphotos = "";
                pid = "";
                duration = "";
                calories = "";
                favcount = "";

                for (int i = 0; i < (albumdata.length() - 1); i++) {
                    JSONObject sobj = (JSONObject) albumdata.get(i);
                    photos = (String) (sobj.get("source"));
                    photos = photos.replaceAll("width=266", "width=400");
                    photos = photos.replaceAll("height=182", "height=300");
                    photos = photos.replaceAll("w_266", "w_400");
                    photos = photos.replaceAll("h_182", "h_300");
                    qphotos = (String) (sobj.get("qsource"));
                    pid = (String) (sobj.get("id"));
                    duration = (String) (sobj.get("duration"));
                    calories = (String) (sobj.get("calories"));
                    favcount = (String) (sobj.get("favcount"));
                    pageItems.add(new ItemObject(pid, qphotos, calories, duration, favcount, photos));
                }

            } catch (IOException e) {
                e.printStackTrace();
                // On failure pageItems may hold a partial page. It is dropped, because
                // onPostExecute adds items only when content is non-null.
                return null;
            } catch (Exception e) {
                return null;
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception e) {
                }
            }
            return data;
        }

        @Override
        protected void onPostExecute(String content) {

            super.onPostExecute(content);

            // The first-load spinner is hidden again here. It is normally already gone by this
            // point.
            loadprogress1.setVisibility(View.GONE);

            if (content != null) {
                try {

                    // Paging indicators are hidden whether or not the page had items.
                    progressbacklin.setVisibility(View.GONE);
                    loadprogress.setVisibility(View.GONE);

                    // When a page has no items, loading stays true, so the scroll listener never
                    // asks again. This ends paging at the last non-empty page.
                    if (photos.length() != 0) {

                        // Appended on the UI thread, then the whole adapter is refreshed.
                        allItems.addAll(pageItems);
                        adapter.notifyDataSetChanged();

                        // Cleared only after the new items are in place, so the next scroll test
                        // sees the larger item count.
                        loading = false;
                    }

                } catch (Exception e) {

                    // Same error report as in GetData, but for a failure while adding a page.
                    Toast.makeText(getActivity(), "Oops! Something went wrong, Try again later!", Toast.LENGTH_LONG).show();
                    //--------Firebase Exception
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                    Bundle bundles = new Bundle();
                    bundles.putString("exception", "exception");
                    mFirebaseAnalytics.logEvent("exception_page", bundles);
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    emailIntent.setData(Uri.parse("mailto:"));
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(getActivity().getApplicationInfo().labelRes));
                    emailIntent.putExtra(Intent.EXTRA_TEXT,
                            "_________________" + '\n' + "Exception : " + e.toString()
                                    + '\n' + "Line no : " + e.getStackTrace()[0].getLineNumber()
                                    + '\n' + "Classname : " + getClass().getName().toString()
                                    + '\n' + '\n' + "Response Data : " + content
                                    + '\n' + '\n' + "Please leave this data in the email to help us improve the app issues and write below here. " + '\n' + "_________________" + '\n' + '\n');
                    getActivity().startActivity(
                            Intent.createChooser(emailIntent, "Drop us a mail to resolve this issue and improve the app!"));
                }
            } else {
                // A page that failed is asked for again at the next scroll.
                progressbacklin.setVisibility(View.GONE);
                loadprogress.setVisibility(View.GONE);
                // Example: if page 3 fails, pageno goes back to 2, and the next qualifying scroll
                // raises it to 3 and asks for that page again.
                pageno = pageno - 1;
                loading = false;
            }
        }
    }

    //--------Load the custom font from assets----------
    private static Typeface typeFace = null;

    /**
     * Sets the static typeFace, which all instances share. If the asset cannot be loaded, the
     * stack trace is printed and the field keeps its previous value, which starts as null.
     */
    public static void initTypeFace(Context context) {
        try {
            typeFace = Typeface.createFromAsset(context.getAssets(),
                    "Nexa_Light.otf");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new one-element array on each call, in the String array form that EXTRA_EMAIL
     * requires.
     */
    private static String[] getFeedbackEmailAddress() {
        String[] address1 = {"support@feedback.example"};
        return address1;
    }
}
