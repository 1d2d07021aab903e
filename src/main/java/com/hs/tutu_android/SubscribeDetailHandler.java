/*
 * Updates a SubscribeDetailActivity's news list view according to the message code: 12 and 14 stop
 * the refresh, 0 attaches the adapter and item listener, 101 puts the header into its loading
 * state, 2 refreshes the data, and 333 turns off pull-to-load. Any other code is ignored.
 */
package com.hs.tutu_android;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.hs.tutu_android.a.NewsAdapter;
import com.hs.tutu_android.view.XListViewHeader;

class SubscribeDetailHandler extends Handler {
	final SubscribeDetailActivity activity;

	SubscribeDetailHandler(SubscribeDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 12:
			Log.i("info", "net connect error!");
			activity.stopListRefresh();// 隐藏下拉刷新的View（圈圈）
			break;
		case 0:
			// The adapter is created only once over activity.newsList, so later changes to that
			// list show up after message 2.
			if (null == activity.adapter) {
				activity.adapter = new NewsAdapter(activity, activity.newsList, false);
			}
			activity.listView.setAdapter(activity.adapter);
			activity.listView
					.setOnItemClickListener(new NewsItemClickListener(this));
			break;
		case 101:
			activity.listView.mHeaderView.setState(XListViewHeader.STATE_REFRESHING,
					R.string.xlistview_header_hint_loading);
			break;
		case 2:
			// Needs message 0 to have created the adapter first, or activity.adapter is still
			// null.
			activity.adapter.notifyDataSetChanged();
			break;
		case 14:
			activity.stopListRefresh();
			break;
		case 333:
			activity.listView.setPullLoadEnable(false);
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
