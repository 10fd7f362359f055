/*
 * Loads one page of a post's comments from the Graph API off the UI thread and appends them to the
 * list a CommentListAdapter shows. doInBackground runs the request held by the CommentControl,
 * turns each entry of the response's data array into a CommentElement in templist, and then passes
 * the next-page request back to that control. onPostExecute then moves templist into the shared
 * list on the UI thread and tells the adapter to redraw.
 */
package com.brinevik;

import android.os.AsyncTask;

import com.facebook.AccessToken;
import com.facebook.GraphResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentSession extends AsyncTask<Void, Void, Void>{
	
	private static final String TAG = "CommentSession";
	
	/**
	 * Shared with the adapter and the caller; it is changed only in onPostExecute, never from the
	 * worker thread.
	 */
	private ArrayList<CommentElement> listElements;
	/**
	 * Filled only on the worker thread, so the shared list is never changed while the adapter may
	 * be reading it.
	 */
	private ArrayList<CommentElement> templist;
	private CommentListAdapter adapter;
	private CommentControl cc;
	
	public CommentSession(){
		
	}
	
	public CommentSession(ArrayList<CommentElement> listElements, CommentListAdapter adapter, CommentControl cc){
		this.listElements = listElements;
		this.adapter = adapter;
		this.cc = cc;
		templist = new ArrayList<CommentElement>();
	}

	@Override
	protected void onPreExecute(){
	}

	@Override
	protected Void doInBackground(Void... params){
		
		JSONArray array;
		JSONObject jobj;
		JSONObject fromobject;
		String pageid, pagename, updatetime, postdesc;
		// With no current token nothing is fetched, but onPostExecute still runs, adds an empty
		// templist and notifies the adapter.
		AccessToken accesstoken = AccessToken.getCurrentAccessToken();
		CommentElement commentelement;
		
		try{
		
			if(accesstoken != null){
				
				// executeAndWait blocks until the response arrives, which is acceptable only
				// because doInBackground runs on a worker thread.
				GraphResponse response = cc.request.executeAndWait();
				JSONObject graphObject = response.getJSONObject();
				
				if(graphObject != null) {
					
					try {
						// A response without a data array throws to the outer catch, so
						// nextRequest is not called for that response.
						array = graphObject.getJSONArray("data");
						for(int i=0; i<array.length();i++){
							try {
								jobj = (JSONObject)array.get(i);
							
								fromobject = jobj.getJSONObject("from");
								pagename = fromobject.getString("name");
								pageid = fromobject.getString("id");
							
								// A comment without text gets an empty string, not null, so it is
								// still listed.
								if(jobj.has("message"))
									postdesc = jobj.getString("message");
								else
									postdesc = "";
							
								updatetime = jobj.getString("created_time");
							
								commentelement = new CommentElement(pagename, pageid, updatetime, postdesc, adapter);
								// A missing like_count throws JSONException, which skips this comment.
								commentelement.likeCount = jobj.getInt("like_count");

								if(jobj.has("id"))
									commentelement.id = jobj.getString("id");
								if(jobj.has("user_likes"))
									commentelement.user_likes = jobj.getBoolean("user_likes");
							
								if(jobj.has("attachment")){
									fromobject = jobj.getJSONObject("attachment");
								
									// An attachment whose type is not photo leaves attachmentUrl
									// unset here, and an attachment with no type field throws, so
									// that comment is skipped.
									if(fromobject.getString("type").equals("photo")){
									
										fromobject = fromobject.getJSONObject("media");
										fromobject = fromobject.getJSONObject("image");
										commentelement.attachmentUrl = fromobject.getString("src");
								
									}
								
								}else{
									commentelement.attachmentUrl = null;
								}
							
								templist.add(commentelement);
							
							} catch (JSONException e) {
								// A comment that lacks a field read here is skipped; the rest of the page loads.
							}
						}
						
						// Prepare the request for the next page of comments
						cc.nextRequest(response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT));
						
					} catch (JSONException e) {
					}

				}
				
			}
			
		}catch(IndexOutOfBoundsException exp){	
		}catch(NullPointerException exp){
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Void param){
		
		// Runs on the UI thread, so the shared list changes only where the adapter reads it.
		listElements.addAll(templist);
		adapter.notifyDataSetChanged();
		
	}
	


}
