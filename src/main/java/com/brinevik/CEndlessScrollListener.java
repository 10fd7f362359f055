/*
 * Triggers the next comment load when a scrolled list comes within visibleThreshold items of its
 * end, then waits until the list grows before it can trigger again.
 */
package com.brinevik;

import android.widget.AbsListView;

public class CEndlessScrollListener implements AbsListView.OnScrollListener {
	
	private static final String TAG = "EndlessScrollListener";
	
	private int visibleThreshold = 5;

	private int currentPage = 0;

	private int previousTotal = 0;

	private boolean loading = true;
	
	private CommentSessionControl commentcontrol;


	public CEndlessScrollListener() {
	}

	public CEndlessScrollListener(int visibleThreshold) {
		this.visibleThreshold = visibleThreshold;
	}
	
	public CEndlessScrollListener(CommentSessionControl commentcontrol) {
		this.commentcontrol = commentcontrol;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// A load counts as finished once the item count rises past the last recorded total; e.g.
		// with threshold 5, 30 items and 10 visible, a load fires when the first visible index
		// reaches 15.
		if (loading) {
			if (totalItemCount > previousTotal) {
				loading = false;
				previousTotal = totalItemCount;
				currentPage++;
			}
		}
		if (!loading
				&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
			commentcontrol.execute();
			loading = true;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
