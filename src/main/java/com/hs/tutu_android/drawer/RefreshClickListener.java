/*
 * Handles the title-bar refresh button. It opens the header to 50 dp in its refreshing state,
 * blocks taps on it and calls onRefresh, the same steps loadFromDb takes after an empty first
 * read.
 */
package com.hs.tutu_android.drawer;

import android.view.View;

import com.hs.tutu_android.R;
import com.hs.tutu_android.tool.BaseTools;
import com.hs.tutu_android.view.XListViewHeader;

class RefreshClickListener implements View.OnClickListener {
	final NewsFragment owner;

	RefreshClickListener(NewsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		this.owner.listView.updateHeaderHeight(BaseTools.dip2px(this.owner.hostActivity,50));
		this.owner.listView.mHeaderView.setState(XListViewHeader.STATE_REFRESHING,R.string.xlistview_header_hint_loading);
		this.owner.listView.mHeaderView.setClickable(false);
		this.owner.onRefresh();
	}
}
