/*
 * Shows the share popup for a SubActivity at the bottom of its root view and logs a "share"
 * analytics event on every click, in the same way as DetailsShareClickListener.
 */
package com.hs.tutu_android;

import android.view.Gravity;
import android.view.View;

import com.hs.tutu_android.app.AppApplication;
import com.hs.tutu_android.bean.ShareVo;
import com.hs.tutu_android.dialog.SharePopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 分享页点击事件
 * 
 */
class SubShareClickListener implements View.OnClickListener {
	final SubActivity activity;

	SubShareClickListener(SubActivity activity) {
		this.activity = activity;
	}

	/**
	 * Created on the first click that finds the application's share list non-empty, then reused;
	 * while that list is null or empty, nothing is shown.
	 */
	private SharePopupWindow shareDialog;

	@Override
	public void onClick(View v) {
		MobclickAgent.onEvent(activity, "share");
		List<ShareVo> shareVos = AppApplication.getInstance()
				.getShareList();
		if (shareDialog == null && null != shareVos && shareVos.size() > 0) {
			shareDialog = new SharePopupWindow(activity, shareVos, null);
		}

		if (shareDialog != null) {
			// Passes the activity's current shareBean each time.
			shareDialog.showWithBean(activity.findViewById(R.id.root_view),
					Gravity.BOTTOM, 0, 0, activity.shareBean);
		}
	}
}
