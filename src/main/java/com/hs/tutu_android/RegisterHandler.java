/*
 * Completes a third-party login or registration. It fills the passed-in UserBean with the uid,
 * icon and name from the server reply, saves it to TUTU.db, registers push, and hands the user to
 * the activity through UIHandler as message 2. It also stores the uid and recommend count in
 * AppSettings and clears the unread mark and isLoggedIn flag. Failures only reach the base
 * handler.
 */
package com.hs.tutu_android;

import android.os.Message;

import cn.sharesdk.framework.utils.UIHandler;

import com.hs.tutu_android.app.AppSettings;
import com.hs.tutu_android.bean.UserBean;
import com.hs.tutu_android.tool.BaseTools;
import com.hs.tutu_android.tool.JsonUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class RegisterHandler extends JsonHttpResponseHandler {
	final RealLoginActivity activity;

	private final UserBean user;

	RegisterHandler(RealLoginActivity activity, UserBean user) {
		this.activity = activity;
		this.user = user;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
		super.onFailure(statusCode, headers, throwable, response);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

		if (JsonUtils.isSuccess(response)) {
			JSONObject data = response.optJSONObject("data");
			// The payload is nested twice under the same key:
			// data.loginandregister.loginandregister.
			data = data.optJSONObject("loginandregister").optJSONObject(
					"loginandregister");

			AppSettings.userId = data.optString("uid");

			AppSettings.commentCount = data.optInt("recommend");

			String webpic = data.optString("icon");
			String nick = data.optString("name");
			// The server's icon and name overwrite whatever the caller put in the bean before the
			// request.
			user.setIcon(webpic);
			user.setNick_name(nick);
			user.setMuid(AppSettings.userId);
			try {
				DbUtils dbUtils = DbUtils.create(activity.getApplicationContext(),
						"TUTU.db");
				dbUtils.save(user);
			} catch (DbException e) {
				e.printStackTrace();
			}

			// 注册极光推送
			BaseTools.registJpush(activity, 1);

			// The activity, passed as the callback, receives what 2 with the saved user as obj.
			Message message = new Message();
			message.what = 2;
			message.obj = user;
			UIHandler.sendMessage(message, activity);

			MainActivity.setUnreadMark(false);
			AppSettings.isLoggedIn = false;

		}
	}
}
