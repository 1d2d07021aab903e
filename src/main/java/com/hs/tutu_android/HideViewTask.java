/*
 * Runs after ShowCountTextTask's 1500 ms delay to hide the notification bar again and stop the
 * list refresh of the same SubscribeDetailActivity.
 */
package com.hs.tutu_android;

import android.view.View;

class HideViewTask implements Runnable {
	final ShowCountTextTask task;

	HideViewTask(ShowCountTextTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.activity.notifyView.setVisibility(View.GONE);
		task.activity.stopListRefresh();
	}
}
