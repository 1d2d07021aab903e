/*
 * Posted when the list end is reached after the last page. It ends loading, turns off pull-up
 * loading and hides the footer.
 */
package com.hs.tutu_android.drawer;

class FooterHideRunnable implements Runnable {
	final NewsFragment owner;

	FooterHideRunnable(NewsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		this.owner.stopLoading();
		this.owner.listView.setPullLoadEnable(false);
		this.owner.listView.mFooterView.hide();
	}
}
