/*
 * Builds the recipe app's home screen. When its activity is created, it connects MainActivity's
 * shared search box to the local search history and to a prediction request, then starts GetData
 * to download the home categories. GetData fetches a JSON document in the background. It turns the
 * "data" array into grid items and the "topdata" and "personaldata" arrays into joined strings
 * held in fields, which its onPostExecute splits into arrays for one header item at the top of the
 * grid. Each successful response is stored in DatabaseHandler under its request URL; a failed
 * request falls back to that stored copy or, if there is none, to an offline dialog. Typed terms,
 * picked suggestions and voice results each open a SearchResults fragment above this one.
 */
package com.melvonex.easyrecipes;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.quinny898.library.persistentsearch.SearchBox;
import com.quinny898.library.persistentsearch.SearchResult;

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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields are shared between the two halves of each AsyncTask: doInBackground writes allItems,
 * searches and the joined strings, and onPostExecute reads them afterwards, which AsyncTask runs
 * only after doInBackground has returned.
 */
public class HomeFragment extends Fragment {
    /**
     * Static, so each typeface is created once per process by initTypeFace or iinitTypeFace; a
     * field left null after a failed asset load is retried on the next call.
     */
    private static Typeface typeFace = null, itypeFace = null;
    private GridLayoutManager lLayout;
    View rootView;
    ProgressBar loadprogress;
    /**
     * Local store for both the search history (getallsearches, addsearches) and the cached home
     * response, which is keyed by the full request URL.
     */
    DatabaseHandler db;
    RecyclerViewAdapterHome adapter;
    /**
     * Each request creates a new task instance, because an AsyncTask may be executed only once.
     */
    GetData obj;
    GetData2 obj2;
    RecyclerView list;
    /**
     * Rows for the grid adapter: index 0 is the ItemObjectHome header inserted in onPostExecute,
     * and the rows after it are ItemObjectFav items added during parsing.
     */
    List<Object> allItems = new ArrayList<>();
    /**
     * Prediction strings collected by GetData2 in the background and read in its onPostExecute;
     * cleared before each new prediction request starts.
     */
    List<String> searches = new ArrayList<>();
    /**
     * Sent as the userid parameter, so it is also part of the cache key for the home response.
     */
    String android_id;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Parse results carried from doInBackground to onPostExecute. Each t and p string holds one
     * value per JSON entry, each followed by the separator "xstream". photos, qphotos and headings
     * keep only the last data entry parsed.
     */
    String photos,pphotos, qphotos, headings, pqphotos, pheadings, pduration;
    String tphotos, tqphotos, theadings;
    /**
     * Arrays produced by splitting the t and p strings; within one group, index i of every array
     * belongs to the same JSON entry.
     */
    String [] tmStrings, tmqphotos, tmheadings;
    String [] pmStrings, pmqphotos, pmheadings, pmduration;
    String [] searchmqphotos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        return rootView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both typefaces are loaded up front; repeat calls return at once because each method only
        // works while its field is null.
        initTypeFace(getActivity());
        iinitTypeFace(getActivity());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle params = new Bundle();
        params.putString("home", "home");
        mFirebaseAnalytics.logEvent("home_page", params);

