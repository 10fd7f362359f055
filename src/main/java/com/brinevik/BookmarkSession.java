/*
 * Loads the user's bookmarked posts in the background and appends them to a caller's list. The
 * constructor reads the post ids kept as keys of the "BookPreference" preferences and builds one
 * Graph request for all of them. doInBackground sends that request and turns each returned post
 * that has a message into a BaseListElement carrying its stored bookmark date, then sorts them.
 * onPostExecute hands the results to listElements on the UI thread. templist is filled only in
 * doInBackground and read only afterwards in onPostExecute.
 */
package com.brinevik;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkSession extends AsyncTask<Void, Void, Void>{
	private static final String TAG = "BookmarkSession";
	
	/**
	 * Caller-owned list that receives the loaded posts; it is touched only in onPostExecute.
	 */
	private ArrayList<BaseListElement> listElements;
	private ActionListAdapter adapter;
	private ArrayList<BaseListElement> templist;
	private Context context;
    private GraphRequest request;
	
	public BookmarkSession(){
		super();
	}
	
	public BookmarkSession(ArrayList<BaseListElement> listElements, ActionListAdapter adapter) {
		super();
		this.listElements = listElements;
		this.adapter = adapter;
		// The adapter must be non-null, since its context opens the preferences both here and in
		// doInBackground.
		this.context = adapter.getContext();
		templist = new ArrayList<BaseListElement>();
		
		String BOOK_PREFS_NAME = "BookPreference";
		// Mode 0 is the private mode; each key is a bookmarked post id and its value the bookmark
		// date read back in doInBackground.
		SharedPreferences settings = context.getSharedPreferences(BOOK_PREFS_NAME, 0);
		String ids = "";
		try {
			@SuppressWarnings("unchecked")
		  	Map<String,String> keys = (Map<String, String>) settings.getAll();
		  	for (Map.Entry<String,String> entry : keys.entrySet()) {
		        String postId = entry.getKey();
		        // Each id is put in front of the string built so far, so keys met as a, b, c give
		        // "c,b,a".
		        if (ids == "") {
		        	ids = postId;
		        }
		        else {
		        	ids = postId + "," + ids;
		        }
		    }
		} catch(NullPointerException e) {
			
		}
		
		Bundle bun = new Bundle();
        // likes and comments are each limited to one entry but ask for a summary, so the reply
        // carries their total_count without the full lists.
        bun.putString("fields", "from,message,created_time,type,picture,object_id,name,status_type,source,link,story,story_tags,caption,id,likes.limit(1).summary(true),comments.limit(1).summary(true)");
        bun.putString("limit","5000");
        // Only these two locales are passed on; any other device locale sends no locale parameter.
        if (Locale.getDefault().toString().equals("zh_HK")) {
        	bun.putString("locale", "zh_HK");
    	}
    	if (Locale.getDefault().toString().equals("zh_TW")) {
    		bun.putString("locale", "zh_TW");
    	}
        // Sent as one comma-separated ids query on the root path, so a single request covers every
        // bookmark.
        bun.putString("ids", ids);
		
        AccessToken accesstoken = AccessToken.getCurrentAccessToken();
        // The request is built with the token current at construction; doInBackground checks again
        // that a token exists before sending it.
        request = new GraphRequest(accesstoken, "/", bun, HttpMethod.GET);
	}


	@Override
	protected void onPreExecute() {

	}
	
	@Override 
	protected Void doInBackground(Void... params) {
		// With no logged-in token nothing is fetched, templist stays empty and onPostExecute
		// appends nothing.
		AccessToken accesstoken = AccessToken.getCurrentAccessToken();
		if(accesstoken==null)
			return null;
		try { 
			GraphResponse response = request.executeAndWait();
			JSONObject graphObject = response.getJSONObject();
			
			String BOOK_PREFS_NAME = "BookPreference";
			SharedPreferences settings = context.getSharedPreferences(BOOK_PREFS_NAME, 0);
			if (graphObject != null) {
				Iterator<?> keys = graphObject.keys();
				
				// The reply is one object keyed by post id.
				while (keys.hasNext()) {
					try {
					    String key = (String)keys.next();
					    // Bookmark date stored under this post id, or an empty string when none is
					    // found; it is the sort key below.
					    String bookmarkDate = settings.getString(key, "");
					    JSONObject object = graphObject.getJSONObject(key);
	                    JSONObject fromobject = object.getJSONObject("from");
	                    String pagename = fromobject.getString("name");
	                    String pageid = fromobject.getString("id");
	                    // Posts without a message are dropped even when the fetch succeeded.
	                    if (object.has("message")){
							String postdesc = object.getString("message");
							String updatetime = object.getString("created_time");
							String posttype = object.getString("type");
							BaseListElement baselistelement;
							// Photo posts use the constructor that also takes object_id; a photo
							// lacking it throws and is skipped.
							if(posttype.equals("photo")) {
								String object_id = object.getString("object_id");
								baselistelement = new BaseListElement(pagename, pageid, updatetime, postdesc, object_id, adapter, posttype);
							}
							else {
								baselistelement = new BaseListElement(pagename, pageid, updatetime, postdesc, adapter, posttype);
							}
							baselistelement.id = object.getString("id");
							if(object.has("name")) {
								baselistelement.name = object.getString("name");
							}
				
							if(object.has("picture")) {
								baselistelement.picture = object.getString("picture");
							}
                                
		                      if(object.has("link")) {
		                               baselistelement.link = object.getString("link");
		                      }
		                               
							if(object.has("source")) {
								baselistelement.source = object.getString("source");
							}
				
							if(object.has("story")) {
								baselistelement.story = object.getString("story");
							}
			
							if(object.has("caption")) {
								baselistelement.caption= object.getString("caption");
							}
							
							if (object.has("likes")) {
								baselistelement.likeCount = object.getJSONObject("likes").getJSONObject("summary").getInt("total_count");
							}
							
							if (object.has("comments")) {
								baselistelement.commentCount = object.getJSONObject("comments").getJSONObject("summary").getInt("total_count");
							}
							baselistelement.bookmarkDate = bookmarkDate;
							templist.add(baselistelement);
						}
					} catch (JSONException e) {
						// A post that lacks a field read here is skipped; the others are kept.
					}
				}
			}
		} catch (IndexOutOfBoundsException e) {
		}
		// Newest bookmark first
		Collections.sort(templist, new Comparator<BaseListElement>() {
		    // The second date is compared with the first, so this sorts bookmarkDate in descending
		    // order. Because it is a string comparison, the order is chronological only if dates are
		    // stored in a fixed-width, sortable form.
		    public int compare(BaseListElement e1, BaseListElement e2) {
				return e2.bookmarkDate.compareTo(e1.bookmarkDate);
		    }
		});
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void param) {
		// Appended after any existing entries, then the adapter is told to redraw.
		listElements.addAll(templist);
		adapter.notifyDataSetChanged();
	}
		

}
