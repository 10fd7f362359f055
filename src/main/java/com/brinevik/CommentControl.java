/*
 * Holds paging state for one post's comments: the pending Graph request for the next page, the
 * loaded elements, and how many of them have been handed out.
 */
package com.brinevik;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;

import java.util.ArrayList;
import java.util.Locale;

public class CommentControl {
	private static final String TAG = "CommentControl";
	private String post_id;
	public int loadedCount;
	public int shownCount;
	public ArrayList<BaseListElement> elementList;
	public GraphRequest request;
	private int numToLoad;
	public LikeItem likeitem;
	
	public CommentControl(String post_id) {
		super();
		this.post_id = post_id;
		loadedCount = 0;
		shownCount = 0;
		elementList = new ArrayList<BaseListElement>();
		Bundle bun = new Bundle();
        bun.putString("fields", "id,message,from,created_time,like_count,attachment,user_likes");
        if (Locale.getDefault().toString().equals("zh_HK")) {
        	bun.putString("locale", "zh_HK");
    	}
    	if (Locale.getDefault().toString().equals("zh_TW")) {
    		bun.putString("locale", "zh_TW");
    	}
    	AccessToken accesstoken = AccessToken.getCurrentAccessToken();
		request = new GraphRequest(accesstoken, "/"+post_id+"/comments", bun, HttpMethod.GET);
		// Tagged with this control so the code handling the response can find it.
		request.setTag(this);
	}

	public void addLoad(int loaded) {
		loadedCount += loaded;
	}
	
	/**
	 * Returns the element at shownCount without advancing; callers call moveNext to consume it,
	 * and null means every loaded element was shown. It indexes elementList, so elementList must
	 * hold at least loadedCount items.
	 */
	public BaseListElement getNextElement() {
		if (shownCount == loadedCount) {
			return null;
		}
		else {
			return elementList.get(shownCount);
		}
	}
	
	public boolean isEmpty() {
		return (loadedCount == shownCount);
	}
	
	public boolean isNeedLoad() {
		// True only when all loaded elements are shown and another page remains; passing null to
		// nextRequest marks the end.
		return (loadedCount == shownCount && request!=null);
	}
	
	public void nextRequest(GraphRequest request) {
		this.request = request;
	}
	
	public void moveNext() {
		shownCount++;
	}
}
