/*
 * Turns pull-to-load on a StoreActivity list on or off from the number of NewsEntity rows in its
 * database: 1 to 10 rows turn it off, and zero rows or more than 10 turn it on. A database error
 * is printed and leaves the setting unchanged.
 */
package com.hs.tutu_android;

import com.hs.tutu_android.bean.NewsEntity;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

class RefreshPullLoadTask implements Runnable {
	final StoreActivity storeActivity;

	RefreshPullLoadTask(StoreActivity storeActivity) {
		this.storeActivity = storeActivity;
	}

	@Override
	public void run() {
		try {
			List<NewsEntity> storedNews = storeActivity.dbUtils.findAll(Selector
					.from(NewsEntity.class));
			if (storedNews != null && storedNews.size() > 0
					&& storedNews.size() <= 10) {
				storeActivity.listView.setPullLoadEnable(false);
			} else {
				storeActivity.listView.setPullLoadEnable(true);
			}
		} catch (DbException e) {
			e.printStackTrace();
			
		}
	}
}
