/*
 * Shows a paged grid of recipe items for one category, fetched as JSON from the content server,
 * with native ad placeholders mixed into the same list. onActivityCreated reads the category,
 * registers an app-indexing view and starts GetData for the first page. GetData builds the grid
 * and scroll listener when the download succeeds, and falls back to a response cached in
 * DatabaseHandler when it fails. Scrolling near the end starts GetData2 for later pages, which it
 * appends to allItems. Both tasks write their parsed values into shared fragment fields, and the
 * ad cursors adi and adj carry over from page to page.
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
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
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
 * Call order matters: onCreateView inflates rootView, onActivityCreated reads the arguments and
 * starts the first download, and every later view lookup goes through rootView, so nothing here
 * may run before the view is inflated.
 */
public class GridFragment extends Fragment {
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Connected in onActivityCreated and disconnected in onStop; it stays null until
     * onActivityCreated runs, which onStop checks for.
     */
    private GoogleApiClient mClient;
    private Uri mUrl;
    private String mTitle;
    private String mDescription;

    View rootView;
    DatabaseHandler db;
    /**
     * Holds the last image URL parsed by whichever task ran most recently. Both tasks reset it to
     * "" before parsing, so an empty value after a parse means the server sent no usable entries.
     */
    String photos;
    String qphotos;
    String pid;
    String category;
    RecyclerViewAdapter adapter;
    LinearLayout progressbacklin;
    ProgressBar loadprogress,loadprogress1;
    RecyclerView list;

    /**
     * Static and mutable, so every instance shares the value last set in onActivityCreated. It
     * sets the ad spacing in addNativeExpressAds, the ad-loading chain in loadNativeExpressAd and
     * the full-width rows in the span lookup.
     */
    public static int ITEMS_PER_AD = 11;

    /**
     * Mixed list of ItemObject entries and NativeExpressAdView placeholders that the adapter
     * displays directly; every position that is a multiple of ITEMS_PER_AD is expected to hold an
     * ad view.
     */
    List<Object> allItems = new ArrayList<Object>();
    private static final int NATIVE_EXPRESS_AD_HEIGHT = 150;
    /**
     * Next allItems index whose ad view still needs its size and unit id; it persists across pages
     * so ads configured earlier are not set up again.
     */
    int adi = 0;
    /**
     * Next allItems index at which addNativeExpressAds inserts a placeholder; like adi, it carries
     * over between pages.
     */
    int adj = 0;
    String duration;
    String calories;
    String favcount;
    /**
     * The first request carries no page parameter and counts as page 1; the scroll listener raises
     * this before each paging request, and a failed GetData2 lowers it again.
     */
    int pageno=1;
    private GridLayoutManager lLayout;
    /**
     * Task references are kept so onDestroy can cancel whichever downloads are still pending.
     */
    GetData obj = null;
    GetData2 obj2=null;
    /**
     * True from the moment a GetData2 request is started until its onPostExecute clears it.
     */
    boolean loading = false;
    int visibleThreshold=4;
    int totalItemCount;
    int lastVisibleItem;
    Button btnLoadMore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_gridrecycler, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The fragment requires a "category" argument that is not empty, because the title built
        // below takes its first character with substring(0, 1).
        category = getArguments().getString("category");
        // The same integer resource is later used as the grid's span count, so the ad spacing
        // below follows the column count.
        int screenvalue=getResources().getInteger(R.integer.screen_size_finder);

        // Each value equals five times the column count plus one. With 3 columns, ITEMS_PER_AD is
        // 16, so each ad row is followed by 15 recipes, exactly 5 full rows. Any other value
        // leaves the static field as it was.
        if(screenvalue==2)
            ITEMS_PER_AD=11;
        else if(screenvalue==3)
            ITEMS_PER_AD=16;
        else if(screenvalue==4)
            ITEMS_PER_AD=21;
        else if(screenvalue==5)
            ITEMS_PER_AD=26;

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle params1=new Bundle();
        params1.putString("grid_page", "grid_page");
        mFirebaseAnalytics.logEvent("grid_page", params1);

