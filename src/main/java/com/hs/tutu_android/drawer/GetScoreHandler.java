/*
 * Handles the user-score response requested by requestUserScore. When JsonUtils.isSuccess accepts
 * the body, the "data" object is passed to the fragment's showScore; failures go only to the base
 * class.
 */
package com.hs.tutu_android.drawer;

import com.hs.tutu_android.tool.JsonUtils;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class GetScoreHandler extends JsonHttpResponseHandler {
	final LeftDrawerFragment owner;
	
	GetScoreHandler(LeftDrawerFragment owner) {
		this.owner = owner;
	}
	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorJson) {
		super.onFailure(statusCode, headers, e, errorJson);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject rootJson) {
		try {
			if (JsonUtils.isSuccess(rootJson)) {
				// optJSONObject returns null if "data" is missing, and showScore is still called
				// with that null.
				JSONObject dataJson = rootJson.optJSONObject("data");
				LogUtils.d("###" + dataJson);
				owner.showScore(dataJson);
				if (dataJson != null && dataJson.length() > 0) {
				}
			}
		} catch (Exception e) {
			// Any exception thrown while handling the response is printed and swallowed, so the UI
			// stays as it was.
			e.printStackTrace();
		}

	}
}
