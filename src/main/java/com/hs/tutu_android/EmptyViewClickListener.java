/*
 * Opens SearchActivity from the SubscribeActivity held by a SubscribeResponseHandler, sliding it
 * in from the right; SubscribeResponseHandler puts this listener on the empty-state text.
 */
package com.hs.tutu_android;

import android.content.Intent;
import android.view.View;

class EmptyViewClickListener implements View.OnClickListener {
	final SubscribeResponseHandler responseHandler;

	EmptyViewClickListener(SubscribeResponseHandler responseHandler) {
		this.responseHandler = responseHandler;
	}

	@Override
	public void onClick(View v) {
		Intent searchIntent = new Intent(responseHandler.activity,
				SearchActivity.class);
		responseHandler.activity.startActivity(searchIntent);
		responseHandler.activity.overridePendingTransition(
				R.anim.slide_in_right, R.anim.slide_out_left);
	}
}
