/*
 * Processes the reply to a phone login-or-register request. On code 1 it stores the user's id and
 * recommend count in AppSettings, saves a PHONE user row in the local TUTU.db, registers push, and
 * resets the unread mark and login flag. It then either returns result 111 to the caller or opens
 * MainActivity on tab 3. Other codes show a toast for two known server messages. The activity's
 * progress dialog is dismissed at the end of both callbacks.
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

class PhoneLoginHandler extends JsonHttpResponseHandler {
	final RealLoginActivity activity;

	PhoneLoginHandler(RealLoginActivity activity) {
		this.activity = activity;
	}

	/**
	 * Holds the DbUtils instance created for the save, so the same instance is handed to
	 * removeRepeat afterwards.
	 */
	private DbUtils dbUtils;

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
		super.onFailure(statusCode, headers, throwable, response);
		activity.progressDialog.dismiss();
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

		if (JsonUtils.isSuccess(response)) {
			JSONObject data = response.optJSONObject("data");

			// The result sits under data.loginAndRegByPhone; code 1 means success, with the user
			// details under regByPhone.
			data = data.optJSONObject("loginAndRegByPhone");

			int code = data.optInt("code");

			if (code == 1) {
				JSONObject rdata = data.optJSONObject("regByPhone");

				AppSettings.userId = rdata.optString("uid");

				AppSettings.commentCount = rdata.optInt("recommend");

				UserBean user = new UserBean();
				user.setNick_name(rdata.optString("name"));
				user.setIcon(rdata.optString("icon"));
				user.setPlat("PHONE");
				user.setMuid(AppSettings.userId);

				try {
					dbUtils = DbUtils.create(activity, "TUTU.db");
					dbUtils.save(user);
				} catch (DbException e) {
					e.printStackTrace();
				}
				// 注册极光推送
				BaseTools.registJpush(activity, 1);
				BaseTools.removeRepeat(user, dbUtils, activity);

				MainActivity.setUnreadMark(false);
				// isSignedIn picks the exit path. When it is set, it is cleared and result 111
				// goes back to the caller. Otherwise MainActivity's static currentTab is set to 3
				// and switchTab to true before MainActivity is started.
				AppSettings.isLoggedIn = false;
				if (AppSettings.isSignedIn) {
					AppSettings.isSignedIn = false;
					activity.setResult(111);
				} else {
					Intent main_to_container = new Intent(activity, MainActivity.class);
					MainActivity.currentTab = 3;
					MainActivity.switchTab = true;
					activity.startActivity(main_to_container);
				}
				activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				activity.finish();
			} else {
				// Only these two messages get a toast; any other failure text just closes the
				// dialog.
				if (data.opt("msg").equals("phone is not registered")) {
					Toast.makeText(activity, "手机号尚未注册", Toast.LENGTH_SHORT).show();
				} else if (data.opt("msg").equals("login failed")) {
					Toast.makeText(activity, "手机号或密码错误，请重新输入吧", Toast.LENGTH_SHORT).show();
				}
			}
		}
		activity.progressDialog.dismiss();
	}

}
