/*
 * Shows a grid of recipes for a fridge category passed in the fragment arguments, loaded page by
 * page from a content server. onActivityCreated builds the first-page URL and starts GetData,
 * whose background thread parses the JSON "data" array into ItemObject entries in allItems. Its
 * onPostExecute then binds the grid, caches the raw response in DatabaseHandler keyed by that URL,
 * and adds a scroll listener. Scrolling near the end starts GetData2 for the next page, which
 * reads into its own list and appends to allItems on the UI thread; the loading flag and pageno
 * let only one page request run at a time. When the first request fails, the cached response for
 * the same URL is shown, or an offline dialog if none exists.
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

/**
 * Needs a "category" string in its arguments and a MainActivity host, because it casts
 * getActivity() and uses MainActivity's static views.
 */
public class GridFridgeFragment extends Fragment {
    RecyclerView list; private GridLayoutManager lLayout;
    /**
     * rootView is kept from onCreateView so that later steps can look up views after inflation.
     */
    RecyclerViewAdapterGrids adapter;LinearLayout progressbacklin; View rootView;
    /**
     * The adapter is given this same list, so items appended here show up after
     * notifyDataSetChanged without a new adapter.
     */
    List<Object> allItems = new ArrayList<>();
    /**
     * These are scratch fields shared by both tasks' parse loops. After parsing, photos also acts
     * as a flag: it is reset to "" first, so it is still empty when the loop added no item.
     */
    String photos,pid,category,qphotos,favcount,duration,calories; int totalItemCount,lastVisibleItem;
    private FirebaseAnalytics mFirebaseAnalytics;
    private static Typeface typeFace = null;
    ProgressBar loadprogress,loadprogress1;
    /**
     * pageno is the page number last asked for; the first request sends no page parameter, so the
     * first scroll asks for page 2. The task references are kept so onDestroy can cancel them.
     */
    int pageno=1;    GetData obj=null;    GetData2 obj2=null;
    DatabaseHandler db;
    /**
     * loading gates the scroll listener so one next-page request runs at a time. visibleThreshold
     * is how many positions before the end a request starts.
     */
    boolean loading = false;int visibleThreshold = 4;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Only inflation happens here; view lookups and network work wait for onActivityCreated,
        // when the activity is attached.
        rootView = inflater.inflate(R.layout.fragment_searchrecycler,container, false); return rootView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getString returns null if the key is absent, and the replace calls below would then
        // throw, so the argument is required.
        category = getArguments().getString("category");
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle params1 = new Bundle();
        params1.putString("store_grid", "store_grid");
        mFirebaseAnalytics.logEvent("kitchenstore_grid", params1);
        db = new DatabaseHandler(getActivity());
        progressbacklin = (LinearLayout) rootView.findViewById(R.id.progressbacklin);
        loadprogress = (ProgressBar) rootView.findViewById(R.id.progressBarCircularIndetermininate);
        loadprogress1 = (ProgressBar) rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);
        progressbacklin.setVisibility(View.GONE); loadprogress.setVisibility(View.GONE);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.kitchen_store));
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Hides the host's shared search view while this grid is shown.
        MainActivity.search.setVisibility(View.GONE);MainActivity.result.setSelection(1L, false);
        //replace singlespace with %20
        category=category.replace(" ","%20");
        // Hyphens are swapped for "%27" before the value is used in the URL.
        category=category.replace("-","%27");
        initTypeFace(getActivity());
        // The banner starts hidden and is shown only once onAdLoaded fires, so a failed ad load
        // leaves no empty space.
        final AdView adView = (AdView) rootView.findViewById(R.id.adViewsearch); adView.setVisibility(View.GONE);
        AdRequest adRequest = new AdRequest.Builder().build();adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { adView.setVisibility(View.VISIBLE); }
        });
        loadingPopup();
    }
    /**
     * Starts the first-page request. lang and region default to empty strings when never saved,
     * and are still sent as empty parameters. This exact URL string is also the cache key used in
     * onPostExecute, so the two must be built the same way.
     */
    private void loadingPopup(){
        obj = new GetData();
        SharedPreferences pref = getActivity().getSharedPreferences("pref", 0); // 0 - for private mode
        String lang = pref.getString("lang","");String region = pref.getString("region","");
        String urls=AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~appdata/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/fridgeprocess2.php?obj="+category+"&lang="+lang+"&region="+region;
        obj.execute(new String[]{urls});
    }
    @Override public void onDestroy() {
        // cancel(true) may interrupt the background thread; onPostExecute is not called for a
        // cancelled AsyncTask, so no UI work runs after this.
        try { if(obj!=null){ obj.cancel(true);} if(obj2!=null){ obj2.cancel(true);}
        } catch (Exception e){ Log.e(e.getClass().getName(), e.getMessage(), e); }
        // Detaching the adapter only when one was created avoids using list, which stays null
        // until a response has been bound.
        loadprogress.setVisibility(View.GONE);  if(adapter!=null){ list.setAdapter(null); }
        super.onDestroy();
    }
    /**
     * Loads the font into a static field shared by all instances; if the asset cannot be read, the
     * exception is printed and typeFace stays as it was.
     */
    public static void initTypeFace(Context context) { try { typeFace = Typeface.createFromAsset(context.getAssets(), "Nexa_Light.otf");
        } catch (Exception e) { e.printStackTrace(); } }
    public class GetData extends AsyncTask<String, Void, String> {
        /**
         * Runs off the UI thread: it reads the whole body, joining lines without separators,
         * parses it, and returns the raw text for onPostExecute to cache. Any failure returns
         * null, which onPostExecute treats as no connection.
         */
        @Override protected String doInBackground(String... arg0) {
            BufferedReader reader = null;
            try {
                URL url = new URL(arg0[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                reader = new BufferedReader(new InputStreamReader(in));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                while ((line = reader.readLine()) != null) { sb.append(line); }
                reader.close();
                String data = sb.toString();
                JSONObject obj = new JSONObject(data);
                JSONArray albumdata = (JSONArray) obj.get("data");
                photos = "";qphotos="";pid="";duration="";calories="";favcount="";
                // Each entry must hold string values for source, qsource, id, duration, calories
                // and favcount; a missing key or non-string value throws and the whole response is
                // treated as a failure.
                for (int j = 0; j < albumdata.length()-1; j++) {
                    JSONObject sobj = (JSONObject) albumdata.get(j);
                    // Upsizes image URLs from 266x182 to 400x300 in both query form (width=266)
                    // and path form (w_266). replaceAll reads these as regexes, but they hold no
                    // special characters, so they match literally.
                    photos = (String) sobj.get("source"); photos=photos.replaceAll("width=266", "width=400"); photos=photos.replaceAll("height=182", "height=300");
                    photos=photos.replaceAll("w_266", "w_400"); photos=photos.replaceAll("h_182", "h_300");
                    qphotos = (String) sobj.get("qsource");pid = (String) sobj.get("id");
                    duration = (String) sobj.get("duration");calories = (String) sobj.get("calories");
                    favcount = (String) sobj.get("favcount");
                    allItems.add(new ItemObject(pid,qphotos,calories,duration,favcount,photos));
                }
                // On success the raw JSON text is returned, not the parsed items; the items are
                // already in allItems.
                return data;
            } catch (IOException e) { e.printStackTrace(); }
            catch(Exception e){
            } finally { if (reader != null) { try { reader.close();
            } catch (Exception e) { } } }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            loadprogress1.setVisibility(View.GONE);
            // Three outcomes are handled: null means the request or parse failed, an empty photos
            // value means no item was parsed, and anything else is a fresh result to cache and
            // show.
            try { if (result == null) {
                    SharedPreferences pref = getActivity().getSharedPreferences("pref", 0); // 0 - for private mode
                    String lang = pref.getString("lang","");String region = pref.getString("region","");
                    int ms = db.getResponseCount(AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~appdata/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/fridgeprocess2.php?obj="+category+"&lang="+lang+"&region="+region);
                    // A count above zero means an earlier successful response for the same
                    // category, language and region was cached.
                    if (ms > 0) {
                        // no connection: show the cached response for this query
                        String data = db.getResponse(AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~appdata/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/fridgeprocess2.php?obj="+category+"&lang="+lang+"&region="+region);
                        try {
                            JSONObject obj = new JSONObject(data);
                            JSONArray albumdata = (JSONArray) obj.get("data");
                            photos = "";qphotos="";pid="";duration="";calories="";favcount="";
                            // The cached text gets the same parsing as a fresh response; a parse
                            // error here is swallowed and the grid is shown with whatever was
                            // added so far.
                            for (int j = 0; j < albumdata.length()-1; j++) {
                                JSONObject sobj = (JSONObject) albumdata.get(j);
                                photos = (String) sobj.get("source"); photos=photos.replaceAll("width=266", "width=400"); photos=photos.replaceAll("height=182", "height=300");
                                photos=photos.replaceAll("w_266", "w_400"); photos=photos.replaceAll("h_182", "h_300");
                                qphotos = (String) sobj.get("qsource");pid = (String) sobj.get("id");
                                duration = (String) sobj.get("duration");calories = (String) sobj.get("calories");
                                favcount = (String) sobj.get("favcount");
                                allItems.add(new ItemObject(pid,qphotos,calories,duration,favcount,photos));
                            }
                        } catch (Exception e1) { }
                        // The column count comes from an integer resource, so it can differ by
                        // screen size. No scroll listener is added on this cached path, so no
                        // further pages are requested offline.
                        lLayout = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.screen_size_finder));
                        list = (RecyclerView) rootView.findViewById(R.id.list);
                        list.setHasFixedSize(true);list.setLayoutManager(lLayout); adapter = new RecyclerViewAdapterGrids(getActivity(),allItems);
                        list.setAdapter(adapter);
                    } else {
                    // Reached when the request failed and no cached response exists.
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity()); Bundle params = new Bundle();
                    params.putString("connection", "error"); mFirebaseAnalytics.logEvent("connection_error_fridgegrid", params);
                    LayoutInflater li = LayoutInflater.from(getActivity());View textEntryView = li.inflate(R.layout.custom_offline_alertbox, null);
                    final TextView tfavorites = (TextView)textEntryView.findViewById(R.id.item9);
                    final TextView tshoppinglist = (TextView)textEntryView.findViewById(R.id.item10);
                    // The dialog is not cancelable, so the user must pick retry, exit or cancel,
                    // or one of the two links in its custom view.
                    final AlertDialog conDialog = new AlertDialog.Builder(getActivity()).setTitle(getActivity().getString(R.string.connection_error)).setCancelable(false).setView(textEntryView)
                            .setPositiveButton(getActivity().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface ddialog, int whichButton) {
                                    // Retry starts a new task with the same first-page URL; its
                                    // own onPostExecute handles success or failure again, and may
                                    // show this dialog anew.
                                    obj = new GetData();
                                    SharedPreferences pref = getActivity().getSharedPreferences("pref", 0); // 0 - for private mode
                                    String lang = pref.getString("lang","");String region = pref.getString("region","");
                                    String urls=AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~appdata/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/fridgeprocess2.php?obj="+category+"&lang="+lang+"&region="+region;
                                    loadprogress1.setVisibility(View.VISIBLE);obj.execute(new String[]{urls});
                                }
                            })
                            .setNegativeButton(getActivity().getString(R.string.exit), new DialogInterface.OnClickListener() {
                                // Exit finishes the whole host activity, not just this fragment.
                                public void onClick(DialogInterface dialog, int whichButton) { getActivity().finish(); }
                            }).setNeutralButton(getActivity().getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Cancel acts like the back button, leaving this
                                            // screen while keeping the activity.
                                            getActivity().onBackPressed();
                                        }
                                    }).create();conDialog.show();
                    tfavorites.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View arg0) {
                            // The fragment is popped before the activity starts so that returning
                            // from favorites does not land on this failed screen; dismiss failures
                            // are only logged.
                            getActivity().getSupportFragmentManager().popBackStack();
                            getActivity().startActivity(new Intent(getActivity(), FavoritesActivity.class));
                            try {
                                conDialog.dismiss();
                            } catch (Exception e){ Log.e(e.getClass().getName(), e.getMessage(), e); } }});
                    tshoppinglist.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View arg0) {
                            // Same order as the favorites link: pop this fragment, open the
                            // shopping list, then dismiss the dialog.
                            getActivity().getSupportFragmentManager().popBackStack();
                            getActivity().startActivity(new Intent(getActivity(), ShoppinglistActivity.class));
                            try {
                                conDialog.dismiss();
                            } catch (Exception e){ Log.e(e.getClass().getName(), e.getMessage(), e); } }});
                    }
                } else if (photos.equals("")) {
                        // The request worked but parsed no items, so the user is asked to try a
                        // different query instead of seeing an empty grid.
                        Snackbar.make(rootView, getActivity().getString(R.string.no_matching_try_different), Snackbar.LENGTH_LONG).show();
                } else {
                        SharedPreferences pref = getActivity().getSharedPreferences("pref", 0); // 0 - for private mode
                        String lang = pref.getString("lang","");String region = pref.getString("region","");
                        // Any older cached copy is deleted before the new one is added, so one
                        // response is kept per URL.
                        int ms = db.getResponseCount(AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~appdata/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/fridgeprocess2.php?obj="+category+"&lang="+lang+"&region="+region);
                        if(ms>0){db.deleteResponse(AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~appdata/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/fridgeprocess2.php?obj="+category+"&lang="+lang+"&region="+region);}
                        // The cache key is the first-page URL without a page parameter, so only
                        // the first page is stored for offline use.
                        db.addoffline(new Contact(AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~appdata/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/fridgeprocess2.php?obj="+category+"&lang="+lang+"&region="+region,result));

                        lLayout = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.screen_size_finder));
                        list = (RecyclerView) rootView.findViewById(R.id.list);
                        list.setHasFixedSize(true);
                        list.setLayoutManager(lLayout);
                        adapter = new RecyclerViewAdapterGrids(getActivity(),allItems);
                        list.setAdapter(adapter);
                        // load the next page when the end of the grid comes near
                        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                super.onScrolled(recyclerView, dx, dy);
                                // Example: with 20 items and item 16 the last visible, 20 <= 16 +
                                // 4 holds and the next page is asked for; at item 15, 20 <= 19
                                // fails and nothing happens.
                                totalItemCount = lLayout.getItemCount();
                                lastVisibleItem = lLayout.findLastVisibleItemPosition();
                                if (!loading&&(totalItemCount <= (lastVisibleItem + visibleThreshold))) {
                                    // The page number is raised before the request, and GetData2
                                    // lowers it again on failure so the same page is retried.
                                    pageno = pageno + 1;
                                    progressbacklin.setVisibility(View.VISIBLE);loadprogress.setVisibility(View.VISIBLE);
                                    obj2 = new GetData2();
                                    SharedPreferences pref = getActivity().getSharedPreferences("pref", 0); // 0 - for private mode
                                    String lang = pref.getString("lang","");String region = pref.getString("region","");
                                    String urls=AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~appdata/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/fridgeprocess2.php?obj="+category+"&lang="+lang+"&page="+String.valueOf(pageno)+"&region="+region;
                                    obj2.execute(new String[]{urls});
                                    // This blocks further requests until GetData2 finishes.
                                    // GetData2 clears it when a page returns items or fails, so
                                    // an empty page stops paging for the rest of this fragment's
                                    // life.
                                    loading = true;
                                }
                            }
                        });
                }
            } catch(Exception e){
                // Any exception while binding the result lands here, including from the offline
                // dialog setup. It shows a toast, logs an analytics event and opens an email
                // chooser.
                Toast.makeText(getActivity(),"Oops! Something went wrong, Try again later!",Toast.LENGTH_LONG).show();
                // Obtain the FirebaseAnalytics instance.
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                Bundle params = new Bundle();
                params.putString("exception", "exception");
                mFirebaseAnalytics.logEvent("exception_page", params);
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO); emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress()); emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(getActivity().getApplicationInfo().labelRes));
                // The report holds the exception text, the line of its top stack frame, the inner
                // task's class name and the raw response, which may be null.
                emailIntent.putExtra(Intent.EXTRA_TEXT, "_________________\n"+"Exception : " + e.toString()+"\n" + "Line no : " + e.getStackTrace()[0].getLineNumber() + "\n" + "Classname : " + getClass().getName().toString() + "\n\n" + "Response Data : " + result + "\n\n" + "Please leave this data in the email to help us improve the app issues and write below here. "+"" + "\n_________________\n\n");
                getActivity().startActivity(Intent.createChooser(emailIntent, "Drop us a mail to resolve this issue and improve the app!"));
            }
        }
    }public class GetData2 extends AsyncTask<String, Void, String> {
        // The page is read into its own list off the UI thread; onPostExecute adds it to allItems,
        // which the adapter reads.
        List<Object> pageItems = new ArrayList<>();
        /**
         * Same network read and parse as GetData, but items go to pageItems so allItems is only
         * touched on the UI thread.
         */
        @Override protected String doInBackground(String... arg0) {
            BufferedReader reader = null;
            try {
                URL url = new URL(arg0[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                reader = new BufferedReader(new InputStreamReader(in));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                while ((line = reader.readLine()) != null) { sb.append(line); }
                reader.close();
                String data = sb.toString();
                JSONObject obj = new JSONObject(data);
                JSONArray albumdata = (JSONArray) obj.get("data");
                photos = "";qphotos="";pid="";duration="";calories="";favcount="";
                // This is the same parsing as in GetData, writing into the same shared fields and
                // into the page's own list.
                for (int j = 0; j < albumdata.length()-1; j++) {
                    JSONObject sobj = (JSONObject) albumdata.get(j);
                    photos = (String) sobj.get("source"); photos=photos.replaceAll("width=266", "width=400"); photos=photos.replaceAll("height=182", "height=300");
                    photos=photos.replaceAll("w_266", "w_400"); photos=photos.replaceAll("h_182", "h_300");
                    qphotos = (String) sobj.get("qsource");pid = (String) sobj.get("id");
                    duration = (String) sobj.get("duration");calories = (String) sobj.get("calories");
                    favcount = (String) sobj.get("favcount");
                    pageItems.add(new ItemObject(pid,qphotos,calories,duration,favcount,photos));
                }
                // Returning the raw text only signals success; onPostExecute checks photos to
                // decide whether the page held items.
                return data;
            } catch (IOException e) { e.printStackTrace(); }
            catch(Exception e){
            } finally { if (reader != null) { try { reader.close();
            } catch (Exception e) { } } }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The search spinner is hidden here too, though only the paging spinner is shown for a
            // page request.
            loadprogress1.setVisibility(View.GONE);
            // On a null result, the paging spinner is hidden and the page is asked for again at
            // the next scroll.
            if (result != null) { try { progressbacklin.setVisibility(View.GONE);loadprogress.setVisibility(View.GONE);
              // The new items are added to allItems here, on the UI thread, and refreshed. It also
              // reopens paging.
              if(photos.length()!=0){ allItems.addAll(pageItems); adapter.notifyDataSetChanged();loading = false; }
            } catch(Exception e){
                // Same report path as GetData: toast, analytics event and an email chooser with
                // the exception and raw response.
                Toast.makeText(getActivity(),"Oops! Something went wrong, Try again later!",Toast.LENGTH_LONG).show();
                // Obtain the FirebaseAnalytics instance.
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                Bundle params = new Bundle();
                params.putString("exception", "exception");
                mFirebaseAnalytics.logEvent("exception_page", params);
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO); emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress()); emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(getActivity().getApplicationInfo().labelRes));
                emailIntent.putExtra(Intent.EXTRA_TEXT, "_________________\n"+"Exception : " + e.toString()+"\n" + "Line no : " + e.getStackTrace()[0].getLineNumber() + "\n" + "Classname : " + getClass().getName().toString() + "\n\n" + "Response Data : " + result + "\n\n" + "Please leave this data in the email to help us improve the app issues and write below here. "+"" + "\n_________________\n\n");
                getActivity().startActivity(Intent.createChooser(emailIntent, "Drop us a mail to resolve this issue and improve the app!"));
            } } else { progressbacklin.setVisibility(View.GONE);loadprogress.setVisibility(View.GONE); pageno = pageno - 1; loading = false; }
        }
    } private static String[] getFeedbackEmailAddress() { return new String[]{"feedback@recipes-app.example"}; }
}
