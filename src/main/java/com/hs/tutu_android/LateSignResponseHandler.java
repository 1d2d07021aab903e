/*
 * Passes the data object of a successful late-sign reply to LateSignActivity.handleResponse,
 * together with the mode fixed when the request was made. A failure goes only to the base handler.
 * Exceptions thrown while handling the reply are caught and printed.
 */
package com.hs.tutu_android;

import com.hs.tutu_android.tool.JsonUtils;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class LateSignResponseHandler extends JsonHttpResponseHandler {
    final LateSignActivity activity;
    /**
     * Fixed at construction and forwarded unchanged with the reply data, so the activity can tell
     * which request this reply answers.
     */
    private final int mode;

    LateSignResponseHandler(LateSignActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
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
                activity.handleResponse(json, mode);
                if (json != null && json.length() == 0) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
