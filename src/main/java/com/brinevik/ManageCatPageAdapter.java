/*
 * Shows each LikeItem as a row with a page name, a checkbox and a profile image, all for the one
 * category given as catname. The name comes from the item or, if it is blank, from the
 * "PageNamePreference" file by page id. The checkbox is ticked when the page id is a key in the
 * category's own file, "CategoryPreference" plus catname. Images load through the shared Universal
 * Image Loader instance, and a static listener fades each URI in only the first time it is shown.
 */
package com.brinevik;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ManageCatPageAdapter extends ArrayAdapter<LikeItem>{
	
	private Context context;
	private ArrayList<LikeItem> likeitemlist;
	private static final String TAG="ManageCatPageAdapter";
	private String catname;
	
	public ManageCatPageAdapter(Context context, int textViewResourceId, ArrayList<LikeItem> likeitemlist, String catname) {
	    super(context, textViewResourceId, likeitemlist);
	    this.likeitemlist = likeitemlist;
	    this.context = context;
	    this.catname = catname;
	    // Uses the process-wide ImageLoader singleton, which must be initialised before
	    // displayImage runs.
	    this.imageLoader = ImageLoader.getInstance();
	}
		
	private class ViewHolder
	{
		public TextView pagename;	
		public CheckBox checkbox;
		public ImageView profileimage;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder viewHolder = null;
	    View v = convertView;
	    if(convertView == null) {
	        //inflate your layout and do not attach it to the parent!
			viewHolder = new ViewHolder();
	    	LayoutInflater inflater = LayoutInflater.from(context);
	    	v = inflater.inflate(R.layout.managecatpage_item, parent, false);
	    	
	    	viewHolder.pagename = ((TextView) v.findViewById(R.id.pagename));
	    	viewHolder.checkbox = ((CheckBox) v.findViewById(R.id.checkBox1));
	    	viewHolder.profileimage = (ImageView)v.findViewById(R.id.profileimage);
	    	v.setTag(viewHolder);
	    } else {
	        //do nothing here, because viewHolder.checkbox will be properly updated in the line below anyway
	        viewHolder = (ViewHolder) convertView.getTag();
	    }
	    
		// Every bound field is set on each call, so a recycled row never keeps the previous item's
		// name, tick or image.
		final LikeItem likeitem = likeitemlist.get(position);
		viewHolder.pagename.setText( getPageName(likeitem.getId(), likeitem.getName()) );
	    // Tick state is read from storage, not from the row, so it follows what
	    // ManageCatPageFragment.handleClick last committed.
	    viewHolder.checkbox.setChecked( checkSelected(likeitem.getId()) );
		// One placeholder drawable is used while loading, for an empty URI and on failure; loaded
		// images are cached both in memory and on disc.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.profiledummy)
		.showImageForEmptyUri(R.drawable.profiledummy)
		.showImageOnFail(R.drawable.profiledummy)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new SimpleBitmapDisplayer())
		.build();
		imageLoader.displayImage(likeitem.profileUrl, viewHolder.profileimage, options, animateFirstListener);
	    return v;
	}
    
	private ImageLoader imageLoader;
	/**
	 * There is one listener per adapter, but its record of shown URIs is static, so that record is
	 * shared across adapters.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	/**
	 * Returns pagename unchanged when it is non-empty; otherwise looks up the page id in the
	 * page-name file, falling back to an empty string when the id is missing.
	 */
	private String getPageName(String pageid, String pagename) {
	    //get Pagename though PageId
	    if(pagename == null || pagename.equals("")) {
	    	String PAGEN_PREFS_NAME = "PageNamePreference";
	    
	    	try {
		        SharedPreferences settings = context.getSharedPreferences(PAGEN_PREFS_NAME, Context.MODE_PRIVATE);
		    	if(settings.contains(pageid)) {
		    	    pagename = settings.getString(pageid, "");
		    	}
		    	else {
		    		pagename = "";
		    	}
	    	}
	    	catch(NullPointerException e){
	    		pagename = "";
	    	}
	    }
	    return pagename;
	}
	
	/**
	 * True when pageid is a key in this category's file; for example, catname "Music" checks
	 * "CategoryPreferenceMusic". The stored value is never read.
	 */
	private boolean checkSelected(String pageid) {
		String CAT_PAGE_PREFS_NAME = "CategoryPreference" + catname;
		SharedPreferences settings = context.getSharedPreferences(CAT_PAGE_PREFS_NAME, Context.MODE_PRIVATE);
		return settings.contains(pageid);
	}
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Only grows, gaining one entry per distinct URI that completes loading with a bitmap.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A URI already in the list is shown without the 500 ms fade, so scrolling back to
				// a row does not animate it again.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
    
}
