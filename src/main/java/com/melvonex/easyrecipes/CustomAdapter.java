/*
 * Feeds a list that mixes header rows and item rows in one flat list of strings. Callers add rows
 * in display order with addSectionHeaderItem and addItem. The index of each header is recorded in
 * sectionHeader, which getItemViewType checks to pick one of two layouts and fonts. A header
 * string joins a name and a recipe id with "xstream". Tapping a header offers to open that recipe
 * or delete all its ingredients; tapping an item offers to delete that one entry. After either
 * delete, the back stack is popped and ShoppinglistActivity is started, so the list is rebuilt
 * from DatabaseHandler.
 */
package com.melvonex.easyrecipes;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.TreeSet;

import com.dalnetra.library.ShoppinglistActivity;

import common.RecipeOpenerKt;

public class CustomAdapter extends BaseAdapter implements View.OnClickListener {
	
	/**
	 * ListView requires view types from 0 to getViewTypeCount() - 1, so these two values must stay
	 * 0 and 1.
	 */
	private static final int TYPE_SEPARATOR = 1;
    private static final int TYPE_ITEM = 0;
	FragmentActivity gcontext;
	 DatabaseHandler db;
	/**
	 * Header strings and item strings share this list in display order. sectionHeader tells them
	 * apart.
	 */
	private ArrayList<String> mData = new ArrayList<String>();
    
	private LayoutInflater mInflater;
	/**
	 * Static, so both fonts are shared by all instances and loaded from assets once. If loading
	 * fails, the field stays null and the next constructor call tries again.
	 */
	private static Typeface typeFace=null,itypeFace=null;
	
	/**
	 * Only grows, like mData, so a recorded index always still points at the same header.
	 */
	private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();
	
	public static class ViewHolder {
		public TextView textView;
	}

	public CustomAdapter(Context context) {
		// The cast throws ClassCastException unless the context is a FragmentActivity. The click
		// handlers need that type to reach the fragment manager.
		gcontext = (FragmentActivity) context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		db = new DatabaseHandler(context);
		initTypeFace(gcontext);
		iinitTypeFace(gcontext);
	}
	
    public void addItem(final String item) {
        mData.add(item);   
        notifyDataSetChanged();
    }

