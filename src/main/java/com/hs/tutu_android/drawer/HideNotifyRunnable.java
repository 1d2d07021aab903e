/*
 * Scheduled by NotifyRunnable once the banner's duration has passed; hides the banner and ends
 * loading animations.
 */
package com.hs.tutu_android.drawer;

import android.view.View;

class HideNotifyRunnable implements Runnable {
	final NotifyRunnable owner;

	HideNotifyRunnable(NotifyRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		this.owner.owner.notifyView.setVisibility(View.GONE);
		this.owner.owner.stopLoading();
	}
}
