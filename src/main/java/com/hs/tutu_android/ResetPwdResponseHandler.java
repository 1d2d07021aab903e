/*
 * Completes the password-reset flow in FindPasActivity after SMS verification. Success needs both
 * the outer isSuccess check and a code of 1 inside data.resetPwd, whose nested resetPwd object
 * carries the user fields. After saving the user and registering push, it does one of two things.
 * If AppSettings.isSignedIn is set, it returns result 111 to the caller. Otherwise it opens
 * MainActivity on tab 3.
 */
package com.hs.tutu_android;

import android.content.Intent;
import android.text.TextUtils;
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

/**
 * Handles the password-reset reply. On success it stores the user locally and logs in; otherwise
 * it tells the user why the reset failed. The progress dialog is dismissed on failure and on every
 * reply.
 */
class ResetPwdResponseHandler extends JsonHttpResponseHandler {
    final FindPasActivity activity;
    /**
     * Assigned in onSuccess just before saving and then handed to BaseTools.removeRepeat. If
     * creation throws, it keeps whatever value it held before.
     */
    private DbUtils db;

    ResetPwdResponseHandler(FindPasActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        activity.progressDialog.dismiss();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers,
                          JSONObject response) {
        boolean rsl = JsonUtils.isSuccess(response);
        if (rsl) {
            JSONObject resetPwdOBJ = response.optJSONObject("data")
                    .optJSONObject("resetPwd");
            int code = resetPwdOBJ.optInt("code");
            if (code == 1) {
                JSONObject okJOBJ = resetPwdOBJ.optJSONObject("resetPwd");
                AppSettings.userId = okJOBJ.optString("uid");
                AppSettings.commentCount = okJOBJ.optInt("recommend");
                UserBean user = new UserBean();
                user.setNick_name(okJOBJ.optString("name"));
                user.setIcon(okJOBJ.optString("icon"));
                user.setPlat("PHONE");// 注册用户的类型
                user.setMuid(AppSettings.userId);
                try {
                    db = DbUtils.create(activity, "TUTU.db");
                    db.save(user);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                BaseTools.registJpush(activity, 1);

                // 去除重复的用户记录
                BaseTools.removeRepeat(user, db, activity);

                // 完成注册设置
                MainActivity.setUnreadMark(false);
                AppSettings.isLoggedIn = false;

                //修改密码成功
                Toast.makeText(activity, "密码设置成功", Toast.LENGTH_SHORT).show();
                activity.progressDialog.dismiss();

                // isSignedIn is used up here. It is reset to false so a later reset does not also
                // take the result-returning path.
                if (AppSettings.isSignedIn) {
                    AppSettings.isSignedIn = false;
                    activity.setResult(111);
                } else {
                    Intent intent = new Intent(activity, MainActivity.class);
                    // Set before startActivity so MainActivity reads tab 3 and the switch request
                    // from these static fields when it starts.
                    MainActivity.currentTab = 3;
                    MainActivity.switchTab = true;
                    activity.startActivity(intent);
                }
                activity.overridePendingTransition(
                        R.anim.slide_in_left, R.anim.slide_out_right);
                activity.finish();

            } else {//修改密码不成功：验证码有误或手机号未注册
                // opt returns the raw value, which is cast to a String. A missing msg gives null,
                // which TextUtils.isEmpty treats as empty, so that case gets the
                // unregistered-number toast.
                String failMsg = (String) resetPwdOBJ.opt("msg");
                if (!TextUtils.isEmpty(failMsg) && failMsg.contains("verify code error")) {
                    Toast.makeText(activity, "验证码有误，请重新输入哟", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "手机号未注册", Toast.LENGTH_SHORT).show();
                }
                activity.progressDialog.dismiss();
            }
        } else {
            // An outer failure shows no message. Only the progress dialog is cleared.
            activity.progressDialog.dismiss();
        }
    }
}
