/*
 * Turns on a SubActivity web view's vertical scroll bar at each touch and returns false, so the
 * web view still handles the touch itself.
 */
package com.hs.tutu_android;

import android.view.MotionEvent;
import android.view.View;

class ScrollTouchListener implements View.OnTouchListener {
	final SubActivity activity;

	ScrollTouchListener(SubActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		activity.webView.setVerticalScrollBarEnabled(true);
		return false;
	}
}
