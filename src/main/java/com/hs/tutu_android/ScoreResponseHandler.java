/*
 * Handles the score request's reply for ScoreActivity by passing a successful reply's data object
 * to showResult. Failures get only the superclass's handling, and exceptions thrown while showing
 * the result are printed and swallowed.
 */
package com.hs.tutu_android;

import com.hs.tutu_android.tool.JsonUtils;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 获取积分信息
 */
class ScoreResponseHandler extends JsonHttpResponseHandler {
    final ScoreActivity activity;

    ScoreResponseHandler(ScoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
        super.onFailure(statusCode, headers, throwable, response);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        try {
            if (JsonUtils.isSuccess(response)) {
                JSONObject data = response.optJSONObject("data");
                LogUtils.d("###" + data);
                // data is null here when the reply has no data object, and showResult receives it
                // as it is.
                this.activity.showResult(data);
                if (data != null) {
                    data.length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
