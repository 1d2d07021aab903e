/*
 * Puts SearchActivity back in its prompt state. It hides the result list, shows the empty-state
 * layout with a prompt to type a query and no icon, and refreshes the adapter when present.
 */
package com.hs.tutu_android;

import android.view.View;

class ShowSearchHintTask implements Runnable {
    final SearchActivity activity;

    ShowSearchHintTask(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.subscribeReadyList.setVisibility(View.GONE);
        this.activity.unsubscribeLayout.setVisibility(View.VISIBLE);
        this.activity.unsubsText.setText("请输入想要搜索的内容");
        this.activity.unsubsIcon.setVisibility(View.GONE);
        if (this.activity.adapter != null)
            this.activity.adapter.notifyDataSetChanged();
    }
}
