/*
 * Posted on the first reach of the list end. It turns on pull-up loading only when more than six
 * rows are stored, and leaves the footer unclickable.
 */
package com.hs.tutu_android.drawer;

import com.hs.tutu_android.bean.NewsEntity;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

class PullLoadCheckRunnable implements Runnable {
	final NewsFragment owner;

	PullLoadCheckRunnable(NewsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			List<NewsEntity> list = this.owner.dbUtils.findAll(Selector.from(NewsEntity.class));
			if(null == list || list.size() == 0 ||(list!= null && list.size()>0 && list.size() <= 6)){
				this.owner.listView.setPullLoadEnable(false);
				return;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		this.owner.listView.setPullLoadEnable(true);
		this.owner.listView.mFooterView.setClickable(false);
	}
}
