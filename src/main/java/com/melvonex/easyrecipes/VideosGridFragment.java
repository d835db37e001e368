/*
 * Shows a grid of recipe videos loaded as JSON from a content server, with an offline fallback and
 * paging as the user scrolls. onActivityCreated logs an analytics event, wires up the views and
 * the toolbar, then calls loadingPopup, which starts GetData for the first page. GetData parses
 * entries into allItems in the background. On the UI thread it then either caches the response in
 * DatabaseHandler and builds the RecyclerView, rebuilds the grid from the cached response, or
 * shows an offline dialog. A scroll listener then starts GetData2 for later pages, coordinated
 * through the shared pageno and loading fields. onDestroy cancels whichever tasks were started and
 * restores the toolbar title.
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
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
 * Hosted only by MainActivity: getActivity() is cast to it for the action bar, and its static
 * search view is hidden.
 */
public class VideosGridFragment extends Fragment {
	/**
	 * Backing list handed to RecyclerViewAdapterVideo. GetData fills it before the adapter exists;
	 * later pages are appended on the UI thread and followed by a notify.
	 */
	List<Object> allItems = new ArrayList<Object>();
	/**
	 * Scratch fields overwritten for each parsed entry. Each parse first resets storyurl to "", so
	 * a non-empty storyurl afterwards is how both onPostExecute methods tell that at least one
	 * entry was added.
	 */
	String storyurl, storyimgurl, storytitle, storydesc, auther, autherimg,storytype;
	/**
	 * Static, so a font loaded by initTypeFace is kept across fragment instances.
	 */
	private static Typeface typeFace = null;
	RecyclerView list;
	RecyclerViewAdapterVideo adapter;
	View rootView;
	ProgressBar loadprogress,loadprogress1;
	private GridLayoutManager lLayout;
	/**
	 * Page index for GetData2 requests; the first request carries no page parameter. It is raised
	 * before each paging request and lowered when that request fails, so the same page is asked
	 * for again. Example: the first scroll to the end sends page=1; on failure pageno returns to
	 * 0, and the next trigger sends page=1 again.
	 */
	int pageno = 0;
	DatabaseHandler db;
	Button btnLoadMore;
	/**
	 * obj2 and obj keep the most recently started tasks so onDestroy can cancel them.
	 */
	GetData2 obj2 = null;
	private FirebaseAnalytics mFirebaseAnalytics;
	LinearLayout progressbacklin;
	GetData obj = null;
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		// Not attached here; the fragment manager attaches it. rootView is kept because
		// onActivityCreated and the task callbacks look up views through it later.
		rootView = inflater.inflate(R.layout.fragment_videorecycler,
				container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		Bundle params = new Bundle();
		params.putString("videospage","videospage");
		mFirebaseAnalytics.logEvent("videospage",params);	
		// The database holds one cached response per request URL, which the first-page task reads
		// when offline.
		db = new DatabaseHandler(getActivity());
		progressbacklin = (LinearLayout) rootView.findViewById(R.id.progressbacklin);
		loadprogress = (ProgressBar) rootView.findViewById(R.id.progressBarCircularIndetermininate);
		loadprogress1 = (ProgressBar) rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);
		// loadprogress1 is left as the layout sets it; GetData's onPostExecute hides it whatever
		// the outcome.
		progressbacklin.setVisibility(View.GONE);
		loadprogress.setVisibility(View.GONE);
		((MainActivity) getActivity()).getSupportActionBar().setTitle(
		          getActivity().getString(R.string.kitchen_stories));
		((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		MainActivity.search.setVisibility(View.GONE);
		initTypeFace(getActivity());
		// The button adds the bookmark grid on top rather than replacing this fragment, so this
		// grid stays underneath and back returns to it.
		FloatingActionButton buttonfloat = (FloatingActionButton) rootView.findViewById(R.id.buttonFloat);
		buttonfloat.setOnClickListener(
	                new View.OnClickListener() {
	                    @Override
	                    public void onClick(View view) {
	                        Fragment fragment = new VideosBookmarkGridFragment();
	        				FragmentManager fragmentManager =  getActivity().getSupportFragmentManager();
	        				fragmentManager.beginTransaction().add(R.id.frame_container, fragment,"videosgrid").addToBackStack("videosgrid").commit();
	                    }
	                });
		// Must run after db and the views are assigned, because the task's onPostExecute uses
		// them.
		loadingPopup();
		
	}
	private void loadingPopup( ) {
		obj = new GetData();
		SharedPreferences prefs = getActivity().getSharedPreferences("pref",0);;
		// With no saved language the parameter is sent empty. The same URL string is used as the
		// cache key in onPostExecute, so cache lookups only match when it is built identically.
		String lang = prefs.getString("lang", "");
		String urls = AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~recipes/recipesvideos/videosgrid.php?lang="+lang;
		obj.execute(urls);
		
	}
	/**
	 * First-page loader. A null result means the download or parse failed, and onPostExecute then
	 * falls back to the cache.
	 */
	public class GetData extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {
			BufferedReader bufferedReader = null;
			try {
				
				URL url = new URL(args[0]);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				InputStream inputStream = new BufferedInputStream(
						con.getInputStream());

				// The body is joined line by line without separators, which JSON parsing
				// tolerates.
				bufferedReader = new BufferedReader(new InputStreamReader(
						inputStream));
				StringBuffer result = new StringBuffer();
				String line = "";
				while ((line = bufferedReader.readLine()) != null) {
					result.append(line);
				}
				bufferedReader.close();
				String json = result.toString();
				
				// The body must be an object with a "data" array. A missing key, a wrong type, or
				// a non-string field further down throws. The generic catch turns that into null,
				// the same outcome as a network failure.
				JSONObject obj = new JSONObject(json);
				JSONArray albumdata = (JSONArray) obj.get("data");
				storyurl = "";
				storyimgurl = "";
				storytitle = "";
				storydesc = "";
				auther = "";
				autherimg = "";
				storytype = "";
				for (int i = 0; i < (albumdata.length()-1); i++) {
					JSONObject sobj = (JSONObject) albumdata.get(i);
					storyurl = (String) sobj.get("storyurl");
					storyimgurl = (String) sobj.get("storyimgurl");
					storytitle = (String) sobj.get("storytitle");
					storydesc = (String) sobj.get("storydesc");
					auther = (String) sobj.get("auther");
					autherimg = (String) sobj.get("autherimg");
					storytype = (String) sobj.get("storytype");
					allItems.add(new ItemObjectVideo(storyurl, storyimgurl, storytitle, storydesc,auther,autherimg,storytype));

				}	
				// The raw JSON is returned so onPostExecute can store it in the offline cache.
				return json;
			} catch (IOException e) {				//Log exception
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				return null;
			}finally{
				if (bufferedReader != null) {
					try {
						bufferedReader.close();
					} catch (Exception e) {}
				}
			}
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Hidden in every branch, including after a retry from the dialog, which shows it
			// again.
			loadprogress1.setVisibility(View.GONE);
			try {
			// There are three outcomes. A null result uses the cache or shows the offline dialog.
			// A parsed response with no entries gives a toast. Otherwise the response is cached
			// and displayed.
			if(result == null){
				SharedPreferences prefs = getActivity().getSharedPreferences("pref",0);;
				String lang = prefs.getString("lang", "");
				String urlgrid = AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~recipes/recipesvideos/videosgrid.php?lang="+lang;
				// Counts cached rows stored under this URL; a positive count means an earlier
				// successful load for the same language.
				int Count = db.getResponseCount(urlgrid);
				if(Count > 0)
				{
					String urlpassgrid = AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~recipes/recipesvideos/videosgrid.php?lang="+lang;
					String data = db.getResponse(urlpassgrid);
					JSONObject fulldata;
					// A parse failure of the cached text is swallowed, and the grid is still built
					// with whatever was added before it failed.
					try {
						fulldata = new JSONObject(data);
						JSONArray albumdata = (JSONArray) fulldata.get("data");
						storyurl = "";
						storyimgurl = "";
						storytitle = "";
						storydesc = "";
						auther = "";
						autherimg = "";
						storytype = "";
						for (int i = 0; i < (albumdata.length()-1); i++) {
							JSONObject sobj = (JSONObject) albumdata.get(i);
							storyurl = (String) sobj.get("storyurl");
							storyimgurl = (String) sobj.get("storyimgurl");
							storytitle = (String) sobj.get("storytitle");
							storydesc = (String) sobj.get("storydesc");
							auther = (String) sobj.get("auther");
							autherimg = (String) sobj.get("autherimg");
							storytype = (String) sobj.get("storytype");
							allItems.add(new ItemObjectVideo(storyurl, storyimgurl, storytitle, storydesc,auther,autherimg,storytype));
						}
					} catch (Exception e) {
					}
					//get screensize
	                int noofrow,screensize;
	                // The integer resource varies with resource qualifiers. A value of 3 or less
	                // gives one column, anything larger gives two; for example 4 gives two
	                // columns.
	                screensize = getResources().getInteger(R.integer.screen_size_finder);
	                 if (screensize<=3){
	                     noofrow = 1;
	                 }else{
	                  noofrow = 2;
	                 }
	                 // The offline branch attaches no scroll listener, so no further pages are
	                 // requested from cached data.
	                 lLayout = new GridLayoutManager(getActivity(), noofrow);

					list = (RecyclerView)rootView.findViewById(R.id.list);
					list.setHasFixedSize(true);
					list.setLayoutManager(lLayout);

					adapter = new RecyclerViewAdapterVideo(getActivity(), allItems);
					list.setAdapter(adapter);
				}
				else
				{
					// No cached copy exists, so the user is told the connection failed.
					mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
					Bundle params = new Bundle();
					params.putString("connection","error");
					mFirebaseAnalytics.logEvent("connection_error_notification",params);	
					View textEntryView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_offline_alertbox, null);
					TextView tfavorites = (TextView) textEntryView.findViewById(R.id.item9);
					TextView tshoppinglist = (TextView) textEntryView.findViewById(R.id.item10);
					// Not cancelable, so the user must pick retry, exit, cancel, or one of the two
					// links in the custom view.
					final AlertDialog conDialog = new AlertDialog.Builder(getActivity()).setTitle(getActivity().getString(R.string.connection_error))
						.setCancelable(false)
						.setView(textEntryView)
						.setPositiveButton(getActivity().getString(R.string.retry), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// A fresh GetData is built because an AsyncTask
											// executes only once. Assigning it to obj lets
											// onDestroy cancel it.
											obj = new GetData();
											SharedPreferences prefs = getActivity().getSharedPreferences("pref",0);;
											String lang = prefs.getString("lang", "");
											String urls = AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~recipes/recipesvideos/videosgrid.php?lang="+lang;
											loadprogress1.setVisibility(View.VISIBLE);
											obj.execute(urls);
										}
									})
						.setNegativeButton(getActivity().getString(R.string.exit), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// Exit closes the whole host activity, not just this
											// fragment.
											getActivity().finish();
										}
									})
						
