/*
 * Answers the request that changes the push switch. When the request fails, the on-screen switch
 * is put back to the activity's last known status, checked only when switchStatus is 1.
 */
package com.hs.tutu_android;

import com.hs.tutu_android.tool.JsonUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class SwitchRollbackHandler extends JsonHttpResponseHandler {
	final MoreSetAct activity;

	SwitchRollbackHandler(MoreSetAct activity) {
		this.activity = activity;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		activity.pushSwitch.setChecked(activity.switchStatus == 1);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		JsonUtils.isSuccess(response);
	}
}
