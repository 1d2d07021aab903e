/*
 * On click, logs a share_checkin analytics event and shows the share popup at the bottom of
 * sign_root_view with the activity's shareBean. The popup is built on the first click that finds
 * share options, then kept in shareDialog for later clicks.
 */
package com.hs.tutu_android;

import android.view.Gravity;
import android.view.View;

import com.hs.tutu_android.app.AppApplication;
import com.hs.tutu_android.bean.ShareVo;
import com.hs.tutu_android.dialog.SharePopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

class ShareClickListener implements View.OnClickListener {
    private SharePopupWindow shareDialog;
    final ScoreActivity activity;

    ShareClickListener(ScoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        //处理分享
        MobclickAgent.onEvent(this.activity, "share_checkin");
        List<ShareVo> shareList = AppApplication.getInstance().getShareList();
        // The last entry of the list from AppApplication is dropped before the list is handed to
        // the popup.
        shareList.remove(shareList.size() - 1);
        if ((this.shareDialog == null) && (shareList != null) && (shareList.size() > 0))
            this.shareDialog = new SharePopupWindow(this.activity, shareList, null);
        this.shareDialog.showWithBean(this.activity.findViewById(R.id.sign_root_view), Gravity.BOTTOM, 0, 0, this.activity.shareBean);
    }
}
