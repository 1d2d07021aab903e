/*
 * Completes a login for LoginActivity. A successful reply's user object, found under
 * data.loginandregister.loginandregister, updates the global user id and count and fills in the
 * UserBean passed in. The bean is saved to the local TUTU.db database and push is registered. The
 * activity is then told through the ShareSDK UIHandler with a message whose what is 2 and whose
 * obj is the user. An unsuccessful reply does nothing beyond the base handler.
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

class LoginResponseHandler extends JsonHttpResponseHandler {
    final LoginActivity activity;
    /**
     * Bean supplied by the caller. This handler fills in its icon, name and muid before saving and
     * sending it.
     */
    private final UserBean user;

    LoginResponseHandler(LoginActivity activity, UserBean user) {
        this.activity = activity;
        this.user = user;

    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers,
                          JSONObject response) {
        boolean rsl = JsonUtils.isSuccess(response);
        if (rsl) {
            JSONObject userOBJ = response.optJSONObject("data")
                    .optJSONObject("loginandregister")
                    .optJSONObject("loginandregister");
            AppSettings.userId = userOBJ.optString("uid");
            AppSettings.commentCount = userOBJ.optInt("recommend");
            user.setIcon(userOBJ.optString("icon"));
            user.setNick_name(userOBJ.optString("name"));
            user.setMuid(AppSettings.userId);
            DbUtils db;
            try {// 添加登陆信息
                db = DbUtils.create(activity.getApplicationContext(),
                        "TUTU.db");
                // A database failure is only printed. Push registration and the message to the
                // activity still go ahead.
                db.save(user);
            } catch (DbException e) {
                e.printStackTrace();
            }

            BaseTools.registJpush(activity, 1);


            Message msg = new Message();
            msg.what = 2;
            msg.obj = user;
            UIHandler.sendMessage(msg, activity);

            // 完成注册设置
            MainActivity.setUnreadMark(false);
            AppSettings.isLoggedIn = false;

        }

    }
}
