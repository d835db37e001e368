/*
 * Shows a picker of ingredients grouped under category headers and lets the user collect up to
 * five of them, then opens GridFridgeFragment with the chosen ingredient names joined by "|".
 * onCreateView must inflate rootView first, because onActivityCreated looks up its views and
 * starts a GetData download of the catalog JSON for the saved language. GetData parses the JSON
 * off the main thread into allItems and the five per-category counters, and its onPostExecute
 * stores the raw response in DatabaseHandler under the request URL. It then builds both lists from
 * those counters. If the download fails, the stored copy for the same URL is parsed instead, and
 * if there is none a retry dialog is shown. itemsonclick and itemsremoveonclick are public and
 * take positions in allItems and allItemschosen; both adapters receive this fragment.
 */
package com.melvonex.easyrecipes;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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

public class SmartRecipeFinder extends Fragment {

    /**
     * The running download task. It is replaced on each retry so that onDestroy cancels the most
     * recent one.
     */
    GetData obj = null;
    /**
     * Offline store of raw server responses, keyed by the request URL string.
     */
    DatabaseHandler db;
    View rootView;
    private GridLayoutManager lLayout;
    private LinearLayoutManager linlayout;
    /**
     * Scratch values reused for each parsed entry. They are reset before each category loop and
     * hold the fields of the entry currently being read.
     */
    String ing,langing,imgurl;
    RecyclerView list,list1;
    RecyclerViewAdapterFinder adapter;
    RecyclerViewAdapterFinderChosen adapter1;
    ProgressBar loadprogress;
    /**
     * Mixed list for the main grid: String category headers interleaved with ItemObjectFinder
     * entries. The header positions are derived from the counters below, so the two must stay in
     * step.
     */
    List<Object> allItems = new ArrayList<Object>();
    /**
     * The user's picks, shown in the horizontal strip. It holds at most five entries, as enforced
     * in itemsonclick.
     */
    List<Object> allItemschosen = new ArrayList<Object>();
    /**
     * Number of entries added per category in the last parse. They are used to place headers, to
     * size header spans and by RecyclerViewAdapterFinder.
     */
    int veglen,fruitlen,nonveglen,otherlen,preflen;
    /**
     * Bottom container for the chosen strip. It is shown on the first pick and hidden again when
     * the last pick is removed.
     */
    LinearLayout lin1;
    FloatingActionButton buttonfloat;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.fragment_recipe_finder, container, false);
        // The inflated view is kept in a field because onActivityCreated and onPostExecute look up
        // child views through it later.
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Everything below needs the host activity, so it runs here rather than in onCreateView.
        // The cast to MainActivity assumes this fragment is only hosted there.
        super.onActivityCreated(savedInstanceState);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        //log the screen visit to analytics
        Bundle params = new Bundle();
        // Logs one analytics event per visit to this screen.
        params.putString("smart_recipe_finder", "smart_recipe_finder");
        mFirebaseAnalytics.logEvent("smart_recipe_finder", params);

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.kitchen_store));
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Hides the shared search view of MainActivity while this screen is open.
        MainActivity.search.setVisibility(View.GONE);

        // The progress bar starts visible and stays so until onPostExecute hides it.
        db = new DatabaseHandler(getActivity());
        loadprogress = (ProgressBar) rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);
        lin1 = (LinearLayout) rootView.findViewById(R.id.linbottom);
        buttonfloat = (FloatingActionButton) rootView.findViewById(R.id.buttonFloat);

        obj = new GetData();
        // The language comes from the "pref" file and defaults to an empty string. It is appended
        // to the query, so each language gets its own catalog and its own cache entry.
        SharedPreferences prefs = getActivity().getSharedPreferences("pref", getActivity().MODE_PRIVATE);
        String lang = prefs.getString("lang", "");
        // This exact URL string is also the database key used in onPostExecute. Any change to how
        // it is built must be matched there, or cached copies will no longer be found.
        String urls = AppConfig.getString("content_server_new", "http://203.0.113.7/") + "~recipes/forms/recipefinder.php?lang="+lang;
        // Runs doInBackground with the URL as params[0], then onPostExecute on the main thread.
        obj.execute(urls);

        // The button is only made visible by itemsonclick, so normally at least one ingredient is
        // chosen when this runs.
        buttonfloat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String search = "";
                // Builds a pipe-terminated list of ingredient keys. For example, picks "tomato"
                // and "onion" give "tomato|onion|", with a trailing separator. No picks give an
                // empty string.
                for (int i = 0; i < allItemschosen.size(); i++)
                {
                    ItemObjectFinder item = (ItemObjectFinder) allItemschosen.get(i);
                    search += item.getIng() +"|";
                }
                // The chosen keys travel to GridFridgeFragment as the "category" argument.
                Fragment fragment = new GridFridgeFragment();
                Bundle bundle = new Bundle();
                bundle.putString("category", search);
                fragment.setArguments(bundle);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // add() rather than replace() keeps this fragment, and its selections, alive under
                // the new one. The back-stack entry lets Back return here.
                fragmentManager.beginTransaction().add(R.id.frame_container, fragment, "gridpage").addToBackStack("gridpage").commit();
            }
        });
    }

    /**
     * Cancels a pending download so its onPostExecute does not touch this fragment after
     * destruction.
     */
    @Override
    public void onDestroy() {
        if (obj != null) {
            obj.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * EXTRA_EMAIL expects a String array, hence the one-element array.
     */
    private static String[] getFeedbackEmailAddress() {
        return new String[]{"feedback@recipes.example"};
    }

    /**
     * Downloads and parses the catalog. The result is the raw response text when parsing
     * succeeded, or null on any failure, which selects the cache fallback in onPostExecute.
     */
    public class GetData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            BufferedReader reader = null;
            try {
                // params[0] is the single URL passed to execute.
                URL url = new URL(params[0]);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                InputStream stream = new BufferedInputStream(con.getInputStream());

                reader = new BufferedReader(new InputStreamReader(stream));
                StringBuffer buffer = new StringBuffer("");

                String line;
                // Lines are appended without separators. JSON needs none, so the joined text still
                // parses.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                reader.close();

                String data = buffer.toString();

                // The top level must be an object with five arrays under the keys shown. A missing
                // key or a non-array value throws and is caught below, so the task returns null.
                JSONObject fulldata = new JSONObject(data);
                JSONArray vegetables=(JSONArray) fulldata.get("vegetables");
                JSONArray fruits=(JSONArray) fulldata.get("fruits");
                JSONArray nonVeg=(JSONArray) fulldata.get("non-veg");
                JSONArray other=(JSONArray) fulldata.get("other");
                JSONArray preference=(JSONArray) fulldata.get("preference");

                // Entries are appended category by category in a fixed order: vegetables, fruits,
                // non-veg, other, preference. onPostExecute relies on this order when it inserts
                // headers by index.
                ing=""; langing=""; imgurl="";
                veglen=0;
                // Each entry must be an object with string fields ing, langing and imgurl. Each
                // entry added bumps veglen, so veglen equals the number of vegetables added to
                // allItems.
                for (int j = 0; j < vegetables.length() - 1; j++) {
                    JSONObject sobj = (JSONObject) vegetables.get(j);
                    ing = (String) sobj.get("ing");
                    langing = (String) sobj.get("langing");
                    imgurl = (String) sobj.get("imgurl");
                    veglen += 1;
                    allItems.add(new ItemObjectFinder(ing,langing,imgurl));
                }

                ing=""; langing=""; imgurl="";
                fruitlen=0;
                // Same parse as above for fruits. fruitlen counts the fruit entries added right
                // after the vegetables.
                for (int j = 0; j < fruits.length() - 1; j++) {
                    JSONObject sobj = (JSONObject) fruits.get(j);
                    ing = (String) sobj.get("ing");
                    langing = (String) sobj.get("langing");
                    imgurl = (String) sobj.get("imgurl");
                    fruitlen += 1;
                    allItems.add(new ItemObjectFinder(ing,langing,imgurl));
                }

                ing=""; langing=""; imgurl="";
                nonveglen=0;
                // Non-veg entries follow the fruits; nonveglen counts them.
                for (int j = 0; j < nonVeg.length() - 1; j++) {
                    JSONObject sobj = (JSONObject) nonVeg.get(j);
                    ing = (String) sobj.get("ing");
                    langing = (String) sobj.get("langing");
                    imgurl = (String) sobj.get("imgurl");
                    nonveglen += 1;
                    allItems.add(new ItemObjectFinder(ing,langing,imgurl));
                }

                ing=""; langing=""; imgurl="";
                otherlen=0;
                // Other entries follow the non-veg entries; otherlen counts them.
                for (int j = 0; j < other.length() - 1; j++) {
                    JSONObject sobj = (JSONObject) other.get(j);
                    ing = (String) sobj.get("ing");
                    langing = (String) sobj.get("langing");
                    imgurl = (String) sobj.get("imgurl");
                    otherlen += 1;
                    allItems.add(new ItemObjectFinder(ing,langing,imgurl));
                }

                ing=""; langing=""; imgurl="";
                preflen=0;
                // Preference entries come last. preflen counts them, and it is passed to the
                // adapter but not used for header placement.
                for (int j = 0; j < preference.length() - 1; j++) {
                    JSONObject sobj = (JSONObject) preference.get(j);
                    ing = (String) sobj.get("ing");
                    langing = (String) sobj.get("langing");
                    imgurl = (String) sobj.get("imgurl");
                    preflen += 1;
                    allItems.add(new ItemObjectFinder(ing,langing,imgurl));
                }

                // The raw text is returned, not the parsed items, so onPostExecute can store it
                // verbatim for offline use.
                return data;
            } catch (IOException e) {
                // Network failures are printed and fall through to return null. Other failures are
                // ignored silently with the same result.
                e.printStackTrace();
            } catch (Exception ex) {
                // any other failure is reported as no data
            } finally {
                // Closes the reader on failure paths too. On success it was already closed, and
                // closing it again has no effect.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ex) {
                    }
                }
            }
            // Reached only after an exception, which tells onPostExecute to try the cached copy.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Hidden before branching, so it disappears whether data, cached data or the error
            // dialog follows.
            loadprogress.setVisibility(View.INVISIBLE);
            try {
                // A non-null result means the download parsed fully and allItems already holds
                // every entry.
                if (result != null) {
                    SharedPreferences prefs = getActivity().getSharedPreferences("pref", getActivity().MODE_PRIVATE);
                    String lang = prefs.getString("lang", "");
                    // Any earlier copy stored under this URL is deleted before the new response is
                    // added, so a fresh download overwrites the offline copy.
                    if (db.getResponseCount(AppConfig.getString("content_server_new", "http://203.0.113.7/") + "~recipes/forms/recipefinder.php?lang="+lang) > 0)
                        db.deleteResponse(AppConfig.getString("content_server_new", "http://203.0.113.7/") + "~recipes/forms/recipefinder.php?lang="+lang);
                    db.addoffline(new Contact(AppConfig.getString("content_server_new", "http://203.0.113.7/") + "~recipes/forms/recipefinder.php?lang="+lang, result));

                    // Headers are inserted in ascending order, and each index counts the headers
                    // already inserted before it. Example with veglen=3, fruitlen=2, nonveglen=1,
                    // otherlen=2: Vegetables at 0, Fruits at 4, Non-veg at 7, Other at 9,
                    // Preference at 12.
                    allItems.add(0, "Vegetables");
                    allItems.add(veglen + 1, "Fruits");
                    allItems.add(veglen + fruitlen + 2, "Non-veg");
                    allItems.add(veglen + fruitlen + nonveglen + 3, "Other");
                    allItems.add(veglen + fruitlen + nonveglen + otherlen + 4, "Preference");
                    // The resource value selects the column count: up to 2 gives 4 columns, 3 or 4
                    // gives 6, anything larger gives 8.
                    int screenvalue = getResources().getInteger(R.integer.screen_size_finder);
                    if (screenvalue <= 2) {
                        screenvalue = 4;
                    } else if (screenvalue <= 4) {
                        screenvalue = 6;
                    } else {
                        screenvalue = 8;
                    }

                    // A final copy is needed so the anonymous lookup below can read the column
                    // count.
                    final int screenvalue2 = screenvalue;
                    lLayout = new GridLayoutManager(getActivity(), screenvalue);
                    // Header positions, computed with the same formulas used for insertion, span
                    // every column so each header sits alone on its row. Ingredient cells take one
                    // column each.
                    lLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int i) {
                            if (i == 0 || i == veglen + 1 || i == veglen + fruitlen + 2 || i == veglen + fruitlen + nonveglen + 3 || i == veglen + fruitlen + nonveglen + otherlen + 4) {
                                return screenvalue2;
                            } else return 1;
                        }
                    });
                    list = (RecyclerView) rootView.findViewById(R.id.list);
                    // A fixed size lets RecyclerView skip re-measuring itself when the adapter
                    // content changes.
                    list.setHasFixedSize(true);
                    list.setLayoutManager(lLayout);

                    // The adapter receives the counters and this fragment along with the mixed
                    // list.
                    adapter = new RecyclerViewAdapterFinder(getActivity(), allItems, veglen, fruitlen, nonveglen, otherlen, preflen, SmartRecipeFinder.this);
                    list.setAdapter(adapter);

                    linlayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                    list1 = (RecyclerView) rootView.findViewById(R.id.list1);
                    list1.setLayoutManager(linlayout);

                    // The strip adapter shares allItemschosen with this fragment. itemsonclick and
                    // itemsremoveonclick therefore only need notifyDataSetChanged to refresh it.
                    adapter1 = new RecyclerViewAdapterFinderChosen(getActivity(), allItemschosen, SmartRecipeFinder.this);
                    list1.setAdapter(adapter1);
                } else {
                    SharedPreferences prefs = getActivity().getSharedPreferences("pref", getActivity().MODE_PRIVATE);
                    String lang = prefs.getString("lang", "");
                    int count = db.getResponseCount(AppConfig.getString("content_server_new", "http://203.0.113.7/") + "~recipes/forms/recipefinder.php?lang="+lang);
                    if (count > 0) {
                        // The cached text is parsed here on the main thread. The parsing and
                        // layout below mirror the online path, so changes to the JSON format or
                        // header layout must be made in both places.
                        result = db.getResponse(AppConfig.getString("content_server_new", "http://203.0.113.7/") + "~recipes/forms/recipefinder.php?lang="+lang);

                        try {
                            // Same expected structure as in doInBackground. A malformed cached
                            // copy ends in the inner catch and leaves the screen empty.
                            JSONObject fulldata = new JSONObject(result);
                            JSONArray vegetables=(JSONArray) fulldata.get("vegetables");
                            JSONArray fruits=(JSONArray) fulldata.get("fruits");
                            JSONArray nonVeg=(JSONArray) fulldata.get("non-veg");
                            JSONArray other=(JSONArray) fulldata.get("other");
                            JSONArray preference=(JSONArray) fulldata.get("preference");

                            ing=""; langing=""; imgurl="";
                            veglen=0;
                            // Counts and items are rebuilt from the cache in the same category
                            // order, so the header formulas below stay valid.
                            for (int j = 0; j < vegetables.length() - 1; j++) {
                                JSONObject sobj = (JSONObject) vegetables.get(j);
                                ing = (String) sobj.get("ing");
                                langing = (String) sobj.get("langing");
                                imgurl = (String) sobj.get("imgurl");
                                veglen += 1;
                                allItems.add(new ItemObjectFinder(ing,langing,imgurl));
                            }

                            ing=""; langing=""; imgurl="";
                            fruitlen=0;
                            // Fruits follow the vegetables, as in the online parse.
                            for (int j = 0; j < fruits.length() - 1; j++) {
                                JSONObject sobj = (JSONObject) fruits.get(j);
                                ing = (String) sobj.get("ing");
                                langing = (String) sobj.get("langing");
                                imgurl = (String) sobj.get("imgurl");
                                fruitlen += 1;
                                allItems.add(new ItemObjectFinder(ing,langing,imgurl));
                            }

                            ing=""; langing=""; imgurl="";
                            nonveglen=0;
                            // Non-veg entries follow the fruits.
                            for (int j = 0; j < nonVeg.length() - 1; j++) {
                                JSONObject sobj = (JSONObject) nonVeg.get(j);
                                ing = (String) sobj.get("ing");
                                langing = (String) sobj.get("langing");
                                imgurl = (String) sobj.get("imgurl");
                                nonveglen += 1;
                                allItems.add(new ItemObjectFinder(ing,langing,imgurl));
                            }

                            ing=""; langing=""; imgurl="";
                            otherlen=0;
                            // Other entries follow the non-veg entries.
                            for (int j = 0; j < other.length() - 1; j++) {
                                JSONObject sobj = (JSONObject) other.get(j);
                                ing = (String) sobj.get("ing");
                                langing = (String) sobj.get("langing");
                                imgurl = (String) sobj.get("imgurl");
                                otherlen += 1;
                                allItems.add(new ItemObjectFinder(ing,langing,imgurl));
                            }

                            ing=""; langing=""; imgurl="";
                            preflen=0;
                            // Preference entries are appended last.
                            for (int j = 0; j < preference.length() - 1; j++) {
                                JSONObject sobj = (JSONObject) preference.get(j);
                                ing = (String) sobj.get("ing");
                                langing = (String) sobj.get("langing");
                                imgurl = (String) sobj.get("imgurl");
                                preflen += 1;
                                allItems.add(new ItemObjectFinder(ing,langing,imgurl));
                            }

                            // Same header insertion as the online path. Indices grow in step with
                            // the counters and the headers already inserted.
                            allItems.add(0, "Vegetables");
                            allItems.add(veglen + 1, "Fruits");
                            allItems.add(veglen + fruitlen + 2, "Non-veg");
                            allItems.add(veglen + fruitlen + nonveglen + 3, "Other");
                            allItems.add(veglen + fruitlen + nonveglen + otherlen + 4, "Preference");
                            // Same column choice as the online path: 4, 6 or 8 columns by the
                            // screen resource.
                            int screenvalue = getResources().getInteger(R.integer.screen_size_finder);
                            if (screenvalue <= 2) {
                                screenvalue = 4;
                            } else if (screenvalue <= 4) {
                                screenvalue = 6;
                            } else {
                                screenvalue = 8;
                            }

                            final int screenvalue2 = screenvalue;
                            lLayout = new GridLayoutManager(getActivity(), screenvalue);
                            // Headers span the full row; ingredient cells take one column.
                            lLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                @Override
                                public int getSpanSize(int i) {
                                    if (i == 0 || i == veglen + 1 || i == veglen + fruitlen + 2 || i == veglen + fruitlen + nonveglen + 3 || i == veglen + fruitlen + nonveglen + otherlen + 4) {
                                        return screenvalue2;
                                    } else return 1;
                                }
                            });

                            list = (RecyclerView) rootView.findViewById(R.id.list);
                            list.setHasFixedSize(true);
                            list.setLayoutManager(lLayout);

                            // From here on the screen is identical to the online case, only fed
                            // from the cache.
                            adapter = new RecyclerViewAdapterFinder(getActivity(), allItems, veglen, fruitlen, nonveglen, otherlen, preflen, SmartRecipeFinder.this);
                            list.setAdapter(adapter);

                            linlayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                            list1 = (RecyclerView) rootView.findViewById(R.id.list1);
                            list1.setLayoutManager(linlayout);

                            adapter1 = new RecyclerViewAdapterFinderChosen(getActivity(), allItemschosen, SmartRecipeFinder.this);
                            list1.setAdapter(adapter1);
                        } catch (Exception e1) {
                            // unreadable cached data: nothing is shown
                        }
                    } else {
                        // Neither a download nor a cached copy exists. A non-cancelable dialog
                        // forces one of three choices, and its custom view offers links to
                        // favorites and the shopping list.
                        LayoutInflater factory = LayoutInflater.from(getActivity());
                        final View textEntryView = factory.inflate(R.layout.custom_offline_alertbox, null);

                        TextView tfavorites = (TextView) textEntryView.findViewById(R.id.item9);

                        TextView tshoppinglist = (TextView) textEntryView.findViewById(R.id.item10);

                        final AlertDialog conDialog = new AlertDialog.Builder(getActivity())
                                .setTitle(getActivity().getString(R.string.connection_error))
                                .setCancelable(false)
                                .setView(textEntryView)
                                .setPositiveButton(getActivity().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        // A new GetData is created because an AsyncTask instance
                                        // can be executed only once. Assigning it to obj keeps
                                        // onDestroy cancelling the current task.
                                        loadprogress.setVisibility(View.VISIBLE);
                                        obj = new GetData();
                                        SharedPreferences prefs = getActivity().getSharedPreferences("pref", getActivity().MODE_PRIVATE);
                                        String lang = prefs.getString("lang", "");
                                        String urls = AppConfig.getString("content_server_new", "http://203.0.113.7/") + "~recipes/forms/recipefinder.php?lang="+lang;
                                        obj.execute(urls);
                                    }
                                })

                                .setNegativeButton(getActivity().getString(R.string.exit), new DialogInterface.OnClickListener() {
                                    // Closes the whole host activity, not just this screen.
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        //finish the activity
                                        getActivity().finish();
                                    }
                                })

                                .setNeutralButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        // Leaves this screen through the normal back handling.
                                        getActivity().onBackPressed();
                                    }
                                })
                                .create();
                        conDialog.show();

                        // Pops this screen off the fragment back stack before opening favorites,
                        // then closes the dialog. A failure to dismiss is only logged.
                        tfavorites.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getActivity().getSupportFragmentManager().popBackStack();
                                getActivity().startActivity(new Intent(getActivity(), FavoritesActivity.class));
                                try {
                                    conDialog.dismiss();
                                } catch (Exception e) {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }
                            }
                        });

                        // Same flow as the favorites link, but it opens the shopping list.
                        tshoppinglist.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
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
                }
            } catch (final Exception e) {
                // Any exception in onPostExecute lands here. It shows a toast, logs an analytics
                // event and offers an email chooser prefilled with the error details.
                Toast.makeText(getActivity(), "Oops! Something went wrong, Try again later!", Toast.LENGTH_LONG).show();
                // Obtain the FirebaseAnalytics instance.
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                //log the exception event to analytics
                Bundle params = new Bundle();
                params.putString("exception", "exception");
                mFirebaseAnalytics.logEvent("exception_page", params);

                // ACTION_SENDTO with a bare "mailto:" URI limits the chooser to email apps. The
                // recipient comes from the EXTRA_EMAIL array.
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
                emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(getActivity().getApplicationInfo().labelRes));
                // The body carries the exception text, the line number from the first stack frame,
                // this class name and the response text.
                emailIntent.putExtra(Intent.EXTRA_TEXT, "_________________" + "\nException : " + e.toString() + "\nLine no : " + e.getStackTrace()[0].getLineNumber() +
                        "\nClassname : " + getClass().getName().toString() + "\n\nResponse Data : "+result+"\n\nPlease leave this data in the email to help us improve the app issues and write below here. \n_________________" +"\n\n");

                getActivity().startActivity(Intent.createChooser(emailIntent, "Drop us a mail to resolve this issue and improve the app!"));
            }
        }
    }

    /**
     * The position indexes allItems and must point at an ingredient. A header position holds a
     * String, and the cast below would throw.
     */
    public void itemsonclick(int position)
    {
        // The strip and button are shown before any checks, so they appear even when the pick is
        // then refused.
        lin1.setVisibility(View.VISIBLE);
        buttonfloat.setVisibility(View.VISIBLE);

        boolean flag = false;

        ItemObjectFinder clickedItem = (ItemObjectFinder) allItems.get(position);

        // Up to five picks are allowed. With five already chosen, any click is refused with a
        // toast, and duplicates are only checked below that limit.
        if (allItemschosen.size() < 5) {
            for (int i = 0; i < allItemschosen.size(); i++) {
                ItemObjectFinder item = (ItemObjectFinder) allItemschosen.get(i);
                // Duplicates are detected by the ing key alone. For example, clicking "tomato"
                // twice adds it once and shows the already-added toast the second time.
                if (item.getIng().equals(clickedItem.getIng())) {
                    flag = true;
                    Toast.makeText(getActivity(), getActivity().getString(R.string.already_added), Toast.LENGTH_LONG).show();
                    break;
                }
            }
        } else {
            flag = true;
            Toast.makeText(getActivity(), getActivity().getString(R.string.cannot_add_more), Toast.LENGTH_LONG).show();
        }

        if (!flag) {
            // A new copy is stored, so the strip never shares an object with the main grid.
            allItemschosen.add(new ItemObjectFinder(clickedItem.getIng(),clickedItem.getLanging(),clickedItem.getImgurl()));
            adapter1.notifyDataSetChanged();
        }
    }

    /**
     * The position indexes allItemschosen, the strip's list, not allItems.
     */
    public void itemsremoveonclick(int position)
    {
        allItemschosen.remove(position);
        adapter1.notifyDataSetChanged();
        // When the last pick is removed, the strip and the search button are hidden again, so the
        // button cannot send an empty selection.
        if(allItemschosen.isEmpty())
        {
            lin1.setVisibility(View.GONE);
            buttonfloat.setVisibility(View.GONE);
        }
    }
}
