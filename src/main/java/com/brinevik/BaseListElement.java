/*
 * Holds one feed post for the list adapter: page name, text, relative time, picture addresses and
 * the public fields the adapter reads by post type. Both constructors build the profile picture
 * address from profileId, parse the time and link the post to an adapter. Only the second sets
 * object_id and the image addresses used by the photo size lookup and by standard photo rows.
 * notifyDataChanged forwards to that adapter.
 */
package com.brinevik;

import android.content.Intent;
import android.os.Bundle;
import android.widget.BaseAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.ocpsoft.prettytime.PrettyTime;

public class BaseListElement {
	private static final String TAG = "BaseListElement";
	private String pagename;
	private String postdesc;
	private String updatetime;
	private String profileUrl;
	private String imageUrl;
	private String tImageUrl;
	public String id;
	public String object_id;
	private BaseAdapter adapter=null;
	public Date date;
	private int requestCode;
	public String type;
	public String picture = null;
	public String full_picture = null;	
	public String bookmarkDate;
	public String source;
	public String name;
	public String caption;
	public String page_id;
	public int commentCount;
	public int likeCount;
	public String link = null;
	public int posttype;
	public String story;
	public String story_tags;
	/**
	 * Empty until the adapter's size lookup stores the chosen image address.
	 */
	public String imageGoodPhoto = "";
     
	public BaseListElement() {
	}
	
	/**
	 * Leaves object_id and both image addresses null.
	 */
	public BaseListElement(String pagename, String profileId, 
			String updatetime, String postdesc, ActionListAdapter fbAdapter, String type) {
		
		this.pagename = pagename;
		this.postdesc = postdesc;
		// Requests a 100 by 100 picture for the profile id.
		this.profileUrl = "http://graph.facebook.com/"+profileId+"/picture?width=100&height=100"; 
		this.type = type;
		this.page_id = profileId;
		// Expects a time with a numeric zone offset such as +0000. If parsing fails, date and
		// updatetime stay null.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		PrettyTime p = new PrettyTime();
		try {
			date = dateFormat.parse(updatetime);
			// PrettyTime turns the parsed date into wording relative to now.
			this.updatetime = p.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		setAdapter(fbAdapter);
	}
	
	public BaseListElement(String pagename, String profileId, 
			String updatetime, String postdesc, String objectId, ActionListAdapter fbAdapter, String type) {
		
		this.pagename = pagename;
		this.postdesc = postdesc;
		this.object_id = objectId;
		// normal and album types request two picture sizes of the object, returned by getImageUrl
		// and getTextImageUrl.
		this.imageUrl = "http://graph.facebook.com/"+objectId+"/picture?type=normal";
		this.tImageUrl = "http://graph.facebook.com/"+objectId+"/picture?type=album";
		this.profileUrl = "http://graph.facebook.com/"+profileId+"/picture?width=100&height=100"; 
		this.type = type;
		this.page_id = profileId;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		PrettyTime p = new PrettyTime();
		try {
			date = dateFormat.parse(updatetime);
			this.updatetime = p.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		setAdapter(fbAdapter);
	}
	
	public String getProfileUrl() {
		return profileUrl;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}
	
	public String getTextImageUrl() {
		return tImageUrl;
	}

	protected void onActivityResult(Intent intent) {
	}

	protected void onSaveInstanceState(Bundle state) {
	}

	/**
	 * Reports that no state was restored.
	 */
	protected boolean restoreState(Bundle savedState) { 
		return false; 
	}

	/**
	 * Needs setAdapter called first, since the adapter field starts null.
	 */
	protected void notifyDataChanged() {
		adapter.notifyDataSetChanged();
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}
    
	public String getPageName() {
		return pagename;
	}
    
	public void setPageName(String pagename) {
		this.pagename = pagename;
	}
	
	public String getUpdatetime() {
		return updatetime;
	}
    
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	
	public String getPostdesc() {
		return postdesc;
	}

	public void setPostdesc(String postdesc) {
		this.postdesc = postdesc;
	}

	public int getRequestCode() {
		return requestCode;
	}
}
