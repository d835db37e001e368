/*
 * Shows a paged grid of recommended recipe items fetched as JSON from the content server, and
 * falls back to a stored copy of the first page when the request fails. onActivityCreated sets up
 * the toolbar, analytics and a banner ad, then loadingPopup starts GetData for the first page. Its
 * onPostExecute either caches the response and builds the grid with a scroll listener, or uses the
 * cache or an offline dialog instead. The scroll listener starts GetData2 for later pages, which
 * appends to allItems, the list the grid adapter shows. The fields photos, pageno and loading are
 * shared by both tasks and the listener, and onDestroy cancels any task still running.
 */
package com.melvonex.easyrecipes;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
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
 * This class is Gridlayout recommendation section
 *
 */
public class GridRecommendation extends Fragment {
    /**
     * Set in onCreateView and read by onActivityCreated and both tasks, so onCreateView must have
     * run before any of them.
     */
    View rootView;
    RecyclerView list;
    private GridLayoutManager lLayout;
    /**
     * The running first-page and next-page tasks, kept so onDestroy can cancel them.
     */
    GetData obj;
    GetData2 obj2;
    ProgressBar loadprogress, loadprogress1;
    /**
     * photos is reset to empty before each parse and then set for each entry, so its length after
     * a parse tells whether any entry was read; the other strings only hold the last entry's
     * values.
     */
    String photos,qphotos,pid,duration,calories,favcount,android_id;
    /**
     * Number of the last page requested. The first request sends no pageno, so the first scroll
     * asks for page 2.
     */
    int pageno = 1;
    int totalItemCount, lastVisibleItem;
    /**
     * True while a GetData2 request is out, which stops the scroll listener from starting another.
     */
    boolean loading = false;
    /**
     * How many items from the end the last visible position may be before the next page is
     * requested.
     */
    int visibleThreshold = 4;
    LinearLayout progressbacklin;
    /**
     * Created only when the first page or the cached copy is shown; the scroll listener that
     * starts GetData2 is attached only after that, so GetData2 always finds it set.
     */
    RecyclerViewAdapterGrids adapter;
    DatabaseHandler db;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Backing list for the adapter. The adapter is given this same list, so pages appended later
     * show after notifyDataSetChanged.
     */
    List<Object> allItems = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the host attaches it.
        rootView = inflater.inflate(R.layout.fragment_searchrecycler, container, false);
        return rootView;
    }

    /**
     * method to implement onActivityCreated
     *
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle params = new Bundle();
        params.putString("recommendation_grid", "recommend");
        // Logs the grid-opened event each time the fragment's activity is created.
        mFirebaseAnalytics.logEvent("recommendation_grid", params);

        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.recommended_title));
        // search is a static view on MainActivity, hidden while this grid is shown.
        MainActivity.search.setVisibility(View.GONE);
        db = new DatabaseHandler(getActivity());
        // The device ID is sent as userid in every request, so it is also part of the cache key
        // built from the URL.
        android_id = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        final AdView adView = (AdView) rootView.findViewById(R.id.adViewsearch);
        // The ad stays hidden until onAdLoaded fires, so no blank space is shown when no ad
        // arrives.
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
        progressbacklin = (LinearLayout)rootView.findViewById(R.id.progressbacklin);
        loadprogress = (ProgressBar)rootView.findViewById(R.id.progressBarCircularIndetermininate);
        loadprogress1 = (ProgressBar)rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);
        // The footer spinner and its background stay hidden until a further page is requested;
        // loadprogress1 covers the first load and is hidden when a task finishes.
        progressbacklin.setVisibility(View.GONE);
        loadprogress.setVisibility(View.GONE);
        loadingPopup();
    }

    /**
     * method to request the first page of responses from server
     *
     */
    private void loadingPopup() {
        // A new task each call, since an AsyncTask instance can be executed only once.
        obj = new GetData();
        SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        String lang = prefs.getString("lang", "");
        String region = prefs.getString("region", "");
        // lang and region default to empty. This exact string, without pageno, is also the key for
        // the stored response in GetData.onPostExecute, so any change here must be made there and
        // in the retry handler too.
        String urls = AppConfig.getString("content_server_new", "http://203.0.113.10/") + "api/recommendgrid2.php?userid=" + android_id+"&lang="+lang+"&region="+region;
        obj.execute(urls);
    }

    /**
     * This class is used to get pagination response from server
     * used for get imagelinks
     *
     */
    public class GetData2 extends AsyncTask<String, Void, String> {
        // The page is read into its own list off the UI thread; onPostExecute adds it to allItems,
        // which the adapter reads.
        List<Object> pageItems = new ArrayList<>();
        @Override
        protected String doInBackground(String... params) {
            BufferedReader data = null;
            try {
                // The whole body is read into one string; readLine drops line breaks, so lines are
                // joined with nothing between them.
                URL mUrl = new URL(params[0]);
                HttpURLConnection mConnection = (HttpURLConnection) mUrl.openConnection();
                data = new BufferedReader(new InputStreamReader(
                        new BufferedInputStream(mConnection.getInputStream())));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                while ((line = data.readLine()) != null) {
                    sb.append(line);
                }
                data.close();
                // Expects an object whose "data" array holds objects with string fields source,
                // qsource, id, duration, calories and favcount. A missing key or a non-string
                // value throws, and the method then returns null.
                JSONObject json_profile = new JSONObject(sb.toString());
                JSONArray albumdata = (JSONArray) json_profile.get("data");
                photos = "";pid="";qphotos="";duration="";calories="";favcount="";
                for (int i = 0; i < albumdata.length()-1; i++) {
                    JSONObject albumObject = (JSONObject) albumdata.get(i);
                    photos = (String) albumObject.get("source");
                    // Rewrites the image size in the source URL, so "...w_266,h_182..." becomes
                    // "...w_400,h_300..."; both the query form and the path form are covered.
                    photos = photos.replaceAll("width=266","width=400");
                    photos = photos.replaceAll("height=182","height=300");
                    photos = photos.replaceAll("w_266","w_400");
                    photos = photos.replaceAll("h_182","h_300");
                    qphotos = (String) albumObject.get("qsource");
                    pid = (String) albumObject.get("id");
                    duration = (String) albumObject.get("duration");
                    calories = (String) albumObject.get("calories");
                    favcount = (String) albumObject.get("favcount");
                    // ItemObject takes its arguments in the order id, qsource, calories, duration,
                    // favcount, source, which differs from the JSON field order.
                    pageItems.add(new ItemObject(pid, qphotos,calories,duration,favcount,photos));
                }
                // Returning the raw body signals success; onPostExecute treats null as failure.
                return sb.toString();
            } catch (IOException e) {
                // I/O errors are printed and any other error is dropped; both lead to the null
                // return below.
                e.printStackTrace();
            } catch (Exception e) {
            } finally {
                // Closes the reader again on every exit path; closing an already closed
                // BufferedReader has no effect.
                if (data != null) {
                    try {
                        data.close();
                    } catch (Exception e) {
                    }
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The first-load spinner is hidden whatever the outcome.
            loadprogress1.setVisibility(View.GONE);
            if (s != null) {
                try {
                    progressbacklin.setVisibility(View.GONE);
                    loadprogress.setVisibility(View.GONE);
                    // An empty page leaves loading true, so the scroll listener asks for no
                    // further pages after it.
                    if (photos.length() != 0)
                    {
                        allItems.addAll(pageItems);
                        // A full refresh of the adapter, which holds allItems itself.
                        adapter.notifyDataSetChanged();
                        loading = false;
                    }
                } catch (Exception e) {
                        // Any error while showing the page gives a toast, logs an analytics event,
                        // then opens a mail chooser filled with the exception, the line number of
                        // its top stack frame, the class name and the raw response.
                        Toast.makeText(getActivity(), "Oops! Something went wrong, Try again later!" , Toast.LENGTH_LONG).show();
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                        Bundle params = new Bundle();
                        params.putString("exception", "exception");
                        mFirebaseAnalytics.logEvent("exception_page", params);
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                        // The chooser is started with FLAG_ACTIVITY_NEW_TASK.
                        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        emailIntent.setData(Uri.parse("mailto:"));
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(getActivity().getApplicationInfo().labelRes ));
                        // getClass() here is the GetData2 inner class, so the mail names the task
                        // and not the fragment.
                        emailIntent.putExtra(Intent.EXTRA_TEXT, "_________________" + "\n" + "Exception : "+e.toString() + "\n" + "Line no : "+e.getStackTrace()[0].getLineNumber() + "\n" + "Classname : " + getClass().getName().toString() + "\n\nResponse Data : " + s +"\n\nPlease leave this data in the email to help us improve the app issues and write below here. " + "\n_________________"+"\n\n");
                        getActivity().startActivity(Intent.createChooser(emailIntent, "Drop us a mail to resolve this issue and improve the app!"));
                    }
            } else {
                // A page that failed is asked for again at the next scroll.
                progressbacklin.setVisibility(View.GONE);
                loadprogress.setVisibility(View.GONE);
                // Steps pageno back so the next request asks for the same page number again.
                pageno = pageno - 1;
                loading = false;
            }
        }
    }

    /**
     * This class is used to get response from server-first time
     * used for get imagelinks
     *
     */
    public class GetData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            BufferedReader data = null;
            try {
                URL mUrl = new URL(params[0]);
                HttpURLConnection mConnection = (HttpURLConnection) mUrl.openConnection();
                data = new BufferedReader(new InputStreamReader(
                        new BufferedInputStream(mConnection.getInputStream())));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                while ((line = data.readLine()) != null) {
                    sb.append(line);
                }
                data.close();
                JSONObject json_profile = new JSONObject(sb.toString());
                JSONArray albumdata = (JSONArray) json_profile.get("data");
                // Same download and parsing as GetData2, except that items go straight into
                // allItems.
                photos = "";qphotos="";pid="";duration="";calories="";favcount="";
                for (int i = 0; i < albumdata.length()-1; i++) {
                    JSONObject albumObject = (JSONObject) albumdata.get(i);
                    photos = (String) albumObject.get("source");
                    photos = photos.replaceAll("width=266","width=400");
                    photos = photos.replaceAll("height=182","height=300");
                    photos = photos.replaceAll("w_266","w_400");
                    photos = photos.replaceAll("h_182","h_300");
                    qphotos = (String) albumObject.get("qsource");
                    pid = (String) albumObject.get("id");
                    duration = (String) albumObject.get("duration");
                    calories = (String) albumObject.get("calories");
                    favcount = (String) albumObject.get("favcount");
                    allItems.add(new ItemObject(pid, qphotos,calories,duration,favcount,photos));
                }
                // A non-null body marks success; on any exception the method returns null and
                // onPostExecute turns to the cache.
                return sb.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
            } finally {
                if (data != null) {
                    try {
                        data.close();
                    } catch (Exception e) {
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            loadprogress1.setVisibility(View.GONE);
            try {
                // Null means the request or its parsing failed.
                if (s == null) {
                    // offline: fall back to the cached response, otherwise offer retry
                    SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                    String lang = prefs.getString("lang", "");
                    String region = prefs.getString("region", "");
                    // The key is the same URL string loadingPopup built, so the stored copy is the
                    // last successful first page for this device, lang and region.
                    int post_count = db.getResponseCount(AppConfig.getString("content_server_new", "http://203.0.113.10/") + "api/recommendgrid2.php?userid=" + android_id+"&lang="+lang+"&region="+region);
                    if (post_count > 0) {
                        String value = db.getResponse(AppConfig.getString("content_server_new", "http://203.0.113.10/") + "api/recommendgrid2.php?userid=" + android_id+"&lang="+lang+"&region="+region);
                        try {
                            // The cached body is the raw response stored on an earlier success and
                            // is parsed the same way as a live one.
                            JSONObject json_profile = new JSONObject(value);
                            JSONArray albumdata = (JSONArray) json_profile.get("data");
                            photos = "";qphotos="";pid="";duration="";calories="";favcount="";
                            for (int i = 0; i < albumdata.length(); i++) {
                                JSONObject albumObject = (JSONObject) albumdata.get(i);
                                photos = (String) albumObject.get("source");
                                photos = photos.replaceAll("width=266","width=400");
                                photos = photos.replaceAll("height=182","height=300");
                                photos = photos.replaceAll("w_266","w_400");
                                photos = photos.replaceAll("h_182","h_300");
                                qphotos = (String) albumObject.get("qsource");
                                pid = (String) albumObject.get("id");
                                duration = (String) albumObject.get("duration");
                                calories = (String) albumObject.get("calories");
                                favcount = (String) albumObject.get("favcount");
                                allItems.add(new ItemObject(pid, qphotos,calories,duration,favcount,photos));
                            }
                        } catch (Exception e) {
                        }
                        // The column count comes from an integer resource, so it can differ by
                        // screen configuration.
                        lLayout = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.screen_size_finder));
                        list = (RecyclerView) rootView.findViewById(R.id.list);
                        list.setHasFixedSize(true);
                        list.setLayoutManager(lLayout);
                        adapter = new RecyclerViewAdapterGrids(getActivity(), allItems);
                        // No scroll listener is added on this path, so only the cached first page
                        // is shown.
                        list.setAdapter(adapter);
                    }
                    else{
                        // With no cached copy, logs a connection error and shows a dialog that
                        // cannot be dismissed by tapping outside, with retry, exit and cancel
                        // buttons and links to favorites and the shopping list.
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                        Bundle params = new Bundle();
                        params.putString("connection", "error");
                        mFirebaseAnalytics.logEvent("connection_error_recommendation", params);
                        LayoutInflater li = LayoutInflater.from(getActivity());
                        View textEntryView = li.inflate(R.layout.custom_offline_alertbox, null);
                        TextView tfavorites = (TextView)textEntryView.findViewById(R.id.item9);
                        TextView tshoppinglist = (TextView)textEntryView.findViewById(R.id.item10);
                        final AlertDialog conDialog = new AlertDialog.Builder(getActivity())
                                .setTitle(getActivity().getString(R.string.connection_error))
                                .setCancelable(false)
                                .setView(textEntryView)
                                .setPositiveButton(getActivity().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Retry starts a fresh GetData on the same URL and shows
                                        // the first-load spinner; a success is then cached as
                                        // usual.
                                        obj = new GetData();
                                        SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                                        String lang = prefs.getString("lang", "");
                                        String region = prefs.getString("region", "");
                                        String urls = AppConfig.getString("content_server_new", "http://203.0.113.10/") + "api/recommendgrid2.php?userid=" + android_id+"&lang="+lang+"&region="+region;
                                        loadprogress1.setVisibility(View.VISIBLE);
                                        obj.execute(urls);
                                    }
                                })
                                .setNegativeButton(getActivity().getString(R.string.exit), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Exit finishes the whole host activity.
                                        getActivity().finish();
                                    }
                                })
                                .setNeutralButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Cancel acts like a back press, leaving this screen.
                                        getActivity().onBackPressed();
                                    }
                                })
                                .create();
                        conDialog.show();
                        // These links sit in the custom view, not in the dialog buttons, so each
                        // one pops this fragment, opens its activity and dismisses the dialog
                        // itself.
                        tfavorites.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getActivity().getSupportFragmentManager().popBackStack();
                                getActivity().startActivity(new Intent(getActivity(), FavoritesActivity.class));
                                try {
                                    conDialog.dismiss();
                                }
                                catch (Exception e)
                                {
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
                                }
                                catch (Exception e)
                                {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }
                            }
                        });
                    }
                }
                    else {
                            // Success: the fresh first-page body is stored under the request URL
                            // before the grid is built.
                            loadprogress1.setVisibility(View.GONE);
                            SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                            String lang = prefs.getString("lang", "");
                            String region = prefs.getString("region", "");
                            int post_count = db.getResponseCount(AppConfig.getString("content_server_new", "http://203.0.113.10/") + "api/recommendgrid2.php?userid=" + android_id + "&lang=" + lang + "&region=" + region);
                            if (post_count > 0) {
                                // Any stored response for this URL is deleted before the new body
                                // is added under the same URL.
                                db.deleteResponse(AppConfig.getString("content_server_new", "http://203.0.113.10/") + "api/recommendgrid2.php?userid=" + android_id + "&lang=" + lang + "&region=" + region);
                            }
                            // Only the first page is cached; pages fetched by GetData2 are not
                            // stored.
                            db.addoffline(new Contact(AppConfig.getString("content_server_new", "http://203.0.113.10/") + "api/recommendgrid2.php?userid=" + android_id + "&lang=" + lang + "&region=" + region, s));

                            // An empty photos string means no entry was parsed, so a no-results
                            // message is shown and no grid or scroll listener is set up.
                            if (photos.length() == 0) {
                                Snackbar.make(rootView, getActivity().getString(R.string.no_result), Snackbar.LENGTH_LONG).show();
                            } else {
                                lLayout = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.screen_size_finder));
                                list = (RecyclerView) rootView.findViewById(R.id.list);
                                list.setHasFixedSize(true);
                                list.setLayoutManager(lLayout);
                                adapter = new RecyclerViewAdapterGrids(getActivity(), allItems);
                                list.setAdapter(adapter);
                                // Loads the next page when scrolling nears the end of the grid.
                                list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                    @Override
                                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                        super.onScrolled(recyclerView, dx, dy);
                                        totalItemCount = lLayout.getItemCount();
                                        lastVisibleItem = lLayout.findLastVisibleItemPosition();
                                        // Example: with 20 items and position 16 last visible, 20
                                        // <= 16 + 4 holds and page 2 is requested; at position 15
                                        // it does not.
                                        if (!loading && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
                                            pageno = pageno + 1;
                                            progressbacklin.setVisibility(View.VISIBLE);
                                            loadprogress.setVisibility(View.VISIBLE);
                                            obj2 = new GetData2();
                                            SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                                            String lang = prefs.getString("lang", "");
                                            String region = prefs.getString("region", "");
                                            // Same URL as the first page with pageno added before
                                            // lang.
                                            String urls = AppConfig.getString("content_server_new", "http://203.0.113.10/") + "api/recommendgrid2.php?userid=" + android_id + "&pageno=" + Integer.toString(pageno) + "&lang=" + lang + "&region=" + region;
                                            obj2.execute(urls);
                                            // Set after execute is safe because onPostExecute,
                                            // which clears it, also runs on the UI thread and so
                                            // cannot run before this line.
                                            loading = true;
                                        }
                                    }
                                });
                            }
                }
            } catch (Exception e) {
                    // Same error report as in GetData2: toast, analytics event and a mail chooser
                    // with the exception and the raw response.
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
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "_________________" + "\n" + "Exception : " + e.toString() + "\n" + "Line no : " + e.getStackTrace()[0].getLineNumber() + "\n" + "Classname : " + getClass().getName().toString() + "\n\nResponse Data : " + s + "\n\nPlease leave this data in the email to help us improve the app issues and write below here. " + "\n_________________" + "\n\n");
                    getActivity().startActivity(Intent.createChooser(emailIntent, "Drop us a mail to resolve this issue and improve the app!"));
            }
        }
    }

    /**
     * method to implement destroy actions
     *
     */
    @Override
    public void onDestroy() {
        try {
            if (obj!=null) {
                // cancel(true) interrupts the download, and a cancelled AsyncTask runs onCancelled
                // instead of onPostExecute, so neither task touches this fragment's views after it
                // is gone.
                obj.cancel(true);
            }
            if (obj2!=null) {
                obj2.cancel(true);
            }
        }
        catch (Exception e)
        {
            Log.e(e.getClass().getName(), e.getMessage(), e);
        }
        // Relies on onActivityCreated having set loadprogress1.
        loadprogress1.setVisibility(View.GONE);
        if (adapter!=null)
        {
            // list and adapter are assigned together, so a set adapter means list is set too;
            // detaching it drops the grid's hold on the adapter.
            list.setAdapter(null);
        }
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.toolbarname));
        super.onDestroy();
    }

    /**
     * Address for feedback by mail
     *
     */
    private static String[] getFeedbackEmailAddress() {
        // EXTRA_EMAIL expects an array of addresses, hence the one-element array.
        return new String[]{"feedback@recipes.example"};
    }

}
