/*
 * Shows SignActivity after a late-sign reply, branching on mode. Mode 1 takes the recoverySigned
 * string, resets the per-user value in the config preferences and passes points + 1 as the score.
 * Any other mode takes removeSigned and passes a score of 0. In both branches the string is parsed
 * as JSON first, and a parse failure stops before SignActivity is started.
 */
package com.hs.tutu_android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.hs.tutu_android.app.AppSettings;
import com.lidroid.xutils.util.LogUtils;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

class LateSignRunnable implements Runnable {
    private final JSONObject json;
    private final int mode;
    final LateSignActivity activity;

    LateSignRunnable(LateSignActivity activity, int mode, JSONObject json) {
        this.activity = activity;
        this.mode = mode;
        this.json = json;
    }

    @Override
    public void run() {
        if (mode == 1) {//补签
            String signJsonString = json
                    .optString("recoverySigned");
            try {
                SharedPreferences preferences = activity
                        .getSharedPreferences("config", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // The preference key is the current AppSettings.userId, so the reset applies per
                // user. commit writes synchronously, so the log line below reads back the new
                // value.
                editor.putInt(AppSettings.userId, 0);
                editor.commit();
                LogUtils.i("reset_number"
                        + preferences.getInt(AppSettings.userId,
                        -1) + "----------------");
                // Only the exception matters here. The parsed object is not used, so this call
                // works as a validity check that guards the startActivity below.
                NBSJSONObjectInstrumentation.init(signJsonString);
                Intent intent = new Intent(activity,
                        SignActivity.class);
                intent.putExtra(
                        AppSettings.scoreTag, activity.points + 1);
                activity.startActivity(intent);
                activity.overridePendingTransition(
                        R.anim.slide_in_right, R.anim.slide_out_left);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {   //调出签到成功页
            String signJsonString = json
                    .optString("removeSigned");
            try {
                NBSJSONObjectInstrumentation.init(signJsonString);
                Intent intent = new Intent(activity,
                        SignActivity.class);
                intent.putExtra(AppSettings.scoreTag, 0);
                activity.startActivity(intent);
                activity.overridePendingTransition(
                        R.anim.slide_in_right, R.anim.slide_out_left);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
