/*
 * Opens SubActivity for the tapped search result. The SubscribeBean at that position goes in the
 * "sub" extra, and the screen slides in from the right.
 */
package com.hs.tutu_android;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.hs.tutu_android.bean.SubscribeBean;

/**
 * 搜索点击的监听
 */
class SearchItemClickListener implements AdapterView.OnItemClickListener {
    final SearchActivity activity;

    SearchItemClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from subscribeReadyList at the tapped position, so that list must hold
        // SubscribeBean items or the cast below throws ClassCastException.
        Object item = this.activity.subscribeReadyList.getItemAtPosition(position);
        Intent intent = new Intent(this.activity, SubActivity.class);
        intent.putExtra("sub", (SubscribeBean) item);
        this.activity.startActivity(intent);
        this.activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
