/*
 * Handles the server reply to the phone registration started by RegistActivity.submitRegist. On a
 * success with code 1, it stores the new uid in AppSettings, saves a UserBean to TUTU.db and
 * registers for push. It then either returns result 111 or opens MainActivity, and closes the
 * activity. Each branch of onFailure and onSuccess dismisses activity.progress, so that dialog
 * must already be set when the request is sent.
 */
package com.hs.tutu_android;

import android.content.Intent;
import android.widget.Toast;

import com.hs.tutu_android.app.AppSettings;
import com.hs.tutu_android.bean.UserBean;
import com.hs.tutu_android.tool.BaseTools;
import com.hs.tutu_android.tool.JsonUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class RegistResponseHandler extends JsonHttpResponseHandler {
    private DbUtils dbUtils;
    final RegistActivity activity;

    RegistResponseHandler(RegistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
        super.onFailure(statusCode, headers, throwable, response);
        this.activity.progress.dismiss();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        if (JsonUtils.isSuccess(response)) {
            // The reply is read from data.loginAndRegByPhone. Any code other than 1 is shown to
            // the user as the phone number being already registered.
            JSONObject result = response.optJSONObject("data").optJSONObject("loginAndRegByPhone");
            if (result.optInt("code") == 1) {
                result = result.optJSONObject("regByPhone");
                // The uid from regByPhone becomes AppSettings.userId, which LoginSyncHandler uses
                // as the muid filter for local rows.
                AppSettings.userId = result.optString("uid");
                AppSettings.commentCount = 0;
                UserBean user = new UserBean();
                user.setNick_name(result.optString("name"));
                user.setIcon(result.optString("icon"));
                user.setPlat("PHONE");
                user.setMuid(AppSettings.userId);
                try {
                    // A database failure is only printed; registration still completes and the
                    // activity still closes.
                    this.dbUtils = DbUtils.create(this.activity, "TUTU.db");
                    this.dbUtils.save(user);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                BaseTools.registJpush(this.activity, 1);
                MainActivity.setUnreadMark(false);
                AppSettings.isLoggedIn = false;
                Toast.makeText(this.activity, "注册成功", Toast.LENGTH_SHORT).show();
                this.activity.progress.dismiss();
                // isSignedIn chooses the exit. If it is set, it is cleared and the caller receives
                // result code 111. Otherwise MainActivity is started with currentTab set to 3 and
                // switchTab set to true.
                if (AppSettings.isSignedIn) {
                    AppSettings.isSignedIn = false;
                    this.activity.setResult(111);
                } else {
                    Intent intent = new Intent(this.activity, MainActivity.class);
                    MainActivity.currentTab = 3;
                    MainActivity.switchTab = true;
                    this.activity.startActivity(intent);
                }
                // The slide animation and finish run for both exits.
                this.activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                this.activity.finish();
            } else {
                Toast.makeText(this.activity, "手机号已注册，可以直接登录啦", Toast.LENGTH_SHORT).show();
                this.activity.progress.dismiss();
            }
        } else {
            this.activity.progress.dismiss();
        }
    }
}
