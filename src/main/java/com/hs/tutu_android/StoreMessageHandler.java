/*
 * Dispatches StoreActivity's list messages by what. Code 0 creates the adapter once, attaches it
 * and the item click listener, and queues code 2. Code 2 refreshes the list, and code 17 requests
 * favorites from the server. Other codes are ignored.
 */
package com.hs.tutu_android;

import android.os.Handler;
import android.os.Message;

import com.hs.tutu_android.a.StoreAdapter;
import com.hs.tutu_android.app.AppSettings;

class StoreMessageHandler extends Handler {
    final StoreActivity activity;

    StoreMessageHandler(StoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // 初始化数据
                if (this.activity.adapter == null) {
                    this.activity.adapter = new StoreAdapter(this.activity, this.activity.stores, this.activity.new SlideStateListener(), this.activity.new DeleteItemListener());
                }
                this.activity.listView.setAdapter(this.activity.adapter);
                // Code 2 is queued rather than handled inline, so the refresh runs on a later pass
                // of the message loop.
                this.activity.handler.sendEmptyMessage(2);
                this.activity.listView.setOnItemClickListener(new StoreItemClickListener(this));
                break;
            case 2:
                this.activity.adapter.notifyDataSetChanged();
                break;
            case 17:
                // 请求收藏列表，没有上次时间时用当前时间
                long time = AppSettings.lastSyncTime;
                // A lastSyncTime of 0 means no earlier sync, so the current time in milliseconds
                // is used instead.
                if (AppSettings.lastSyncTime == 0L)
                    time = System.currentTimeMillis();
                this.activity.requestStores(AppSettings.userId, time, AppSettings.maxRetryCount);
                break;
            default:
        }
    }
}
