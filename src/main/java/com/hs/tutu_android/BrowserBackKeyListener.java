/*
 * Turns the hardware Back key into history navigation for the activity's browser view while that
 * view has pages to go back to.
 */
package com.hs.tutu_android;

import android.view.KeyEvent;
import android.view.View;

class BrowserBackKeyListener implements View.OnKeyListener {
	final MyBrowserActicity activity;

	BrowserBackKeyListener(MyBrowserActicity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean result = false;
		// 返回事件，并且是KEYCODE_BACK
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && activity.browser.canGoBack()) {
			activity.browser.goBack();
			result = true;
		}
		return result;
	}
}
