/*
 * Closes the browser screen on click, returning result code 222 to the caller and playing a
 * slide-right exit animation.
 */
package com.hs.tutu_android;

import android.view.View;

class BrowserCloseListener implements  View.OnClickListener{
	final MyBrowserActicity activity;

	BrowserCloseListener(MyBrowserActicity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.setResult(222);
		activity.finish();
		// Placed right after finish() so the transition applies to this exit.
		activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
