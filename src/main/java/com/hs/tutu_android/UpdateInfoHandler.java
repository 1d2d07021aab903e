/*
 * Receives avatar upload results for an UpdateInfoActivity: code -111 carries a list of names
 * whose first entry becomes avatarName, -222 logs a failure, and other codes are ignored.
 */
package com.hs.tutu_android;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.List;

class UpdateInfoHandler extends Handler {
	final UpdateInfoActivity activity;

	UpdateInfoHandler(UpdateInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case -222:
			Log.e("@@@", "上传失败");
			break;
		case -111:
			List<String> avatars = (List<String>) msg.obj;
			// A null or empty list leaves the earlier avatarName in place.
			if (null != avatars && avatars.size() > 0) {
				activity.avatarName = avatars.get(0);
				Log.e("@@@", activity.avatarName);
			}
			break;
		default:
			break;
		}
	}
}
