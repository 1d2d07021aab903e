/*
 * Closes a DetailsActivity on click and swaps the default exit for a slide-in-left,
 * slide-out-right transition, which must be set right after finish.
 */
package com.hs.tutu_android;

import android.view.View;

/** 关闭 */
class DetailsCloseClickListener implements View.OnClickListener {
	final DetailsActivity activity;

	DetailsCloseClickListener(DetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
		activity.overridePendingTransition(
				R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
