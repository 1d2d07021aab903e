/*
 * Reloads the current page of the activity's browser view whenever the attached view is clicked.
 */
package com.hs.tutu_android;

import android.view.View;

class BrowserReloadListener implements View.OnClickListener	{
	final MyBrowserActicity activity;

	BrowserReloadListener(MyBrowserActicity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.browser.reload();
	}
}
