/*
 * Switches SearchActivity to its no-results state. It hides the result list, shows the empty-state
 * layout with a no-results message and no icon, and refreshes the adapter when one exists.
 */
package com.hs.tutu_android;

import android.view.View;

class ShowNoResultTask implements Runnable {
    final SearchResponseHandler handler;

    ShowNoResultTask(SearchResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        this.handler.activity.subscribeReadyList.setVisibility(View.GONE);
        this.handler.activity.unsubscribeLayout.setVisibility(View.VISIBLE);
        this.handler.activity.unsubsText.setText("没有符合条件的搜索结果");
        this.handler.activity.unsubsIcon.setVisibility(View.GONE);
        if (this.handler.activity.adapter != null)
            this.handler.activity.adapter.notifyDataSetChanged();
    }
}
