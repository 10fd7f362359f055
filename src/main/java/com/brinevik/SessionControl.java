/*
 * Chooses and starts the loading session for a feed selection. selected -1 is the followed-pages
 * home, with one RequestControl per page id stored in PageNamePreference; -2 is bookmarks, which
 * uses no controls; any other value builds one control per likelist entry. execute hands the
 * shared element list, adapter and controls to the matching session, and canStop tells whether
 * every control has set end.
 */
package com.brinevik;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Map;

public class SessionControl {

    private final static String TAG = SessionControl.class.getSimpleName();
    private ArrayList<RequestControl> rcs;
    private RequestControl rc;
    private ArrayList<BaseListElement> listElements;
    private ActionListAdapter adapter;
    private int selected;
    private LikeList likelist;
    private boolean followhome = false;

    public SessionControl() {
    }

    public SessionControl(int selected, LikeList likelist, ArrayList<BaseListElement> listElements, ActionListAdapter adapter) {
        this.listElements = listElements;
        this.adapter = adapter;
        this.selected = selected;
        this.likelist = likelist;
        try {
            if (selected == -1) {
                String PAGEN_PREFS_NAME = "PageNamePreference";
                SharedPreferences settings = adapter.getContext().getSharedPreferences(PAGEN_PREFS_NAME, 0);
                try {
                    Map<String, ?> keys = settings.getAll();
                    if (keys.size() != 0) {
                        rcs = new ArrayList<RequestControl>();
                        try {
                            int postRequestSize = 25;
                            int pageCountSize = keys.size();
                            int minRequestSize = 5;
                            // Splits a budget of 25 posts across the pages with a floor of five
                            // each: 2 pages give 12 each, 3 give 8, and 6 give 4, raised to 5.
                            int maxRequestSize = Math.max(postRequestSize / pageCountSize, minRequestSize);
                            for (Map.Entry<String, ?> entry : keys.entrySet()) {
                                String pageid = entry.getKey();
                                // The stored value is the page name that SearchFragment saved
                                // under the page id.
                                String name = entry.getValue().toString();
                                LikeItem likeitem = new LikeItem(pageid, name, null);
                                RequestControl rc = new RequestControl(maxRequestSize, pageid, likeitem);
                                rcs.add(rc);
                            }
                        } catch (NullPointerException e) {
                        }
                        // Set only when at least one page is stored; without it execute starts
                        // nothing for -1.
                        followhome = true;
                    }
                } catch (NullPointerException e) {
                }
            } else if (selected >= 0) {
                int postRequestSize = 25;
                int pageCountSize = likelist.size();
                int minRequestSize = 5;
                // Same split as the home case, using the number of likelist entries.
                int maxRequestSize = Math.max(postRequestSize / pageCountSize, minRequestSize);
                rcs = new ArrayList<RequestControl>();
                for (int i = 0; i < pageCountSize; i++) {
                    // Each control pages through that entry's posts and keeps the entry as its
                    // likeitem.
                    RequestControl rc = new RequestControl(maxRequestSize, likelist.get(i).getId(), likelist.get(i));
                    rcs.add(rc);
                }
            }
        } catch (IndexOutOfBoundsException e) {
        }
    }

    public void execute() {
        if (selected == -1) {
            if (followhome) {
                // The session gets the shared list, adapter and controls, plus this object.
                new FollowHomeSession(listElements, adapter, rcs, this).execute();
            }
        } else if (selected == -2) {
            new BookmarkSession(listElements, adapter).execute();
        } else {
            // Any value other than -1 and -2 runs a WorkingSession over the controls built in the
            // constructor.
            new WorkingSession(likelist, listElements, adapter, rcs, this).execute();
        }
    }

    public boolean canStop() {
        boolean canstop = true;
        // The condition is equivalent to selected != -2. Stopping is allowed only once every
        // control has end set. For bookmarks, and for a home with no stored pages (no controls),
        // it is always allowed.
        if ((!(selected == -2) || selected == -1) && rcs != null) {
            for (RequestControl thisrc : rcs) {
                if (!thisrc.end) {
                    canstop = false;
                }
            }
        }
        return canstop;
    }

}
