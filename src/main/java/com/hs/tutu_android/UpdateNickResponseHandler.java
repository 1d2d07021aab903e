/*
 * Handles the response to an UpdateInfoActivity profile update. When data.update_user_info has
 * code 1, it writes the nick_name and icon columns of activity.user to the local database, sets
 * result 201 and closes; otherwise it shows a toast chosen from the server's msg text. Both
 * callbacks end by dismissing the progress dialog.
 */
package com.hs.tutu_android;

import android.widget.Toast;

import com.hs.tutu_android.tool.JsonUtils;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class UpdateNickResponseHandler extends JsonHttpResponseHandler {
	final UpdateInfoActivity activity;

	UpdateNickResponseHandler(UpdateInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		activity.progressDialog.dismiss();
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONObject responseObject) {
		if (JsonUtils.isSuccess(responseObject)) {
			JSONObject updateInfoJb = responseObject.optJSONObject("data")
					.optJSONObject("update_user_info");
			// optInt gives 0 when "code" is missing, so a missing code takes the failure branches.
			if (updateInfoJb.optInt("code") == 1) {
				try {
					activity.dbUtils.update(activity.user, "nick_name", "icon");
					Toast.makeText(activity, "修改成功", Toast.LENGTH_SHORT).show();
					activity.setResult(201);
					activity.finish();
					activity.overridePendingTransition(R.anim.slide_in_left,
							R.anim.slide_out_right);
				} catch (DbException e) {
					e.printStackTrace();
				}

			}

			else if (updateInfoJb.optString("msg").contains("name already exists")) {
				Toast.makeText(activity, "昵称已被使用", Toast.LENGTH_SHORT).show();
			} else if (updateInfoJb.optString("msg").contains("name already exists")) {
				Toast.makeText(activity, "昵称建议输入1~20个字", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, "修改失败", Toast.LENGTH_SHORT).show();
			}
		}
		// Also runs when isSuccess rejects the response, so the progress dialog does not stay on
		// screen.
		activity.progressDialog.dismiss();
	}
}
