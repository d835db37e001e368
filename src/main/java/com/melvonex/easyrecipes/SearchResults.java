/*
 * Shows recipe search results as a grid. onActivityCreated encodes the query from the fragment
 * arguments and starts GetData, which downloads and parses the first page off the UI thread into
 * allItems. GetData's onPostExecute stores the raw response in DatabaseHandler under the request
 * URL. When the download fails it falls back to that stored copy or to an offline dialog, and on
 * success it installs the RecyclerView with a scroll listener. The listener starts GetData2 for
 * each later page, guarded by the shared loading flag and pageno counter. onDestroy cancels
 * whichever tasks exist and detaches the adapter.
 */
package com.melvonex.easyrecipes;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.dalnetra.library.FavoritesActivity;
import com.dalnetra.library.ShoppinglistActivity;

import config.AppConfig;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The host activity must be MainActivity, since several methods cast getActivity() to it, and the
 * arguments must hold a "searchquery" string.
 */
public class SearchResults extends Fragment {
    String searchquery;
    View rootView;
    /**
     * The background parsers write these for each entry, so they end up holding the last entry's
     * values. The onPostExecute methods treat a non-empty photos as proof that at least one entry
     * was parsed.
     */
    String photos,qphotos;
    private FirebaseAnalytics mFirebaseAnalytics;
    String pid;
    /**
     * This is the backing list handed to RecyclerViewAdapterSearch. GetData and the cache fallback
     * add to it and GetData2 appends later pages, so it only grows during the fragment's life.
     */
    List<Object> allItems = new ArrayList<Object>();
    GetData obj;
    GetData2 obj2;
    /**
     * Page counter for the paging URL. The first request sends no pageno parameter, so the first
     * request started by scrolling asks for page 2.
     */
    int pageno=1;
    LinearLayout progressbacklin;
    ProgressBar loadprogress;
    ProgressBar loadprogress1;
    /**
     * True while a GetData2 request is outstanding; the scroll listener starts no new page while
     * it is set.
     */
    boolean loading=false;
    /**
     * How close to the end of the list the last visible position may come before the next page is
     * fetched.
     */
    int visibleThreshold=4;
    DatabaseHandler db;
    RecyclerView list;
    RecyclerViewAdapterSearch adapter;
    /**
     * Created together with the grid; the scroll listener reads the item count and the last
     * visible position from it.
     */
    private GridLayoutManager lLayout;
    int totalItemCount,lastVisibleItem;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_searchrecycler, container, false);
        return rootView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Logs a screen event, then reads the query. getArguments() must carry a "searchquery"
        // string, or the replaceAll call below fails on null.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle par=new Bundle();
        par.putString("search_results","search_results");
        mFirebaseAnalytics.logEvent("search_results",par);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        db=new DatabaseHandler(getActivity());
        searchquery=getArguments().getString("searchquery");
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(searchquery);
        // Hides the activity's search view while results are shown.
        MainActivity activity = (MainActivity)getActivity();
        activity.search.setVisibility(View.GONE);
        // Slashes are removed, then the query is URL-encoded as UTF-8 so it can sit in the q
        // parameter; for example "mac & cheese" becomes "mac+%26+cheese". If encoding throws, the
        // slash-stripped text is used as it is.
        searchquery=searchquery.replaceAll("/","");
        try {
            searchquery = URLEncoder.encode(searchquery, "utf-8");
        }catch (Exception ee){}

        // The banner stays hidden until the listener reports a loaded ad, so a failed ad leaves no
        // empty space.
        final AdView adView = (AdView) rootView.findViewById(R.id.adViewsearch);
        adView.setVisibility(View.GONE);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
        // progressbacklin and loadprogress belong to page loading and start hidden. loadprogress1
        // is the first-load indicator, and only GetData hides it when it finishes.
        progressbacklin=(LinearLayout)rootView.findViewById(R.id.progressbacklin);
        loadprogress=(ProgressBar)rootView.findViewById(R.id.progressBarCircularIndetermininate);
        loadprogress1=(ProgressBar)rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);
        progressbacklin.setVisibility(View.GONE);
        loadprogress.setVisibility(View.GONE);
        loadingPopup();
    }
    /**
     * Starts the first-page download. GetData.onPostExecute rebuilds this exact URL as the cache
     * key, so any change to its parts must be made in both places or stored responses will no
     * longer be found.
     */
    private void loadingPopup() {
            obj=new SearchResults.GetData();
        // lang and region come from the "pref" shared preferences and default to empty strings,
        // which still sends both parameters with empty values.
        SharedPreferences prefs = getActivity().getSharedPreferences("pref", 0);
        String lang = prefs.getString("lang", "");
        String region = prefs.getString("region", "");

        String urls =AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~recipeapp/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/foodsearch2.php?q="+searchquery+"&lang="+lang+"&region="+region;
        obj.execute(new String[]{urls});

    }
    /**
     * Fetches the first page. doInBackground returns the raw response body, or null on failure,
     * and onPostExecute uses that value to choose between fresh data, stored data and the offline
     * dialog.
     */
    public class GetData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            URL url;
            String result = null;
            BufferedReader reader = null;
            try {
                // Reads the whole body line by line into one string; line breaks are dropped,
                // which JSON parsing tolerates.
                url = new URL(params[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url
                        .openConnection();
                InputStream content = new BufferedInputStream(
                        urlConnection.getInputStream());
                reader = new BufferedReader(new InputStreamReader(content));
                StringBuffer buffer = new StringBuffer("");
                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                reader.close();
                result = buffer.toString();
                // The response must be an object with a "data" array whose entries hold string
                // "source", "qsource" and "id" fields. A missing field or a non-string value
                // throws, and the method returns null.
                JSONObject topJsonObj = new JSONObject(result);
                JSONArray albumdata=(JSONArray)topJsonObj.get("data");
                photos = "";
                qphotos = "";
                pid = "";
                for(int j=0;j<albumdata.length()-1;j++){
                    JSONObject sobj=(JSONObject)albumdata.get(j);
                    photos= (String) sobj.get("source");
                    // Rewrites the image size tokens in the source URL to request a larger image,
                    // so "...w_266,h_182..." becomes "...w_400,h_300...". URLs without these
                    // tokens pass through unchanged.
                    photos=photos.replaceAll("width=266","width=400");
                    photos=photos.replaceAll("height=182","height=300");
                    photos=photos.replaceAll("w_266","w_400");
                    photos=photos.replaceAll("h_182","h_300");
                    qphotos= (String) sobj.get("qsource");
                    pid=(String)sobj.get("id");
                    // Each item holds the id, the qsource URL and the rewritten source URL, in
                    // that order.
                    allItems.add(new ItemObjectFav(pid,qphotos,photos));
                }
            }catch (IOException e) {
                e.printStackTrace();
            }catch (Exception e){
                return null;
            }
            finally {
                // Closes the reader again when an exception skipped the close inside the try
                // block.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                    }
                }
            }
            return result;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Hides the first-load indicator whatever the outcome.
            loadprogress1.setVisibility(View.GONE);
            try{
                // A null result means the download or parse failed, so the response stored earlier
                // for the same URL is shown if there is one.
                if(result==null) {
                    SharedPreferences prefs = getActivity().getSharedPreferences("pref", 0);
                    String lang = prefs.getString("lang", "");
                    String region = prefs.getString("region", "");
                    String cacheurl =AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~recipeapp/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/foodsearch2.php?q="+searchquery+"&lang="+lang+"&region="+region;
                    // getResponseCount tells whether a stored copy exists before getResponse reads
                    // it.
                    int count = db.getResponseCount(cacheurl);
                    if (count > 0) {
                        // Offline: show the cached response for this query
                        String data = db.getResponse(cacheurl);
                        try {
                            JSONObject fulldata = new JSONObject(data);
                            JSONArray albumdata=(JSONArray)fulldata.get("data");
                            photos = "";
                            qphotos = "";
                            pid = "";
                            // Parse failures in the stored data are swallowed, and any entries
                            // added before the failure stay in allItems.
                            for(int j=0;j<albumdata.length();j++){
                                JSONObject sobj=(JSONObject)albumdata.get(j);
                                photos= (String) sobj.get("source");
                                photos=photos.replaceAll("width=266","width=400");
                                photos=photos.replaceAll("height=182","height=300");
                                photos=photos.replaceAll("w_266","w_400");
                                photos=photos.replaceAll("h_182","h_300");
                                qphotos= (String) sobj.get("qsource");
                                pid=(String)sobj.get("id");
                                allItems.add(new ItemObjectFav(pid,qphotos,photos));
                            }
                        }catch (Exception e1){}
                        // The grid is installed even when no entry was found. No scroll listener
                        // is added on this path, so stored results are never paged.
                        if(photos.length()==0) {
                            Snackbar.make(rootView, getActivity().getString(R.string.no_result), Snackbar.LENGTH_LONG).show();
                        }
                        // The column count comes from the screen_size_finder integer resource.
                        lLayout = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.screen_size_finder));
                        list = (RecyclerView) rootView.findViewById(R.id.list);
                        list.setHasFixedSize(true);
                        list.setLayoutManager(lLayout);
                        adapter = new RecyclerViewAdapterSearch(getActivity(),allItems);
                        list.setAdapter(adapter);
                    }else{
                        // With neither fresh data nor a stored copy, logs a connection error and
                        // shows a dialog that cannot be cancelled. It offers retry, exit, going
                        // back, or opening favorites or the shopping list.
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                        Bundle par=new Bundle();
                        par.putString("connection","error");
                        mFirebaseAnalytics.logEvent("connection_error_searchresult",par);
                        LayoutInflater factory = LayoutInflater.from(getActivity());
                        final View textEntryView = factory.inflate(R.layout.custom_offline_alertbox, null);
                        TextView tfavorites=(TextView)textEntryView.findViewById(R.id.item9);
                        TextView tshoppinglist=(TextView)textEntryView.findViewById(R.id.item10);
                        final AlertDialog conDialog = new AlertDialog.Builder(getActivity())
                                .setTitle(getActivity().getString(R.string.connection_error))
                                .setCancelable(false)
                                .setView(textEntryView)
                                .setPositiveButton(getActivity().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface ddialog, int which) {
                                        // A new GetData is created because an AsyncTask instance
                                        // can run only once. The first-load indicator is shown
                                        // again until the new task finishes.
                                        obj=new SearchResults.GetData();
                                        SharedPreferences prefs = getActivity().getSharedPreferences("pref", 0);
                                        String lang = prefs.getString("lang", "");
                                        String region = prefs.getString("region", "");

                                        String urls =AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~recipeapp/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/foodsearch2.php?q="+searchquery+"&lang="+lang+"&region="+region;
                                        loadprogress1.setVisibility(View.VISIBLE);
                                        obj.execute(new String[]{urls});
                                    }
                                })
                                .setNegativeButton(getActivity().getString(R.string.exit), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Exit closes the whole host activity, while Cancel only
                                        // goes back as if the back key had been pressed.
                                        getActivity().finish();
                                    }
                                })
                                .setNeutralButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        getActivity().onBackPressed();
                                    }
                                })
                                .create();
                        conDialog.show();
                        tfavorites.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View arg0) {
                                //favorites
                                getActivity().getSupportFragmentManager().popBackStack();
                                getActivity().startActivity(new Intent(getActivity(), FavoritesActivity.class));
                                try {
                                    conDialog.dismiss();
                                } catch (final Exception e2) {
                                    Log.e(e2.getClass().getName(), e2.getMessage(), e2);
                                }
                            }
                        });
                        tshoppinglist.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View arg0) {
                                //shoppinglist
                                getActivity().getSupportFragmentManager().popBackStack();
                                getActivity().startActivity(new Intent(getActivity(), ShoppinglistActivity.class));
                                try {
                                    conDialog.dismiss();
                                } catch (final Exception e2) {
                                    Log.e(e2.getClass().getName(), e2.getMessage(), e2);
                                }
                            }
                        });
                    }

                }else{
                    loadprogress1.setVisibility(View.GONE);
                    // On success the raw body is stored under the request URL. A later failed
                    // search with the same query, language and region can then show it.
                    SharedPreferences prefs = getActivity().getSharedPreferences("pref", 0);
                    String lang = prefs.getString("lang", "");
                    String region = prefs.getString("region", "");
                    String cacheurl =AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~recipeapp/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/foodsearch2.php?q="+searchquery+"&lang="+lang+"&region="+region;
                    // Replace the cached response for this query with the fresh one
                    if (db.getResponseCount(cacheurl) > 0) {
                        db.deleteResponse(cacheurl);
                    }
                    db.addoffline(new Contact(cacheurl, result));
                    // photos is non-empty only if doInBackground parsed at least one entry.
                    if(photos.length()==0) {
                        Snackbar.make(rootView, getActivity().getString(R.string.no_result), Snackbar.LENGTH_LONG).show();
                    }else{
                        lLayout = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.screen_size_finder));
                        list = (RecyclerView) rootView.findViewById(R.id.list);
                        list.setHasFixedSize(true);
                        list.setLayoutManager(lLayout);
                        adapter = new RecyclerViewAdapterSearch(getActivity(),allItems);
                        list.setAdapter(adapter);
                        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                super.onScrolled(recyclerView, dx, dy);
                                // For example, with 20 items and a threshold of 4, a last visible
                                // position of 16 gives 20 <= 20 and starts the next page, while
                                // position 15 gives 20 <= 19 and waits.
                                totalItemCount = lLayout.getItemCount();
                                lastVisibleItem = lLayout.findLastVisibleItemPosition();
                                // Fetch the next page when the end of the list comes near
                                if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                    // pageno is raised before the request so that the URL carries
                                    // the new page number; GetData2 lowers it again if the request
                                    // fails.
                                    pageno=pageno+1;
                                    progressbacklin.setVisibility(View.VISIBLE);
                                    loadprogress.setVisibility(View.VISIBLE);
                                    obj2=new SearchResults.GetData2();
                                    SharedPreferences prefs = getActivity().getSharedPreferences("pref", 0);
                                    String lang = prefs.getString("lang", "");
                                    String region = prefs.getString("region", "");

                                    String urls =AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~recipeapp/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/foodsearch2.php?q="+searchquery+"&lang="+lang+"&region="+region+"&pageno="+Integer.toString(pageno);
                                    obj2.execute(new String[]{urls});
                                    // This is cleared by GetData2 when a page adds items or fails.
                                    // An empty page therefore stops all further paging for this
                                    // fragment.
                                    loading = true;
                                }
                            }
                        });
                    }
                }
            }catch (Exception e){
                // Any exception while showing results logs an event and opens a mail composer. It
                // is prefilled with the exception, the line of its first stack frame, the class
                // name and the raw response.
                Toast.makeText(getActivity(),"Oops! Something went wrong, Try again later!",Toast.LENGTH_LONG).show();
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                Bundle par=new Bundle();
                par.putString("exception","exception");
                mFirebaseAnalytics.logEvent("exception_page",par);
                final Intent emailIntent = new Intent(
                        android.content.Intent.ACTION_SENDTO);
                // ACTION_SENDTO with a bare mailto: URI limits the chooser to apps that handle
                // mail; the recipient comes from getFeedbackEmailAddress.
                emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                        getFeedbackEmailAddress());
                emailIntent
                        .putExtra(
                                android.content.Intent.EXTRA_SUBJECT,
                                getString(getActivity().getApplicationInfo().labelRes));
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "_________________\nException : " + e.toString() +"\nLine no : "+ e.getStackTrace()[0].getLineNumber()+"\nClassname : "+ getClass().getName().toString()+ "\n\nResponse Data : "+result+"\n\nPlease leave this data in the email to help us improve the app issues and write below here. \n_________________\n\n");
                getActivity().startActivity(Intent.createChooser(emailIntent,
                        "Drop us a mail to resolve this issue and improve the app!"));
            }
        }
    }

    /**
     * Fetches one later page. Parsing matches GetData but fills pageItems. It resets and reuses
     * the fragment's photos, qphotos and pid fields, so afterwards photos reflects only this page.
     */
    public class GetData2 extends AsyncTask<String, Void, String> {
        // The page is read into its own list off the UI thread; onPostExecute adds it to allItems,
        // which the adapter reads.
        List<Object> pageItems = new ArrayList<>();
        @Override
        protected String doInBackground(String... params) {
            URL url;
            String result = null;
            BufferedReader reader = null;
            try {
                url = new URL(params[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url
                        .openConnection();
                InputStream content = new BufferedInputStream(
                        urlConnection.getInputStream());
                reader = new BufferedReader(new InputStreamReader(content));
                StringBuffer buffer = new StringBuffer("");
                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                reader.close();
                result = buffer.toString();
                // The response format is the same as in GetData. Any parse failure returns null,
                // which onPostExecute treats as a failed page.
                JSONObject topJsonObj = new JSONObject(result);
                JSONArray albumdata=(JSONArray)topJsonObj.get("data");
                photos = "";
                qphotos = "";
                pid = "";
                for(int j=0;j<albumdata.length()-1;j++){
                    JSONObject sobj=(JSONObject)albumdata.get(j);
                    photos= (String) sobj.get("source");
                    photos=photos.replaceAll("width=266","width=400");
                    photos=photos.replaceAll("height=182","height=300");
                    photos=photos.replaceAll("w_266","w_400");
                    photos=photos.replaceAll("h_182","h_300");
                    qphotos= (String) sobj.get("qsource");
                    pid=(String)sobj.get("id");
                    pageItems.add(new ItemObjectFav(pid,qphotos,photos));
                }

            }catch (IOException e) {
                e.printStackTrace();
            }catch (Exception e){
                return null;
            }
            finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                    }
                }
            }
            return result;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            loadprogress1.setVisibility(View.GONE);
            // On a null result the progress views are hidden and the page is asked for again at
            // the next scroll.
            if(result!=null) {
                try {
                    // An empty page hides the progress views but leaves pageno raised and loading
                    // set.
                    progressbacklin.setVisibility(View.GONE);
                    loadprogress.setVisibility(View.GONE);
                    if (photos.length() != 0) {
                        // allItems is the same list the adapter was given; the page is appended
                        // to it here, on the UI thread. Only a refresh is needed, not a new
                        // adapter.
                        allItems.addAll(pageItems);
                        adapter.notifyDataSetChanged();
                        loading=false;
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Oops! Something went wrong, Try again later!", Toast.LENGTH_LONG).show();
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                    Bundle par = new Bundle();
                    par.putString("exception", "exception");
                    mFirebaseAnalytics.logEvent("exception_page", par);
                    final Intent emailIntent = new Intent(
                            android.content.Intent.ACTION_SENDTO);
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    emailIntent.setData(Uri.parse("mailto:"));
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                            getFeedbackEmailAddress());
                    emailIntent
                            .putExtra(
                                    android.content.Intent.EXTRA_SUBJECT,
                                    getString(getActivity().getApplicationInfo().labelRes));
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "_________________\nException : " + e.toString() + "\nLine no : " + e.getStackTrace()[0].getLineNumber() + "\nClassname : " + getClass().getName().toString() + "\n\nResponse Data : " + result + "\n\nPlease leave this data in the email to help us improve the app issues and write below here. \n_________________\n\n");
                    getActivity().startActivity(Intent.createChooser(emailIntent,
                            "Drop us a mail to resolve this issue and improve the app!"));
                }
            } else {
                // A page that failed is asked for again at the next scroll.
                progressbacklin.setVisibility(View.GONE);
                loadprogress.setVisibility(View.GONE);
                // For example, a failed request for page 3 sets pageno back to 2, and the next
                // scroll asks for page 3 again.
                pageno = pageno - 1;
                loading = false;
            }
        }
    }
    /**
     * Cancels any download still running, because a cancelled AsyncTask calls onCancelled instead
     * of onPostExecute, and both onPostExecute methods touch views and getActivity(). It then
     * restores the app title on the toolbar and detaches the adapter.
     */
    @Override
    public void onDestroy(){
        try{
            if (obj != null) {
                obj.cancel(true);
            }
            if (obj2 != null) {
                obj2.cancel(true);
            }
        }catch(Exception ee1){
            Log.e(ee1.getClass().getName(), ee1.getMessage(), ee1);
        }
        loadprogress1.setVisibility(View.GONE);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.toolbarname));
        // list is only assigned just before adapter, so checking adapter also guarantees list is
        // set.
        if(adapter!=null){
            list.setAdapter(null);
        }
        super.onDestroy();
    }
    /**
     * EXTRA_EMAIL expects an array of addresses, hence the one-element array.
     */
    private static String[] getFeedbackEmailAddress() {
        final String emailAddress = "support@mail.example";
        return new String[] { emailAddress };
    }
}
