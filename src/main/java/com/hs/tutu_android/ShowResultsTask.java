/*
 * Switches SearchActivity to show search results. It shows the result list and icon, hides the
 * empty-state layout, and refreshes the adapter when it has been created.
 */
package com.hs.tutu_android;

import android.view.View;

class ShowResultsTask implements Runnable {
    final SearchResponseHandler handler;

    ShowResultsTask(SearchResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        this.handler.activity.subscribeReadyList.setVisibility(View.VISIBLE);
        this.handler.activity.unsubsIcon.setVisibility(View.VISIBLE);
        this.handler.activity.unsubscribeLayout.setVisibility(View.GONE);
        if (this.handler.activity.adapter != null)
            this.handler.activity.adapter.notifyDataSetChanged();
    }
}
