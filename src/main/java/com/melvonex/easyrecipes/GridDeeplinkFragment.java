/*
 * Shows a grid of recipe search results for a query passed in the fragment's "searchquery"
 * argument, and keeps loading further pages as the user scrolls. onActivityCreated sets up the
 * screen and calls loadingPopup, which starts GetData for the first page. GetData caches the
 * response in DatabaseHandler under its request URL, builds the grid, and attaches a scroll
 * listener that starts GetData2 for each later page. When the first request fails, the cached
 * response is shown if one exists; otherwise a connection dialog appears. Both tasks share
 * allItems, pageno, loading and the photos/pid/qphotos fields, and onDestroy cancels both tasks.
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

import com.dalnetra.library.FavoritesActivity;
import com.dalnetra.library.ShoppinglistActivity;

import config.AppConfig;

public class GridDeeplinkFragment extends Fragment {
    
    /**
     * Hold the values of the most recently parsed entry; after a parse, an empty photos means no
     * entry was read, and both onPostExecute methods use it as the "no results" test.
     */
    String photos, qphotos,pid,searchquery;
	GetData obj;
	GetData2 obj2;
    /**
     * Backs the grid adapter. GetData fills it during its parse, and GetData2 appends each later
     * page to it on the UI thread.
     */
    List<Object> allItems = new ArrayList<Object>();
    RecyclerViewAdapterSearch adapter;
	View rootView;
	LinearLayout progressbacklin;
	/**
	 * Number of the page last requested. The first request carries no pageno parameter, so the
	 * first scroll asks for page 2.
	 */
	int pageno=1;
	int totalItemCount,lastVisibleItem; 
	/**
	 * Stops the scroll listener from starting a second GetData2 while one is still pending.
	 */
	boolean loading = false; 
	/**
	 * The next page is requested once the last visible position is within this many items of the
	 * end.
	 */
	int visibleThreshold = 4;	
    RecyclerView	list;
    private FirebaseAnalytics mFirebaseAnalytics;
	private GridLayoutManager lLayout;
	ProgressBar loadprogress;
	ProgressBar loadprogress1;
	DatabaseHandler db;
	 
 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_searchrecycler,	
				container, false);
		return rootView;
	}

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {		
		super.onActivityCreated(savedInstanceState);
		//set tracker
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		Bundle params = new Bundle();
		params.putString("deeplink_grid", "deeplink_grid");
		mFirebaseAnalytics.logEvent("deeplink_grid", params);
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		MainActivity activity = (MainActivity) getActivity();
		activity.search.setVisibility(View.GONE);
		db = new DatabaseHandler(getActivity());
		// The title shows the query as given. Slashes are then removed and the query is
		// URL-encoded, so "a/b c" becomes "ab+c". That encoded string is reused in every request
		// URL and cache key.
		searchquery=getArguments().getString("searchquery");
		((MainActivity)getActivity()).getSupportActionBar().setTitle(searchquery);
		searchquery=searchquery.replaceAll("/", "");
    	try { searchquery = URLEncoder.encode(searchquery, "utf-8");
        } catch (Exception e) {}
		AdView adView = (AdView) rootView.findViewById(R.id.adViewsearch);
		// The banner stays hidden until onAdLoaded shows it, so an ad that never loads takes no
		// space.
		adView.setVisibility(View.GONE);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest); 
		adView.setAdListener(new AdListener() {
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);    	         
			}
		});
		progressbacklin=(LinearLayout) rootView.findViewById(R.id.progressbacklin);
		loadprogress=(ProgressBar) rootView.findViewById(R.id.progressBarCircularIndetermininate);
		loadprogress1=(ProgressBar) rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);
		// progressbacklin and loadprogress are the paging indicator shown while a later page
		// loads; loadprogress1 is the spinner that each task hides when it finishes.
		progressbacklin.setVisibility(View.GONE);
		loadprogress.setVisibility(View.GONE);
		loadingPopup();
	}

 
	 /**
	  * Builds the first-page URL from the content server setting, a string resource, the encoded
	  * query, and lang and region from the "pref" preferences (empty when unset).
	  * GetData.onPostExecute rebuilds the same string as its cache key, so both must stay
	  * identical.
	  */
	 private void loadingPopup() {
		obj = new GetData();
		SharedPreferences shre =getActivity().getSharedPreferences("pref", 0); 
		String lang = shre.getString("lang", "");
		String region = shre.getString("region", "");
		String urls = AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~recipes/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/foodsearch.php?q="+searchquery+"&lang="+lang+"&region="+region+"";
    	obj.execute(urls);
    }
        
    @Override
   	public void onDestroy() {	
   	  // cancel(true) means a cancelled task gets onCancelled instead of onPostExecute, so it never
   	  // touches the views of a destroyed fragment.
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
   		loadprogress1.setVisibility(View.GONE);  
   		// The adapter exists only after the grid has been built, so the list is detached only in
   		// that case.
   		if(adapter!=null)
			 {
   			 list.setAdapter(null);
   			 }  
         super.onDestroy();
   	}
	
	/**
	 * Returns an array because Intent.EXTRA_EMAIL expects a String array.
	 */
	private static String[] getFeedbackEmailAddress()
     {
              String[] addressArray = new String[1];
              addressArray[0] = "support@recipes.example";
              return addressArray;
     }

	 /**
	  * Loads one later page of results and appends it to the grid. It is started only by the
	  * scroll listener set up in GetData.onPostExecute.
	  */
	 public class GetData2 extends AsyncTask<String, Void, String> {
			// The page is read into its own list off the UI thread; onPostExecute adds it to
			// allItems, which the adapter reads.
			List<Object> pageItems = new ArrayList<>();
			@Override
			protected String doInBackground(String... params) {
				BufferedReader reader=null;
				try {
					URL uri = new URL(params[0]);
					HttpURLConnection urlConnection = (HttpURLConnection) uri
							.openConnection();
					InputStream in = new BufferedInputStream(
							urlConnection.getInputStream());

					reader = new BufferedReader(
							new InputStreamReader(in));
					StringBuffer json = new StringBuffer("");
					String line = "";
					while ((line = reader.readLine()) != null) {
						json.append(line);
					}
					reader.close();
					String data = json.toString();
					JSONArray albumdata = (JSONArray) new JSONObject(data).get("data");
					photos="";
					pid="";
					qphotos="";
					for (int i = 0; i < albumdata.length()-1; i++) {
					JSONObject sobj = (JSONObject) albumdata.get(i);
					photos = (String) sobj.get("source"); 
					// Rewrites the image size in both URL styles, query parameters and path
					// segments. For example, ".../w_266,h_182/x.jpg" becomes
					// ".../w_400,h_300/x.jpg". The patterns contain no regex metacharacters, so
					// replaceAll matches them literally.
					photos=photos.replaceAll("width=266", "width=400");
					photos=photos.replaceAll("height=182", "height=300");
					photos=photos.replaceAll("w_266", "w_400");
					photos=photos.replaceAll("h_182", "h_300"); 
					qphotos = (String) sobj.get("qsource");
					pid = (String) sobj.get("id");
					pageItems.add(new ItemObjectFav(pid,qphotos,photos));
					}
					return data;
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					} finally
		    	{
				if(reader != null)
				{
					try {
						reader.close();
					} catch (Exception e) {
					}
				}
			}
			// Reached only after an exception, so the page counts as failed.
			return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
			   loadprogress1.setVisibility(View.GONE);
				try {
					if(result!=null){
					progressbacklin.setVisibility(View.GONE);
					loadprogress.setVisibility(View.GONE);
					// When the page has no items, nothing is added and loading stays true, so
					// scrolling requests no further pages.
					if(photos.length()!=0) 
					{
					allItems.addAll(pageItems);
					adapter.notifyDataSetChanged();
					loading = false;
					}
				} else {
					// A page that failed is asked for again at the next scroll.
					progressbacklin.setVisibility(View.GONE);
					loadprogress.setVisibility(View.GONE);
					// Rolling pageno back makes the next scroll request the same page number
					// again.
					pageno = pageno - 1;
					loading = false;
				}
					
					} catch (Exception e) {
					 Toast.makeText(getActivity(), "Oops! Something went wrong, Try again later!", Toast.LENGTH_LONG).show();
					//set tracker
					mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
					Bundle params = new Bundle();
					params.putString("exception", "exception");
					mFirebaseAnalytics.logEvent("exception_page", params);
					Intent i = new Intent(Intent.ACTION_SENDTO);
					       i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					       i.setData(Uri.parse("mailto:"));
					       i.putExtra(Intent.EXTRA_EMAIL  , getFeedbackEmailAddress());
					       i.putExtra(Intent.EXTRA_SUBJECT, getString(getActivity().getApplicationInfo().labelRes));
					       i.putExtra(Intent.EXTRA_TEXT,"_________________\n"+"Exception : "+e.toString()+"\n"+"Line no : "+e.getStackTrace()[0].getLineNumber()+"\n"+"Classname : "+getClass().getName().toString()+"\n\n"+"Response Data : "+result+"\n\n" +"Please leave this data in the email to help us improve the app issues and write below here. \n_________________\n\n");
					       getActivity().startActivity(Intent.createChooser(i, "Drop us a mail to resolve this issue and improve the app!"));         
				}
			}
		}


	 /**
	  * Loads the first page. On success it caches the response, builds the grid and attaches
	  * paging; on failure it uses the cached response or shows a connection dialog.
	  */
	 public class GetData extends AsyncTask<String, Void, String> {
			@Override
			protected String doInBackground(String... params) {
				BufferedReader reader=null;
				try {
					URL uri = new URL(params[0]);
					HttpURLConnection urlConnection = (HttpURLConnection) uri
							.openConnection();
					InputStream in = new BufferedInputStream(
							urlConnection.getInputStream());

					reader = new BufferedReader(
							new InputStreamReader(in));
					StringBuffer json = new StringBuffer("");
					String line = "";
					while ((line = reader.readLine()) != null) {
						json.append(line);
					}
					reader.close();
					String data = json.toString();
					// Unlike GetData2, entries are added straight to allItems during the
					// background parse; on the first load no adapter is reading that list yet.
					JSONArray albumdata = (JSONArray) new JSONObject(data).get("data");
					photos="";
					qphotos="";
					pid="";
					for (int i = 0; i < albumdata.length()-1; i++) {
					JSONObject sobj = (JSONObject) albumdata.get(i);
					photos = (String) sobj.get("source"); 
					photos=photos.replaceAll("width=266", "width=400");
					photos=photos.replaceAll("height=182", "height=300");
					photos=photos.replaceAll("w_266", "w_400");
					photos=photos.replaceAll("h_182", "h_300"); 
					qphotos = (String) sobj.get("qsource");
					pid = (String) sobj.get("id");
					allItems.add(new ItemObjectFav(pid,qphotos,photos));
					}
					return data;
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					} finally
		    	{
				if(reader != null)
				{
					try {
						reader.close();
					} catch (Exception e) {
					}
				}
			}
			return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
			   loadprogress1.setVisibility(View.GONE);
				
				try {
					if(result==null){
						// offline: fall back to the cached response, if any
						SharedPreferences sharedPref = getActivity().getSharedPreferences("pref",0);
						String lang = sharedPref.getString("lang","");
						String region = sharedPref.getString("region","");
						String extractwur = AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~recipes/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/foodsearch.php?q="+searchquery+"&lang=" + lang + "&region=" + region + "";
						JSONObject fulldata;
						// The cache key is the same URL that loadingPopup requested, without a
						// pageno, so only the first page is ever cached.
						int rowcount=db.getResponseCount(extractwur);
						if (rowcount > 0) {
							String extractw = AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~recipes/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/foodsearch.php?q="+searchquery+"&lang=" + lang + "&region=" + region + "";
							String exdata = db.getResponse(extractw);
						try{
								fulldata = new JSONObject(exdata);
								JSONArray albumdata = (JSONArray) fulldata.get("data");
								photos="";
								qphotos="";
								pid="";
								// Parses the cached text the same way as the live response and
								// adds its items to allItems.
								for (int i = 0; i < albumdata.length(); i++) {
								JSONObject sobj = (JSONObject) albumdata.get(i);
								photos = (String) sobj.get("source"); 
								photos=photos.replaceAll("width=266", "width=400");
								photos=photos.replaceAll("height=182", "height=300");
								photos=photos.replaceAll("w_266", "w_400");
								photos=photos.replaceAll("h_182", "h_300"); 
								qphotos = (String) sobj.get("qsource");
								pid = (String) sobj.get("id");
								allItems.add(new ItemObjectFav(pid,qphotos,photos));
								}
							} catch (Exception e) {
								}
							// The grid is built even when the cache held nothing. No scroll
							// listener is attached on this path, so cached results never page.
							if (photos.length() == 0) {
								Snackbar.make(rootView,getActivity().getString(R.string.no_result), Snackbar.LENGTH_LONG).show();
							}
								lLayout = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.screen_size_finder));

								list = (RecyclerView) rootView.findViewById(R.id.list);
								list.setHasFixedSize(true);
								
								list.setLayoutManager(lLayout);
					    		 
						     adapter = new RecyclerViewAdapterSearch(getActivity(), allItems);
						     list.setAdapter(adapter);
						}
						else{
							//set tracker
							mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
							Bundle params = new Bundle();
							params.putString("connection", "error");
							mFirebaseAnalytics.logEvent("connection_error_griddeeplink", params);
							
							LayoutInflater li = LayoutInflater.from(getActivity());
			    			final View textEntryView = li.inflate(R.layout.custom_offline_alertbox, null);
			    			final TextView tfavorites=(TextView) textEntryView.findViewById(R.id.item9);
			    			final TextView tshoppinglist=(TextView) textEntryView.findViewById(R.id.item10);
				        	// The dialog cannot be dismissed without a choice. Exit finishes the
				        	// activity, and Cancel acts like the back button.
				        	final AlertDialog conDialog=new AlertDialog.Builder(getActivity()).setTitle(getActivity().getString(R.string.connection_error))
				        			.setCancelable(false)
				        			.setView(textEntryView)
				        			.setPositiveButton(getActivity().getString(R.string.retry), new DialogInterface.OnClickListener() {
				        				public void onClick(DialogInterface ddialog,int which){
				        				  	// A fresh GetData is created because an AsyncTask
				        				  	// instance can be executed only once.
				        				  	obj = new GetData();
					        					SharedPreferences shre =getActivity().getSharedPreferences("pref", 0); 
					        					String lang = shre.getString("lang", "");
					        					String region = shre.getString("region", "");
				        					String urls = AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~recipes/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/foodsearch.php?q="+searchquery+"&lang="+lang+"&region="+region+"";
				        					loadprogress1.setVisibility(View.VISIBLE);
				        					obj.execute(urls);
				        				} })
				        			.setNegativeButton(getActivity().getString(R.string.exit), new DialogInterface.OnClickListener() {
				                        public void onClick(DialogInterface dialog, int which) {
				                        	getActivity().finish();
				                        }})
				        		.setNeutralButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			                        public void onClick(DialogInterface dialog, int which) {
			                        	getActivity().onBackPressed();     
			                        }}) 
			                           .create();
				        	
				    			
				        	conDialog.show(); 
				        	// These two views belong to the dialog's custom layout. Each one pops
				        	// this fragment, opens its activity and dismisses the dialog.
				        	tfavorites.setOnClickListener(new View.OnClickListener(){
				   			 public void onClick(View arg0) {
				   				 getActivity().getSupportFragmentManager().popBackStack();
				   				 getActivity().startActivity(new Intent(getActivity(), FavoritesActivity.class));
							        try { conDialog.dismiss();
							        } catch (Exception e) {
							          	Log.e(e.getClass().getName(), e.getMessage(), e);			        
							        }
						        }
				   		 });
					        
					        tshoppinglist.setOnClickListener(new View.OnClickListener(){ 
					   			 public void onClick(View arg0) {
					   				getActivity().getSupportFragmentManager().popBackStack();
							        		getActivity().startActivity(new Intent(getActivity(), ShoppinglistActivity.class));
							        		try { conDialog.dismiss();
							        		} catch (Exception e) {
							        			Log.e(e.getClass().getName(), e.getMessage(), e);
							        		}
					   			 }
					   		 });
					 
						}
					}
					else{
						
						loadprogress1.setVisibility(View.GONE);
						SharedPreferences sharedPref = getActivity().getSharedPreferences("pref",0);
						String lang = sharedPref.getString("lang","");
						String region = sharedPref.getString("region","");
						// replace the cached response with the fresh one
						int rowcount=db.getResponseCount(AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~recipes/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/foodsearch.php?q="+searchquery+"&lang=" + lang + "&region=" + region + "");
						if (rowcount > 0)
							db.deleteResponse(AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~recipes/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/foodsearch.php?q="+searchquery+"&lang=" + lang + "&region=" + region + "");
					db.addoffline(new Contact(AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~recipes/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/foodsearch.php?q="+searchquery+"&lang=" + lang + "&region=" + region + "", result));

					// With no results, neither a grid nor a scroll listener is created.
					if (photos.length() == 0) {
						Snackbar.make(rootView,getActivity().getString(R.string.no_result), Snackbar.LENGTH_LONG).show();
					} else 
					{
						lLayout = new GridLayoutManager(getActivity(),getResources().getInteger(R.integer.screen_size_finder));

						list = (RecyclerView) rootView.findViewById(R.id.list);
						list.setHasFixedSize(true);
						list.setLayoutManager(lLayout);
				     adapter = new RecyclerViewAdapterSearch(getActivity(), allItems);
				     list.setAdapter(adapter);
					// Runs on every scroll. With visibleThreshold 4 and totalItemCount 20, a last
					// visible position of 16 gives 20 <= 20 and starts a load, while 15 gives 20
					// <= 19 and does not.
					list.addOnScrollListener(new RecyclerView.OnScrollListener() {
					    @Override
					    public void onScrolled(RecyclerView recyclerView,
					            int dx, int dy) {
					        super.onScrolled(recyclerView, dx, dy);

					        totalItemCount = lLayout.getItemCount();
					        lastVisibleItem = lLayout
					                .findLastVisibleItemPosition();
					        if (!loading
					                && totalItemCount <= (lastVisibleItem + visibleThreshold))
					        		   {
					        			// near the end of the list: fetch the next page
					        			pageno=pageno+1;
					        			progressbacklin.setVisibility(View.VISIBLE);
					        			loadprogress.setVisibility(View.VISIBLE);
					        			obj2 = new GetData2();
					        			SharedPreferences shre =getActivity().getSharedPreferences("pref", 0); 
					        			String lang = shre.getString("lang", "");
					        			String region = shre.getString("region", "");
					        			String urls = AppConfig.getString("content_server_new", "http://203.0.113.10/") + "~recipes/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/foodsearch.php?q="+searchquery+"&pageno="+Integer.toString(pageno)+"&lang="+lang+"&region="+region+"";
					        			obj2.execute(urls);
					        			// Setting loading after execute is still in time, because
					        			// GetData2.onPostExecute also runs on the UI thread and
					        			// cannot run before this listener call returns.
					        			loading = true;       
					        			 		}}});}
					}
	
					} catch (Exception e) {
						 // Same failure reporting as in GetData2: a toast, an analytics event, and
						 // an email chooser prefilled with the exception details and the raw
						 // response.
						 Toast.makeText(getActivity(), "Oops! Something went wrong, Try again later!", Toast.LENGTH_LONG).show();
						//set tracker
						mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
						Bundle params = new Bundle();
						params.putString("exception", "exception");
						mFirebaseAnalytics.logEvent("exception_page", params);
						Intent i = new Intent(Intent.ACTION_SENDTO);
						       i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						       i.setData(Uri.parse("mailto:"));
						       i.putExtra(Intent.EXTRA_EMAIL  , getFeedbackEmailAddress());
						       i.putExtra(Intent.EXTRA_SUBJECT, getString(getActivity().getApplicationInfo().labelRes));
						       i.putExtra(Intent.EXTRA_TEXT,"_________________\n"+"Exception : "+e.toString()+"\n"+"Line no : "+e.getStackTrace()[0].getLineNumber()+"\n"+"Classname : "+getClass().getName().toString()+"\n\n"+"Response Data : "+result+"\n\n" +"Please leave this data in the email to help us improve the app issues and write below here. \n_________________\n\n");
						       getActivity().startActivity(Intent.createChooser(i, "Drop us a mail to resolve this issue and improve the app!"));         
					}
	}
}	
      
	}
