/*
 * Fetches the next page of posts for many RequestControls at once and merges them, newest first,
 * into the shared feed. doInBackground sends the controls' pending requests in Graph API batches.
 * It files each parsed post under the control that asked for it and advances that control's
 * paging. onPostExecute, on the UI thread, then repeatedly moves the newest waiting post across
 * all controls into listElements and refreshes the adapter. The controls carry state between runs:
 * loaded and shown counts, queued elements and the end flag.
 */
package com.brinevik;

import android.os.AsyncTask;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowHomeSession extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "FollowHomeSession";
    private ArrayList<BaseListElement> listElements;
    private ActionListAdapter adapter;
    /**
     * Shared with the caller, and each control keeps its own request, queued posts and counters
     * across runs.
     */
    private ArrayList<RequestControl> rcs;

    public FollowHomeSession() {
    }

    public FollowHomeSession(ArrayList<BaseListElement> listElements, ActionListAdapter adapter, ArrayList<RequestControl> rcs, SessionControl sc) {
        this.listElements = listElements;
        this.adapter = adapter;
        this.rcs = rcs;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Requests go out in slices of at most 50. Example: 120 controls give slices [0,50),
        // [50,100) and [100,120), after which 150 < 120 fails and the loop ends. With no controls,
        // one empty pass runs.
        int limit=50;
        int in=0;
        int start=0,end=0;
        do {
            GraphRequestBatch requestBatch = new GraphRequestBatch();

            in++;
            end = (in*limit>=rcs.size())?rcs.size():(in*limit);
            List<RequestControl> subrcs = rcs.subList(start,end);

            for (RequestControl rc : subrcs) {
                // A control is asked for more only when it has a request and fewer than 5 posts
                // loaded but not yet shown. For example, 12 loaded and 9 shown qualifies, but 15
                // loaded and 9 shown does not.
                if (rc.request != null && (rc.loadedCount - rc.shownCount < 5)) {
                    // A request without a token gets the current one at send time.
                    if (rc.request.getAccessToken() == null) {
                        AccessToken accesstoken = AccessToken.getCurrentAccessToken();
                        rc.request.setAccessToken(accesstoken);
                    }
                    requestBatch.add(rc.request);
                }
            }
            start=end;
            // An empty batch can't be executed: every control has ended or holds enough posts.
            if (requestBatch.isEmpty()) continue;

            try {
                List<GraphResponse> responses = requestBatch.executeAndWait();
                Log.d(TAG, "haha");
                for (GraphResponse response : responses) {
                    int postloaded = 0;
                    // Each request's tag is its RequestControl, which is how a response is matched
                    // to the control that sent it.
                    RequestControl rc = (RequestControl) response.getRequest().getTag();
                    JSONObject graphObject = response.getJSONObject();

                    if (graphObject != null) {

                        try {
                            JSONArray array = graphObject.getJSONArray("data");

                            for (int i = 0; i < array.length(); i++) {
                                try {
                                    JSONObject object = (JSONObject) array.get(i);
                                    JSONObject fromobject = object.getJSONObject("from");
                                    String pagename = fromobject.getString("name");
                                    String pageid = fromobject.getString("id");

                                    // Only posts with a message are kept, and the others are not
                                    // counted in postloaded.
                                    if (object.has("message")) {
                                        String postdesc = object.getString("message");
                                        String updatetime = object.getString("created_time");
                                        String posttype = object.getString("type");

                                        BaseListElement baselistelement;
                                        // Photo posts also need object_id, and a photo without it
                                        // throws and is skipped.
                                        if(posttype.equals("photo")) {
                                            String object_id = object.getString("object_id");
                                            baselistelement = new BaseListElement(pagename, pageid, updatetime, postdesc, object_id, adapter,posttype);
                                        } else {
                                            baselistelement = new BaseListElement(pagename, pageid, updatetime, postdesc, adapter, posttype);
                                        }
                                        baselistelement.id = object.getString("id");

                                        if (object.has("name")) {
                                            baselistelement.name = object.getString("name");
                                        }
                                        if (object.has("picture")) {
                                            baselistelement.picture = object.getString("picture");
                                        }
                                        if (object.has("full_picture")) {
                                            baselistelement.full_picture = object.getString("full_picture");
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
                                        // The counts come from the nested summary's total_count,
                                        // and a likes or comments object lacking it skips the
                                        // whole post.
                                        if (object.has("likes")) {
                                            baselistelement.likeCount = object.getJSONObject("likes").getJSONObject("summary").getInt("total_count");
                                        }
                                        if (object.has("comments")) {
                                            baselistelement.commentCount = object.getJSONObject("comments").getJSONObject("summary").getInt("total_count");
                                        }

                                        rc.elementList.add(baselistelement);

                                        postloaded++;
                                    }

                                } catch (JSONException e) {
                                    // A post that lacks a field read here is skipped; the rest of the page loads.
                                }
                            }

                            // An empty page ends the control and clears its next request.
                            if(array.length()==0) {
                                rc.nextRequest(null, null);
                                rc.end = true;
                            } else {
                                JSONObject pobject = graphObject.getJSONObject("paging");

                                final String pnext = pobject.getString("next");
                                // Reads the ten characters after until= and everything after
                                // __paging_token= from the next link. Example: a link ending in
                                // until=1234567890&__paging_token=abc yields 1234567890 and abc.
                                final String substr = pnext.substring(pnext.indexOf("until=") + 6, pnext.indexOf("until=") + 16);
                                final String token = pnext.substring(pnext.indexOf("__paging_token=") + 15);
                                rc.nextRequest(substr, token);
                            }

                        } catch (JSONException e) {
                            // A page with no data array, no paging object or no next link ends the
                            // control.
                            rc.end = true;
                        }
                    }
                    // Runs for every response, including one with a null body, which adds 0.
                    rc.addLoad(postloaded);
                }
            } catch (IndexOutOfBoundsException e) {
            }
        } while(in*limit<rcs.size());

        return null;
    }

    @Override
    protected void onPostExecute(Void param) {
        // Merging runs here so that listElements is changed on the same thread that notifies the
        // adapter.
        orderDisplay();

        adapter.notifyDataSetChanged();
    }

    /**
     * Merges the controls' queued posts by date, always taking the newest next post across them.
     * Example: next posts at 10:00 from A and 09:30 from B put A's first, and A's following post
     * is then compared with B's.
     */
    private void orderDisplay() {
        boolean stop = false;
        boolean allnotnull=true;

        while (!stop) {
            for (RequestControl thisrc : rcs) {
                // A control that has shown everything it loaded but has not ended may have more
                // posts to fetch, so merging stops for this run. Once allnotnull is set to false,
                // it stays false.
                if (thisrc.shownCount >= thisrc.loadedCount && thisrc.loadedCount>0 && !thisrc.end)
                    allnotnull = false;
            }
            if (!allnotnull) stop = true;

            if(!stop) {
                // pick the request whose next element is the newest
                RequestControl maxrc = null;
                for (RequestControl thisrc : rcs) {
                    if (thisrc.isEmpty())
                        continue;
                    if (maxrc == null) {
                        maxrc = thisrc;
                    } else if (thisrc.getNextElement().date.after(maxrc.getNextElement().date)) {
                        maxrc = thisrc;
                    }
                }

                if (maxrc!=null) {
                    listElements.add(maxrc.getNextElement());
                    maxrc.moveNext();
                } else {
                    // Nothing is left to merge, for example once every control has ended.
                    stop = true;
                }
            }
        }

    }

}