						.setNeutralButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// Cancel behaves like the back key, leaving this
											// screen.
											getActivity().onBackPressed();
										}
									}).create();
					   // The link listeners are attached after show. Each one pops this fragment,
					   // opens its activity and dismisses the dialog, logging any failure to
					   // dismiss.
					   conDialog.show();
					  tfavorites.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							getActivity().getSupportFragmentManager().popBackStack();
							getActivity().startActivity(new Intent(getActivity(), FavoritesActivity.class));
							try{
								conDialog.dismiss();
							} catch (Exception e) {
								Log.e(e.getClass().getName(), e.getMessage(), e);
							}
							
						}
					});
					  tshoppinglist.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								getActivity().getSupportFragmentManager().popBackStack();
								getActivity().startActivity(new Intent(getActivity(), ShoppinglistActivity.class));
								try{
									conDialog.dismiss();
								} catch (Exception e) {
									Log.e(e.getClass().getName(), e.getMessage(), e);
								}
							}
						});
				}

			}
			else if(storyurl.equals(""))
			{
				// Reached when the response parsed but the loop added no entry; no grid or scroll
				// listener is set up.
				Toast.makeText(getActivity(), getActivity().getString(R.string.no_matching_recipe), Toast.LENGTH_LONG).show();
			}
			else{
				SharedPreferences prefs = getActivity().getSharedPreferences("pref",0);;
				String lang = prefs.getString("lang", "");
				String urlgrid = AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~recipes/recipesvideos/videosgrid.php?lang="+lang;
				// Deleting the old row before adding keeps at most one cached response per URL.
				int GridCount = db.getResponseCount(urlgrid);
				
				if(GridCount > 0)
				{
					db.deleteResponse(urlgrid);
				}					
				db.addoffline(new Contact(urlgrid, result));
				    //get screensize
		            int noofrow,screensize;
		            screensize = getResources().getInteger(R.integer.screen_size_finder);
		             if (screensize<=3){
		                 noofrow = 1;
		             }else{
		              noofrow = 2;
		             }
		             lLayout = new GridLayoutManager(getActivity(), noofrow);
				list = (RecyclerView) rootView.findViewById(R.id.list);
				list.setHasFixedSize(true);
				list.setLayoutManager(lLayout);
				adapter = new RecyclerViewAdapterVideo(getActivity(), allItems);
				list.setAdapter(adapter);
				// Requests the next page when the last visible position is within visibleThreshold
				// of the end. Example: with 20 items and a threshold of 4, last visible position
				// 16 gives 20 <= 20, so a request starts.
				list.addOnScrollListener(new RecyclerView.OnScrollListener() {
				 
				     @Override
				     public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				         super.onScrolled(recyclerView, dx, dy);
				         
				         totalItemCount = lLayout.getItemCount();
				         lastVisibleItem = lLayout.findLastVisibleItemPosition();
				         // Without the loading check, every scroll event near the end would start
				         // another request.
				         if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
				             // End has been reached
				        	 pageno = pageno + 1;
				        	 progressbacklin.setVisibility(View.VISIBLE);
				    		 loadprogress.setVisibility(View.VISIBLE);
				     			obj2 = new GetData2();
				     			SharedPreferences prefs = getActivity().getSharedPreferences("pref",0);;
				     			String lang = prefs.getString("lang", "");
				     			String urls = AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~recipes/recipesvideos/videosgrid.php?lang="+lang+"&page="+String.valueOf(pageno);
				     			obj2.execute(urls);
				             // This stays true until GetData2 sees a non-empty page or fails, which
				             // blocks duplicate requests while scrolling.
				             loading = true;
				         }
				     }
				});
			}
			}catch (Exception error) {
				// Catch-all for the UI work. It shows a toast, logs an analytics event, and opens
				// an email chooser prefilled with the exception, its first stack frame line, the
				// class name and the raw response.
				Toast.makeText(getActivity(),"Oops! Something went wrong, Try again later!", Toast.LENGTH_LONG).show();
				mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
				Bundle params = new Bundle();
				params.putString("exception","exception");
				mFirebaseAnalytics.logEvent("exception_page",params);	
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
				emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				emailIntent.setData(Uri.parse("mailto:"));
				emailIntent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
				emailIntent.putExtra(Intent.EXTRA_SUBJECT,getString(getActivity().getApplicationInfo().labelRes));
				emailIntent.putExtra(Intent.EXTRA_TEXT,"_________________\n"+
						  "Exception : "+error.toString() +"\n"+
						  "Line no : "+error.getStackTrace()[0].getLineNumber()+"\n"+
						  "Classname : "+getClass().getName().toString()+"\n"+
						  "\n"+
						  "Response Data : "+result+"\n"+
						"\nPlease leave this data in the email to help us improve the app issues and write below here. \n_________________\n\n");
				getActivity().startActivity(Intent.createChooser(emailIntent, "Drop us a mail to resolve this issue and improve the app!"));
			}
		}
	}

	/**
	 * Returned as an array because Intent.EXTRA_EMAIL expects a String[].
	 */
	private static String[] getFeedbackEmailAddress() {
	     return new String[] {"feedback@mail.example"};
	 }
	/**
	 * Paging state read by the scroll listener and reset by GetData2's onPostExecute.
	 */
	int totalItemCount;
	int lastVisibleItem;
	boolean loading = false;
	int visibleThreshold = 4;
	/**
	 * Loader for a later page; it follows the same parse rules as GetData.
	 */
	public class GetData2 extends AsyncTask<String, Void, String> {
		// The page is read into its own list off the UI thread; onPostExecute adds it to allItems,
		// which the adapter reads.
		List<Object> pageItems = new ArrayList<>();
		@Override
		protected String doInBackground(String... args) {
			BufferedReader bufferedReader = null;
			try {
				
				URL url = new URL(args[0]);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				InputStream inputStream = new BufferedInputStream(
						con.getInputStream());

				bufferedReader = new BufferedReader(new InputStreamReader(
						inputStream));
				StringBuffer result = new StringBuffer();
				String line = "";
				while ((line = bufferedReader.readLine()) != null) {
					result.append(line);
				}
				bufferedReader.close();
				String json = result.toString();
				
				JSONObject obj = new JSONObject(json);
				JSONArray albumdata = (JSONArray) obj.get("data");
				storyurl = "";
				storyimgurl = "";
				storytitle = "";
				storydesc = "";
				auther = "";
				autherimg = "";
				storytype = "";
				for (int i = 0; i < (albumdata.length()-1); i++) {
					JSONObject sobj = (JSONObject) albumdata.get(i);
					storyurl = (String) sobj.get("storyurl");
					storyimgurl = (String) sobj.get("storyimgurl");
					storytitle = (String) sobj.get("storytitle");
					storydesc = (String) sobj.get("storydesc");
					auther = (String) sobj.get("auther");
					autherimg = (String) sobj.get("autherimg");
					storytype = (String) sobj.get("storytype");
					// Entries go to pageItems, so allItems is only changed on the UI thread.
					pageItems.add(new ItemObjectVideo(storyurl, storyimgurl, storytitle, storydesc,auther,autherimg,storytype));

				}	
				return json;
			} catch (IOException e) {				//Log exception
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				return null;
			}finally{
				if (bufferedReader != null) {
					try {
						bufferedReader.close();
					} catch (Exception e) {}
				}
			}
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Hides the first-page spinner too, although GetData normally hid it already.
			loadprogress1.setVisibility(View.GONE);
			// On a null result, the paging spinner is hidden and the page is asked for again at
			// the next scroll.
			if(result != null){
			try {
				progressbacklin.setVisibility(View.GONE);
	    		loadprogress.setVisibility(View.GONE);
			// an empty page keeps loading set, so no further pages are requested
			if(!storyurl.equals(""))
			{
	     	// The new rows join allItems here, on the UI thread, and are refreshed.
	     	allItems.addAll(pageItems);
	     	// Rebinds the whole list, which also covers the rows appended at the end.
	     	adapter.notifyDataSetChanged();
			loading =false;
			}
			}catch (Exception error) {
				// Same report flow as the first-page handler, including the raw page response.
				Toast.makeText(getActivity(),"Oops! Something went wrong, Try again later!", Toast.LENGTH_LONG).show();
				mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
				Bundle params = new Bundle();
				params.putString("exception","exception");
				mFirebaseAnalytics.logEvent("exception_page",params);	
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
				emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				emailIntent.setData(Uri.parse("mailto:"));
				emailIntent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
				emailIntent.putExtra(Intent.EXTRA_SUBJECT,getString(getActivity().getApplicationInfo().labelRes));
				emailIntent.putExtra(Intent.EXTRA_TEXT,"_________________\n"+
						  "Exception : "+error.toString() +"\n"+
						  "Line no : "+error.getStackTrace()[0].getLineNumber()+"\n"+
						  "Classname : "+getClass().getName().toString()+"\n"+
						  "\n"+
						  "Response Data : "+result+"\n"+
						"\nPlease leave this data in the email to help us improve the app issues and write below here. \n_________________\n\n");
				getActivity().startActivity(Intent.createChooser(emailIntent, "Drop us a mail to resolve this issue and improve the app!"));
			}
			} else {
				progressbacklin.setVisibility(View.GONE);
				loadprogress.setVisibility(View.GONE);
				// Undoes the increment made by the scroll listener so the failed page number is
				// reused; clearing loading lets the next scroll retry.
				pageno = pageno - 1;
				loading = false;
			}
		}
	}
	@Override
	public void onDestroy(){
		// Cancelled tasks get onCancelled instead of onPostExecute, so their callbacks don't touch
		// this fragment's views after it is destroyed.
		try{
			if (obj != null) {
				obj.cancel(true);
			}
			if (obj2 != null) {
				obj2.cancel(true);
			}
		}catch (Exception e) {
			Log.e(e.getClass().getName(), e.getMessage(), e);
		}
		loadprogress.setVisibility(View.GONE);
		if(adapter!=null){
			// list is set in the same branches that create adapter, so a non-null adapter means
			// list is set too.
			list.setAdapter(null);
			}
		((MainActivity) getActivity()).getSupportActionBar().setTitle(
		          getActivity().getString(R.string.toolbarname));
		super.onDestroy();
	}
	/**
	 * Loads the font asset into the static field. A failure is only printed, leaving typeFace
	 * unchanged (null if no load has succeeded).
	 */
	public static void initTypeFace(Context context) {
		try{ 
			typeFace=Typeface.createFromAsset(context.getAssets(),"Nexa_Light.otf");
		 } catch (Exception e) {
			e.printStackTrace();
		 }
	}
}
