/*
 * Tracks one paged Graph API feed: the request for its next page, the elements loaded from earlier
 * pages into elementList, and how many of those have been shown. Each constructor builds the first
 * request, either for the user's home feed or for one object's posts. loadedCount and shownCount
 * work as a read cursor: addLoad advances the loaded end, getNextElement peeks at the next unshown
 * element and moveNext consumes it. nextRequest swaps in the following page's request, or clears
 * it to mark the feed as exhausted, after which isNeedLoad stays false.
 */
package com.brinevik;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;

import java.util.ArrayList;
import java.util.Locale;

public class RequestControl {
    private static final String TAG = RequestControl.class.getSimpleName();
    /**
     * The request for the next page; null means there are no more pages to fetch.
     */
    public GraphRequest request;
    /**
     * Elements at indices shownCount up to loadedCount - 1 of elementList are loaded but not yet
     * shown, so shownCount never passes loadedCount while addLoad matches what was added to the
     * list.
     */
    public int loadedCount;
    public int shownCount;
    public ArrayList<BaseListElement> elementList;
    public LikeItem likeitem;
    /**
     * Never changed in this class; SessionControl.canStop reads it for every control.
     */
    public boolean end = false;
    public boolean home = false;
    /**
     * Chooses the /me/home branch in nextRequest; only the int constructor sets it.
     */
    public boolean followhome = false;
    private int numToLoad;
    private String object_id;

    /**
     * Builds a home-feed request with the current access token and ten posts per page; likes and
     * comments are each asked for as one item plus a summary, which carries the total count.
     */
    public RequestControl() {
        Bundle bun = new Bundle();
        bun.putString("limit", "10");
        bun.putString("fields", "from,message,created_time,type,picture,full_picture,object_id,name,status_type,source,link,story,story_tags,caption,id,likes.limit(1).summary(true),comments.limit(1).summary(true)");
        // Only the exact locale strings zh_HK and zh_TW are forwarded; under any other default
        // locale no locale parameter is sent.
        if ((Locale.getDefault().toString()).equals("zh_HK")) {
            bun.putString("locale", "zh_HK");
        }
        if ((Locale.getDefault().toString()).equals("zh_TW")) {
            bun.putString("locale", "zh_TW");
        }
        AccessToken accesstoken = AccessToken.getCurrentAccessToken();
        request = new GraphRequest(accesstoken, "/me/home", bun, HttpMethod.GET);
        home = true;
    }

    /**
     * Home feed paged ten posts at a time; numToLoad is stored but does not change the page size
     * in this branch.
     */
    public RequestControl(int numToLoad) {
        loadedCount = 0;
        shownCount = 0;
        elementList = new ArrayList<BaseListElement>();
        this.numToLoad = numToLoad;
        Bundle bun = new Bundle();
        bun.putString("limit", "10");
        bun.putString("fields", "from,message,created_time,type,picture,full_picture,object_id,source,name,status_type,link,story,story_tags,caption,id,likes.limit(1).summary(true),comments.limit(1).summary(true)");
        if ((Locale.getDefault().toString()).equals("zh_HK")) {
            bun.putString("locale", "zh_HK");
        }
        if ((Locale.getDefault().toString()).equals("zh_TW")) {
            bun.putString("locale", "zh_TW");
        }
        AccessToken accesstoken = AccessToken.getCurrentAccessToken();
        request = new GraphRequest(accesstoken, "/me/home", bun, HttpMethod.GET);
        // Tagging lets whoever handles the response get back to this control through the request's
        // tag.
        request.setTag(this);
        followhome = true;
    }

    /**
     * Feed of one object's posts, with the page size taken from numToLoad, so 5 gives limit=5 on
     * every page.
     */
    public RequestControl(int numToLoad, String object_id, LikeItem likeitem) {
        this.object_id = object_id;
        loadedCount = 0;
        shownCount = 0;
        elementList = new ArrayList<BaseListElement>();
        this.numToLoad = numToLoad;
        this.likeitem = likeitem;
        Bundle bun = new Bundle();
        bun.putString("fields", "from,message,created_time,type,picture,full_picture,object_id,source,name,status_type,link,story,story_tags,caption,id,likes.limit(1).summary(true),comments.limit(1).summary(true)");
        bun.putString("limit", String.valueOf(numToLoad));
        if ((Locale.getDefault().toString()).equals("zh_HK")) {
            bun.putString("locale", "zh_HK");
        }
        if ((Locale.getDefault().toString()).equals("zh_TW")) {
            bun.putString("locale", "zh_TW");
        }
        request = new GraphRequest(null, "/" + object_id + "/posts", bun, HttpMethod.GET);
        request.setTag(this);
    }

    public void addLoad(int loaded) {
        loadedCount += loaded;
    }

    public BaseListElement getNextElement() {
        // Peeks without advancing; moveNext must follow to consume the element. With 3 loaded and
        // 3 shown it returns null.
        return (shownCount == loadedCount) ? null : elementList.get(shownCount);
    }

    public boolean isEmpty() {
        return (loadedCount == shownCount);
    }

    /**
     * True only when every loaded element has been shown and a next request still exists.
     */
    public boolean isNeedLoad() {
        if ((loadedCount == shownCount) && (request != null)) {
            return true;
        } else
            return false;
    }

    /**
     * until and token are the paging values from the previous response; a null until ends paging
     * by clearing request. Otherwise a fresh request is built with the same fields and locale rule
     * as the first page, plus until and __paging_token.
     */
    public void nextRequest(String until, String token) {
        if (until == null) request = null;
        else {
            Bundle bun = new Bundle();
            if (followhome) {
                // The home branch also sends filter=pp and keeps a limit of ten, while the posts
                // branch below uses numToLoad.
                bun.putString("filter", "pp");
                bun.putString("fields", "from,message,created_time,type,picture,full_picture,object_id,source,name,status_type,link,story,story_tags,caption,id,likes.limit(1).summary(true),comments.limit(1).summary(true)");
                bun.putString("limit", "10");
                if ((Locale.getDefault().toString()).equals("zh_HK")) {
                    bun.putString("locale", "zh_HK");
                }
                if ((Locale.getDefault().toString()).equals("zh_TW")) {
                    bun.putString("locale", "zh_TW");
                }
                bun.putString("until", until);
                bun.putString("__paging_token", token);
                request = new GraphRequest(null, "/me/home", bun, HttpMethod.GET);


                request.setTag(this);
            } else {
                bun.putString("fields", "from,message,created_time,type,picture,full_picture,object_id,source,name,status_type,link,story,story_tags,caption,id,likes.limit(1).summary(true),comments.limit(1).summary(true)");
                bun.putString("limit", String.valueOf(numToLoad));
                if ((Locale.getDefault().toString()).equals("zh_HK")) {
                    bun.putString("locale", "zh_HK");
                }
                if ((Locale.getDefault().toString()).equals("zh_TW")) {
                    bun.putString("locale", "zh_TW");
                }
                bun.putString("until", until);
                bun.putString("__paging_token", token);
                request = new GraphRequest(null, "/" + object_id + "/posts", bun, HttpMethod.GET);
                request.setTag(this);
            }
        }
    }

    /**
     * Adopts a request built elsewhere and tags it with this control; a null argument makes setTag
     * throw NullPointerException.
     */
    public void nextRequest(GraphRequest request) {
        this.request = request;
        request.setTag(this);
    }

    public void moveNext() {
        shownCount++;
    }
}
