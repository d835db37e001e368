/*
 * Shows the sub-category grid for the category named in the fragment arguments, using a JSON list
 * fetched from the content server. The request URL is built from the shared preference "lang" and
 * the category. onActivityCreated starts a GetData task. Its background step downloads the JSON
 * and fills allItems. Its UI step then either caches the raw response in DatabaseHandler and binds
 * the list, falls back to a cached copy of the same URL, or shows an offline dialog with retry,
 * exit, cancel and links to favorites and the shopping list.
 */
package com.melvonex.easyrecipes;

import android.content.Context;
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
 * The host must be MainActivity, since its action bar and its static search and result members are
 * used directly. Every request and cache lookup builds the same URL string, and that string is the
 * cache key, so any change to its format must be made at each place it is built.
 */
public class SubCategoriesFragment extends Fragment {

    View rootView;
    /**
     * Holds the most recent task so onDestroy can cancel it; retry replaces it with a new
     * instance.
     */
    GetData obj;
    RecyclerViewAdapterSitemap siteadapter;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Written by doInBackground on a worker thread and read by the adapters on the UI thread;
     * entries are appended and never cleared here, so a retry or fallback adds to what is already
     * there.
     */
    List<Object> allItems = new ArrayList<>();
    private GridLayoutManager lLayout;
    RecyclerView list;
    RecyclerViewAdapterSub adapter;
    /**
     * Scratch fields that hold the current array entry's values while the parse loops run; only
     * their values at add time matter.
     */
    String photos;
    String qphotos;
    String headings;

