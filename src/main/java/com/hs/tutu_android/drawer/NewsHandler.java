/*
 * Runs the NewsFragment's numbered messages. 2221 reads the next database page, 17 starts a server
 * fetch, 0 binds the adapter and item clicks, 2 redraws, 13 prepends a list passed in msg.obj, and
 * 12, 14 and 101 only change the loading state. It works directly on the fragment's fields, so
 * messages that touch listView must arrive after onCreateView.
 */
package com.hs.tutu_android.drawer;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.hs.tutu_android.R;
import com.hs.tutu_android.a.NewsAdapter;
import com.hs.tutu_android.app.AppSettings;
import com.hs.tutu_android.bean.NewsEntity;
import com.hs.tutu_android.view.XListViewHeader;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;

class NewsHandler extends Handler {
	final NewsFragment owner;

	NewsHandler(NewsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 2221:
			try {
				// Post-increment passes 0 on the first read, which loadFromDb treats as the first
				// load.
				this.owner.loadFromDb(this.owner.loadCount++);
			} catch (DbException e) {
				e.printStackTrace();
			}
			break;
		case 17:
			// Once a fetch has happened, later refreshes ask for 6 posts unless onResume set
			// needRefresh.
			if(!this.owner.needRefresh && 0 != this.owner.lastRefreshTime){
				AppSettings.maxRetryCount = 6;
			}
			if(this.owner.needRefresh){
				this.owner.needRefresh = false;
			}
			// Records that a fetch has happened, which the check above reads next time.
			this.owner.lastRefreshTime = System.currentTimeMillis();
			this.owner.fetchNews(AppSettings.maxRetryCount);
			break;
		case 0:
			if (this.owner.adapter == null) {
				// Built once over newsList itself, so later addAll calls appear after
				// notifyDataSetChanged.
				this.owner.adapter = new NewsAdapter(this.owner.hostActivity, this.owner.newsList, true);
			}
			this.owner.listView.setAdapter(this.owner.adapter);
			this.owner.adapter.notifyDataSetChanged();

			this.owner.listView.setOnItemClickListener(new NewsItemClickListener(this));
			break;
		case 2:
			this.owner.adapter.notifyDataSetChanged();
			break;

		case 12:
			Log.i("info","net connect error!");
			this.owner.stopLoading();
			break;
		case 13:
			this.owner.newList = (ArrayList<NewsEntity>) msg.obj;
			this.owner.newsList.addAll(0, this.owner.newList);
			if(this.owner.newList.size()>0){
				this.owner.adapter.notifyDataSetChanged();
				// newsList keeps its own references, so clearing this list removes nothing from
				// it.
				this.owner.newList.clear();
			}
			this.owner.stopLoading();
			break;
		case 14:
			this.owner.stopLoading();
			break;
		case 101:
			this.owner.listView.mHeaderView.setState(XListViewHeader.STATE_REFRESHING, R.string.xlistview_header_hint_loading);
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
