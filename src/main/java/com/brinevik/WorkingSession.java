/*
 * Fetches further Facebook posts for a set of RequestControl objects in the background and merges
 * them newest-first into a shared list. doInBackground sends each control's pending Graph request
 * in batches of up to 50. It parses the returned posts into BaseListElements buffered on their
 * control, and queues the control's next page or marks it ended. On the UI thread, onPostExecute
 * then moves buffered posts into listElements in date order through orderDisplay and notifies the
 * adapter. The lists and controls belong to the caller and are changed in place.
 */
package com.brinevik;

import android.os.AsyncTask;

import com.facebook.AccessToken;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkingSession extends AsyncTask<Void, Void, Void>{

    private static final String TAG = "WorkingSession";
    private ArrayList<BaseListElement> listElements;
    private ActionListAdapter adapter;
    private ArrayList<RequestControl> rcs;

    /**
     * Only references are kept. Posts end up appended to the caller's listElements, and each
     * control in rcs is mutated directly.
     */
    public WorkingSession(LikeList likelist, ArrayList<BaseListElement> listElements, ActionListAdapter adapter, ArrayList<RequestControl> rcs, SessionControl sc){

        this.listElements = listElements;
        this.adapter = adapter;
        this.rcs = rcs;

    }

    public WorkingSession(){

    }

    protected void onPreExecute(){
    }

    protected Void doInBackground(Void... params){
        // Without a current token nothing is requested, yet onPostExecute still merges whatever
        // the controls already buffer.
        AccessToken accesstoken = AccessToken.getCurrentAccessToken();
        if (accesstoken == null) return null;
        // start is the first index of the current batch and in counts batches, so batch n spans
        // (n-1)*50 up to n*50, capped at rcs.size(). With 120 controls the batches are 0–50,
        // 50–100 and 100–120, and the loop exits because 150 is not below 120. With no controls
        // one empty batch is formed and nothing is sent.
        int start = 0;
        int limit = 50;
        int in = 0;
        // Send the requests in batches of at most `limit`
        do {

            GraphRequestBatch requestBatch = new GraphRequestBatch();
            in++;
            int end;
            if (in * limit >= rcs.size()) end = rcs.size();
            else end = in * limit;
            List<RequestControl> subrcs = rcs.subList(start, end);

            for (RequestControl rc : subrcs) {
                // A control is asked for more only if it has a request and fewer than 5 posts
                // loaded but not yet shown. For example, loaded 12 and shown 8 gives 4, so it is
                // included; loaded 13 gives 5, so it waits.
                if (rc.request != null && ((rc.loadedCount - rc.shownCount) < 5)) {
                    // Requests built without a token get the current one; a token already set is
                    // kept.
                    if (rc.request.getAccessToken() == null) {
                        rc.request.setAccessToken(accesstoken);
                    }
                    requestBatch.add(rc.request);
                }
            }
            // The next batch begins where this one ended.
            start = end;


            if (!requestBatch.isEmpty()) {
                // An IndexOutOfBoundsException while handling this batch, for example from the
                // substring calls on a short next URL, drops the remaining responses of this
                // batch. Later batches still run.
                try {
                    // executeAndWait blocks this background thread until every request in the
                    // batch has a response.
                    List<GraphResponse> responses = requestBatch.executeAndWait();
                    for (GraphResponse response : responses) {
                        int postloaded = 0;
                        // Each request must carry its RequestControl as its tag; that tag is how a
                        // response finds the control that buffers its posts.
                        RequestControl rc = (RequestControl) response.getRequest().getTag();
                        LikeItem likeitem = rc.likeitem;
                        // A null body adds nothing and leaves the end flag untouched; addLoad then
                        // receives 0.
                        JSONObject graphObject = response.getJSONObject();
                        if (graphObject != null) {
                            JSONArray array = null;
                            try {
                                array = graphObject.getJSONArray("data");

                                for (int i = 0; i < array.length(); ++i) {
                                    try {
                                        JSONObject object = (JSONObject) array.get(i);
                                        // from.name, created_time, type and id are required. If
                                        // any is missing, a JSONException skips just this post.
                                        JSONObject fromobject = object.getJSONObject("from");

                                        String pagename = fromobject.getString("name");
                                        // Only posts that have a message are built and counted in
                                        // postloaded; all other entries are ignored.
                                        if (object.has("message")){
                                            String postdesc = object.getString("message");
                                            String updatetime = object.getString("created_time");
                                            String posttype = object.getString("type");
                                            BaseListElement baselistelement;
                                            if (posttype.equals("photo")){
                                                // Photo posts require object_id. If it is missing, the
                                                // post is skipped.
                                                String object_id = object.getString("object_id");
                                                baselistelement = new BaseListElement(pagename, likeitem.getId(), updatetime, postdesc, object_id, adapter, posttype);
                                            }
                                            else{
                                                baselistelement = new BaseListElement(pagename, likeitem.getId(), updatetime, postdesc, adapter, posttype);
                                            }
                                            baselistelement.id = object.getString("id");
                                            if (object.has("name")){
                                                baselistelement.name = object.getString("name");
                                            }
                                            if (object.has("picture")){
                                                baselistelement.picture = object.getString("picture");
                                            }
                                            if (object.has("full_picture")){
                                                baselistelement.full_picture = object.getString("full_picture");
                                            }
                                            if (object.has("link")){
                                                baselistelement.link = object.getString("link");
                                            }
                                            if (object.has("source")){
                                                baselistelement.source = object.getString("source");
                                            }
                                            if (object.has("story")){
                                                baselistelement.story = object.getString("story");
                                            }
                                            if (object.has("caption")){
                                                baselistelement.caption = object.getString("caption");
                                            }
                                            // Once likes or comments is present, its
                                            // summary.total_count is required; if it is absent,
                                            // the whole post is skipped.
                                            if (object.has("likes")){
                                                JSONObject likes = object.getJSONObject("likes");
                                                JSONObject likessummary = likes.getJSONObject("summary");
                                                int likeCount = likessummary.getInt("total_count");
                                                baselistelement.likeCount = likeCount;
                                            }
                                            if (object.has("comments")){
                                                JSONObject comments = object.getJSONObject("comments");
                                                JSONObject commentssummary = comments.getJSONObject("summary");
                                                int commentCount = commentssummary.getInt("total_count");
                                                baselistelement.commentCount = commentCount;
                                            }

                                            rc.elementList.add(baselistelement);
                                            postloaded++;
                                        }
                                    } catch (JSONException e) {
                                        // A post that lacks a field read here is skipped; the rest of the page loads.
                                    }
                                }
                                // A page with no post carrying a message is treated as the last
                                // one. The control's next request is cleared with nulls and it is
                                // marked ended, so later runs leave it out of the batch.
                                if (postloaded == 0) {
                                    rc.nextRequest((String) null, (String) null);
                                    rc.end = true;
                                } else {
                                    // Otherwise the ten characters after "until=" and everything
                                    // after "__paging_token=" in paging.next go to nextRequest.
                                    // For a URL ending "until=1234567890&__paging_token=abc",
                                    // substr is 1234567890 and token is abc.
                                    JSONObject pobject = graphObject.getJSONObject("paging");
                                    String pnext = pobject.getString("next");
                                    String substr = pnext.substring(pnext.indexOf("until=") + 6, pnext.indexOf("until=") + 16);
                                    String token = pnext.substring(pnext.indexOf("__paging_token=") + 15);
                                    rc.nextRequest(substr, token);
                                }
                            } catch (JSONException e) {
                                // A missing data array or paging block ends the control. Posts
                                // already added stay buffered and are still counted by addLoad.
                                rc.end = true;
                            }
                        }
                        // Runs for every response, with the number of posts parsed from it,
                        // possibly 0.
                        rc.addLoad(postloaded);

                    }
                } catch (IndexOutOfBoundsException e) {
                }
            }
        }while (in * limit < rcs.size());
        return null;
    }

    /**
     * This runs on the UI thread after doInBackground, so listElements grows and the adapter is
     * notified there rather than on the background thread.
     */
    protected void onPostExecute(Void result) {
        orderDisplay();
        adapter.notifyDataSetChanged();

    }

    /**
     * Repeatedly appends the newest buffered post across all controls. It stops as soon as any
     * unfinished control has nothing buffered, because that control's next post could be newer. It
     * also stops once nothing is left to merge.
     */
    private void orderDisplay(){
        boolean stop = false;
        while (!stop){
            boolean allnotnull = true;
            for (RequestControl thisrc: rcs){
                // The test compares loadedCount with shownCount. An open control with loaded 10
                // and shown 10 therefore halts the merge, while an ended control never does.
                if (thisrc.shownCount >= thisrc.loadedCount && !thisrc.end){
                    allnotnull = false;
                }
            }
            if (!allnotnull) stop = true;
            if (!stop){

                RequestControl maxrc = null;
                for (RequestControl thisrc: rcs){
                    // Ended controls that still hold posts stay candidates.
                    if (!thisrc.isEmpty()){
                        if (maxrc == null){
                            maxrc = thisrc;
                        }
                        else{
                            // Strict after() keeps the earlier control in rcs on equal dates. If A
                            // precedes B and both head posts share a timestamp, A's post goes
                            // first.
                            if (thisrc.getNextElement().date.after(maxrc.getNextElement().date)){
                                maxrc = thisrc;
                            }
                        }
                    }
                }
                if (maxrc != null) {
                    // The chosen head post is appended, and its control is advanced with moveNext
                    // so the next pass compares that control's following post.
                    listElements.add(maxrc.getNextElement());
                    maxrc.moveNext();

                } else {
                    // Nothing is left to merge.
                    stop = true;
                }
            }
        }
    }

}