        // Read before loadingPopup runs, since the request URL and cache key embed it.
        android_id = Settings.Secure.getString(getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        db = new DatabaseHandler(getActivity());
        loadprogress = (ProgressBar) rootView.findViewById(R.id.progressBarCircularIndetermininatehome);
        // The banner stays hidden until onAdLoaded fires, so a failed ad load leaves no empty
        // space on screen.
        AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
        mAdView.setVisibility(View.GONE);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }
        });

        // The search box is a static member of MainActivity. Its entries are cleared here so
        // suggestions from other screens do not remain, then it is refilled with one history entry
        // per stored search.
        MainActivity.search.setVisibility(View.VISIBLE);
        MainActivity.search.clearSearchable();
        List<Contact> contacts = db.getallsearches();
        for (Contact cn : contacts) {
            SearchResult option = new SearchResult(cn.getSearches(), getResources().getDrawable(R.drawable.ic_history));//Filling the history
            MainActivity.search.addSearchable(option);
        }

        MainActivity.search.setLogoText(getActivity().getString(R.string.search_for_recipes));
        MainActivity.search.setHint(getActivity().getString(R.string.search_for_recipes));

        MainActivity.search.setMenuListener(new SearchBox.MenuListener() {
            @Override
            public void onMenuClick() {
                //Open the navigation drawer
                MainActivity.result.openDrawer();
            }
        });
        MainActivity.result.setSelection(1L, false);
        // History is reloaded whenever the box opens or a term reaches three characters, so
        // searches saved since the last load appear.
        MainActivity.search.setSearchListener(new SearchBox.SearchListener() {

            @Override
            public void onSearchOpened() {
                MainActivity.search.clearSearchable();
                List<Contact> contacts = db.getallsearches();
                for (Contact cn : contacts) {
                    SearchResult option = new SearchResult(cn.getSearches(), getResources().getDrawable(R.drawable.ic_history));//Filling the history
                    MainActivity.search.addSearchable(option);
                }
            }

            @Override
            public void onSearchClosed() {
                //Hide the search box unless the home entry is on top of the back stack
                if (!getActivity().getSupportFragmentManager().getBackStackEntryAt(getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals("home")) {
                    MainActivity.search.hideCircularly(getActivity());
                }
            }

            @Override
            public void onSearchTermChanged(String term) {
                // Runs only when the length is exactly three. Typing "pasta" therefore starts one
                // prediction request, at "pas", and another only if the term comes back to three
                // characters, for example after deleting down from "pasta".
                if(term.length() == 3) {
                    // History is reset first, so GetData2's onPostExecute appends the new
                    // predictions after the history entries instead of after older predictions.
                    MainActivity.search.clearSearchable();
                    List<Contact> contacts = db.getallsearches();
                    for (Contact cn : contacts) {
                        SearchResult option = new SearchResult(cn.getSearches(), getResources().getDrawable(R.drawable.ic_history));//Filling the history
                        MainActivity.search.addSearchable(option);
                    }

                    obj2 = new GetData2();
                    // Cleared on the UI thread before the task starts, so searches holds only the
                    // results of this request.
                    searches.clear();

                    // Uri.encode escapes the term for the query string; for example, "a b" is sent
                    // as "a%20b".
                    String urls = AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~siteuser/hbrecipes2/searchprediction.php?query=" + Uri.encode(term);
                    obj2.execute(urls);
                }
            }

            @Override
            public void onSearch(String searchTerm) {
                // A failure to save the term in history is ignored, so the search still opens.
                try{
                    db.addsearches(searchTerm);
                }catch(Exception e){}
                // The new fragment is added with add, not replace, so this fragment stays in
                // frame_container beneath the results and returns on Back. The back-stack entry is
                // named "search", which onSearchClosed compares against "home".
                Fragment fragment = new SearchResults();

                Bundle bundle = new Bundle();
                bundle.putString("searchquery", searchTerm);

                fragment.setArguments(bundle);
                // commitAllowingStateLoss does not throw if the activity has already saved its
                // state; the plain commit used in onResultClick throws in that case.
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.frame_container, fragment, "search").addToBackStack("search").commitAllowingStateLoss();
            }

            @Override
            public void onResultClick(SearchResult result) {
                try{
                    // result.toString() serves as the saved history entry, the toolbar title and
                    // the query; a failure in the first two steps is ignored.
                    db.addsearches(result.toString());
                    MainActivity.toolbar.setTitle(result.toString());
                }catch(Exception e){}
                Fragment fragment = new SearchResults();

                Bundle bundle = new Bundle();
                bundle.putString("searchquery", result.toString());

                fragment.setArguments(bundle);
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.frame_container, fragment, "search").addToBackStack("search").commit();
            }

            @Override
            public void onSearchCleared() {

            }

        });
        // The home download starts last, after the search box has been set up.
        loadingPopup();
    }

    /**
     * Builds the category request from the stored lang and region preferences (empty strings when
     * unset), the app name and the device id. The same string is rebuilt in onPostExecute as the
     * cache key and in the retry button, so every copy must stay identical for the cache lookup to
     * match.
     */
    private void loadingPopup() {
        obj = new GetData();

        SharedPreferences pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        String lang = pref.getString("lang", "");
        String region = pref.getString("region", "");

        String urls = AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~siteuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/newcategories3.php?userid="+ android_id +"&appname=" + getActivity().getString(R.string.appname) + "&lang=" + lang + "&region=" + region;
        obj.execute(urls);
    }

    @Override
    public void onDestroy(){
        // Cancels the home request with interruption; AsyncTask does not call onPostExecute for a
        // cancelled task, so the grid is not built on a destroyed view.
        if(obj != null)
        {
            obj.cancel(true);
        }
        loadprogress.setVisibility(View.INVISIBLE);
        // Detaches the adapter and empties allItems, so the list no longer holds the parsed rows.
        if(adapter!=null) {
            list.setAdapter(null);
        }
        allItems.clear();
        super.onDestroy();
    }

    /**
     * Loads Roboto-Regular into the shared static field on the first successful call; on error,
     * the stack trace is printed and the field stays null.
     */
    public static void iinitTypeFace(Context context) {
        if (itypeFace == null) {
            try {
                itypeFace = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Loads GreatVibes-Regular the same way as iinitTypeFace, into its own static field.
     */
    public static void initTypeFace(Context context) {
        if (typeFace == null) {
            try {
                typeFace = Typeface.createFromAsset(context.getAssets(), "GreatVibes-Regular.otf");

                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Downloads and parses the home JSON off the UI thread. It returns the raw text on success and
     * null on any failure, including malformed JSON, because parsing happens inside the same try.
     * onPostExecute treats null as offline.
     */
    public class GetData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String data = null;
            BufferedReader reader = null;

            try {
                URL url = new URL(params[0]);

                // Open a HTTP connection to the URL
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                // The body is decoded as UTF-8 and joined line by line without line breaks, which
                // JSON parsing does not need.
                reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

                StringBuffer sb = new StringBuffer("");
                String line = "";
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                data = sb.toString();

                // The response must be an object holding arrays named data, topdata and
                // personaldata; a missing key or wrong type throws, and the method returns null.
                JSONObject fulldata = new JSONObject(data);
                JSONArray albumdata = (JSONArray) fulldata.get("data");
                JSONArray albumtopdata = (JSONArray) fulldata.get("topdata");
                JSONArray albumpersonaldata = (JSONArray) fulldata.get("personaldata");

                photos = "";qphotos = "";headings="";
                JSONObject sobj;

                for (int j = 0; j < albumdata.length() - 1; j++) {
                    // Each data entry becomes one grid row built from its lang, qsource and source
                    // fields.
                    sobj = (JSONObject) albumdata.get(j);
                    photos = (String) sobj.get("source");
                    qphotos = (String) sobj.get("qsource");
                    headings = (String) sobj.get("lang");

                    allItems.add(new ItemObjectFav(headings, qphotos, photos));
                }

                // top and personal entries are joined with "xstream" as separator
                tphotos = "";tqphotos = "";theadings="";
                // A fixed slider entry is inserted right after the first top entry. With top
                // entries A, B and C, the joined string is A, FIXED, B, C, each followed by
                // "xstream", so each t array has four elements. The fixed entry's qsource is
                // "videos" and its heading comes from kitchen_stories.
                for (int j = 0; j < albumtopdata.length(); j++) {
                    sobj = (JSONObject) albumtopdata.get(j);
                    tphotos+=(String) sobj.get("source") + "xstream";
                    tqphotos+=(String) sobj.get("qsource") + "xstream";
                    theadings+=(String) sobj.get("lang") + "xstream";
                    if(j == 0){
                        tphotos+= AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~siteuser/images/sitemap/slider/v1.jpg" + "xstream";
                        tqphotos+= "videos" + "xstream";
                        theadings+= getString(R.string.kitchen_stories) + "xstream";
                    }
                }
                pphotos = "";pqphotos = "";pheadings="";pduration="";
                for (int j = 0; j < albumpersonaldata.length(); j++) {
                    sobj = (JSONObject) albumpersonaldata.get(j);
                    pphotos+=(String) sobj.get("source") + "xstream";
                    pqphotos+=(String) sobj.get("qsource") + "xstream";
                    pheadings+=(String) sobj.get("lang") + "xstream";
                    // An empty duration is stored as a single space to keep positions aligned,
                    // because split drops trailing empty strings. Durations "10", "" and "" give
                    // "10xstream xstream xstream", which splits to ["10", " ", " "]; empty strings
                    // would leave only ["10"].
                    if(!((String) sobj.get("duration")).equals("")) {
                        pduration += (String) sobj.get("duration") + "xstream";
                    }else{
                        pduration += " " + "xstream";
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                data = null;
            } catch (Exception e) {
                data = null;
            } finally {
                // Closes the reader again in case reading or parsing threw before the first close;
                // closing a reader that is already closed has no effect.
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception e) {
                }
            }
            return data;
        }

        /**
         * Runs on the UI thread with the text returned by doInBackground. A null result falls back
         * to the cached response for the same URL or, if none is stored, shows the offline dialog.
         * A non-null result replaces the cached copy and builds the grid from the fields parsed in
         * the background. Any exception in either path ends in a toast, an analytics event and an
         * email chooser.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (result == null) {
                    loadprogress.setVisibility(View.INVISIBLE);

                    SharedPreferences pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                    String lang = pref.getString("lang", "");
                    String region = pref.getString("region", "");

                    // fall back to the cached response
                    int cou = db.getResponseCount(AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~siteuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/newcategories3.php?userid=" + android_id + "&appname=" + getActivity().getString(R.string.appname) + "&lang=" + lang + "&region=" + region);
                    // The cached text is parsed with the same steps as doInBackground, because the
                    // background parse did not complete. A parse failure here is ignored, and the
                    // split below uses whatever the fields hold.
                    if (cou > 0) {
                        String data = db.getResponse(AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~siteuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/newcategories3.php?userid=" + android_id + "&appname=" + getActivity().getString(R.string.appname) + "&lang=" + lang + "&region=" + region);
                        try {
                            JSONObject fulldata = new JSONObject(data);
                            JSONArray albumdata = (JSONArray) fulldata.get("data");
                            JSONArray albumtopdata = (JSONArray) fulldata.get("topdata");
                            JSONArray albumpersonaldata = (JSONArray) fulldata.get("personaldata");

                            photos = "";qphotos = "";headings="";
                            JSONObject sobj;

                            for (int j = 0; j < albumdata.length() - 1; j++) {
                                sobj = (JSONObject) albumdata.get(j);
                                photos = (String) sobj.get("source");
                                qphotos = (String) sobj.get("qsource");
                                headings = (String) sobj.get("lang");

                                allItems.add(new ItemObjectFav(headings, qphotos, photos));
                            }

                            tphotos = "";tqphotos = "";theadings="";
                            for (int j = 0; j < albumtopdata.length(); j++) {
                                sobj = (JSONObject) albumtopdata.get(j);
                                tphotos+=(String) sobj.get("source") + "xstream";
                                tqphotos+=(String) sobj.get("qsource") + "xstream";
                                theadings+=(String) sobj.get("lang") + "xstream";
                                if(j == 0){
                                    tphotos+= AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~siteuser/images/sitemap/slider/v1.jpg" + "xstream";
                                    tqphotos+= "videos" + "xstream";
                                    theadings+= getString(R.string.kitchen_stories) + "xstream";
                                }
                            }
                            pphotos = "";pqphotos = "";pheadings="";pduration="";
                            for (int j = 0; j < albumpersonaldata.length(); j++) {
                                sobj = (JSONObject) albumpersonaldata.get(j);
                                pphotos+=(String) sobj.get("source") + "xstream";
                                pqphotos+=(String) sobj.get("qsource") + "xstream";
                                pheadings+=(String) sobj.get("lang") + "xstream";
                                if(!((String) sobj.get("duration")).equals("")) {
                                    pduration += (String) sobj.get("duration") + "xstream";
                                }else{
                                    pduration += " " + "xstream";
                                }
                            }
                        } catch (Exception e) {
                        }

                        // An empty joined string splits to one empty element. If personaldata was
                        // empty, for instance, pphotos is "" and each p array holds one empty
                        // string rather than none.
                        tmStrings = tphotos.split("xstream");
                        tmqphotos = tqphotos.split("xstream");
                        tmheadings = theadings.split("xstream");
                        pmStrings = pphotos.split("xstream");
                        pmqphotos = pqphotos.split("xstream");
                        pmheadings = pheadings.split("xstream");
                        pmduration = pduration.split("xstream");
                        // The header goes in at index 0, ahead of the category rows already added,
                        // which is the position the span lookup widens.
                        allItems.add(0, new ItemObjectHome(tmStrings, tmqphotos, tmheadings, pmStrings, pmqphotos, pmheadings, pmduration));

                        int spanCount;
                        // A screen_size_finder value of 2 gives a one-column grid; any other value
                        // gives two columns.
                        if (getResources().getInteger(R.integer.screen_size_finder) == 2) {
                            spanCount = 1;
                        } else {
                            spanCount = 2;
                        }
                        lLayout = new GridLayoutManager(getActivity(), spanCount);
                        lLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                // Position 0 spans the full row, so in a two-column grid the
                                // header takes both columns and each later row takes one.
                                return (position == 0) ? spanCount : 1;
                            }
                        });
                        list = (RecyclerView) getView().findViewById(R.id.list);
                        list.setHasFixedSize(true);
                        list.setLayoutManager(lLayout);

                        adapter = new RecyclerViewAdapterHome(getActivity(), allItems);
                        list.setAdapter(adapter);

                    } else {//no response and nothing cached
                        // Reached when the request failed and no response is cached under this
                        // URL.
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                        Bundle params = new Bundle();
                        params.putString("connection", "error");
                        mFirebaseAnalytics.logEvent("connection_error_home", params);

                        LayoutInflater factory = LayoutInflater.from(getActivity());
                        final View textEntryView = factory.inflate(R.layout.custom_offline_alertbox, null);

                        TextView tfavorites = (TextView) textEntryView.findViewById(R.id.item9);
                        TextView tshoppinglist = (TextView) textEntryView.findViewById(R.id.item10);

                        // The dialog cannot be cancelled, so the user must choose retry, exit or
                        // cancel, or one of the two links in the custom view.
                        final AlertDialog conDialog = new AlertDialog.Builder(getActivity())
                                .setTitle(getActivity().getString(R.string.connection_error))
                                .setCancelable(false)
                                .setView(textEntryView)
                                .setPositiveButton(getActivity().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // A new GetData is needed because the failed one has
                                        // already run. The URL is rebuilt from the current
                                        // preferences, and the spinner is shown again because it
                                        // was hidden when the null result arrived.
                                        obj = new GetData();

                                        SharedPreferences pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                                        String lang = pref.getString("lang", "");
                                        String region = pref.getString("region", "");

                                        String urls = AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~siteuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/newcategories3.php?userid=" + android_id + "&appname=" + getActivity().getString(R.string.appname) + "&lang=" + lang + "&region=" + region;

                                        loadprogress.setVisibility(View.VISIBLE);
                                        obj.execute(urls);
                                    }
                                })
                                .setNegativeButton(getActivity().getString(R.string.exit), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Exit finishes the host activity.
                                        getActivity().finish();
                                    }
                                })
                                .setNeutralButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancel hands control to the activity's back handling.
                                        getActivity().onBackPressed();
                                    }
                                })
                                .create();
                        conDialog.show();

                        // Clears the back stack, opens FavoritesActivity and dismisses the dialog;
                        // a failed dismiss is only logged.
                        tfavorites.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FragmentManager fragmentManager = getActivity()
                                        .getSupportFragmentManager();
                                int ij;
                                // popBackStack is asynchronous, so the count does not shrink
                                // during the loop and one pop is queued for each entry.
                                for(ij=0;ij<fragmentManager.getBackStackEntryCount();ij++)
                                {
                                    fragmentManager.popBackStack();
                                }
                                getActivity().startActivity(new Intent(getActivity(), FavoritesActivity.class));
                                try {
                                    conDialog.dismiss();
                                } catch (Exception e) {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }
                            }
                        });
                        // Same steps as the favorites link, but opens ShoppinglistActivity.
                        tshoppinglist.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FragmentManager fragmentManager = getActivity()
                                        .getSupportFragmentManager();
                                int ij;
                                for(ij=0;ij<fragmentManager.getBackStackEntryCount();ij++)
                                {
                                    fragmentManager.popBackStack();
                                }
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
                    loadprogress.setVisibility(View.INVISIBLE);

                    SharedPreferences pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                    String lang = pref.getString("lang", "");
                    String region = pref.getString("region", "");

                    // replace the cached response with the fresh one
                    int cou = db.getResponseCount(AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~siteuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/newcategories3.php?userid=" + android_id + "&appname=" + getActivity().getString(R.string.appname) + "&lang=" + lang + "&region=" + region);
                    // Any copy stored under this URL is deleted before the new text is added under
                    // the same key.
                    if(cou > 0){
                        db.deleteResponse(AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~siteuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/newcategories3.php?userid=" + android_id + "&appname=" + getActivity().getString(R.string.appname) + "&lang=" + lang + "&region=" + region);
                    }

                    db.addoffline(new Contact(AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~siteuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/newcategories3.php?userid=" + android_id + "&appname=" + getActivity().getString(R.string.appname) + "&lang=" + lang + "&region=" + region, result));

                    int spanCount;
                    list = (RecyclerView) getView().findViewById(R.id.list);

                    // These joined fields were filled by this task's doInBackground before it
                    // returned the non-null result.
                    tmStrings = tphotos.split("xstream");
                    tmqphotos = tqphotos.split("xstream");
                    tmheadings = theadings.split("xstream");
                    pmStrings = pphotos.split("xstream");
                    pmqphotos = pqphotos.split("xstream");
                    pmheadings = pheadings.split("xstream");
                    pmduration = pduration.split("xstream");
                    allItems.add(0, new ItemObjectHome(tmStrings, tmqphotos, tmheadings, pmStrings, pmqphotos, pmheadings, pmduration));

                    if (getResources().getInteger(R.integer.screen_size_finder) == 2) {
                        spanCount = 1;
                    } else {
                        spanCount = 2;
                    }
                    lLayout = new GridLayoutManager(getActivity(), spanCount);
                    lLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            return (position == 0) ? spanCount : 1;
                        }
                    });
                    list = (RecyclerView) getView().findViewById(R.id.list);
                    list.setHasFixedSize(true);
                    list.setLayoutManager(lLayout);

                    adapter = new RecyclerViewAdapterHome(getActivity(), allItems);
                    list.setAdapter(adapter);
                }
            }catch(Exception e)
            {
                // Any failure while building the screen ends here. The report uses the line number
                // of the exception's top stack frame, this class name and the raw response.
                Toast.makeText(getActivity(), "Oops! Something went wrong, Try again later!", Toast.LENGTH_LONG).show();
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                Bundle params = new Bundle();
                params.putString("exception", "exception");
                mFirebaseAnalytics.logEvent("exception_page", params);

                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The recipient comes from getFeedbackEmailAddress, and the subject is the app's
                // label.
                emailIntent.setData(Uri.parse("mailto:")); // only email apps should handle this
                emailIntent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(getActivity().getApplicationInfo().labelRes));
                emailIntent.putExtra(Intent.EXTRA_TEXT, "_________________"+"\n"+"Exception : "+e.toString()+"\n"+"Line no : "+e.getStackTrace()[0].getLineNumber()+"\n"+"Classname : "+getClass().getName().toString()+"\n\nResponse Data : "+result+"\n\nPlease leave this data in the email to help us improve the app issues and write below here. "+"\n"+"_________________"+"\n\n");
                getActivity().startActivity(Intent.createChooser(emailIntent, "Drop us a mail to resolve this issue and improve the app!"));
            }
        }
    }

    /**
     * Fetches search predictions for a term. It collects the qsource field of the data entries
     * into searches and returns the raw text, or null on any failure so that onPostExecute adds
     * nothing.
     */
    public class GetData2 extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String data = null;
            BufferedReader reader = null;

            try {
                URL url = new URL(params[0]);

                // Open a HTTP connection to the URL
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

                StringBuffer sb = new StringBuffer("");
                String line = "";
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                data = sb.toString();

                JSONObject fulldata = new JSONObject(data);
                JSONArray albumdata = (JSONArray) fulldata.get("data");
                for (int j = 0; j < albumdata.length() - 1; j++) {
                    JSONObject sobj = (JSONObject) albumdata.get(j);
                    // Each entry's qsource string becomes one prediction.
                    searches.add((String) sobj.get("qsource"));
                }
            } catch (IOException e) {
                e.printStackTrace();
                data = null;
            } catch (Exception e) {
                data = null;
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
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            if (data != null) {
                try {
                    for (int x = 0; x < searches.size(); x++) {
                        SearchResult option = new SearchResult(searches.get(x), getResources().getDrawable(R.drawable.ic_search));//Filling the predictions
                        MainActivity.search.addSearchable(option);
                    }
                }catch(Exception e)
                {
                    Toast.makeText(getActivity(), "Oops! Something went wrong, Try again later!", Toast.LENGTH_LONG).show();
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                    Bundle params = new Bundle();
                    params.putString("exception", "exception");
                    mFirebaseAnalytics.logEvent("exception_page", params);

                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    emailIntent.setData(Uri.parse("mailto:")); // only email apps should handle this
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(getActivity().getApplicationInfo().labelRes));
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "_________________"+"\n"+"Exception : "+e.toString()+"\n"+"Line no : "+e.getStackTrace()[0].getLineNumber()+"\n"+"Classname : "+getClass().getName().toString()+"\n\nResponse Data : "+data+"\n\nPlease leave this data in the email to help us improve the app issues and write below here. "+"\n"+"_________________"+"\n\n");
                    getActivity().startActivity(Intent.createChooser(emailIntent, "Drop us a mail to resolve this issue and improve the app!"));
                }
            }
        }
    }

    /**
     * Recipient list for the feedback email; Intent.EXTRA_EMAIL takes a String array.
     */
    private static String[] getFeedbackEmailAddress() {
        return new String[] {"feedback@mail.example"};
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:

        /*
         * If Voice recognition is successful then it returns RESULT_OK
         */
                if(resultCode == Activity.RESULT_OK && data != null) {

                    ArrayList<String> textMatchList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                    Fragment fragment = new SearchResults();

                    Bundle bundle = new Bundle();
                    bundle.putString("searchquery", textMatchList.get(0));

                    fragment.setArguments(bundle);
                    getActivity().getSupportFragmentManager().beginTransaction().add(R.id.frame_container, fragment, "search").addToBackStack("search").commitAllowingStateLoss();
                }
                break;
        }
    }
}
