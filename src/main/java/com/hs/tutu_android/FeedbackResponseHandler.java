/*
 * Forwards the data object of a successful feedback reply to
 * FeedbackActivity.handleFeedbackResponse. A failed request only reaches the base handler. Any
 * exception thrown by parsing or by the activity callback is caught and printed, so it does not
 * escape onSuccess.
 */
package com.hs.tutu_android;

import com.hs.tutu_android.tool.JsonUtils;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class FeedbackResponseHandler extends JsonHttpResponseHandler {
    final FeedbackActivity activity;

    FeedbackResponseHandler(FeedbackActivity feedbackActivity) {
        activity = feedbackActivity;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable error,
                          JSONObject errorResponse) {
        super.onFailure(statusCode, headers, error, errorResponse);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        try {
            boolean rsl = JsonUtils.isSuccess(response);
            if (rsl) {
                JSONObject json = response.optJSONObject("data");
                LogUtils.d("###" + json);
                // json is null when the reply has no data object. It is passed on unchanged, so
                // the activity has to handle that case.
                activity.handleFeedbackResponse(json);
                if (json != null && json.length() == 0) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
