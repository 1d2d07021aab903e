/*
 * Handles the server reply that reports the current push switch status. On a successful reply it
 * sets the activity's switch from the returned value, and only then attaches the toggle listener,
 * so setting the initial state does not trigger it. Failures are ignored.
 */
package com.hs.tutu_android;

import com.hs.tutu_android.tool.JsonUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class JpushSwitchStatusHandler extends JsonHttpResponseHandler {
	final MoreSetAct activity;

	JpushSwitchStatusHandler(MoreSetAct activity) {
		this.activity = activity;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		if (JsonUtils.isSuccess(response)) {

			JSONObject data = response.optJSONObject("data");
			// The status object is nested twice under the same key:
			// data.jpush_switch_status.jpush_switch_status.
			JSONObject status_data = data.optJSONObject("jpush_switch_status");
			JSONObject status = status_data.optJSONObject("jpush_switch_status");

			if (status != null) {
				int switcher =status.optInt("jpush_switch");
				// A jpush_switch of 0 shows the switch as on; optInt also reads a missing field as
				// 0, and any other value shows it off.
				activity.pushSwitch.setChecked(switcher == 0);
				activity.pushSwitch.setOnCheckedChangeListener(new JpushSwitchListener(this));
			}
		}
	}
}
