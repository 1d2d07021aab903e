/*
 * Asks the SubscribeDetailActivity of a NewsListResponseHandler to show the no-connection string
 * through loadNewsDelayed, with 0 as the second argument.
 */
package com.hs.tutu_android;

class ShowNetErrorTask implements Runnable {
	final NewsListResponseHandler handler;

	ShowNetErrorTask(NewsListResponseHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		handler.activity.loadNewsDelayed(handler.activity.getString(R.string.not_net_connection),
				0);
	}
}
