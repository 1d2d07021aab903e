/*
 * Turns on the vertical scroll bar of a ChangeActivity's web view at each touch, and returns false
 * so the touch still goes on to the view's normal handling.
 */
package com.hs.tutu_android;

import android.view.MotionEvent;
import android.view.View;

/**
 * 触摸时显示滚动条
 * 
 * 
 */
class ChangeTouchListener implements View.OnTouchListener {
	final ChangeActivity activity;

	ChangeTouchListener(ChangeActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		activity.webView.setVerticalScrollBarEnabled(true);
		return false;
	}
}
