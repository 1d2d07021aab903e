/*
 * Forwards a click on the menu view to the activity's titleRight view by simulating a click, so
 * titleRight's own listener does the work.
 */
package com.hs.tutu_android;

import android.view.View;

class BrowserMenuClickListener implements View.OnClickListener {

	final MyBrowserActicity activity;

	BrowserMenuClickListener(MyBrowserActicity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
			activity.titleRight.performClick();
	}
}
