/*
 * Opens comment input for a DetailsActivity's news item, checking in order: with no network it
 * shows a toast, with no user id it opens LoginActivity, and otherwise it shows a CommentDialog
 * built from activity.news.
 */
package com.hs.tutu_android;

import android.app.FragmentManager;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.hs.tutu_android.app.AppSettings;
import com.hs.tutu_android.dialog.CommentDialog;
import com.hs.tutu_android.tool.BaseTools;
import com.hs.tutu_android.tool.StringUtil;

/**
 * 点击评论弹出评论输入框
 * 
 * 
 */
class CommentClickListener implements View.OnClickListener {
	final DetailsActivity activity;

	CommentClickListener(DetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (!BaseTools.isOnline(activity)) {
			Toast.makeText(activity, R.string.not_net_connection, Toast.LENGTH_SHORT).show();
		} else if (StringUtil.isEmpty(AppSettings.userId)) {
			Intent loginIntent = new Intent(activity, LoginActivity.class);
			// The static AppSettings.isSignedIn flag is set to true before login starts, while the
			// user id is still empty.
			AppSettings.isSignedIn = true;
			activity.startActivity(loginIntent);
		} else {

			FragmentManager fm = activity.getFragmentManager();
			CommentDialog dialog = new CommentDialog(activity.news);
			// The "commentDialog" tag identifies this dialog in the activity's FragmentManager.
			dialog.show(fm, "commentDialog");
		}
	}
}
