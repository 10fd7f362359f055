/*
 * Holds one comment for display, converting its raw timestamp to relative text and deriving a
 * profile picture URL from the commenter id.
 */
package com.brinevik;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.ocpsoft.prettytime.PrettyTime;

public class CommentElement {
	private static final String TAG = "BaseListElement";
	private BaseAdapter adapter;
	public String id; 
	public Date date; //published time 
	private String profileUrl; //profile picture 
	private Drawable postimage; //post image 
	private String updatetime; 
	private String postdesc;  
	private String username; //FacebookPage or Friend name 
	public String userid; //FacebookPage or Friend id 
	private ImageView postimageview;
	public String attachmentUrl;
	/**
	 * Shown by the adapter as the count followed by the localized like label.
	 */
	public int likeCount;
	public boolean user_likes;

	public CommentElement() {
		super();
	}
	
	public CommentElement(String username, String userid, String updatetime, String postdesc, CommentListAdapter adapter) {
		this.username = username;
		this.postdesc = postdesc;
		// A 50 by 50 picture of the commenter, fetched by id from the Graph picture endpoint.
		this.profileUrl = "http://graph.facebook.com/"+userid+"/picture?width=50&height=50";
		this.userid = userid;
        // Z matches an RFC 822 offset such as +0000.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		PrettyTime p = new PrettyTime();
		try {
			date = dateFormat.parse(updatetime);
			// updatetime holds PrettyTime text, such as "3 hours ago" in English, not the raw
			// timestamp.
			this.updatetime = p.format(date);
		} catch (ParseException e) {
			// On a parse failure, date and updatetime stay null and the element is still built.
			e.printStackTrace();
		}
		setAdapter(adapter);
	}
	
	public String getProfileUrl() {
		return profileUrl;
	}

	protected void onActivityResult(Intent data) {
	}
	
	protected void onSaveInstanceState(Bundle bundle) {
	}
	
	/**
	 * Always reports that nothing was restored.
	 */
	protected boolean restoreState(Bundle savedState) {
		return false;
	}
	
	// This calls the adapter and lets the view know to draw.
	protected void notifyDataChanged() {
		adapter.notifyDataSetChanged();
	}
	
	// Lets the element know who to notify on changes.
	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	public String getUserName() {
		return username;
	}

	public void setUserName(String pagename) {
		this.username = pagename;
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
}
