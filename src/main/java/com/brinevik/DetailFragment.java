/*
 * Shows one post as the header of its comment list and handles the post's bookmark, like and
 * comment actions against the Graph API. setItem must supply the post before the fragment is
 * created. onCreateView fills the header according to the post type and starts the first comment
 * fetch, and it hands a CommentSessionControl to a CEndlessScrollListener on the list. Liking and
 * commenting need the publish_actions permission. When that permission is missing, the action is
 * parked in a pending flag, LoginManager asks for the permission, and onActivityResult replays the
 * action after the SDK callback has handled the result. Bookmarks are kept in a private
 * SharedPreferences file keyed by post id.
 */
package com.brinevik;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.share.model.ShareLinkContent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailFragment extends Fragment {
	
	private static final String TAG = "DetailFragment";
	
	/**
	 * Dereferenced in onCreateOptionsMenu, onCreateView and every action, so it must be set
	 * through setItem before the fragment reaches onCreate.
	 */
	private BaseListElement listElement;
	
	/**
	 * One listener serves all image loads here; its seen-URI list is static, so the fade-in state
	 * is shared across fragments.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private MenuItem pendingitem;
	/**
	 * Tracks the post's like state as last set by likePost, dislikePost or checkLikePost, and
	 * chooses the action to replay after a permission login.
	 */
	private Boolean liked = false;
	/**
	 * Set when a like toggle is waiting for publish_actions; cleared first thing in
	 * onActivityResult so the toggle is replayed at most once.
	 */
	private boolean pendingaction = false;
	private boolean isResumed = false;
	private TextView likeCount;
	private CommentListAdapter adapter;
	private CallbackManager callbackManager;
	
	/**
	 * Paired with pendingmessage; set by publishComment when the permission is missing, so the
	 * typed text survives the login round-trip.
	 */
	private boolean pendingcomment;
	/**
	 * Public so it can be set from outside this class together with commentElement,
	 * pendinglikeicon and pendinglikeCount; onActivityResult dereferences all three when this is
	 * true.
	 */
	public boolean pendingcommentaction = false;
	private String pendingmessage;
	
	public CommentElement commentElement;
	public TextView pendinglikeicon;
	public TextView pendinglikeCount;
	
	public void setItem(BaseListElement listElement){
		this.listElement = listElement;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setHasOptionsMenu(true);
	    ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    
	    // The SDK is initialised before CallbackManager.Factory.create, and the callback manager
	    // must exist before onActivityResult forwards login results to it.
	    FacebookSdk.sdkInitialize(getActivity());
	    callbackManager = CallbackManager.Factory.create();
	}

	@Override
	public void onResume() {
		super.onResume();
		isResumed = true;
	}

	@Override
	public void onPause() {
	    super.onPause();
	    isResumed = false;
	}

	@Override
	public void onStop() {
	    super.onStop();
	    isResumed = false;
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	}
	
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Drops any items already in the menu so that only the detail menu is shown.
		menu.clear();
		inflater.inflate(R.menu.detail, menu);
		
		final String BOOK_PREFS_NAME = "BookPreference";
		SharedPreferences settings = getActivity().getSharedPreferences(BOOK_PREFS_NAME, Context.MODE_PRIVATE);

		MenuItem item = menu.findItem(R.id.action_bookmark);
		
		// The post is treated as bookmarked whenever its id is a key in BookPreference, whatever
		// value is stored there.
		if(settings.contains(listElement.id)){
			item.setIcon(R.drawable.ic_action_important);
		}else{
			item.setIcon(R.drawable.ic_action_not_important);
		}
		
		super.onCreateOptionsMenu(menu,inflater);
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
	    // True for the four items handled here; any other item gets the superclass's answer.
	    boolean handled = true;
	    int id = item.getItemId();
	    
	    if (id == android.R.id.home) {
			getActivity().onBackPressed();
		}else if (id == R.id.action_bookmark){
			setBookmark(item);
		} else if (id == R.id.action_go2fb) {
			go2fb();
		} else if (id == R.id.action_logout) {
			MainActivity activity = (MainActivity) getActivity();
			activity.logoutFacebook();
	    } else {
	        handled = super.onOptionsItemSelected(item);
	    }
	    
	    return handled;
	    
	}

	/**
	 * Toggles the bookmark: it removes the post's key if present, otherwise it stores the current
	 * time, and the icon always matches the new state.
	 */
	private void setBookmark(MenuItem item){
		
		final String BOOK_PREFS_NAME = "BookPreference";
		SharedPreferences settings = getActivity().getSharedPreferences(BOOK_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		if(settings.contains(listElement.id)){
			
			editor.remove(listElement.id);
			item.setIcon(R.drawable.ic_action_not_important);
			
		}else{
			
			// Bookmark timestamp in seconds
			Long tsLong = System.currentTimeMillis()/1000;
			// Integer division by 1000 truncates, so for example 5,999 ms is stored as "5".
			String ts = tsLong.toString();
			
			editor.putString(listElement.id, ts);
			item.setIcon(R.drawable.ic_action_important);
		}

		// commit writes synchronously, so onCreateOptionsMenu sees the new state the next time the
		// menu is built.
		editor.commit();
			
	}
	
	private void addComment(){
		
		// Shows a dialog with one text field. Publish passes its text to publishComment as typed,
		// even when it is empty, and Cancel does nothing.
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		final EditText input;
		    
		String string_comment_pop = getString(R.string.text_comment_pop);
		alert.setTitle(string_comment_pop);
		
		input = new EditText(getActivity());
		
		alert.setView(input);
		String string_publish = getString(R.string.text_publish);
		alert.setPositiveButton(string_publish, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				publishComment(input.getText().toString());
			}
		});
	
		String string_cancel = getString(R.string.text_cancel);
		alert.setNegativeButton(string_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
		  // Canceled.
			}
		});
		
	    alert.show();

	}
	
	private void publishComment(String message){
		
		AccessToken accesstoken = AccessToken.getCurrentAccessToken();
		if(accesstoken != null){
			Set<String> permissions = accesstoken.getPermissions();
			// Without publish_actions the message is stored and a login is started; the
			// pendingcomment branch of onActivityResult posts it later.
			if (!permissions.containsAll(Arrays.asList("publish_actions"))) {
				pendingcomment = true;
				pendingmessage = message;
				LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList("publish_actions"));
			}else{
				try{
					Bundle params = new Bundle();
					params.putString("message", message);
					// Posts the message to the post's comments edge; the callback ignores the
					// response, so the comment list is not refreshed.
					new GraphRequest(
						accesstoken,
						"/" + listElement.id + "/comments",
						params,
						HttpMethod.POST,
						new GraphRequest.Callback() {
						public void onCompleted(GraphResponse response) {
						}
					}).executeAsync();
				} catch (NullPointerException e) {
			    
				}
			}
		}
	
	}
	
	/**
	 * Builds share content for the post's own link or, failing that, for a post URL made from
	 * page_id and the part of the id after the underscore.
	 */
	private void share2fb() {
		
		String link, substr;
		MainActivity activity = (MainActivity) getActivity();
		
		if ((listElement.link != null) && (!listElement.link.isEmpty())) {
			link = listElement.link;
		} else {
			// For the id "123_456" the suffix is "456". With no underscore, indexOf returns -1,
			// the start becomes 0, and the whole id is used.
			substr = listElement.id.substring(listElement.id.indexOf("_") + 1);
			link = "https://www.facebook.com/" + listElement.page_id + "/posts/" + substr;
		}
		
		ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(link)).build();
      
	}

	private void go2fb() {
		
		String uri = "fb://page/" + listElement.page_id;
		Intent intent;
		
		try {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			startActivity(intent);
		}catch (Exception e) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + listElement.page_id));  
			startActivity(intent);
		}
    
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	
        super.onActivityResult(requestCode, resultCode, data);
		// Forwarded first so the SDK can handle the login result before the permission checks
		// below read the current token.
		callbackManager.onActivityResult(requestCode, resultCode, data);
        
		AccessToken accesstoken;
        
        // Each pending branch clears its flag before checking the permission, so a refused
        // permission shows a toast and drops the action instead of retrying.
        if (pendingaction) {

        	pendingaction = false;
        	
        	accesstoken = AccessToken.getCurrentAccessToken();
        	
    		if(accesstoken != null){
    			Set<String> permissions = accesstoken.getPermissions();
    			// A refusal shows the cancel-like toast; a token that is null drops the action
    			// with no message.
    			if (!permissions.containsAll(Arrays.asList("publish_actions"))) {
    				String string_cancel_like = getString(R.string.text_cancel_like);
    				Toast.makeText(getActivity(), string_cancel_like, Toast.LENGTH_LONG).show();
        		}else{
        			// liked still holds the state from when the toggle was requested, so this
        			// matches the choice in handlePublishPermission.
        			if(liked)
        				dislikePost(pendingitem);
        			else
        				likePost(pendingitem);
        		}
    		}
        }
        
        // Replays a like toggle on a single comment. The choice comes from
        // commentElement.user_likes, and the label and count change at once, before any reply
        // arrives.
        if (pendingcommentaction) {

        	pendingcommentaction = false;
        	
        	accesstoken = AccessToken.getCurrentAccessToken();
        	
    		if(accesstoken != null){
		    	Set<String> permissions = accesstoken.getPermissions();
		    	if (!permissions.containsAll(Arrays.asList("publish_actions"))) {
		    		String string_cancel_like = getString(R.string.text_cancel_like);
		    		Toast.makeText(getActivity(), string_cancel_like, Toast.LENGTH_LONG).show();
		    	}else{
			        if(commentElement.user_likes){
			        	
			        	adapter.dislikePost(commentElement);
			    		pendinglikeicon.setText("Like");
			    		// The count is adjusted locally; for example 4 becomes 3, and the label
			    		// shows "3" followed by the like string.
			    		commentElement.likeCount--;
			    		String string_like = getString(R.string.text_like);
			    		pendinglikeCount.setText(commentElement.likeCount + " " + string_like);
			        	
			        }else{
			        	
			        	adapter.likePost(commentElement);
			    		pendinglikeicon.setText("Unlike");
			    		commentElement.likeCount++;
			    		String string_like = getString(R.string.text_like);
			    		pendinglikeCount.setText(commentElement.likeCount + " " + string_like);
			    		
			        }
			        
		    	}
    		}
    		
        }
        
		// Posts the message stored by publishComment. Without the permission the cancel-comment
		// toast is shown and the stored text is left unsent.
		if (pendingcomment) {
			pendingcomment = false;
			accesstoken = AccessToken.getCurrentAccessToken();

			if(accesstoken != null){
				Set<String> permissions = accesstoken.getPermissions();
				if (!permissions.containsAll(Arrays.asList("publish_actions"))) {
					String string_cancel_comment = getString(R.string.text_cancel_comment);
					Toast.makeText(getActivity(), string_cancel_comment, Toast.LENGTH_LONG).show();
				}else{
					
					try {

						Bundle params = new Bundle();
						params.putString("message", pendingmessage);
						new GraphRequest(
								accesstoken,
								"/" + listElement.id + "/comments",
								params,
								HttpMethod.POST,
								new GraphRequest.Callback() {
									public void onCompleted(GraphResponse response) {
									}
								}).executeAsync();

					} catch (NullPointerException e) {

					}
					
				}
			}
		}
        
	}

	/**
	 * The parameter shadows the field liked, so the caller's value decides between dislike and
	 * like; the item acted on is pendingitem, which must already be set.
	 */
	private void handlePublishPermission(boolean liked){
		
		AccessToken accesstoken = AccessToken.getCurrentAccessToken();
		if(accesstoken != null){
			Set<String> permissions = accesstoken.getPermissions();
			if (!permissions.containsAll(Arrays.asList("publish_actions"))) {
				// Only the flag is stored here; onActivityResult later reads the field liked to
				// choose the action.
				pendingaction = true;
				LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList("publish_actions"));
			}else{
				if(liked)
					dislikePost(pendingitem);
				else
					likePost(pendingitem);
					
			}
		}
		
	}
	
	/**
	 * The icon and liked flip at once, while the count and its text change only when the request
	 * completes.
	 */
	private void likePost(MenuItem item){
		
		AccessToken accesstoken;
		accesstoken = AccessToken.getCurrentAccessToken();
		
		// The icon is updated before the token check, so with no token the icon shows liked
		// although no request is sent.
		item.setIcon(R.drawable.ic_action_good_d);
		liked = true;
		
		if(accesstoken != null){
			try{
				new GraphRequest(
					accesstoken,
					"/" + listElement.id + "/likes",
					null,
					HttpMethod.POST,
					new GraphRequest.Callback() {
						public void onCompleted(GraphResponse response) {
							listElement.likeCount++;
							String string_like = getString(R.string.text_like);
							String string_comment = getString(R.string.text_comment);
							// The text joins both counts with three spaces between the parts; for
							// example 3 likes and 2 comments read "3 <like> 3 spaces 2 <comment>",
							// with the localized strings.
							likeCount.setText(listElement.likeCount + " " + string_like + "   " + listElement.commentCount + " " + string_comment);
						}
				}).executeAsync();
			} catch (NullPointerException e) {
		    
			}
		}
	
	}

	/**
	 * Mirrors likePost with a DELETE request; the icon and flag reset at once, and the count drops
	 * by one when the request completes.
	 */
	private void dislikePost(MenuItem item){
		
		AccessToken accesstoken;
		accesstoken = AccessToken.getCurrentAccessToken();
		
		item.setIcon(R.drawable.ic_action_good);
		liked = false;

		if(accesstoken != null){
			try{
				new GraphRequest(
					accesstoken,
					"/" + listElement.id + "/likes",
					null,
					HttpMethod.DELETE,
					new GraphRequest.Callback() {
						public void onCompleted(GraphResponse response) {
							listElement.likeCount--;
							String string_like = getString(R.string.text_like);
							String string_comment = getString(R.string.text_comment);
							likeCount.setText(listElement.likeCount + " " + string_like + "   " + listElement.commentCount + " " + string_comment);
						}
				}).executeAsync();
			} catch (NullPointerException e) {
		    
			}
		}
	
	}

	/**
	 * Asks the fql endpoint whether the user likes this post and sets the item's icon from the
	 * answer.
	 */
	private void checkLikePost(final MenuItem item){
		
		AccessToken accesstoken;
		accesstoken = AccessToken.getCurrentAccessToken();
		
		if(accesstoken != null){
			try{

		    	Bundle bun = new Bundle();
		    	bun.putString("q", "SELECT like_info.user_likes FROM stream WHERE post_id = '" + listElement.id + "'");
				
				new GraphRequest(
					accesstoken,
					"/fql",
					bun,
					HttpMethod.GET,
					new GraphRequest.Callback() {
				
						public void onCompleted(GraphResponse response) {
	
							JSONArray array;
							JSONObject userobject;
							// Reset first, so an empty data array counts as not liked. A null body
							// also leaves liked false, but the icon is not changed in that case.
							liked = false;
							
							JSONObject graphObject = response.getJSONObject();
								
							try{
								if(graphObject != null) {
									
						                array = graphObject.getJSONArray("data");
						                // If there is more than one row, the last row's user_likes
						                // wins. A JSONException midway keeps the value read so far
						                // and skips the icon update.
						                for(int i=0; i<array.length();i++){
						                    userobject = (JSONObject)array.get(i);
						                    userobject = userobject.getJSONObject("like_info");
						                    liked = userobject.getBoolean("user_likes");
						                }
						                
						                if(liked)
						                	item.setIcon(R.drawable.ic_action_good_d);
						                else
						                	item.setIcon(R.drawable.ic_action_good);
	
						            }
					      	} catch (JSONException e) {
					      		
					      	}
						}
				}).executeAsync();
			} catch (NullPointerException e) {
		    
			}
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	    // Inflate the layout for this fragment
		
	    View view = inflater.inflate(R.layout.post_detail, null, false);
	    // This inflated view becomes the list header further down, which is why it is inflated
	    // without a parent.
	    TextView pagename = (TextView)view.findViewById(R.id.pagename);
	    TextView updatetime = (TextView)view.findViewById(R.id.updatetime);
	    TextView postdesc = (TextView)view.findViewById(R.id.postdesc);
	    CustomImageView postimage = (CustomImageView)view.findViewById(R.id.postimage);
	    ImageView profileimage = (ImageView)view.findViewById(R.id.profileimage);
	    
	    LinearLayout postlink = (LinearLayout)view.findViewById(R.id.postlink);
	    TextView linkdesc = (TextView)postlink.findViewById(R.id.linkdesc);
	    FrameLayout video_frame = (FrameLayout)postlink.findViewById(R.id.video_frame);
	    CustomImageView videoimage = (CustomImageView)video_frame.findViewById(R.id.videoimage);
	    ImageView play_button = (ImageView)video_frame.findViewById(R.id.play_button);  
	    
	    ImageLoader imageLoader = ImageLoader.getInstance();
	    final String imageUrl;
	    
	    likeCount = (TextView)view.findViewById(R.id.likecount);
	    final String profileUrl;
	    DisplayImageOptions options;
	    
	    // A post with a story shows the story in place of the page name.
	    if(listElement.story == null)
	    	pagename.setText(listElement.getPageName());
	    else
	    	pagename.setText(listElement.story);
	    
	    updatetime.setText(listElement.getUpdatetime());
	    postdesc.setText(listElement.getPostdesc());
	    
		String string_like = getString(R.string.text_like);
		String string_comment = getString(R.string.text_comment);
	    // Same count text format as the like callbacks, so the header looks the same before and
	    // after a toggle.
	    likeCount.setText(listElement.likeCount + " " + string_like + "   " + listElement.commentCount + " " + string_comment);
	    
	    profileUrl = listElement.getProfileUrl();
	    
	    // The profile placeholder and both caches apply to every image loaded below, including the
	    // post and link images.
	    options = new DisplayImageOptions.Builder()
    		.showImageOnLoading(R.drawable.profiledummy)
    		.cacheInMemory(true)
    		.cacheOnDisc(true)
    		.displayer(new SimpleBitmapDisplayer())
    		.build();
	    
		// Each post type picks which of the two areas is visible, the full image or the link card,
		// and what a tap on it opens.
		if (listElement.type.equals("photo")) {

			imageUrl = listElement.getImageUrl();

			// A photo without a story is shown full size, and a tap opens PhotoActivity with the
			// URL passed under the "imageurl" extra.
			if (listElement.story == null) {
				
				postimage.setVisibility(View.VISIBLE);
				postlink.setVisibility(View.GONE);
				imageLoader.displayImage(imageUrl, postimage, options, animateFirstListener);

				postimage.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent i = new Intent(getActivity(),PhotoActivity.class);
						i.putExtra("imageurl", imageUrl);
						startActivity(i);
					}
				});

			} else {

				// A photo with a story is shown as a link card: its caption, its image as the
				// thumbnail, and a tap opens the post's link.
				postimage.setVisibility(View.GONE);
				postlink.setVisibility(View.VISIBLE);
				
				// INVISIBLE hides the play button but keeps its space, unlike GONE, so the card's
				// layout stays the same as for videos.
				play_button.setVisibility(View.INVISIBLE);
				linkdesc.setText(listElement.caption);
				imageLoader.displayImage(imageUrl, videoimage, options, animateFirstListener);
				
				postlink.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Uri uri = Uri.parse(listElement.link);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						getActivity().startActivity(intent);
					}
				});

			}

		} else if (listElement.type.equals("video")) {

			// A video card shows the play button, and a tap opens the video source rather than the
			// link.
			postimage.setVisibility(View.GONE);
			postlink.setVisibility(View.VISIBLE);
			
			play_button.setVisibility(View.VISIBLE);
			linkdesc.setText(listElement.name);
			// The null check uses picture, but the image loaded is full_picture.
			if (listElement.picture == null) {
				videoimage.setVisibility(View.GONE);
			} else {
				videoimage.setVisibility(View.VISIBLE);
				imageLoader.displayImage(listElement.full_picture, videoimage, options, animateFirstListener);
			}
			
			postlink.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Uri uri = Uri.parse(listElement.source);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					getActivity().startActivity(intent);
				}
			});

		} else if (listElement.type.equals("link")) {
			
			// A link card matches the video card except that the play button is hidden and a tap
			// opens link.
			postimage.setVisibility(View.GONE);
			postlink.setVisibility(View.VISIBLE);
			
			play_button.setVisibility(View.INVISIBLE);
			linkdesc.setText(listElement.name);
			if (listElement.picture == null) {
				videoimage.setVisibility(View.GONE);
			} else {
				videoimage.setVisibility(View.VISIBLE);
				imageLoader.displayImage(listElement.full_picture, videoimage, options, animateFirstListener);
			}
			
			postlink.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Uri uri = Uri.parse(listElement.link);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					getActivity().startActivity(intent);
				}
			});

		} else {
			// Any other type shows only the header text, the profile image and the counts.
			postimage.setVisibility(View.GONE);
			postlink.setVisibility(View.GONE);
		}
	    
	    
		imageLoader.displayImage(profileUrl, profileimage, options, animateFirstListener);
	    
        ArrayList<CommentElement> listElements = new ArrayList<CommentElement>();
        
        View linlaHeaderProgress = inflater.inflate(R.layout.progress_bar, null);
        
        // This is the view the fragment returns; the post view above is attached to it only as the
        // header of its comment list.
        View returnview = inflater.inflate(R.layout.post_detail_contain, container, false);
        ListView listView = (ListView)returnview.findViewById(R.id.commentlist);
        
        // The adapter shares listElements with the comment session below, so the comments it
        // fetches appear through this adapter.
        adapter = new CommentListAdapter(getActivity(),R.id.commentlist,listElements, DetailFragment.this);
        
        // The post itself is shown as the header above the comment list
        listView.addHeaderView(view);
        listView.setAdapter(adapter);
        
        // The same list and adapter are passed on, so every page the session or the scroll
        // listener fetches lands in this one list.
        CommentSessionControl commentsession = new CommentSessionControl(listElement.id, (LinearLayout) linlaHeaderProgress, listElements, adapter);
        listView.setOnScrollListener(new CEndlessScrollListener(commentsession));
        
        // Starts the first page at once, without waiting for a scroll.
        commentsession.execute();
        
        return returnview;
	    
	}

	/**
	 * Fades an image in over 500 ms the first time its URI loads, and shows later loads of that
	 * URI without the fade.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and shared by all listeners, so a URI fades only once per process. Entries are
		 * only ever added, and the synchronized wrapper makes each contains and add call atomic.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The check and the add are separate calls, so two loads of one URI finishing
				// together can both fade.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
		
	}

}