    public void addSectionHeaderItem(final String item) {
        mData.add(item);
        // The header's index is the last slot after the add. For example, adding a header to a
        // list of 3 rows records index 3.
        sectionHeader.add(mData.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two types above so that ListView keeps separate recycled views for
        // headers and items.
        return 2;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public String getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
	public View getView(final int position, View convertView,
			ViewGroup parent) {

		ViewHolder holder = null;
		final int rowType = getItemViewType(position);

		// ListView hands back a convertView only of the same type as this row, so a reused view's
		// holder always belongs to the matching layout.
		if (convertView == null) {
			holder = new ViewHolder();
			
			   switch (rowType) {
               case TYPE_ITEM:
                   convertView = mInflater.inflate(R.layout.ingrediant_innerlist, null);
                   holder.textView = (TextView) convertView.findViewById(R.id.textView2);
                   holder.textView.setTypeface(itypeFace);
                   holder.textView.setTextColor(Color.parseColor("#000000"));
                   break;
               case TYPE_SEPARATOR:
                   convertView = mInflater.inflate(R.layout.shopping_list, null);
                   holder.textView = (TextView) convertView.findViewById(R.id.textView1);
          	       holder.textView.setTypeface(typeFace);
   				   holder.textView.setTextColor(Color.parseColor("#000000"));
                   break;
               default:
				break;
			}
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();		
		}
		// The text and clicks are bound on every call, so a row handed back for reuse shows and
		// acts on its new position.
		if (rowType == TYPE_ITEM) {
			ImageView imgview = (ImageView) convertView.findViewById(R.id.imageView5);
			imgview.setOnClickListener(new OnItemClickListener(position));
			holder.textView.setOnClickListener(new OnItemClickListener(position));
			holder.textView.setText(mData.get(position));
		} else {
			// The click is bound by position, and the dialog reads the row's string again when it
			// is tapped.
			holder.textView.setOnClickListener(new OnItemClickListenerhead(position));
			// header text is "<name>xstream<recipe id>"
			String[] split = mData.get(position).split("xstream");
			// For example, "Soupxstream42" splits into "Soup" and "42", and only "Soup" is shown.
			holder.textView.setText(split[0]);
		}
		return convertView;
	}
	
	private class OnItemClickListenerhead implements View.OnClickListener {
		private int mPosition;
	 
		OnItemClickListenerhead(int position){
			mPosition = position;
		}
	 
		@Override
		public void onClick(View arg0) {
	        // Rebuilt from the stored position at tap time. split[0] is the name and split[1] is
	        // the recipe id.
	        final String[] split = mData.get(mPosition).split("xstream");
	        AlertDialog.Builder alert = new AlertDialog.Builder(gcontext);
   		    alert.setMessage(gcontext.getString(R.string.choose_action));
   		    alert.setNeutralButton(gcontext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
			    dialog.dismiss();
			}
   		    });
   		    // entries with id "1" have no recipe to open
   		    if (!split[1].equals("1")) {
   		    alert.setPositiveButton(gcontext.getString(R.string.view_recipe), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				// The recipe id is passed first, then the name.
				RecipeOpenerKt.openRecipe(gcontext, split[1], split[0]);
			   }
  		    });
   		    }
   		    alert.setNegativeButton(gcontext.getString(R.string.delete), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
		        // Deletes by recipe id, so all ingredients stored under that recipe are removed
		        // together.
		        db.deleteIngs(split[1]);
        	    // The current screen is popped, then the shopping list is opened afresh, so the
        	    // list is rebuilt from the database after the delete.
        	    gcontext.getSupportFragmentManager().popBackStack();
            	gcontext.startActivity(new Intent(gcontext, ShoppinglistActivity.class));
			}
		    });
		    alert.show();
		}
	}
	
	private class OnItemClickListener implements View.OnClickListener {
		private int mPosition;
	 
		OnItemClickListener(int position){
			mPosition = position;
		}
	 
		@Override
		public void onClick(View arg0) {
	        AlertDialog.Builder alert = new AlertDialog.Builder(gcontext);
   		    alert.setTitle(gcontext.getString(R.string.delete_ques));
   		    alert.setMessage(gcontext.getString(R.string.delete_ing_ques));
   		    alert.setNegativeButton(gcontext.getString(R.string.no), new DialogInterface.OnClickListener() {
   		        public void onClick(DialogInterface dialog,int which) {
   			      dialog.dismiss();
   		        }
   			});
   			alert.setPositiveButton(gcontext.getString(R.string.delete), new DialogInterface.OnClickListener() {
   		  	   public void onClick(DialogInterface dialog,int which) {
   		  		   // Uses the one-argument deleteIng with the row's full text. CustomIngAdapter
   		  		   // uses a two-argument form that takes a recipe id and an ingredient.
   		  		   db.deleteIng(mData.get(mPosition));
   		  	       gcontext.getSupportFragmentManager().popBackStack();
   		           gcontext.startActivity(new Intent(gcontext, ShoppinglistActivity.class));
   		       }
   		  	});
   			alert.show();
		}
	}

	/**
	 * Empty body, required only because the class declares View.OnClickListener. Rows use the
	 * inner listener classes instead.
	 */
	@Override
	public void onClick(View arg0) {
		
	}
	/**
	 * Loads the regular font used by header rows. Any exception is printed and swallowed.
	 */
	public static void initTypeFace(Context context) {
        if (typeFace == null) {
            try {
            	typeFace = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
	/**
	 * Loads the light font used by item rows, with the same load-once and retry-on-failure rule as
	 * initTypeFace.
	 */
	public static void iinitTypeFace(Context context) {
        if (itypeFace == null) {
            try {
            	itypeFace = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
