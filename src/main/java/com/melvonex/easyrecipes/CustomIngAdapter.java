/*
 * Backs a list of one recipe's ingredients. Each row shows a display string, plus a tick or add
 * icon depending on whether DatabaseHandler holds that ingredient for this recipe id. Tapping
 * either the text or the icon toggles the ingredient: it removes it, or adds a Contact built from
 * the recipe id, recipe name and ingredient. A Snackbar confirms each change, and after an add it
 * offers to open ShoppinglistActivity. data is shown on screen, while the same position in ccdata
 * is what gets stored and queried. ccdata must therefore be at least as long as data.
 */
package com.melvonex.easyrecipes;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import com.google.android.material.snackbar.Snackbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnetra.library.ShoppinglistActivity;

public class CustomIngAdapter extends BaseAdapter implements View.OnClickListener {

	private FragmentActivity activity;
	/**
	 * These are parallel arrays. data is display text, and ccdata holds the ingredient values that
	 * are stored and looked up.
	 */
	private String[] data,ccdata;
	/**
	 * Static, and replaced by every constructor call, so all instances share the latest inflater.
	 */
	private static LayoutInflater inflater=null;
	private static Typeface typeFace=null;
	/**
	 * The recipe id and name stored with each added ingredient. The id also scopes the count and
	 * delete queries.
	 */
	private String id,name;
	DatabaseHandler db;

	public CustomIngAdapter(FragmentActivity fragmentActivity, String[] items,String cid,String cname,String[] cdata){
		activity= fragmentActivity;
		data = items;
		id = cid;
		name=cname;
		ccdata = cdata;
		initTypeFace(fragmentActivity);
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		db = new DatabaseHandler(activity);
	}
	
	public int getCount() {
		return this.data.length;
	}

	public Object getItem(int position) {
		// Returns the position as an Integer, not the row's text.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	
	public static class ViewHolder {
		public TextView text1;
		public ImageView image1;
		public LinearLayout lin1;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		ViewHolder holder;
		if(convertView==null){
			vi = inflater.inflate(R.layout.ingrediant_list, null);
			holder = new ViewHolder();
			holder.lin1 =(LinearLayout)vi.findViewById(R.id.inglin);
			holder.text1 =(TextView)vi.findViewById(R.id.textView2);
			holder.image1=(ImageView)vi.findViewById(R.id.imageViewlist1);
			vi.setTag(holder);
		}
		else{
			holder = (ViewHolder)vi.getTag();
		}
		final TextView text = holder.text1;
		ImageView tick = holder.image1;
		LinearLayout lin1 = holder.lin1;
		
		text.setText(data[position]);
		text.setTypeface(typeFace);
		text.setTextColor(Color.parseColor("#000000"));

		// ingredients already in the shopping list show a tick
		final int thecount = db.getIngCount(id,ccdata[position]);
		if(thecount>0){
			tick.setImageResource(R.drawable.tick);
		}
		else{
			tick.setImageResource(R.drawable.add);
		}
		// Both views get the icon view, so a tap can swap the image without rebinding the row.
		text.setOnClickListener(new OnItemClickListener(position,tick));
		tick.setOnClickListener(new OnItemClickListener(position,tick));
		return vi;
	}
	@Override
	public void onClick(View arg0) {	
	}
	
	// toggles the ingredient in the shopping list
	private class OnItemClickListener implements View.OnClickListener {		
		private int mPosition;
		private ImageView imgp;
	 
		OnItemClickListener(int position,ImageView img){
			mPosition = position;
			imgp = img;
		}
		
		@Override
		public void onClick(View v) {
			
			// The count is read again at tap time rather than taken from the icon. For example, a
			// count of 1 leads to a delete, and the icon turns back to add.
			final int thecount1 = db.getIngCount(id,ccdata[mPosition]);
			if(thecount1>0){
				imgp.setImageResource(R.drawable.add);
				// Deletes by recipe id and ingredient, the same pair used for counting.
				db.deleteIng(id,ccdata[mPosition]);
				 Snackbar.make(v, activity.getString(R.string.itemremoved), Snackbar.LENGTH_LONG).show();
			}
			else{
		        imgp.setImageResource(R.drawable.tick);
		        // The three-string Contact constructor stores these as _id2, _name2 and
		        // _ingrediants2.
		        db.addIng(new Contact(id,name,ccdata[mPosition]));
		        // The message shows the added ingredient, and its action opens the shopping list.
		        Snackbar snackbar = Snackbar
		                .make(v, ccdata[mPosition]+" "+activity.getString(R.string.itemadded), Snackbar.LENGTH_LONG)
		                .setAction(activity.getString(R.string.itemview), new View.OnClickListener() {
		                    @Override
		                    public void onClick(View v) {
		                    	activity.startActivity(new Intent(activity, ShoppinglistActivity.class));
		                    }
		                });
		                snackbar.show();
			}
		}
	}
	
	/**
	 * Keeps its own static light font, separate from CustomAdapter's fields. It loads once, and a
	 * failure leaves it null so a later constructor retries.
	 */
	public static void initTypeFace(Context context) {
        if (typeFace == null) {
            try {
            	typeFace = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
