/*
 * Updates ScoreActivity's score and sign-in views from the reply object given at construction. The
 * changeUserScore field holds a JSON string that is parsed a second time; its changeUserScore and
 * code values decide the text shown. If that parse fails, the error is printed and no view is
 * changed.
 */
package com.hs.tutu_android;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

class ScoreUpdateTask implements Runnable {
    final ScoreActivity activity;

    private final JSONObject data;

    ScoreUpdateTask(ScoreActivity activity, JSONObject data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public void run() {
        String scoreJson = this.data.optString("changeUserScore");
        try {
            JSONObject scoreObject = NBSJSONObjectInstrumentation.init(scoreJson);
            // optInt yields 0 when the inner changeUserScore is missing, so the text then shows a
            // score of 0.
            this.activity.scoreView.setText("我的积分为" + scoreObject.optInt("changeUserScore") + "分");
            // Code 0 means already signed today; any other code is a new sign-in. For a share
            // sign-in (action "4"), signState becomes shareClaimedState, which stops
            // ShareBroadcastReceiver from signing again.
            if (scoreObject.optInt("code") == 0) {
                this.activity.todaySignView.setText("今日已签到");
            } else {
                this.activity.todaySignView.setText("今日签到成功");

                // signAction must be non-null here because equals is called on it.
                // ShareBroadcastReceiver sets it to "4" before sending its sign request.
                if (this.activity.signAction.equals("4")) {
                    this.activity.textOneView.setText("今日已领取分享积分");
                    this.activity.textTwoView.setText("请明日再来！");
                    this.activity.textFourView.setVisibility(View.GONE);
                    this.activity.textThreeView.setVisibility(View.GONE);
                    this.activity.signState = this.activity.shareClaimedState;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
