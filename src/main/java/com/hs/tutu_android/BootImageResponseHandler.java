/*
 * Handles the boot-image request for HomeActivity. A successful reply containing a
 * get_newest_appbootimg object loads the ad image and makes it tappable, and the delayed splash
 * exit is scheduled after that. A failed request schedules the splash exit directly, so the launch
 * goes ahead without an ad.
 */
package com.hs.tutu_android;

import com.hs.tutu_android.tool.JsonUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class BootImageResponseHandler extends JsonHttpResponseHandler {
    final HomeActivity activity;

    BootImageResponseHandler(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        activity.scheduleSplash();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers,
                          JSONObject response) {
        boolean rsl = JsonUtils.isSuccess(response);
        if (rsl) {
            JSONObject imageOBJ = response
                    .optJSONObject("data")
                    .optJSONObject("get_newest_appbootimg");
            // Without the image object the ad view gets no image and no click listener, but the
            // splash exit is still scheduled below.
            if (imageOBJ != null) {
                activity.adImageUrl = imageOBJ.optString("img");
                activity.adTargetUrl = imageOBJ.optString("link");
                activity.imageLoader.displayImage(activity.adImageUrl, activity.adImageView, activity.imageOptions);
                // The listener reads adTargetUrl back through this handler's activity, so a tap
                // opens the link stored just above.
                activity.adImageView.setOnClickListener(new BootImageClickListener(this));
            }
            activity.scheduleSplash();
        }
    }


}
