/*
 * Handles taps on the notification banner. Only a 5000 ms banner, the new-articles count, reacts:
 * it shows the refreshing header, hides the no-article image and refreshes.
 */
package com.hs.tutu_android.drawer;

import android.view.View;

import com.hs.tutu_android.R;
import com.hs.tutu_android.tool.BaseTools;
import com.hs.tutu_android.view.XListViewHeader;

class NotifyClickListener implements View.OnClickListener {
	final NotifyRunnable owner;
	private final int duration;

	NotifyClickListener(NotifyRunnable owner, int duration) {
		this.owner = owner;
		this.duration = duration;
	}

	@Override
	public void onClick(View v) {
		// A 1500 ms status banner ignores taps.
		if(this.duration==5000){
			this.owner.owner.listView.updateHeaderHeight(BaseTools.dip2px(this.owner.owner.hostActivity,50));
			this.owner.owner.listView.mHeaderView.setState(XListViewHeader.STATE_REFRESHING,R.string.xlistview_header_hint_loading);	
			this.owner.owner.listView.mHeaderView.setClickable(false);
			this.owner.owner.noArticleView.setVisibility(View.GONE);
			this.owner.owner.onRefresh();
		}
	}
}
