/*
 * Starts the next load through SessionControl when the list is scrolled near its end, then waits
 * until the item count grows before it may start another.
 */
package com.brinevik;

import android.widget.AbsListView;

public class EndlessScrollListener implements AbsListView.OnScrollListener {

    private static final String TAG = "EndlessScrollListener";

    private int visibleThreshold = 5;
    private int currentPage = 0;
    private int previousTotal = 0;
    /**
     * True while a load is pending, and cleared once totalItemCount rises above the count recorded
     * at the last growth.
     */
    private boolean loading = true;

    private SessionControl sessioncontrol;

    public EndlessScrollListener() {
    }
    public EndlessScrollListener(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }
    public EndlessScrollListener(SessionControl sc) {
        this.sessioncontrol = sc;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
                currentPage++;
            }
        }

        // Example: with threshold 5, 20 items, 8 visible and first visible 7, the check is 12 <=
        // 12, so a load starts.
        if (!loading && (totalItemCount - visibleItemCount)<=(visibleThreshold + firstVisibleItem)) {
            sessioncontrol.execute();
            loading = true;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
