/*
 * Shows a grid of recipe items fetched from the content server's notification endpoint, with an
 * offline cache and paging on scroll. A GetData task downloads and parses the first page, then its
 * onPostExecute either builds the grid and stores the raw response in DatabaseHandler keyed by the
 * request URL, or, when the download fails, rebuilds the grid from that cached response or shows
 * an offline dialog. Scrolling near the end starts a GetData2 task for the next page, and its
 * items are appended to the shared allItems list that the adapter reads. The loading and pageno
 * fields keep at most one page request running at a time.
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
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
 * The fragment expects to be hosted by MainActivity: it casts getActivity() to it to set the
 * toolbar, the drawer selection and the search view.
 */
public class GridNotification extends Fragment {
    View rootView;
    ProgressBar loadprogress;
    ProgressBar loadprogress1;
    LinearLayout progressbacklin;
    /**
     * Shared backing list handed to RecyclerViewAdapterGrids. Both tasks add to it, so the adapter
     * sees new items only after notifyDataSetChanged or a fresh setAdapter.
     */
    List<Object> allItems = new ArrayList<>();
    /**
     * These six fields are scratch values overwritten for each parsed entry. After parsing, photos
     * still holds the last entry's image URL, or "" when no entry was read, and onPostExecute uses
     * that to decide whether any items arrived.
     */
    String photos;
    String qphotos;
    String pid;
    String duration;
    String calories;
    String favcount;
    Button btnLoadMore;
    RecyclerView list;
    /**
     * Page counter. The first request carries no page parameter, so the first scroll-triggered
     * request asks for page 2.
     */
    int pageno = 1;
    /**
     * Kept as fields so onDestroy can cancel whichever task is still running.
     */
    GetData obj = null;
    GetData2 obj2 = null;
    private static Typeface typeFace = null;
    private GridLayoutManager lLayout;
    private FirebaseAnalytics mFirebaseAnalytics;
    DatabaseHandler db;
    RecyclerViewAdapterGrids adapter;
    /**
     * True while a GetData2 request is running. It stops the scroll listener from starting a
     * second request for the same page.
     */
    boolean loading = false;
    int totalItemCount;
    /**
     * Number of items from the end of the grid at which the next page is requested.
     */
    int visibleThreshold = 4;
    int lastVisibleItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout. Every view lookup waits for onActivityCreated, which reads
        // from rootView.
        rootView = inflater.inflate(R.layout.fragment_searchrecycler, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Logs that the notification grid was opened before any network work starts.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle params = new Bundle();
        params.putString("notification_grid", "notification");
        mFirebaseAnalytics.logEvent("notification_grid", params);
        db = new DatabaseHandler(getActivity());
        progressbacklin = rootView.findViewById(R.id.progressbacklin);
        loadprogress = rootView.findViewById(R.id.progressBarCircularIndetermininate);
        loadprogress1 = rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);
        // Both paging indicators start hidden. loadprogress1 keeps its layout visibility until the
        // first response returns and onPostExecute hides it.
        progressbacklin.setVisibility(View.GONE);
        loadprogress.setVisibility(View.GONE);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.toolbarname));
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).result.setSelection(1L, false);
        ((MainActivity) getActivity()).search.setVisibility(View.GONE);
        // Loads the font into the static typeFace field. A failure there is only printed, and the
        // fragment carries on.
        initTypeFace(getActivity());
        final AdView adView = rootView.findViewById(R.id.adViewsearch);
        // The ad view stays hidden until the listener below reports a loaded ad, so a failed ad
        // takes up no space.
        adView.setVisibility(View.GONE);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
        // Starts the first page download once the views and the toolbar are ready.
        loadingPopup();
    }

    /**
     * Builds the notification URL from the configured content server, a string resource, and the
     * saved lang and region preferences, which default to "". The same string is rebuilt in
     * onPostExecute as the cache key, so any change to it must be made in every place, or cached
     * responses will no longer be found.
     */
    private void loadingPopup() {
        obj = new GetData();
        SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        String lang = prefs.getString("lang", "");
        String region = prefs.getString("region", "");
        String urls = AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~appdata/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/notification.php?lang=" + lang + "&region=" + region;
        obj.execute(urls);
    }


    /**
     * Downloads one response on a background thread. It returns the raw text when parsing succeeds
     * and null on any failure, and onPostExecute takes that null as the offline case.
     */
    public class GetData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                String data;
                BufferedReader reader = null;
                // Opens the connection with HttpURLConnection defaults. An HTTP error status makes
                // getInputStream throw an IOException, which ends up returning null.
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                try {
                    reader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuffer buffer = new StringBuffer("");
                    String line = "";
                    // Lines are joined without separators, which is harmless for JSON because
                    // whitespace between tokens carries no meaning.
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line);
                    }
                    reader.close();
                    data = buffer.toString();
                    // This local obj hides the task field of the same name, but only inside this
                    // block.
                    JSONObject obj = new JSONObject(data);
                    JSONArray albumdata = (JSONArray) obj.get("data");
                    photos = "";
                    qphotos = "";
                    pid = "";
                    duration = "";
                    calories = "";
                    favcount = "";
                    // Each entry must carry string values for source, qsource, id, duration,
                    // calories and favcount. A missing key or a non-string value throws, the
                    // Exception catch turns the whole page into null, and any items already added
                    // stay in allItems.
                    for (int j = 0; j < albumdata.length() - 1; j++) {
                        JSONObject sobj = (JSONObject) albumdata.get(j);
                        photos = (String) sobj.get("source");
                        // Upsizes the image URL so grid cells load a larger picture. For example,
                        // "...w_266,h_182/..." becomes "...w_400,h_300/...", and a query
                        // "width=266&height=182" becomes "width=400&height=300".
                        photos = photos.replaceAll("width=266", "width=400");
                        photos = photos.replaceAll("height=182", "height=300");
                        photos = photos.replaceAll("w_266", "w_400");
                        photos = photos.replaceAll("h_182", "h_300");
                        qphotos = (String) sobj.get("qsource");
                        pid = (String) sobj.get("id");
                        duration = (String) sobj.get("duration");
                        calories = (String) sobj.get("calories");
                        favcount = (String) sobj.get("favcount");
                        // Items are added straight to allItems, so a first page that fails partway
                        // through still leaves its earlier items in the list.
                        allItems.add(new ItemObject(pid, qphotos, calories, duration, favcount, photos));
                    }
                    // The raw text is returned rather than the parsed items, because onPostExecute
                    // stores this exact string as the offline copy.
                    return data;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    // Non-IO failures, such as bad JSON or a wrong cast, return null at once. IO
                    // failures are printed and then reach the final return null.
                    return null;
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception e) {
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                return null;
            }
            return null;
        }

        /**
         * Runs on the UI thread with the downloaded text, or null. On null it shows the cached
         * copy or an offline dialog. On text it caches the response and builds the grid, and on an
         * empty result it shows a toast. Any exception thrown while it runs ends in the feedback
         * email path at the bottom.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Hides the first-load spinner in every outcome, including a retry started from the
            // offline dialog.
            loadprogress1.setVisibility(View.GONE);
            try {
                // Null covers both no network and an unparseable server response, so either one
                // falls back to the cache.
                if (result == null) {
                    // Offline: fall back to the cached response for this URL, if any
                    SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                    String lang = prefs.getString("lang", "");
                    String region = prefs.getString("region", "");
                    // The cache key must match the URL string that the success branch stores
                    // under. Otherwise count stays 0 and the offline dialog is shown even when a
                    // copy exists.
                    int count = db.getResponseCount(AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~appdata/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/notification.php?lang=" + lang + "&region=" + region);
                    if (count > 0) {
                        String data = db.getResponse(AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~appdata/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/notification.php?lang=" + lang + "&region=" + region);
                        try {
                            JSONObject obj = new JSONObject(data);
                            JSONArray albumdata = (JSONArray) obj.get("data");
                            photos = "";
                            qphotos = "";
                            pid = "";
                            duration = "";
                            calories = "";
                            favcount = "";
                            // Parses the cached text the same way as a live response. A parse
                            // error is swallowed, and the grid is then built from whatever items
                            // were added before it.
                            for (int j = 0; j < albumdata.length() - 1; j++) {
                                JSONObject sobj = (JSONObject) albumdata.get(j);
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
                        }
                        // The span count comes from a resource integer, so the number of columns
                        // can differ by screen size. The cached grid gets no scroll listener, so
                        // no further pages load while offline.
                        lLayout = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.screen_size_finder));
                        list = rootView.findViewById(R.id.list);
                        list.setHasFixedSize(true);
                        list.setLayoutManager(lLayout);
                        adapter = new RecyclerViewAdapterGrids(getActivity(), allItems);
                        list.setAdapter(adapter);
                    } else {
                        // Reached only when there is no network response and no cached copy, and
                        // it is logged as a connection error.
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                        Bundle params = new Bundle();
                        params.putString("connection", "error");
                        mFirebaseAnalytics.logEvent("connection_error_notification", params);
                        LayoutInflater li = LayoutInflater.from(getActivity());
                        View textEntryView = li.inflate(R.layout.custom_offline_alertbox, null);
                        TextView tfavorites = textEntryView.findViewById(R.id.item9);
                        TextView tshoppinglist = textEntryView.findViewById(R.id.item10);
                        // The dialog cannot be dismissed by tapping outside it. The user must pick
                        // retry, exit or cancel, or tap one of the two shortcut links in its
                        // custom view.
                        final AlertDialog conDialog = new AlertDialog.Builder(getActivity()).setTitle(getActivity().getString(R.string.connection_error))
                                .setCancelable(false).setView(textEntryView).setPositiveButton(getActivity().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface ddialog, int which) {
                                        // Retry starts a fresh GetData and reuses this same
                                        // onPostExecute. A finished AsyncTask cannot be executed
                                        // again, so a new instance is required.
                                        obj = new GetData();
                                        SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                                        String lang = prefs.getString("lang", "");
                                        String region = prefs.getString("region", "");
                                        String urls = AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~appdata/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/notification.php?lang=" + lang + "&region=" + region;
                                        loadprogress1.setVisibility(View.VISIBLE);
                                        obj.execute(urls);
                                    }
                                })
                                .setNegativeButton(getActivity().getString(R.string.exit), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Exit closes the whole hosting activity, not just this
                                        // fragment.
                                        getActivity().finish();
                                    }
                                }).setNeutralButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancel leaves this screen through the activity's normal
                                        // back handling.
                                        getActivity().onBackPressed();
                                    }
                                }).create();
                        conDialog.show();
                        tfavorites.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Pops this fragment before opening the favorites screen, so
                                // returning from it does not land on the failed grid. The dialog
                                // is dismissed last, and a failure to dismiss is only logged.
                                getActivity().getSupportFragmentManager().popBackStack();
                                getActivity().startActivity(new Intent(getActivity(), FavoritesActivity.class));
                                try {
                                    conDialog.dismiss();
                                } catch (Exception ee) {
                                    Log.e(ee.getClass().getName(), ee.getMessage(), ee);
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
                                } catch (Exception ee) {
                                    Log.e(ee.getClass().getName(), ee.getMessage(), ee);
                                }
                            }
                        });
                    }
                } else {
                    // A non-null result with no parsed entry, for example a "data" array of length
                    // 0 or 1, leaves photos as "", and only a toast is shown.
                    if (photos.equals("")) {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.no_matching_recipe), Toast.LENGTH_LONG).show();
                    } else {
                        SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                        String lang = prefs.getString("lang", "");
                        String region = prefs.getString("region", "");
                        // Replaces any older cached response for this URL, so the cache holds one
                        // copy per lang and region combination.
                        int count = db.getResponseCount(AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~appdata/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/notification.php?lang=" + lang + "&region=" + region);
                        if (count > 0) {
                            db.deleteResponse(AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~appdata/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/notification.php?lang=" + lang + "&region=" + region);
                        }
                        // Stores the whole raw response text, which the offline branch parses
                        // again later.
                        db.addoffline(new Contact(AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~appdata/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/notification.php?lang=" + lang + "&region=" + region, result));
                        lLayout = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.screen_size_finder));
                        list = rootView.findViewById(R.id.list);
                        list.setHasFixedSize(true);
                        list.setLayoutManager(lLayout);
                        adapter = new RecyclerViewAdapterGrids(getActivity(), allItems);
                        list.setAdapter(adapter);
                        // The paging listener is attached only on a live first load.
                        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                super.onScrolled(recyclerView, dx, dy);
                                totalItemCount = lLayout.getItemCount();
                                lastVisibleItem = lLayout.findLastVisibleItemPosition();
                                // Worked example: with 20 items loaded and item 16 the last
                                // visible, 20 <= 16 + 4, so page 2 is requested. Scrolling back up
                                // also fires onScrolled, and the loading flag blocks a repeat
                                // while a request is running.
                                if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                    // The page number is raised before the request is sent.
                                    // GetData2 lowers it again on failure, so the same page is
                                    // asked for next time.
                                    pageno = pageno + 1;
                                    progressbacklin.setVisibility(View.VISIBLE);
                                    loadprogress.setVisibility(View.VISIBLE);
                                    obj2 = new GetData2();
                                    SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                                    String lang = prefs.getString("lang", "");
                                    String region = prefs.getString("region", "");
                                    // Same base URL as the first load, with the page number added,
                                    // so paged responses are never written to the offline cache.
                                    String urls = AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~appdata/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/notification.php?lang=" + lang + "&region=" + region + "&page=" + String.valueOf(pageno);
                                    obj2.execute(urls);
                                    // Set right after execute, so later scroll events skip until
                                    // GetData2 clears it.
                                    loading = true;
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Any exception raised while building the grid or dialog is reported to the user.
                // The user is then invited to send it by email.
                Toast.makeText(getActivity(), "Oops! Something went wrong, Try again later!", Toast.LENGTH_LONG).show();
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                Bundle params = new Bundle();
                params.putString("exception", "exception");
                mFirebaseAnalytics.logEvent("exception_page", params);
                // ACTION_SENDTO with a bare mailto URI limits the chooser to email apps. The
                // address, subject and body come from the extras below.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(getActivity().getApplicationInfo().labelRes));
                // The body carries the exception text, the line number from the first stack frame,
                // the class name and the raw response. This gives the recipient enough to
                // reproduce the failure.
                emailIntent.putExtra(Intent.EXTRA_TEXT, "_________________" + "\nException : " + e.toString() + "\nLine no : " + e.getStackTrace()[0].getLineNumber() + "\nClassname : " + getClass().getName().toString() + "\n\nResponse Data : " + result + "\n\nPlease leave this data in the email to help us improve the app issues and write below here. \n_________________" + "\n\n");
                getActivity().startActivity(Intent.createChooser(emailIntent, "Drop us a mail to resolve this issue and improve the app!"));
            }
        }
    }

    /**
     * Downloads one further page. It parses the page in the same way as GetData, but into its own
     * pageItems list, which only the UI thread merges into allItems.
     */
    public class GetData2 extends AsyncTask<String, Void, String> {
        // The page is read into its own list off the UI thread; onPostExecute adds it to allItems,
        // which the adapter reads.
        List<Object> pageItems = new ArrayList<>();
        @Override
        protected String doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                String data;
                BufferedReader reader = null;
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                try {
                    reader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuffer buffer = new StringBuffer("");
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line);
                    }
                    reader.close();
                    data = buffer.toString();
                    JSONObject obj = new JSONObject(data);
                    JSONArray albumdata = (JSONArray) obj.get("data");
                    // These writes reset the same shared scratch fields that GetData uses. After
                    // this page, photos reflects the last entry of this page only.
                    photos = "";
                    qphotos = "";
                    pid = "";
                    duration = "";
                    calories = "";
                    favcount = "";
                    for (int j = 0; j < albumdata.length() - 1; j++) {
                        JSONObject sobj = (JSONObject) albumdata.get(j);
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
                        // Items are added only to pageItems. If the task fails partway through,
                        // nothing reaches the grid.
                        pageItems.add(new ItemObject(pid, qphotos, calories, duration, favcount, photos));
                    }
                    return data;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    return null;
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception e) {
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                return null;
            }
            return null;
        }

        /**
         * On success the page's items are appended and the loading flag is cleared. On failure the
         * page number is rolled back so the next scroll tries the same page again.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Also hides the first-load spinner, in case it is still showing.
            loadprogress1.setVisibility(View.GONE);
            if (result != null) {
                try {
                    progressbacklin.setVisibility(View.GONE);
                    loadprogress.setVisibility(View.GONE);
                    // A page with no parsed entries leaves photos empty. In that case loading
                    // stays true, so the scroll listener requests no more pages after the last
                    // one.
                    if (photos.length() != 0) {
                        allItems.addAll(pageItems);
                        // A full refresh is used because the adapter holds the same allItems list
                        // that was just extended.
                        adapter.notifyDataSetChanged();
                        loading = false;
                    }
                } catch (Exception e) {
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
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "_________________" + "\nException : " + e.toString() + "\nLine no : " + e.getStackTrace()[0].getLineNumber() + "\nClassname : " + getClass().getName().toString() + "\n\nResponse Data : " + result + "\n\nPlease leave this data in the email to help us improve the app issues and write below here. \n_________________" + "\n\n");
                    getActivity().startActivity(Intent.createChooser(emailIntent, "Drop us a mail to resolve this issue and improve the app!"));
                }
            } else {
                // A page that failed is asked for again at the next scroll.
                progressbacklin.setVisibility(View.GONE);
                loadprogress.setVisibility(View.GONE);
                // Worked example: a failed request for page 3 sets pageno back to 2, so the next
                // scroll asks for page 3 again.
                pageno = pageno - 1;
                loading = false;
            }
        }
    }

    /**
     * Cancels any running task, detaches the adapter and resets the toolbar title before the
     * fragment goes away.
     */
    @Override
    public void onDestroy() {
        try {
            if (obj != null) {
                // cancel(true) also interrupts the background thread. A cancelled task's
                // onPostExecute is not run, so no view updates arrive after this point.
                obj.cancel(true);
            }
            if (obj2 != null) {
                obj2.cancel(true);
            }
        } catch (Exception ee) {
            Log.e(ee.getClass().getName(), ee.getMessage(), ee);
        }
        loadprogress.setVisibility(View.GONE);
        if (adapter != null) {
            // The adapter is detached only when the grid was built, because list is assigned
            // together with adapter.
            list.setAdapter(null);
        }
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.toolbarname));
        super.onDestroy();
    }

    /**
     * Stores the font in a static field shared by all instances. A missing asset is printed and
     * leaves the previous value in place.
     */
    public static void initTypeFace(Context context) {
        try {
            typeFace = Typeface.createFromAsset(context.getAssets(), "Nexa_Light.otf");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recipient list for the feedback email built in both exception handlers. A new array is
     * returned on each call.
     */
    private static String[] getFeedbackEmailAddress() {
        return new String[]{
                "feedback@support.example"
        };
    }


}
