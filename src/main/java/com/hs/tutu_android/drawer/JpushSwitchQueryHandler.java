/*
 * Handles the reply to the fragment's push-switch query. On success it sets the switch from the
 * server's "status" and then attaches the toggle listener; on failure it inverts the switch's
 * current state. Status 0 checks the switch and any other number unchecks it. A missing object or
 * a non-numeric status throws; the exception is caught, so the switch is left unchanged and no
 * listener is attached.
 */
package com.hs.tutu_android.drawer;

import com.hs.tutu_android.tool.JsonUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class JpushSwitchQueryHandler extends JsonHttpResponseHandler {
	final LeftDrawerFragment owner;
	
	JpushSwitchQueryHandler(LeftDrawerFragment owner) {
		this.owner = owner;
	}
	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorJson) {
		super.onFailure(statusCode, headers, e, errorJson);
		owner.pushSwitch.setChecked(!owner.pushSwitch.isChecked());
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject rootJson) {
		if (JsonUtils.isSuccess(rootJson)) {
			try {
				int status = Integer.parseInt(rootJson.optJSONObject("data")
						.optJSONObject("check_jpush_switch")
						.optJSONObject("check_jpush_switch").optString("status"));
				// 0 表示推送开，1表示推送关
				owner.pushSwitch.setChecked(status == 0);
				// The listener is attached only after setChecked, so setting the state from the
				// server does not send an update back. Each successful query replaces any earlier
				// listener.
				owner.pushSwitch.setOnCheckedChangeListener(new JpushSwitchCheckedListener(JpushSwitchQueryHandler.this));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
	}
}
