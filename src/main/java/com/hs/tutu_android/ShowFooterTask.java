/*
 * Shows the load-more footer of a SubscribeDetailActivity list and turns pull-to-load back on
 * after an earlier disable.
 */
package com.hs.tutu_android;

class ShowFooterTask implements Runnable {
	final SubscribeDetailActivity activity;

	ShowFooterTask(SubscribeDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.listView.mFooterView.show();
		activity.listView.setPullLoadEnable(true);
	}
}
