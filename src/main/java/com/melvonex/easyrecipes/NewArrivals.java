/*
 * Shows a grid of recipe items for either the default category or a category tag passed in the
 * fragment arguments. The request URL is built from the stored "lang" and "region" preferences and
 * the tag, and the same URL string is used as the key for the offline response cache in
 * DatabaseHandler. GetData downloads and parses the JSON in the background, appending ItemObject
 * entries to allItems. onPostExecute then either caches the fresh body and binds the grid, or
 * falls back to the cached body, or shows an offline dialog with retry. onCreateView must run
 * before onActivityCreated, because the later code reads views from rootView.
 */
package com.melvonex.easyrecipes;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class NewArrivals extends Fragment {
    RecyclerView list;
    /**
     * Filled by both the background parse and the cached-response parse, and handed to
     * RecyclerViewAdapterGrids by reference, so the adapter shows whatever has been appended here.
     */
    List<Object> allItems = new ArrayList<>();
    RecyclerViewAdapterGrids adapter;
    private GridLayoutManager lLayout;
    /**
     * Holds the most recently started download, so onDestroy cancels the latest one, including one
     * started from the retry button.
     */
    GetData obj;
    /**
     * Scratch fields reused for each parsed JSON item. They are written on the background thread
     * in doInBackground and on the UI thread when the cache is parsed.
     */
    String photos,qphotos,pid,duration,calories,favcount;
    LinearLayout progressbacklin;
    ProgressBar loadprogress,loadprogress1;
    /**
     * Category used in the query string. It starts empty and onActivityCreated sets it before any
     * URL is built; spaces are stored as %20.
     */
    String tag = "";
    DatabaseHandler db;
    View rootView;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_searchrecycler, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Logs one "new_arrivals" analytics event each time the fragment's activity is created.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle params = new Bundle();
        params.putString("new_arrivals", "new_arrivals");
        mFirebaseAnalytics.logEvent("new_arrivals", params);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        MainActivity activity = (MainActivity) getActivity();

        // Passes false as the second argument to setSelection on MainActivity's static result
        // object, with identifier 5.
        MainActivity.result.setSelection(5L, false);

        progressbacklin = (LinearLayout) rootView.findViewById(R.id.progressbacklin);

        loadprogress = (ProgressBar) rootView.findViewById(R.id.progressBarCircularIndetermininate);
        loadprogress1 = (ProgressBar) rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);
        progressbacklin.setVisibility(View.GONE);
        // Only the first progress bar is hidden here; the reassignment a few lines below means
        // later visibility changes act on the search progress bar instead.
        loadprogress.setVisibility(View.GONE);
        db = new DatabaseHandler(getActivity());
        // From here on, loadprogress refers to the same view as loadprogress1, so the hide in
        // onPostExecute and onDestroy and the show on retry all affect the search bar.
        loadprogress = (ProgressBar) rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);
        final AdView adView = (AdView) rootView.findViewById(R.id.adViewsearch);
        // The banner stays hidden until the listener reports a loaded ad, so a failed ad request
        // leaves no empty space.
        adView.setVisibility(View.GONE);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }});
        Bundle args = getArguments();
        // Without arguments, the category comes from the catname string resource and the title is
        // the new_arrivals string; with arguments, the "tag" value is used.
        if (args == null) {

            tag = getActivity().getString(R.string.catname);
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.new_arrivals));

        } else {
            tag = args.getString("tag");
            ((MainActivity) getActivity()).getSupportActionBar().setTitle("#" + tag);
            // Encodes spaces only after the title is set, so the title keeps readable spaces; for
            // example, "quick meals" gives the title "#quick meals" and the tag "quick%20meals".
            tag = tag.replace(" ", "%20");

        }

        loadingPopup();


    }
    /**
     * Starts the first download, using a new GetData because an AsyncTask instance can be executed
     * only once.
     */
    private void loadingPopup() {
        obj = new GetData();
        SharedPreferences prefs = getActivity().getSharedPreferences(
                "pref", 0);
        String lang = prefs.getString("lang", "");
        String region = prefs.getString("region", "");

        // For example, lang "en", region "us" and tag "quick%20meals" give a URL ending in
        // "/commoncodes/newarrivals.php?lang=en&catname=quick%20meals&region=us". Every cache
        // lookup below rebuilds this exact string, so any change here must be copied to each of
        // them.
        String urls =  AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~appuser/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/newarrivals.php?lang=" + lang + "&catname=" + tag + "&region=" + region;

        obj.execute(urls);
    }
    @Override
    public void onDestroy() {

        // Cancelling the AsyncTask means onPostExecute is not delivered for a download still in
        // flight after the fragment is destroyed.
        obj.cancel(true);
        loadprogress.setVisibility(View.GONE);

        if (adapter != null) {

            // Detaches the adapter so the RecyclerView drops its reference to the adapter and the
            // items.
            list.setAdapter(null);
        }
        // Only the no-arguments case leaves tag equal to the catname resource, and it restores the
        // toolbarname title; any passed tag sets the title to "Trending" instead.
        if (tag.equals(getActivity().getString(R.string.catname))) {
            ((MainActivity)getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.toolbarname));
        } else {
            ((MainActivity)getActivity()).getSupportActionBar().setTitle("Trending");
        }
        super.onDestroy();


    }

    /**
     * Downloads the response on a background thread and returns the raw body only if it also
     * parsed, so a non-null result means allItems has already been filled.
     */
    public class GetData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            BufferedReader reader = null;
            String data = null;
            try {
                URL url = new URL(params[0]);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                // Get the server response

                InputStream in = new BufferedInputStream(urlConnection
                        .getInputStream());

                // Decodes the response as UTF-8. readLine strips line breaks, so the lines are
                // joined without separators; this is harmless for JSON.
                reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                StringBuffer sb = new StringBuffer("");
                String line = "";

                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);
                }
                reader.close();
                data = sb.toString();

                // Parse the items while still in the background
                JSONObject jObject = new JSONObject(data);
                // Expects a top-level object whose "data" field is an array; any other shape
                // throws and ends in the silent catch, which returns null.
                JSONArray albumdata = (JSONArray) jObject.get("data");
                photos = "";
                qphotos = "";
                pid = "";
                duration = "";
                calories = "";
                favcount = "";
                JSONObject sobj;

                for (int j = 0; j < albumdata.length() - 1; j++) {

                    sobj = (JSONObject) albumdata.get(j);
                    photos = (String) sobj.get("source");
                    // Raises the image size in the URL, for example "w_266,h_182" becomes
                    // "w_400,h_300". None of these patterns contain regex metacharacters, so
                    // replaceAll matches them literally.
                    photos = photos.replaceAll("width=266", "width=400");
                    photos = photos.replaceAll("height=182", "height=300");
                    photos = photos.replaceAll("w_266", "w_400");
                    photos = photos.replaceAll("h_182", "h_300");
                    qphotos = (String) sobj.get("qsource");
                    // Each field is cast to String, so a number or null in the JSON throws a
                    // ClassCastException; that is swallowed below and makes the result null.
                    pid = (String) sobj.get("id");
                    duration = (String) sobj.get("duration");
                    calories = (String) sobj.get("calories");
                    favcount = (String) sobj.get("favcount");

                    allItems.add(new ItemObject(pid, qphotos, calories, duration, favcount, photos));

                }
                // Returning the body lets onPostExecute store it in the offline cache.
                return data;
            } catch (IOException e) {
                // Network and read failures are printed; parse and cast failures are dropped
                // silently. Both lead to a null result and the cache fallback.
                e.printStackTrace();
            } catch (Exception e) {
            } finally {
                try {
                    if (reader != null) {
                        // Closing a BufferedReader that was already closed on the success path has
                        // no effect, so this second close is harmless.
                        reader.close();
                    }
                } catch (Exception e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            loadprogress.setVisibility(View.GONE);

            try {
                // A null result means either the fetch or the parse failed; the cached copy for
                // the same URL is tried before the user is told.
                if (result == null) {
                    SharedPreferences prefs = getActivity().getSharedPreferences(
                            "pref", 0);
                    String lang = prefs.getString("lang", "");
                    String region = prefs.getString("region", "");
                    int myInt = db.getResponseCount(AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~appuser/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/newarrivals.php?lang=" + lang + "&catname=" + tag + "&region=" + region);
                    // If a cached response exists, show it
                    if (myInt > 0) {
                        // The cached body is parsed here on the UI thread with the same field
                        // mapping as doInBackground. A parse error is swallowed, and the grid is
                        // still bound with whatever items were appended before it.
                        String data = db.getResponse(AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~appuser/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/newarrivals.php?lang=" + lang + "&catname=" + tag + "&region=" + region);


                        try {
                            JSONObject jObject = new JSONObject(data);
                            JSONArray albumdata = (JSONArray) jObject.get("data");
                            photos = "";
                            qphotos = "";
                            pid = "";
                            duration = "";
                            calories = "";
                            favcount = "";
                            JSONObject sobj;

                            for (int j = 0; j < albumdata.length() - 1; j++) {

                                sobj = (JSONObject) albumdata.get(j);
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
                        // The column count comes from the screen_size_finder integer resource, so
                        // it can differ between resource qualifiers.
                        lLayout = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.screen_size_finder));
                        list = (RecyclerView) rootView.findViewById(R.id.list);
                        list.setHasFixedSize(true);
                        list.setLayoutManager(lLayout);
                        adapter = new RecyclerViewAdapterGrids(getActivity(), allItems);
                        list.setAdapter(adapter);

                    } else {
                        // Reached only when the download failed and nothing is cached for this
                        // URL.
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                        Bundle params = new Bundle();
                        params.putString("connection", "error");
                        mFirebaseAnalytics.logEvent("connection_error_newarrivals", params);
                        LayoutInflater li = LayoutInflater.from(getActivity());
                        final View textEntryView = li.inflate(R.layout.custom_offline_alertbox, null);
                        TextView tfavorites = (TextView) textEntryView.findViewById(R.id.item9);
                        TextView tshoppinglist = (TextView) textEntryView.findViewById(R.id.item10);
                        // The dialog cannot be dismissed with back or an outside tap, so the user
                        // must pick retry, exit or cancel, or one of the two links in the custom
                        // view.
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity()).setTitle(getActivity().getString(R.string.connection_error)).setCancelable(false).setView(textEntryView).setPositiveButton(getActivity().getString(R.string.retry), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // A new GetData is needed because the finished task cannot be
                                // executed again; assigning it to obj lets onDestroy cancel it.
                                obj = new GetData();
                                SharedPreferences prefs = getActivity().getSharedPreferences(
                                        "pref", 0);
                                String lang = prefs.getString("lang", "");
                                String region = prefs.getString("region", "");

                                String urls = AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/newarrivals.php?lang="+lang+"&catname="+tag+"&region="+region;
                                // Shows the search progress bar, which onPostExecute hides again
                                // when the retry finishes.
                                loadprogress.setVisibility(View.VISIBLE);
                                obj.execute(urls);
                            }
                        }).setNegativeButton(getActivity().getString(R.string.exit), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                getActivity().finish();
                            }
                        }).setNeutralButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancel leaves this screen as if back were pressed, while exit
                                // finishes the whole activity.
                                getActivity().onBackPressed();
                            }
                        });
                        final AlertDialog conDialog = alertDialogBuilder.create();
                        conDialog.show();

                        tfavorites.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // Pops this fragment before opening favorites, then dismisses the
                                // dialog; a dismiss failure is only logged.
                                getActivity().getSupportFragmentManager().popBackStack();
                                getActivity().startActivity(new Intent(getActivity(), FavoritesActivity.class));

                                try{
                                    conDialog.dismiss();
                                }catch (Exception e2) {
                                    Log.e(e2.getClass().getName(), e2.getMessage(), e2);

                                }}
                        });
                        tshoppinglist.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // Same steps as the favorites link, opening the shopping list
                                // instead.
                                getActivity().getSupportFragmentManager().popBackStack();
                                getActivity().startActivity(new Intent(getActivity(), ShoppinglistActivity.class));

                                try{
                                    conDialog.dismiss();
                                }catch (Exception e2) {
                                    Log.e(e2.getClass().getName(), e2.getMessage(), e2);
                                }}
                        });

                    }

                } else {
                    // Success path: the key is rebuilt from the current preferences and tag,
                    // exactly as when the request was made.
                    SharedPreferences prefs = getActivity().getSharedPreferences(
                            "pref", 0);
                    String lang = prefs.getString("lang", "");
                    String region = prefs.getString("region", "");
                    int myInt = db.getResponseCount(AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~appuser/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/newarrivals.php?lang=" + lang + "&catname=" + tag + "&region=" + region);
                    // Replace any previously cached response
                    if (myInt > 0) {
                        // When a count is found, the old entry for this key is deleted before
                        // addoffline stores the new body as a Contact of URL and response.
                        db.deleteResponse(AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~appuser/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/newarrivals.php?lang=" + lang + "&catname=" + tag + "&region=" + region);
                    }
                    db.addoffline(new Contact(AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~appuser/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/newarrivals.php?lang=" + lang + "&catname=" + tag + "&region=" + region, result));

                    lLayout = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.screen_size_finder));
                    list = (RecyclerView) rootView.findViewById(R.id.list);
                    list.setHasFixedSize(true);
                    list.setLayoutManager(lLayout);
                    // allItems was already filled in doInBackground, so the adapter binds straight
                    // to the parsed items.
                    adapter = new RecyclerViewAdapterGrids(getActivity(), allItems);
                    list.setAdapter(adapter);
                }
            } catch (Exception e) {

                // Any exception in the branches above, including cache, view or resource errors,
                // ends here with a toast, an analytics event and a prefilled feedback email.
                Toast toast = Toast.makeText(getActivity(), "Oops! Something went wrong, Try again later!", Toast.LENGTH_LONG);
                toast.show();
                //Firebase event
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                Bundle params = new Bundle();
                params.putString("exception", "exception");
                mFirebaseAnalytics.logEvent("exception_page", params);
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                        getString(getActivity().getApplicationInfo().labelRes));
                // The email body holds the exception text, the line number of the top stack frame,
                // the class name and the raw response; inside GetData, getClass() gives the inner
                // class name NewArrivals$GetData.
                String text = "_________________\n"
                        + "Exception : " + e.toString() + "\nLine no : " + e.getStackTrace()[0].getLineNumber()
                        + "\nClassname : " + this.getClass().getName().toString() + "\n\nResponse Data : " + result
                        + "\n\nPlease leave this data in the email to help us improve the app issues and write below here. \n"
                        + "_________________\n\n";
                emailIntent.putExtra(Intent.EXTRA_TEXT, text);
                // FLAG_ACTIVITY_NEW_TASK is set on the email intent itself, and the chooser lets
                // the user pick a mail app, since the intent uses a mailto: URI with no address.
                getActivity().startActivity(Intent.createChooser(emailIntent, "Drop us a mail to resolve this issue and improve the app!"));
            }
        }
    }

    /**
     * Supplies the recipient array for EXTRA_EMAIL, which expects a String array even for a single
     * address.
     */
    private static String[] getFeedbackEmailAddress() {
        return new String[]{"feedback@recipes.example"};
    }
}
