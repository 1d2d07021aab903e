/*
 * Puts a SubscribeActivity into its empty state: it shows the unsubscribe layout with the search
 * prompt in the title colour and the no_store image. SubscribeResponseHandler posts it on the UI
 * thread when a signed-in user has nothing to list.
 */
package com.hs.tutu_android;

import android.view.View;

class ShowEmptyStateTask implements Runnable {
	final SubscribeResponseHandler responseHandler;

	ShowEmptyStateTask(SubscribeResponseHandler responseHandler) {
		this.responseHandler = responseHandler;
	}

	@Override
	public void run() {
		responseHandler.activity.unsubscribeLayout.setVisibility(View.VISIBLE);
		responseHandler.activity.unsubsText
				.setTextColor(responseHandler.activity.getResources().getColor(R.color.activity_title_bg));
		responseHandler.activity.unsubsText.setText("点击搜索你感兴趣的频道");
		responseHandler.activity.unsubsImage
				.setBackgroundResource(R.drawable.no_store);
	}
}
