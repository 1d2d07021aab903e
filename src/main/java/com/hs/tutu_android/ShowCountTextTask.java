/*
 * Shows a formatted count in a SubscribeDetailActivity's notification bar, stops the list refresh,
 * and schedules HideViewTask to hide the bar 1500 ms later.
 */
package com.hs.tutu_android;

import android.os.Handler;
import android.view.View;

class ShowCountTextTask implements Runnable {
	final SubscribeDetailActivity activity;

	private final String text;

	private final int count;

	ShowCountTextTask(SubscribeDetailActivity activity, final String text,
			final int count) {
		this.activity = activity;
		this.text = text;
		this.count = count;
	}

	@Override
	public void run() {
		// text is a format pattern: "%d new" with count 5 shows "5 new".
		activity.notifyText.setText(String.format(text, count));
		activity.stopListRefresh();
		activity.notifyView.setVisibility(View.VISIBLE);
		// new Handler() binds to the calling thread's looper, so this task must run on a thread
		// that has one, such as the UI thread.
		new Handler().postDelayed(new HideViewTask(this), 1500);
	}
}
