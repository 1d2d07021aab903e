/*
 * Posted by showNotify. It fills in and shows the banner, ends loading animations and schedules
 * HideNotifyRunnable after duration ms.
 */
package com.hs.tutu_android.drawer;

import android.os.Handler;
import android.view.View;

import com.hs.tutu_android.app.AppSettings;

class NotifyRunnable implements Runnable {
	final NewsFragment owner;
	private final int duration;
	private final int value;
	private final String format;

	NotifyRunnable(NewsFragment owner, String format, int value, int duration) {
		this.owner = owner;
		this.format = format;
		this.value = value;
		this.duration = duration;
	}

	@Override
	public void run() {
		this.owner.notifyText.setText(String.format(this.format, this.value));
		this.owner.stopLoading();
		this.owner.notifyView.setVisibility(View.VISIBLE);
		// A 5000 ms banner for, say, 3 new articles makes the next fetch ask for 3 posts, unless
		// message 17 replaces that with 6.
		if (this.duration==5000 && this.value>0) {
			AppSettings.maxRetryCount = this.value;
		}
		this.owner.notifyView.setOnClickListener(new NotifyClickListener(this, this.duration));
		new Handler().postDelayed(new HideNotifyRunnable(this), this.duration);
	}
}
