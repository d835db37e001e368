/*
 * Supplies a ViewPager with exactly five slides. Each slide shows an image from mimageurl, loaded
 * by Glide, and a heading from content. Tapping a slide's image adds a fragment chosen by the
 * slide's position into frame_container and puts it on the back stack. Because getCount is fixed
 * at 5, the image and heading arrays need at least five entries. contentlink is read only at
 * indices 2 and 3.
 */
package com.melvonex.easyrecipes;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class CustomAdapterImageslider extends PagerAdapter {
	FragmentActivity activity;
	String[] mimageurl;
	String[] content,contentlink;

	int i = 1;

	/**
	 * Overwritten on every instantiateItem, so it refers only to the most recently created slide.
	 * Each click listener is attached right away, before the next slide replaces it.
	 */
	private ImageView imageView;
	TextView textView1,textView2;

	public CustomAdapterImageslider(FragmentActivity activit,String [] heading,String [] headlink,String [] imageurl) {
		this.activity= activit;
		this.mimageurl = imageurl;
		this.content = heading;
		this.contentlink = headlink;
	}
 
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// Inflated without attaching to the container, then added by hand below. This view is also
		// returned as the page's key.
		View viewItem = activity.getLayoutInflater().inflate(R.layout.slider_image_item, container, false);

		imageView = (ImageView) viewItem.findViewById(R.id.imageView);

		// The loading drawable shows while the image is fetched. The image then cross-fades in,
		// center-cropped, with DiskCacheStrategy.ALL caching results on disk.
		Glide.with(activity).load(mimageurl[position]).transition(DrawableTransitionOptions.withCrossFade()).centerCrop().placeholder(R.drawable.loading).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);

		textView1 = (TextView) viewItem.findViewById(R.id.textView1);
		textView1.setText(content[position]);

		textView2 = (TextView) viewItem.findViewById(R.id.textView2);

		((ViewPager) container).addView(viewItem);

		// each slide opens its own screen
		imageView.setOnClickListener(new View.OnClickListener() {
			   public void onClick(View v) {
				   // Positions map as follows: 0 opens GridNotification, 1 opens
				   // VideosGridFragment, 2 and 3 open SubCategoriesFragment with contentlink[2] or
				   // contentlink[3] as its "category" argument, and 4 opens NewArrivals. Using add
				   // instead of replace keeps the current fragment underneath, and a back press
				   // pops the new one.
				   if(position == 1){
					   Fragment fragment = new VideosGridFragment();
				       activity.getSupportFragmentManager().beginTransaction().add(R.id.frame_container, fragment, "videosgrid").addToBackStack("videosgrid").commit();
				   }
				   else if(position == 0){
					   Fragment fragment = new GridNotification();
				       activity.getSupportFragmentManager().beginTransaction().add(R.id.frame_container, fragment, "notification").addToBackStack("notification").commit();
				   }
				   else if(position == 2){
					   Fragment fragment = new SubCategoriesFragment();
					   Bundle bundle = new Bundle();
				       bundle.putString("category", contentlink[2]);
				       fragment.setArguments(bundle); 
				       activity.getSupportFragmentManager().beginTransaction().add(R.id.frame_container, fragment, "subcategory").addToBackStack("subcategory").commit();
				   }
				   else if(position == 3){
					   Fragment fragment = new SubCategoriesFragment();
					   Bundle bundle = new Bundle();
				       bundle.putString("category", contentlink[3]);
				       fragment.setArguments(bundle); 
				       activity.getSupportFragmentManager().beginTransaction().add(R.id.frame_container, fragment, "subcategory").addToBackStack("subcategory").commit();
				   }
				   else if(position == 4){
					   Fragment fragment = new NewArrivals();
				       activity.getSupportFragmentManager().beginTransaction().add(R.id.frame_container, fragment, "videosgrid").addToBackStack("videosgrid").commit();
				   }
				}

	    });
		return viewItem;

	}
 
	@Override
	public int getCount() {
		// Fixed at five to match the five positions handled in the click listener.
		return 5;
	}
 
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated view itself, so the key and the view are compared
		// by identity.
		return view == ((View) object);
	}
 
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
 
}
