/*
 * Fetches one page of posts for a single RequestControl and appends them to the shared feed.
 * doInBackground runs the control's current request, parses each post into a private list and
 * hands the control the next page's request. onPostExecute then adds the whole list to
 * listElements on the UI thread and refreshes the adapter. Without a current access token nothing
 * is fetched, and the adapter is still notified with nothing added.
 */
package com.brinevik;

import android.os.AsyncTask;

import com.facebook.AccessToken;
import com.facebook.GraphResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeSession extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "HomeSession";
    private RequestControl rc;
    private ArrayList<BaseListElement> listElements;
    private ActionListAdapter adapter;
    /**
     * Filled off the UI thread and copied into listElements only in onPostExecute, so this class
     * touches the list behind the adapter only from the UI thread.
     */
    private ArrayList<BaseListElement> templist;

    public HomeSession() {
    }

    public HomeSession(LikeList likelist, ArrayList<BaseListElement> listElements, ActionListAdapter adapter, RequestControl rc, SessionControl sc) {
        this.listElements = listElements;
        this.adapter = adapter;
        this.rc = rc;
        templist = new ArrayList<BaseListElement>();
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Void doInBackground(Void... params) {
        // This check only gates the fetch, and the token is not attached to the request here.
        AccessToken accesstoken = AccessToken.getCurrentAccessToken();
        if (accesstoken != null) {
            GraphResponse response;
            try {
                // Blocks this background thread until the response arrives. A null request throws
                // NullPointerException, which the outer catch absorbs, so nothing is added.
                response = rc.request.executeAndWait();
                JSONObject graphObject = response.getJSONObject();

                // A null body adds nothing and leaves the control on its current request.
                if (graphObject != null) {

                    try {
                        JSONArray array = graphObject.getJSONArray("data");

                        for (int i = 0; i < array.length(); i++) {
                            try {
                                JSONObject object = (JSONObject) array.get(i);
                                JSONObject fromobject = object.getJSONObject("from");
                                String pagename = fromobject.getString("name");
                                String pageid = fromobject.getString("id");

                                // Posts without a message are left out, and a photo post must also
                                // carry object_id or it is skipped.
                                if (object.has("message")) {
                                    String postdesc = object.getString("message");
                                    String updatetime = object.getString("created_time");
                                    String posttype = object.getString("type");

                                    BaseListElement baselistelement;
                                    if(posttype.equals("photo")) {
                                        String object_id = object.getString("object_id");
                                        baselistelement = new BaseListElement(pagename, pageid, updatetime, postdesc, object_id, adapter,posttype);
                                    } else {
                                        baselistelement = new BaseListElement(pagename, pageid, updatetime, postdesc, adapter, posttype);
                                    }

                                    // The post's own id, separate from pageid, which comes from
                                    // the author's from object.
                                    baselistelement.id = object.getString("id");

                                    if (object.has("name")) {
                                        baselistelement.name = object.getString("name");
                                    }
                                    if (object.has("picture")) {
                                        baselistelement.picture = object.getString("picture");
                                    }
                                    if (object.has("link")) {
                                        baselistelement.link = object.getString("link");
                                    }
                                    if (object.has("source")) {
                                        baselistelement.source = object.getString("source");
                                    }
                                    if (object.has("story")) {
                                        baselistelement.story = object.getString("story");
                                    }
                                    if (object.has("caption")) {
                                        baselistelement.caption = object.getString("caption");
                                    }
                                    if (object.has("likes")) {
                                        // The like and comment counts need the nested
                                        // summary.total_count, and if either is missing the post
                                        // is dropped by the catch below.
                                        baselistelement.likeCount = object.getJSONObject("likes").getJSONObject("summary").getInt("total_count");
                                    }
                                    if (object.has("comments")) {
                                        baselistelement.commentCount = object.getJSONObject("comments").getJSONObject("summary").getInt("total_count");
                                    }

                                    // Posts keep the order in which the page returned them.
                                    templist.add(baselistelement);
                                }
                            } catch (JSONException e) {
                                // A post that lacks a field read here is skipped; the rest of the page loads.
                            }
                        }
                        // Reached whenever the page has a data array, so paging moves on past posts
                        // that were skipped.
                        rc.nextRequest(response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT));

                    } catch (JSONException e) {
                    }
                }
            } catch (IndexOutOfBoundsException e) {
            } catch (NullPointerException e) {
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void param) {
        // Appends after the existing items, so each run extends the feed at its end.
        listElements.addAll(templist);
        adapter.notifyDataSetChanged();
    }
}
