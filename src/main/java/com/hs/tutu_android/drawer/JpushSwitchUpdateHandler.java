package com.hs.tutu_android.drawer;

import com.hs.tutu_android.tool.JsonUtils;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Handles the reply to setPushSwitch.
 */
class JpushSwitchUpdateHandler extends JsonHttpResponseHandler {
	final LeftDrawerFragment owner;
	
	JpushSwitchUpdateHandler(LeftDrawerFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorJson) {
		super.onFailure(statusCode, headers, e, errorJson);
		// Undoes the user's toggle, so the switch reflects the last state the server accepted. The
		// listener is off meanwhile, so the undo is not sent as a new toggle.
		owner.pushSwitch.setOnCheckedChangeListener(null);
		owner.pushSwitch.setChecked(!owner.pushSwitch.isChecked());
		owner.pushSwitch.setOnCheckedChangeListener(new JpushSwitchCheckedListener(new JpushSwitchQueryHandler(owner)));
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject rootJson) {
		if (JsonUtils.isSuccess(rootJson)) {
			try {
				// Any missing level in this chain throws, which the catch below absorbs.
				Integer.parseInt(rootJson.optJSONObject("data")
						.optJSONObject("jpush_switch")
						.optJSONObject("jpush_switch").optString("code"));
				JSONObject response = null;
				LogUtils.d("###" + response);
				owner.showScore(response);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