        // The indexed view uses the category as received, before it is percent-encoded further
        // down.
        mClient = new GoogleApiClient.Builder(getActivity()).addApi(AppIndex.API).build();
        mUrl = Uri.parse("http://www.app.example/list/"+category);
        mTitle=category;
        mDescription=category;

        mClient.connect();
        // The view started here is ended in onStop with an Action built from the same fields, so
        // mTitle, mDescription and mUrl must stay unchanged in between.
        AppIndex.AppIndexApi.start(mClient, getAction());

        db = new DatabaseHandler(getActivity());

        progressbacklin=(LinearLayout)rootView.findViewById(R.id.progressbacklin);
        loadprogress=(ProgressBar)rootView.findViewById(R.id.progressBarCircularIndetermininate);
        loadprogress1=(ProgressBar)rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);
        // The bottom progress views are shown only while a GetData2 page request is running.
        progressbacklin.setVisibility(View.GONE);
        loadprogress.setVisibility(View.GONE);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(category.substring(0, 1).toUpperCase() + category.substring(1));
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        MainActivity.result.setSelection(1L, false);
        MainActivity.search.setVisibility(View.GONE);

        // The encoding runs after the title and indexing values are set, so those show the
        // readable category while every request URL and cache key uses the encoded form.
        category=category.replace(" ","%20");
        category=category.replace("-","%27");

        initTypeFace(getActivity());

        loadingPopup();

    }

    /**
     * Starts the first-page download without a page parameter. The language and region come from
     * the "pref" preferences, and each defaults to an empty string when it is unset.
     */
    private void loadingPopup() {
                        obj = new GetData();
                        SharedPreferences getlanguage =getActivity().getSharedPreferences("pref",0);
                        String getlang=getlanguage.getString("lang","");
                        String getreg=getlanguage.getString("region","");
                        // GetData.onPostExecute rebuilds this exact string as the DatabaseHandler
                        // key for the cached response, so any change here must be mirrored there
                        // or cache lookups will stop matching.
                        String url = AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/" + getActivity().getString(R.string.gridfile) + "?category="+ category+ "&lang=" + getlang+ "&region=" + getreg;
                        obj.execute(url);

    }

    @Override
    public void onStop() {
        // mClient is null only when onActivityCreated never ran, and then there is no indexing
        // view to end.
        if (mClient == null) {
            // Do nothing.
        } else {
            AppIndex.AppIndexApi.end(mClient, getAction());
            mClient.disconnect();
        }
        super.onStop();
    }

    /**
     * Cancels pending page downloads so their onPostExecute does not touch this fragment after
     * destruction.
     */
    @Override
    public void onDestroy() {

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

        // loadprogress is assigned in onActivityCreated, so this line relies on that method having
        // run.
        loadprogress.setVisibility(View.INVISIBLE);

        // adapter is assigned only after list in GetData.onPostExecute, so a non-null adapter
        // guarantees that list is set. Detaching the adapter lets the RecyclerView release the ad
        // views held in allItems.
        if(adapter!=null)
            list.setAdapter(null);

        allItems.clear();

        super.onDestroy();
    }

    /**
     * Static, so it is shared by all instances and stays loaded once one of them has called
     * initTypeFace.
     */
    private static Typeface typeFace = null;

    /**
     * If the asset cannot be loaded, the stack trace is printed and typeFace keeps its previous
     * value, which is null on the first call.
     */
    public static void initTypeFace(Context context) {
        try {

            typeFace = Typeface.createFromAsset(context.getAssets(), "Nexa_Light.otf");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new completed VIEW action from the current title, description and URL on every
     * call, so the start and end calls in this fragment describe the same item.
     */
    public Action getAction() {
        Thing object =
                new Thing.Builder()
                        .setName(mTitle)
                        .setDescription(mDescription)
                        .setUrl(mUrl)
                        .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    /**
     * Returned as an array because Intent.EXTRA_EMAIL takes a String array of recipients.
     */
    private static String[] getFeedbackEmailAddress() {
        return new String[]{"feedback@mailbox.example"};
    }

    /**
     * Gives each new ad placeholder its size and unit id, then starts the sequential ad-loading
     * chain from index 0.
     */
    private void setUpAndLoadNativeExpressAds() {

        try {
            // Posting defers the work until the current UI-thread task has finished, so the
            // adapter set right after this call is attached before ad widths are read from list.
            list.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        // AdSize takes density-independent units, so the list's pixel width is
                        // divided by density. For example, 1080 px at density 3.0 gives an ad 360
                        // wide and NATIVE_EXPRESS_AD_HEIGHT (150) high.
                        final float scale = getActivity().getResources().getDisplayMetrics().density;

                        // Visits the same positions where addNativeExpressAds inserted
                        // placeholders (0, ITEMS_PER_AD, 2*ITEMS_PER_AD, …), starting where the
                        // last page stopped.
                        while (adi <= allItems.size()) {
                            NativeExpressAdView adView = (NativeExpressAdView) allItems.get(adi);
                            // You must call adView.setAdSize() before adView.loadAd().
                            AdSize adSize = new AdSize((int) (list.getWidth() / scale), NATIVE_EXPRESS_AD_HEIGHT);
                            adView.setAdSize(adSize);
                            adView.setAdUnitId(getActivity().getString(R.string.native_ad_unit_id));
                            adi += ITEMS_PER_AD;
                        }

                        // Always restarts at 0, so ads that were loaded for earlier pages are
                        // requested again along with the new ones.
                        loadNativeExpressAd(0);
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
            Toast.makeText(getActivity(), "reached", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads a native express ad in the items list.
     */
    private void loadNativeExpressAd(final int index) {

        // Ends the chain: indexes grow by ITEMS_PER_AD on each load or failure until they pass the
        // end of the list.
        if (index >= allItems.size())

            return;

        Object item = allItems.get(index);

        // Guards the rule that every ITEMS_PER_AD-th position holds an ad view; anything else at
        // such a position breaks the chain with an exception.
        if (!(item instanceof NativeExpressAdView)) {
            throw new ClassCastException("Expected item at index " + index + " to be a Native"
                            + " Express ad.");
        }

        final NativeExpressAdView adView = (NativeExpressAdView) item;

        // Set an AdListener on the NativeExpressAdView to wait for the previous Native Express ad
        // to finish loading before loading the next ad in the items list.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The previous Native Express ad loaded successfully, call this method again to
                // load the next ad in the items list.
                loadNativeExpressAd(index + ITEMS_PER_AD);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The previous Native Express ad failed to load. Call this method again to load
                // the next ad in the items list.
                Log.e("MainActivity", "The previous Native Express ad failed to load. Attempting to"
                        + " load the next Native Express ad in the items list.");
                loadNativeExpressAd(index + ITEMS_PER_AD);
            }
        });

        // Load the Native Express ad.
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Inserts placeholders at adj and then at each ITEMS_PER_AD step while adj is at most the
     * current size. Example with ITEMS_PER_AD 11 and 20 recipes: inserts at 0 (size 21), 11 (size
     * 22) and 22 (appended, size 23), then stops with adj at 33.
     */
    private void addNativeExpressAds() {

        while (adj <= allItems.size()) {
            // Create a Native Express ad placeholder in the items list
            NativeExpressAdView adView = new NativeExpressAdView(getActivity());

            // Inserting shifts the following recipes one place right, which keeps each ad at an
            // exact multiple of ITEMS_PER_AD, as the span lookup requires.
            allItems.add(adj, adView);
            adj += ITEMS_PER_AD;
        }
    }

    /**
     * Downloads one later page. It shares the photos, qphotos, pid, duration, calories and
     * favcount fields with GetData, so the two tasks' parse results meet in the same fragment
     * fields.
     */
    public class GetData2 extends AsyncTask<String, Void, String> {
        // The page is read into its own list off the UI thread; onPostExecute adds it to allItems,
        // which the adapter reads.
        List<Object> pageItems = new ArrayList<>();
        /**
         * Returns the raw response text when reading and parsing succeed, and null on any
         * exception; onPostExecute then treats null as a failed page.
         */
        @Override
        protected String doInBackground(String... params) {

            BufferedReader br = null;
            try {
                URL url = new URL(params[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url
                        .openConnection();

                InputStream in = new BufferedInputStream(
                        urlConnection.getInputStream());
                br = new BufferedReader(new InputStreamReader(in));
                StringBuffer buffer = new StringBuffer("");
                String line = "";
                // readLine strips line endings and the lines are joined with nothing between them,
                // which leaves the JSON body parseable.
                while ((line = br.readLine()) != null) {
                    buffer.append(line);
                }
                br.close();

                String jsondata=buffer.toString();
                JSONObject jobject=new JSONObject(jsondata);
                // The response must be a JSON object whose "data" member is an array of objects
                // with string fields source, qsource, id, duration, calories and favcount; any
                // other shape throws and yields null.
                JSONArray albumdata=(JSONArray)jobject.get("data");
                // Reset so that photos is still empty after the loop when the page has no usable
                // entries; onPostExecute uses this to skip empty pages.
                photos="";

                for (int j=0;j<(albumdata.length()-1);j++) {

                    JSONObject sobj = (JSONObject) albumdata.get(j);
                    photos = (String) sobj.get("source");
                    // Rewrites the size parameters in the image URL, in both query and path form,
                    // from 266 by 182 to 400 by 300.
                    photos = photos.replaceAll("width=266", "width=400");
                    photos = photos.replaceAll("height=182", "height=300");
                    photos = photos.replaceAll("w_266", "w_400");
                    photos = photos.replaceAll("h_182", "h_300");
                    qphotos = (String) sobj.get("qsource");
                    pid = (String) sobj.get("id");
                    duration = (String) sobj.get("duration");
                    calories = (String) sobj.get("calories");
                    favcount = (String) sobj.get("favcount");

                    pageItems.add(new ItemObject(pid,qphotos,calories,duration,favcount,photos));

                }

                return buffer.toString();


            } catch (IOException ee) {
                ee.printStackTrace();

                return null;
            } catch (Exception e) {


                return null;
            } finally {
                // The reader is still open if reading or parsing failed
                if (br != null) {
                    try {
                        br.close();
                    } catch (Exception e) {
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Hides the spinner that the retry button shows. It is hidden in every outcome,
            // including on the paging path, which never showed it.
            loadprogress1.setVisibility(View.INVISIBLE);

            if(result!=null) {

                try {


                    progressbacklin.setVisibility(View.GONE);
                    loadprogress.setVisibility(View.GONE);
                    // An empty page leaves allItems untouched and loading stays true, so the
                    // scroll listener sends no further page requests.
                    if(photos.length()!=0){
                        allItems.addAll(pageItems);
                        // Placeholders are added after the new recipes so adj continues the ad
                        // spacing past the old end of the list before their views are configured.
                        addNativeExpressAds();
                        setUpAndLoadNativeExpressAds();
                        adapter.notifyDataSetChanged();
                        loading=false;
                    }

                } catch (Exception e) {

                    // The exception itself is shown only inside the report: the user sees a
                    // generic Snackbar, the event is logged to analytics, and an email chooser
                    // opens with the report prefilled.
                    Snackbar.make(rootView, "Sorry, Something went wrong!", Snackbar.LENGTH_LONG).show();

                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                    Bundle params=new Bundle();
                    params.putString("exception", "exception");
                    mFirebaseAnalytics.logEvent("exception_page", params);

                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    emailIntent.setData(Uri.parse("mailto:"));
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                            getFeedbackEmailAddress());
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(getActivity().getApplicationInfo().labelRes));
                    // Because getClass() runs inside the inner task, the class name reported is
                    // the AsyncTask subclass, not the fragment. The line number comes from the top
                    // frame of the exception's stack trace.
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "_________________\n" +"Exception : " + e.toString() + "\nLine no : " +
                            e.getStackTrace()[0].getLineNumber() + "\nClassname : "+ getClass().getName().toString() + "\n\nResponse Data : " + result +"\n\n" +
                            "Please leave this data in the email to help us improve the app issues and write below here. \n_________________\n\n");
                            getActivity().startActivity(Intent.createChooser(emailIntent,
                            "Drop us a mail to resolve this issue and improve the app!"));

                }
            } else {
                // A page that failed is asked for again at the next scroll.
                progressbacklin.setVisibility(View.GONE);
                loadprogress.setVisibility(View.GONE);
                pageno = pageno - 1;
                loading = false;
            }


        }
    }

    /**
     * Downloads the first page and builds the grid. Unlike GetData2, it appends parsed items to
     * allItems directly and saves successful responses for offline use.
     */
    public class GetData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {

            BufferedReader br = null;
            try {
                URL url = new URL(params[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url
                        .openConnection();

                InputStream in = new BufferedInputStream(
                        urlConnection.getInputStream());
                br = new BufferedReader(new InputStreamReader(in));
                StringBuffer buffer = new StringBuffer("");
                String line = "";
                while ((line = br.readLine()) != null) {
                    buffer.append(line);
                }
                br.close();

                String jsondata=buffer.toString();
                JSONObject jobject=new JSONObject(jsondata);
                JSONArray albumdata=(JSONArray)jobject.get("data");
                // All shared fields are cleared so that values from an earlier page cannot leak
                // into the empty-result check in onPostExecute.
                photos="";
                qphotos="";
                pid="";
                duration="";
                calories="";
                favcount="";

                for (int j=0;j<(albumdata.length()-1);j++) {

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

                    // Items go straight into allItems here, before the grid and adapter exist, so
                    // the adapter is built over the full first page.
                    allItems.add(new ItemObject(pid,qphotos,calories,duration,favcount,photos));

                }

                // The raw body is returned so that onPostExecute can store it as the offline copy
                // for this URL.
                return buffer.toString();


            } catch (IOException ee) {
                ee.printStackTrace();

                return null;
            } catch (Exception e) {


                return null;
            } finally {
                // The reader is still open if reading or parsing failed
                if (br != null) {
                    try {
                        br.close();
                    } catch (Exception e) {
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            loadprogress1.setVisibility(View.INVISIBLE);

                try {

                    // A null result means the download or parse failed; the fragment then shows
                    // the last saved response for this URL, or the offline dialog if none was
                    // saved.
                    if (result == null) {


                        SharedPreferences getlanguage = getActivity().getSharedPreferences("pref", 0);
                        String getlang = getlanguage.getString("lang", "");
                        String getreg=getlanguage.getString("region","");

                        // The key must match the URL built in loadingPopup character for
                        // character; only the first page is ever saved, because paging URLs add a
                        // page parameter and GetData2 saves nothing.
                        int init_db_count = db.getResponseCount(AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/" + getActivity().getString(R.string.gridfile) + "?category="+ category+  "&lang=" + getlang+ "&region=" + getreg);
                        if (init_db_count > 0) {
                            String resp = db.getResponse(AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/" + getActivity().getString(R.string.gridfile) + "?category="+ category+ "&lang=" + getlang+ "&region=" + getreg);
                            // A cached body that fails to parse keeps whatever entries were added
                            // before the failure, and the grid is still built from them.
                            try {
                                String jsondata = resp;
                                JSONObject jobject = new JSONObject(jsondata);
                                JSONArray albumdata = (JSONArray) jobject.get("data");
                                photos="";
                                qphotos="";
                                pid="";
                                duration="";
                                calories="";
                                favcount="";

                                for (int j = 0; j < (albumdata.length() - 1); j++) {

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

                            // The grid set up from the cache gets no scroll listener, so no paging
                            // requests are made while the offline copy is shown.
                            addNativeExpressAds();
                            lLayout = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.screen_size_finder));
                            // Ad positions (multiples of ITEMS_PER_AD) span every column and
                            // recipes take one column each. With 2 columns and ITEMS_PER_AD 11,
                            // position 0 is a full-width ad, 1 to 10 form five rows of two, and 11
                            // is the next ad.
                            lLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                @Override
                                public int getSpanSize(int position) {
                                    return (position % ITEMS_PER_AD == 0 ? getResources().getInteger(R.integer.screen_size_finder) : 1);
                                }
                            });
                            // list is first assigned here or in the online branch below, never
                            // earlier; setUpAndLoadNativeExpressAds and onDestroy depend on that.
                            list=(RecyclerView)rootView.findViewById(R.id.list);
                            list.setHasFixedSize(true);
                            list.setLayoutManager(lLayout);

                            setUpAndLoadNativeExpressAds();


                            adapter = new RecyclerViewAdapter(getActivity(), allItems);
                            list.setAdapter(adapter);

                        } else {

                            // With no saved response, an undismissable dialog offers Retry, Exit
                            // and Cancel, plus links to the favorites and shopping list screens.
                            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                            Bundle params=new Bundle();
                            params.putString("connection", "error");
                            mFirebaseAnalytics.logEvent("connection_error_grid", params);

                            LayoutInflater inflater = LayoutInflater.from(getActivity());
                            View textEntryView = inflater.inflate(R.layout.custom_offline_alertbox, null);

                            TextView tfavorites = (TextView) textEntryView.findViewById(R.id.item9);
                            TextView tshoppinglist = (TextView) textEntryView.findViewById(R.id.item10);

                            final AlertDialog conDialog=new AlertDialog.Builder(getActivity())
                                    .setTitle(getActivity().getString(R.string.connection_error))
                                    .setCancelable(false)
                                    .setView(textEntryView)
                                    .setPositiveButton(getActivity().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface ddialog, int whichButton) {
                                            // Retry starts a fresh first-page task and shows
                                            // loadprogress1, which that task's onPostExecute hides
                                            // again.
                                            obj = new GetData();
                                            SharedPreferences getlanguage = getActivity().getSharedPreferences("pref", 0);
                                            String getlang = getlanguage.getString("lang", "");
                                            String getreg = getlanguage.getString("region", "");
                                            String url = AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/" + getActivity().getString(R.string.gridfile) + "?category="+ category+ "&lang=" + getlang+ "&region=" + getreg;
                                            loadprogress1.setVisibility(View.VISIBLE);
                                            obj.execute(url);
                                        }
                                    })
                                    .setNegativeButton(getActivity().getString(R.string.exit), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // Exit closes the whole hosting activity, not only
                                            // this fragment.
                                            getActivity().finish();
                                        }
                                    })
                                    .setNeutralButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // Cancel acts like the back key, which normally
                                            // returns from this fragment to the previous screen.
                                            getActivity().onBackPressed();
                                        }
                                    })
                                    .create();
                            conDialog.show();

                            // Each link first pops this fragment off the back stack and then opens
                            // the other activity, so returning from it does not show the failed
                            // grid again. Dismissing is wrapped because the dialog may already be
                            // gone.
                            tfavorites.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    // show the favorites page
                                    getActivity().getSupportFragmentManager().popBackStack();
                                    getActivity().startActivity(new Intent(getActivity(), FavoritesActivity.class));
                                    try {
                                        conDialog.dismiss();
                                    } catch (Exception e) {
                                        Log.e(e.getClass().getName(), e.getMessage(), e);
                                    }
                                }
                            });

                            tshoppinglist.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    // show the shopping list page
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

                    } else if(photos.equals("")){

                        // The download and parse succeeded but produced no entries, so the grid is
                        // never built and nothing is saved to the cache.
                        Snackbar.make(rootView, getActivity().getString(R.string.no_matching_recipe), Snackbar.LENGTH_LONG).show();
                    }
                    else{

                        // Successful first page: it replaces the saved copy for this URL, builds
                        // the grid and attaches the paging scroll listener.
                        SharedPreferences getlanguage = getActivity().getSharedPreferences("pref", 0);
                        String getlang = getlanguage.getString("lang", "");
                        String getreg = getlanguage.getString("region", "");

                        int init_db_count = db.getResponseCount(AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/" + getActivity().getString(R.string.gridfile) + "?category="+ category+ "&lang=" + getlang+ "&region=" + getreg);
                        // The old entry is deleted before the new one is added, so a lookup by
                        // this URL finds only the latest response.
                        if (init_db_count > 0) {

                            db.deleteResponse(AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/" + getActivity().getString(R.string.gridfile) + "?category="+ category+ "&lang=" + getlang+ "&region=" + getreg);

                        }

                        // The raw JSON is saved, not the parsed items, so the offline path
                        // re-parses it with the same rules as a live download.
                        db.addoffline(new Contact(AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/" + getActivity().getString(R.string.gridfile) + "?category="+ category+ "&lang=" + getlang+ "&region=" + getreg, result));

                        addNativeExpressAds();
                        lLayout = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.screen_size_finder));
                        lLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                return (position % ITEMS_PER_AD == 0 ? getResources().getInteger(R.integer.screen_size_finder) : 1);
                            }
                        });
                        list=(RecyclerView)rootView.findViewById(R.id.list);
                        list.setHasFixedSize(true);
                        list.setLayoutManager(lLayout);

                        setUpAndLoadNativeExpressAds();


                        adapter = new RecyclerViewAdapter(getActivity(), allItems);
                        list.setAdapter(adapter);

                        // Only this online branch enables paging; the first later request asks for
                        // page 2, because the initial request counts as page 1.
                        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                super.onScrolled(recyclerView, dx, dy);

                                totalItemCount = lLayout.getItemCount();
                                lastVisibleItem = lLayout.findLastVisibleItemPosition();

                                // Fires when the last visible item is within visibleThreshold (4)
                                // of the end. The loading flag stops further requests until
                                // GetData2 adds a non-empty page or fails. pageno is incremented
                                // before the URL is built, so the first request here asks for
                                // page 2.
                                if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                    pageno = pageno + 1;
                                    progressbacklin.setVisibility(View.VISIBLE);
                                    loadprogress.setVisibility(View.VISIBLE);
                                    obj2 = new GetData2();
                                    SharedPreferences getlanguage = getActivity().getSharedPreferences("pref", 0);
                                    String getlang = getlanguage.getString("lang", "");
                                    String getreg = getlanguage.getString("region", "");
                                    // The page parameter is the only difference from the
                                    // first-page URL.
                                    String url = AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/" + getActivity().getString(R.string.gridfile) + "?category="+ category+ "&lang=" + getlang + "&page=" + String.valueOf(pageno)+ "&region=" + getreg;
                                    obj2.execute(url);
                                    // The flag is set right after the task is started, on the UI
                                    // thread, so the next scroll event already sees it and cannot
                                    // start a second request for the same page.
                                    loading = true;
                                }
                            }
                        });

                    }
                } catch(Exception e){

                    // Any exception while building the grid or using the cache ends here, with the
                    // same Snackbar, analytics event and prefilled email report as in GetData2.
                    Snackbar.make(rootView, "Sorry, Something went wrong!", Snackbar.LENGTH_LONG).show();

                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                    Bundle params=new Bundle();
                    params.putString("exception", "exception");
                    mFirebaseAnalytics.logEvent("exception_page", params);

                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    emailIntent.setData(Uri.parse("mailto:"));
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                            getFeedbackEmailAddress());
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(getActivity().getApplicationInfo().labelRes));
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "_________________\n" +"Exception : " + e.toString() + "\nLine no : " +
                            e.getStackTrace()[0].getLineNumber() + "\nClassname : "+ getClass().getName().toString() + "\n\nResponse Data : " + result +"\n\n" +
                            "Please leave this data in the email to help us improve the app issues and write below here. \n_________________\n\n");
                    getActivity().startActivity(Intent.createChooser(emailIntent,
                            "Drop us a mail to resolve this issue and improve the app!"));

                }

        }
    }

}
