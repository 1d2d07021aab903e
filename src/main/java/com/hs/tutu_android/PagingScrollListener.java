/*
 * Loads DetailsActivity comments page by page: onScroll notes when the last item is visible, and
 * the next idle scroll state then moves pageNumber on and loads that page, or hides the comment
 * footer once it passes commentTotal / 10.
 */
package com.hs.tutu_android;

import android.view.View;
import android.widget.AbsListView;

class PagingScrollListener implements AbsListView.OnScrollListener {
	final DetailsActivity activity;

	/**
	 * Set by onScroll, then used and cleared by onScrollStateChanged, so each reach of the bottom
	 * moves at most one page.
	 */
	boolean atBottom;

	PagingScrollListener(DetailsActivity activity) {
		this.activity = activity;
		atBottom = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, final int scrollState) {
		if (atBottom && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

			activity.pageNumber++;
			// Pages hold 10 items; e.g. commentTotal 35 allows pages up to 3, after which the
			// load-more view hides.
			if (activity.pageNumber <= activity.commentTotal / 10) {
				activity.loadPage(activity.pageNumber);
			} else {
				// Sets pageNumber back to the last page so that further scrolling does not keep
				// raising it.
				activity.pageNumber = activity.commentTotal
						/ 10;
				activity.commentFooter.setVisibility(View.GONE);
			}

			atBottom = false;
		}
	}

	@Override
	public void onScroll(AbsListView view, final int firstVisibleItem,
			final int visibleItemCount, final int totalItemCount) {
		// For example, with items 15 to 19 visible out of 20, 15 + 5 == 20 and the bottom is
		// reached; an empty list never counts.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount > 0) {
			atBottom = true;
		}
	}
}
