/*
 * Shows CommentElements in a list, one recycled post_comment row per comment with name, relative
 * time, text, like count, profile picture and optional attachment image. Images are loaded by the
 * universal image loader with a placeholder and memory and disk caching, and fade in only the
 * first time a URI is shown. Likes on a comment are toggled through Graph POST and DELETE
 * requests, after first asking for publish_actions through the DetailFragment if the token lacks
 * it.
 */
package com.brinevik;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class CommentListAdapter extends ArrayAdapter<CommentElement> {
	
	private static final String TAG = "CommentListAdapter";
	private List<CommentElement> listElements;
    private Context context;
    private ImageLoader imageLoader;
    /**
     * Fragment that starts the publish-permission login and stores the pending like action.
     */
    private DetailFragment df;
    private ImageLoadingListener animateFirstListener = new CommentListAdapter.AnimateFirstDisplayListener();
	
	public CommentListAdapter(Context context, int resourceId, List<CommentElement> listElements, DetailFragment df) {
		super(context, resourceId, listElements);
		this.listElements = listElements;
		this.df = df;
		// Make sure we let every element have this as an adapter
		// so they can auto-update.
		for (int i = 0; i < listElements.size(); i++) {
			listElements.get(i).setAdapter(this);
		}
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		
	}
		
	@Override
	public int getCount() {
		return listElements.size();
	}
	
	@Override
	public CommentElement getItem(int position) {
		return listElements.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The row id is just the position.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return standardGetView(position, convertView, parent);
	}
	
	private View standardGetView(final int position, View convertView, ViewGroup parent) {
		
		final View view;
		final ViewHolder holder;

        // A new row is inflated only when no recycled view is offered; its child views are cached
        // in a ViewHolder tag so reuse skips findViewById.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.post_comment, parent, false);
            
            holder = new ViewHolder();
            holder.pagename = (TextView) view.findViewById(R.id.pagename);
            holder.updatetime = (TextView) view.findViewById(R.id.updatetime);
            holder.postdesc = (TextView) view.findViewById(R.id.postdesc);
            holder.postimage = (CustomImageView) view.findViewById(R.id.postimage);
            holder.profileimage = (ImageView) view.findViewById(R.id.profileimage);
            holder.likeCount = (TextView) view
            		.findViewById(R.id.likecount);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
		
		final CommentElement listElement = listElements.get(position);
	
		holder.pagename.setText(listElement.getUserName());
		holder.updatetime.setText(listElement.getUpdatetime());
		// Empty text hides the description; VISIBLE is set back in the other branch because a
		// recycled row may have been hidden.
		if (listElement.getPostdesc().equals("")) {
			holder.postdesc.setVisibility(View.GONE);
		}
		else {
			holder.postdesc.setVisibility(View.VISIBLE);
			holder.postdesc.setText(listElement.getPostdesc());
		
		}
		String string_like = context.getString(R.string.text_like);
		// Shown as the number, a space and the localized like label.
		holder.likeCount.setText(listElement.likeCount + " "+ string_like);
		
		final String profileUrl = listElement.getProfileUrl();
		
		// The same placeholder covers loading, an empty URI and a failed load, so a recycled row
		// shows the placeholder rather than the previous row's picture while its own loads.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.profiledummy)
		.showImageForEmptyUri(R.drawable.profiledummy)
		.showImageOnFail(R.drawable.profiledummy)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new SimpleBitmapDisplayer())
		.build();
		imageLoader.displayImage(profileUrl, holder.profileimage, options, animateFirstListener);
		
		// Only comments with an attachment show the image; GONE is set otherwise so a recycled row
		// drops an earlier attachment.
		if (listElement.attachmentUrl != null) {
			holder.postimage.setVisibility(View.VISIBLE);
			imageLoader.displayImage(listElement.attachmentUrl, holder.postimage, options, animateFirstListener);
		}
		else {
			holder.postimage.setVisibility(View.GONE);
		}
		return view;
	}
	
	

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so one record serves every adapter; synchronized as the loader may call back
		 * from other threads. It holds each distinct URI displayed and is never trimmed.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A failed load passes no bitmap and gets no animation; a URI fades in over 500 ms the
			// first time only.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	/**
	 * Without publish_actions the tap is parked in df's pending fields and a login asking for that
	 * permission starts; no like is sent now. With it, user_likes picks the action: a liked
	 * comment is unliked and its count drops by one, otherwise it is liked and its count rises by
	 * one.
	 */
	private void handlePublishPermission(CommentElement listElement, TextView likeicon, TextView likeCount) {
		AccessToken accesstoken = AccessToken.getCurrentAccessToken();
		if(accesstoken!=null) {
			Set<String> permissions = accesstoken.getPermissions();
			if(!permissions.containsAll(Arrays.asList("publish_actions"))) {
				df.pendingcommentaction = true;
				df.pendinglikeCount = likeCount;
				df.pendinglikeicon = likeicon;
				df.commentElement = listElement;
				LoginManager.getInstance().logInWithPublishPermissions(df, Arrays.asList("publish_actions"));
			}
			else {
				String string_like = context.getString(R.string.text_like);
				if(listElement.user_likes) {
					dislikePost(listElement);
					// The label and count change at once; user_likes changes only when the
					// request's callback runs.
					String text_like_c = context.getString(R.string.text_like_c);
					likeicon.setText(text_like_c);
					listElement.likeCount--;
					likeCount.setText(listElement.likeCount + " "+ string_like);
				}
				else {
					likePost(listElement);
					String text_unlike = context.getString(R.string.text_unlike);
					likeicon.setText(text_unlike);
					listElement.likeCount++;
					likeCount.setText(listElement.likeCount + " "+ string_like);
				}
			}
		}
		
	}
	
	public void likePost(final CommentElement listElement) {
		AccessToken accesstoken = AccessToken.getCurrentAccessToken();
		if (accesstoken != null){
			try{
				// POST to the comment's likes edge; the request runs asynchronously and the
				// callback marks the comment as liked when it completes.
				GraphRequest request = new GraphRequest(accesstoken, "/"+listElement.id+"/likes",null, HttpMethod.POST, 
				        new GraphRequest.Callback() {
	            			public void onCompleted(GraphResponse response) {
	            				listElement.user_likes = true;
	            			}
	            });
				request.executeAsync();
				                         
			}
			catch(NullPointerException e){
				
			}
		}
	}
	
	public void dislikePost(final CommentElement listElement) {
		AccessToken accesstoken = AccessToken.getCurrentAccessToken();
		if (accesstoken != null){
			try{
				// DELETE on the same edge removes the like; the callback then clears user_likes.
				GraphRequest request = new GraphRequest(accesstoken, "/"+listElement.id+"/likes", null, HttpMethod.DELETE, 
				        new GraphRequest.Callback() { 
				        	public void onCompleted(GraphResponse response) {
	            				listElement.user_likes = false;
	            			}
				});
				request.executeAsync();
			}
			catch(NullPointerException e) {
				
			}
		}
	}
	
	/**
	 * Caches a row's child views so getView can rebind them without searching the layout again.
	 */
	private class ViewHolder {
		public TextView pagename;
		public TextView updatetime;
		public TextView postdesc;
		public CustomImageView postimage;
		public ImageView profileimage;
		public TextView likeCount;
		public TextView likeicon;
	}
}
