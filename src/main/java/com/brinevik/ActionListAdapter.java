/*
 * Binds a list of feed posts to list rows in one of two layouts, chosen by the selectedView given
 * to the constructor. getView hands each row to standardGetView or photoGetView. Each of these
 * reuses a recycled row's ViewHolder and fills in name, time, text and counts. It then shows or
 * hides the post image and link box by post type and loads pictures through the shared
 * ImageLoader. In the photo layout, a photo post with no stored imageGoodPhoto starts
 * getGoodPhoto, an asynchronous Graph API request whose callback stores the chosen image address
 * on the post and shows it if the row still holds that post. The constructor points every post
 * back at this adapter so a post can ask it to refresh.
 */
package com.brinevik;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionListAdapter extends ArrayAdapter<BaseListElement>
{
	/**
	 * Same list the ArrayAdapter superclass was given; count, items and row binding all read it
	 * directly.
	 */
	private List<BaseListElement> listElements;
	private Context context;
	private ImageLoader imageLoader;
	/**
	 * One listener instance serves every row, and its record of already shown addresses is static,
	 * so it spans all adapters.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * 0 selects the standard row layout; any other value selects the photo layout.
	 */
	private int selectedView;
	
	private static final String TAG="ActionListAdapter";

	public ActionListAdapter(Context context, int resourceId, List<BaseListElement> listElements, int selectedView)
	{
		super(context, resourceId, listElements);
		this.listElements = listElements;

		// Links each post to this adapter so the post's notifyDataChanged refreshes this list.
		for (int i = 0; i < listElements.size(); i++)
			listElements.get(i).setAdapter(this);

		this.context = context;
		this.selectedView = selectedView;
		imageLoader = ImageLoader.getInstance();
	}

	@Override 
	public int getCount()
	{
		return listElements.size();
	}

	@Override 
	public BaseListElement getItem(int position)
	{
		return listElements.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so ids do not stay with a post when posts are added or
		// removed.
		return position;
	}

	/**
	 * Caches the child views of one inflated row and is stored as the row's tag, so a recycled row
	 * skips the findViewById lookups. Both layouts fill the same fields, so each must contain all
	 * these ids.
	 */
	private class ViewHolder
	{
		public TextView pagename, postdesc, updatetime, linkdesc, likeCount;
		public ImageView profileimage, videoimage, play_button;
		public CustomImageView postimage;
		public LinearLayout postlink;
		public FrameLayout video_frame;
	}

	@Override 
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = null;
		
		// selectedView is set only in the constructor, so every recycled convertView came from the
		// same layout and its tag holds matching views.
		switch(selectedView){
		case 0:
			view = standardGetView(position, convertView, parent);
			break;
		case 1:
			view = photoGetView(position, convertView, parent);
			break;
		default:
			view = photoGetView(position, convertView, parent);
		}
		
		return view;
	}
	
	private View standardGetView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;

		// Only a freshly inflated row needs its holder built; a recycled one already carries it.
		if (row == null)
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			row = inflater.inflate(R.layout.post_item, parent, false);

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.pagename = (TextView) row.findViewById(R.id.pagename);
			viewHolder.updatetime = (TextView) row.findViewById(R.id.updatetime);
			viewHolder.postdesc = (TextView) row.findViewById(R.id.postdesc);
			viewHolder.postimage = (CustomImageView) row.findViewById(R.id.postimage);
			viewHolder.profileimage = (ImageView) row.findViewById(R.id.profileimage);
			viewHolder.postlink = (LinearLayout) row.findViewById(R.id.postlink);
			// The link text, the video frame and its two images are looked up inside postlink, so
			// the layout must nest them there.
			viewHolder.linkdesc = (TextView) viewHolder.postlink.findViewById(R.id.linkdesc);
			viewHolder.video_frame = (FrameLayout) viewHolder.postlink.findViewById(R.id.video_frame);
			viewHolder.videoimage = (ImageView) viewHolder.video_frame.findViewById(R.id.videoimage);
			viewHolder.play_button = (ImageView) viewHolder.video_frame.findViewById(R.id.play_button);
			viewHolder.likeCount = (TextView) row.findViewById(R.id.likecount);
			row.setTag(viewHolder);
		}

		ViewHolder holder = (ViewHolder) row.getTag();
		final BaseListElement listElement = listElements.get(position);
		String profileUrl = "", postimageUrl = "";
		// A post with a story shows the story text in place of the page name.
		if(listElement.story==null) {
			holder.pagename.setText(listElement.getPageName());
		}else {
			holder.pagename.setText(listElement.story);
		}

		holder.updatetime.setText(listElement.getUpdatetime());
		holder.postdesc.setText(listElement.getPostdesc());
		
		final String string_like = this.context.getString(R.string.text_like);
		final String string_comment = this.context.getString(R.string.text_comment);
		// For likeCount 3 and commentCount 1 this reads "3 " plus the like label, three spaces,
		// then "1 " plus the comment label.
		holder.likeCount.setText(listElement.likeCount+" "+string_like+"   "+listElement.commentCount+" "+string_comment);
		
		profileUrl = listElement.getProfileUrl();
		
		// The placeholder drawable is shown while loading, for an empty address and on failure,
		// and loaded images are cached in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.profiledummy)
		.showImageForEmptyUri(R.drawable.profiledummy)
		.showImageOnFail(R.drawable.profiledummy)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new SimpleBitmapDisplayer())
		.build();
		// Every branch sets the visibility of both the image and the link box, because a recycled
		// row may still show the previous post's arrangement.
		if(listElement.type.equals("photo")) {
			postimageUrl = listElement.getImageUrl();
			
			// A photo with a story is drawn as a link box with its caption and small picture, and
			// tapping it opens the post's link.
			if(listElement.story==null) {
				holder.postimage.setVisibility(View.VISIBLE);
				holder.postlink.setVisibility(View.GONE);
				imageLoader.displayImage(postimageUrl, holder.postimage, options, animateFirstListener);
			} else {
				holder.postimage.setVisibility(View.GONE);
				holder.postlink.setVisibility(View.VISIBLE);
				holder.play_button.setVisibility(View.INVISIBLE);
				holder.linkdesc.setText(listElement.caption);

				if (listElement.picture == null){
					holder.videoimage.setVisibility(View.GONE);
				}else{
					holder.videoimage.setVisibility(View.VISIBLE);
					imageLoader.displayImage(listElement.picture, holder.videoimage, options, animateFirstListener);
				}
				
				// Tapping hands the link to whatever activity handles ACTION_VIEW for that
				// address.
				holder.postlink.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						final Uri uri = Uri.parse(listElement.link);
						final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						context.startActivity(intent);
					}
				});
			}
			
		} else if(listElement.type.equals("video")) {
			
			holder.postimage.setVisibility(View.GONE);
			holder.postlink.setVisibility(View.VISIBLE);
			// Only video posts show the play button over the picture, and tapping opens the
			// video's source address instead of link.
			holder.play_button.setVisibility(View.VISIBLE);
			holder.linkdesc.setText(listElement.name);
			
			if (listElement.picture == null){
				holder.videoimage.setVisibility(View.GONE);
			}else{
				holder.videoimage.setVisibility(View.VISIBLE);
				imageLoader.displayImage(listElement.full_picture, holder.videoimage, options, animateFirstListener);
			}
			
			holder.postlink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					final Uri uri = Uri.parse(listElement.source);
					final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);
				}
			});
		} else if(listElement.type.equals("link")) {
			
			holder.postimage.setVisibility(View.GONE);
			holder.postlink.setVisibility(View.VISIBLE);
			holder.play_button.setVisibility(View.INVISIBLE);
			holder.linkdesc.setText(listElement.name);
			
			if (listElement.picture == null){
				holder.videoimage.setVisibility(View.GONE);
			}else{
				holder.videoimage.setVisibility(View.VISIBLE);
				imageLoader.displayImage(listElement.full_picture, holder.videoimage, options, animateFirstListener);
			}
			
			holder.postlink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					final Uri uri = Uri.parse(listElement.link);
					final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);
				}
			});
		} else {
			// Any other post type shows neither image nor link box, only the text fields.
			holder.postimage.setVisibility(View.GONE);
			holder.postlink.setVisibility(View.GONE);
		}	
		
		// The profile picture is loaded last for every post type, with the fade-in listener.
		imageLoader.displayImage(profileUrl, holder.profileimage, options, animateFirstListener);
		return row;
	}	
	
	private View photoGetView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;

		if (row == null)
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			// Same holder setup as the standard layout, but from the photo row layout.
			row = inflater.inflate(R.layout.post_item_photo, parent, false);

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.pagename = (TextView) row.findViewById(R.id.pagename);
			viewHolder.updatetime = (TextView) row.findViewById(R.id.updatetime);
			viewHolder.postdesc = (TextView) row.findViewById(R.id.postdesc);
			viewHolder.postimage = (CustomImageView) row.findViewById(R.id.postimage);
			viewHolder.profileimage = (ImageView) row.findViewById(R.id.profileimage);
			viewHolder.postlink = (LinearLayout) row.findViewById(R.id.postlink);
			viewHolder.linkdesc = (TextView) viewHolder.postlink.findViewById(R.id.linkdesc);
			viewHolder.video_frame = (FrameLayout) viewHolder.postlink.findViewById(R.id.video_frame);
			viewHolder.videoimage = (ImageView) viewHolder.video_frame.findViewById(R.id.videoimage);
			viewHolder.play_button = (ImageView) viewHolder.video_frame.findViewById(R.id.play_button);
			viewHolder.likeCount = (TextView) row.findViewById(R.id.likecount);
			row.setTag(viewHolder);
		}

		ViewHolder holder = (ViewHolder) row.getTag();
		final BaseListElement listElement = listElements.get(position);
		// Marks the post this row now shows, so a size lookup for an earlier post leaves it alone.
		holder.postimage.setTag(listElement);
		String profileUrl = "", postimageUrl = "";

		if(listElement.story==null) {
			holder.pagename.setText(listElement.getPageName());
		}else {
			holder.pagename.setText(listElement.story);
		}

		holder.updatetime.setText(listElement.getUpdatetime());
		holder.postdesc.setText(listElement.getPostdesc());

		final String string_like = this.context.getString(R.string.text_like);
		final String string_comment = this.context.getString(R.string.text_comment);
		holder.likeCount.setText(listElement.likeCount+" "+string_like+"   "+listElement.commentCount+" "+string_comment);
		
		profileUrl = listElement.getProfileUrl();
		final DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.profiledummy)
		.showImageForEmptyUri(R.drawable.profiledummy)
		.showImageOnFail(R.drawable.profiledummy)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new SimpleBitmapDisplayer())
		.build();
		if(listElement.type.equals("photo")) {
			// This layout starts from the post's picture address rather than imageUrl.
			postimageUrl = listElement.picture;
			if(listElement.story==null) {
				holder.postimage.setVisibility(View.VISIBLE);
				holder.postlink.setVisibility(View.GONE);
				DisplayMetrics metrics = context.getResources().getDisplayMetrics();
				// An empty imageGoodPhoto means no size lookup has stored a result yet; once one
				// is stored, later binds show it directly with no request.
				if(listElement.imageGoodPhoto.equals("")) {
					// show the small picture first, then look up a better sized one for a third of the screen width
					imageLoader.displayImage(postimageUrl, holder.postimage, options);
					// For example, on a 1080 pixel wide screen needwidth is 360.
					getGoodPhoto(listElement, metrics.widthPixels/3, holder.postimage);
				}else {
					imageLoader.displayImage(listElement.imageGoodPhoto, holder.postimage, options);
				}
			} else {
				// No tap handler is set on the link box in this layout.
				holder.postimage.setVisibility(View.GONE);
				holder.postlink.setVisibility(View.VISIBLE);
				holder.play_button.setVisibility(View.INVISIBLE);
				holder.linkdesc.setText(listElement.caption);

				if (listElement.picture == null){
					holder.videoimage.setVisibility(View.GONE);
				}else{
					holder.videoimage.setVisibility(View.VISIBLE);
					imageLoader.displayImage(listElement.picture, holder.videoimage, options, animateFirstListener);
				}
				
			}
			
		} else if(listElement.type.equals("video")) {
			
			holder.postimage.setVisibility(View.GONE);
			holder.postlink.setVisibility(View.VISIBLE);
			holder.play_button.setVisibility(View.VISIBLE);
			holder.linkdesc.setText(listElement.name);
			
			if (listElement.picture == null){
				holder.videoimage.setVisibility(View.GONE);
			}else{
				holder.videoimage.setVisibility(View.VISIBLE);
				imageLoader.displayImage(listElement.full_picture, holder.videoimage, options, animateFirstListener);
			}
			
		} else if(listElement.type.equals("link")) {
			
			holder.postimage.setVisibility(View.GONE);
			holder.postlink.setVisibility(View.VISIBLE);
			holder.play_button.setVisibility(View.INVISIBLE);
			holder.linkdesc.setText(listElement.name);
			
			if (listElement.picture == null){
				holder.videoimage.setVisibility(View.GONE);
			}else{
				holder.videoimage.setVisibility(View.VISIBLE);
				imageLoader.displayImage(listElement.full_picture, holder.videoimage, options, animateFirstListener);
			}
			
		} else {
			holder.postimage.setVisibility(View.GONE);
			holder.postlink.setVisibility(View.GONE);
		}	
		
		imageLoader.displayImage(profileUrl, holder.profileimage, options, animateFirstListener);
		return row;
	}
	
	// Picks the image whose width is closest to needwidth, preferring ones at least that wide.
	private void getGoodPhoto(final BaseListElement listElement, final int needwidth, final CustomImageView postimage) {
		// With no current access token nothing is requested, and the row keeps the small picture.
		final AccessToken accesstoken = AccessToken.getCurrentAccessToken();
		if(accesstoken!=null) {
			try {
				Bundle bun = new Bundle();
				// Asks only for the object's images field, a list of entries that each carry a
				// width and a source.
				bun.putString("fields", "images");
				// The request runs asynchronously, and onCompleted fires later, when the row may
				// already show another post.
				new GraphRequest(accesstoken,
						"/"+listElement.object_id,
						bun,
						HttpMethod.GET,
						new GraphRequest.Callback() {
					@Override
					public void onCompleted(GraphResponse response) {
						// These options have no loading placeholder, so the small picture stays in
						// view until the larger one arrives.
						final DisplayImageOptions imageoption = new DisplayImageOptions.Builder()
						.showImageForEmptyUri(R.drawable.profiledummy)
						.showImageOnFail(R.drawable.profiledummy)
						.cacheInMemory(true)
						.cacheOnDisc(true)
						.displayer(new SimpleBitmapDisplayer())
						.build();

						JSONObject graphObject = response.getJSONObject();
						// A response with no JSON object leaves imageGoodPhoto empty, so the next
						// bind of this post asks again.
						if (graphObject != null) {
							try {										
								String selectsource ="";
								int selectwidth = 0;
								
								JSONArray datay = graphObject.getJSONArray("images");
								// Trace with needwidth 360 and widths 720, 480, 320. 720 is taken
								// because the pick, still 0, is below need. 480 replaces it as a
								// smaller width still at least 360. 320 is passed over as below
								// need, so 480 wins. If every width is below need, the widest is
								// kept; an exact match is kept unless a later entry also matches
								// exactly.
								for(int index = 0; index<datay.length(); index++) {
									JSONObject jdatay = (JSONObject) datay.get(index);
									int width = jdatay.getInt("width");
									String source = jdatay.getString("source");

									if(needwidth==width) {
										selectsource = source;
										selectwidth = width;
									} else if(selectwidth<needwidth) {
										if(width>selectwidth) {
											selectsource = source;
											selectwidth = width;
										}
									} else if(width<selectwidth && width>=needwidth){
											selectsource = source;
											selectwidth = width;
									}
								}
								// An empty images array stores an empty source, which the next
								// bind treats as not looked up.
								listElement.imageGoodPhoto = selectsource;
								// Shown only if the row still holds this post; a reused row shows another.
								if (postimage.getTag() == listElement)
									imageLoader.displayImage(selectsource, postimage, imageoption);
							} catch (JSONException e) {
							}
						}
					}
				}
						).executeAsync();
			} 
			catch(NullPointerException e) {

			}
		}
	}
	
	/**
	 * Fades an image in over 500 ms the first time its address finishes loading in any row; later
	 * loads of the same address appear at once. The list only grows, keeping every address ever
	 * shown.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap gets no animation and is not recorded, so its next successful load
			// still fades in.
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
}