    DatabaseHandler db;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuses the home layout, which supplies the progress bar, ad view and list looked up
        // later.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        return rootView;
    }

    String category;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getArguments() must be non-null and carry "category"; the value also picks the adapter,
        // with "sitemap" selecting the sitemap adapter.
        category = getArguments().getString("category");

        // Logs one analytics event each time this screen is created.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle params = new Bundle();
        params.putString("subcategories", "subcategories");
        mFirebaseAnalytics.logEvent("subcategories", params);


        db = new DatabaseHandler(getActivity());

        loadprogress = (ProgressBar) rootView.findViewById(R.id.progressBarCircularIndetermininatehome);

        final AdView adView = (AdView) rootView.findViewById(R.id.adView);
        // The banner stays hidden until the listener below reports a loaded ad, so a failed load
        // leaves no blank space.
        adView.setVisibility(View.GONE);
        AdRequest adRequest1 = new AdRequest.Builder().build();
        adView.loadAd(adRequest1);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });


        ((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Hides the activity's shared search view while this screen is shown.
        MainActivity.search.setVisibility(View.GONE);

        ((MainActivity)getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.recipes));

        // Sets the selection of MainActivity's static result member to identifier 1; the false
        // argument is passed as given.
        MainActivity.result.setSelection(1L, false);

        // Must run after db and loadprogress are assigned, because the task's UI step uses both.
        loadingPopup();
    }
    ProgressBar loadprogress;



    /**
     * Starts the first fetch. Changing the URL format here also requires changing it in
     * onPostExecute and the retry handler, or cached responses will no longer be found.
     */
    private void loadingPopup() {
        obj = new GetData();

        SharedPreferences preferences = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        // A missing "lang" preference gives an empty string, so the query is sent as lang= with no
        // value.
        String lang = preferences.getString("lang", "");
        String urls = AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~siteuser/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/newcategories.php?lang="+lang+"&appname="+category;
        obj.execute(urls);
    }
    /**
     * An AsyncTask runs once per instance, which is why the retry handler creates a new GetData
     * instead of reusing obj.
     */
    public class GetData extends AsyncTask<String, Void, String> {


        /**
         * Returns the raw response text only when both the download and the JSON parse succeed;
         * any exception makes it return null, which sends onPostExecute to the cache fallback.
         */
        @Override
        protected String doInBackground(String... params) {
            BufferedReader reader = null;
            String data = null;
            try {
                URL url = new URL(params[0]);

                // Create the urlConnection
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

                StringBuffer buffer = new StringBuffer("");
                String line = "";

                // readLine strips line breaks, so the lines are joined with nothing between them;
                // this is harmless for JSON but changes any multi-line string values.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                reader.close();
                data = buffer.toString();
                // Parsing happens here on the worker thread, so malformed JSON, a missing "data"
                // key or a non-string field gives null rather than a crash in the UI step.
                JSONObject fulldata = new JSONObject(data);

                JSONArray album = (JSONArray) fulldata.get("data");
                photos = "";
                qphotos = "";
                headings = "";

                // Each entry must have string fields "source", "qsource" and "lang"; these become
                // an ItemObjectFav in the order heading, qsource, source.
                for (int j = 0; j < album.length()-1; j++) {
                    JSONObject sobj = (JSONObject) album.get(j);
                    photos = (String) sobj.get("source");
                    qphotos = (String) sobj.get("qsource");
                    headings = (String) sobj.get("lang");

                    allItems.add(new ItemObjectFav(headings, qphotos, photos));
                }

            } catch (IOException e) {
                // The reader is closed in each catch and again in finally; the repeated close is
                // wrapped and its exception ignored.
                e.printStackTrace();
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ignored) {
                    }
                }
                return null;
            } catch (Exception e) {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ignored) {
                    }
                }
                return null;
            } finally {
                // Runs after either return null above or a normal exit, so the stream is released
                // on every path.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ignored) {
                    }
                }
            }

            // Returns the unparsed text rather than the parsed items, because onPostExecute stores
            // this exact string in the offline cache.
            return data;
        }


        /**
         * Runs on the UI thread and relies on the fragment still being attached: getActivity(),
         * getView() and getResources() are all used without checks, and any exception they raise
         * is handled by the catch at the end.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);


            try {
                // A null result means either the download or the parse failed, so the stored
                // response for the same URL is tried before the user is told anything.
                if (result == null) {
                    // No fresh data: fall back to the cached response, if any
                    loadprogress.setVisibility(View.INVISIBLE);
                    SharedPreferences preferences1 = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                    String lang = preferences1.getString("lang", "");
                    // The lookup key must equal the string that was passed to addoffline below,
                    // byte for byte, or a count of zero is returned and the offline dialog is
                    // shown.
                    int responsecount = db.getResponseCount(AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~siteuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/newcategories.php?lang=" + lang + "&appname=" + category);
                    if (responsecount > 0) {

                        String response = db.getResponse(AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~siteuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/newcategories.php?lang=" + lang + "&appname=" + category);

                        // A cached response that fails to parse is ignored silently, and the grid
                        // is still bound to whatever allItems holds.
                        try {
                            JSONObject fulldata = new JSONObject(response);

                            JSONArray album = (JSONArray) fulldata.get("data");
                            photos = "";
                            qphotos = "";
                            headings = "";

                            for (int j = 0; j < album.length() - 1; j++) {
                                JSONObject sobj = (JSONObject) album.get(j);
                                photos = (String) sobj.get("source");
                                qphotos = (String) sobj.get("qsource");
                                headings = (String) sobj.get("lang");

                                allItems.add(new ItemObjectFav(headings, qphotos, photos));
                            }
                        }catch(Exception e){

                        }
                        // A value of 2 from the integer resource gives one column; any other value
                        // gives two.
                        int orientation = getResources().getInteger(R.integer.screen_size_finder);
                        int columns;
                        if(orientation == 2){
                            columns=1;
                        }else{
                            columns=2;
                        }

                        lLayout = new GridLayoutManager(getActivity(), columns);
                        list = (RecyclerView) getView().findViewById(R.id.list);
                        list.setHasFixedSize(true);
                        list.setLayoutManager(lLayout);
                        // String.equals makes this case-sensitive, so only the exact "sitemap"
                        // value selects the sitemap adapter; both adapters share the same allItems
                        // list.
                        if (category.equals("sitemap")) {
                            siteadapter = new RecyclerViewAdapterSitemap(getActivity(), allItems);
                            list.setAdapter(siteadapter);
                        }else{
                            adapter = new RecyclerViewAdapterSub(getActivity(), allItems);
                            list.setAdapter(adapter);
                        }


                    } else {

                        // Reached when there is neither fresh data nor a cached copy; the event is
                        // logged before the dialog is built.
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                        Bundle params = new Bundle();
                        params.putString("connection", "error");
                        mFirebaseAnalytics.logEvent("connection_error_subcategories", params);


                        LayoutInflater factory = LayoutInflater.from(getActivity());
                        final View textEntryView = factory.inflate(
                                R.layout.custom_offline_alertbox, null);

                        final TextView tfavorites, tshoppinglist;

                        tfavorites = (TextView) textEntryView.findViewById(R.id.item9);
                        tshoppinglist = (TextView) textEntryView.findViewById(R.id.item10);

                        // The dialog is not cancelable, so the user must pick retry, exit, cancel,
                        // or one of the two text links in its custom view.
                        final AlertDialog conDialog = new AlertDialog.Builder(getActivity()).setTitle(getActivity().getString(R.string.connection_error))
                                .setCancelable(false)
                                .setView(textEntryView)
                                .setPositiveButton(getActivity().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface ddialog, int which) {
                                        // Retry repeats the full fetch with the current "lang"
                                        // preference and shows the spinner again, so the same
                                        // result handling runs once more.
                                        obj = new GetData();

                                        SharedPreferences preferences = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                                        String lang = preferences.getString("lang", "");
                                        String urls = AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~siteuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/newcategories.php?lang=" + lang + "&appname=" + category;

                                        loadprogress.setVisibility(View.VISIBLE);

                                        obj.execute(urls);
                                    }
                                }).setNegativeButton(getActivity().getString(R.string.exit), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Exit closes the whole host activity, not just this
                                        // fragment.
                                        getActivity().finish();

                                    }
                                }).setNeutralButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancel passes a back press to the activity, which
                                        // normally pops this fragment.
                                        getActivity().onBackPressed();
                                    }
                                }).create();

                        conDialog.show();

                        // The fragment is popped before FavoritesActivity starts, so returning
                        // from it does not land on this failed screen. A failure to dismiss the
                        // dialog is only logged.
                        tfavorites.setOnClickListener( new View.OnClickListener(){
                            public void onClick(View arg0) {

                                getActivity().getSupportFragmentManager().popBackStack();
                                getActivity().startActivity(new Intent(getActivity(), FavoritesActivity.class));


                                try{
                                    conDialog.dismiss();
                                }catch(Exception ex){
                                    Log.e(ex.getClass().getName(), ex.getMessage(), ex);
                                }
                            }
                        });

                        tshoppinglist.setOnClickListener( new View.OnClickListener(){
                            public void onClick(View arg0) {

                                getActivity().getSupportFragmentManager().popBackStack();
                                getActivity().startActivity(new Intent(getActivity(), ShoppinglistActivity.class));


                                try{
                                    conDialog.dismiss();
                                }catch(Exception ex){
                                    Log.e(ex.getClass().getName(), ex.getMessage(), ex);
                                }
                            }
                        });
                    }

                } else {
                    // On success the old cached row for this URL is deleted before the new one is
                    // added, which keeps at most one stored response per URL through this path.
                    loadprogress.setVisibility(View.INVISIBLE);
                    SharedPreferences preferences1 = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                    String lang = preferences1.getString("lang", "");
                    int responsecount = db.getResponseCount(AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~siteuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/newcategories.php?lang=" + lang + "&appname=" + category);
                    if (responsecount > 0) {
                        db.deleteResponse(AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~siteuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/newcategories.php?lang=" + lang + "&appname=" + category);
                    }
                    // The key stored here is the fetch URL with the current language, which is
                    // what the fallback branch looks up.
                    db.addoffline(new Contact(AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~siteuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/newcategories.php?lang=" + lang + "&appname=" + category, result));

                    int orientation = getResources().getInteger(R.integer.screen_size_finder);
                    int columns;
                    if(orientation == 2){
                        columns=1;
                    }else{
                        columns=2;
                    }

                    // Binding repeats the fallback branch exactly; the list uses allItems as
                    // filled during the background parse.
                    lLayout = new GridLayoutManager(getActivity(), columns);
                    list = (RecyclerView) getView().findViewById(R.id.list);
                    list.setHasFixedSize(true);
                    list.setLayoutManager(lLayout);
                    if (category.equals("sitemap")) {
                        siteadapter = new RecyclerViewAdapterSitemap(getActivity(), allItems);
                        list.setAdapter(siteadapter);
                    }else{
                        adapter = new RecyclerViewAdapterSub(getActivity(), allItems);
                        list.setAdapter(adapter);
                    }

                }

            } catch (Exception ex) {
                // Any exception in the UI step, including a detached fragment, ends here; the
                // toast message is hard-coded rather than taken from a string resource.
                Toast.makeText(getActivity(), "Oops! Something went wrong, Try again later!", Toast.LENGTH_LONG).show();

                mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                Bundle params = new Bundle();
                params.putString("exception", "exception");
                mFirebaseAnalytics.logEvent("exception_page", params);

                // Builds a mailto chooser so the user can send details of the failure to the
                // feedback address.
                final Intent emailIntent = new Intent(
                        Intent.ACTION_SENDTO);
                emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


                final Uri data = Uri.parse("mailto:");
                emailIntent.setData(data);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(getActivity().getApplicationInfo().labelRes));
                // The body holds the exception text, the line number of its top stack frame, the
                // class name and the raw response, which is null on the fallback paths.
                emailIntent.putExtra(Intent.EXTRA_TEXT,
                        "_________________\n" + "Exception : " + ex.toString() + "\nLine no : " + ex.getStackTrace()[0].getLineNumber() +
                                "\nClassname : " + getClass().getName().toString() + "\n\nResponse Data : " + result + "\n\nPlease leave this data in the email to help us improve the app issues and write below here. \n_________________\n\n");

                getActivity().startActivity(Intent.createChooser(emailIntent, "Drop us a mail to resolve this issue and improve the app!"));
            }
        }
    }

    /**
     * Returns the recipient list for EXTRA_EMAIL, which expects an array of addresses.
     */
    private static String[] getFeedbackEmailAddress() {
        return new String[]{"feedback@mail.example"};
    }
    @Override
    public void onDestroy() {
        // Cancels the pending fetch so onPostExecute does not run against a destroyed view.
        // Because onDestroy uses obj and loadprogress directly, it depends on onActivityCreated
        // having run. The adapter is cleared only when the sub-category adapter was created.
        obj.cancel(true);
        loadprogress.setVisibility(View.INVISIBLE);
        if(adapter != null){
            list.setAdapter(null);
        }
        super.onDestroy();
    }

}
