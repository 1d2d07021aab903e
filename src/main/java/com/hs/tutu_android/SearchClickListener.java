/*
 * Opens SearchActivity from a SubscribeActivity with the new screen sliding in from the right, the
 * same move EmptyViewClickListener makes from the empty-state text.
 */
package com.hs.tutu_android;

import android.content.Intent;
import android.view.View;

/** 搜索按钮点击事件 */
class SearchClickListener implements View.OnClickListener {
	final SubscribeActivity activity;

	SearchClickListener(SubscribeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent searchIntent = new Intent(activity, SearchActivity.class);
		activity.startActivity(searchIntent);
		activity.overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}
}
