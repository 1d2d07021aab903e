/*
 * Reacts to the broadcast whose action is checked below. When AppSettings.hasPendingSync is set,
 * it clears the flag, sets signAction to "4" and requests a share sign-in, unless signState
 * already equals shareClaimedState. Because the flag is cleared first, one pending share leads to
 * at most one request.
 */
package com.hs.tutu_android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hs.tutu_android.app.AppSettings;

/**
 * 分享可以获得积分
 */
class ShareBroadcastReceiver extends BroadcastReceiver {
    final ScoreActivity activity;

    ShareBroadcastReceiver(ScoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("发送广播")) {
            if (AppSettings.hasPendingSync) {
                AppSettings.hasPendingSync = false;
                this.activity.signAction = "4";
                if (this.activity.signState != this.activity.shareClaimedState) {
                    this.activity.requestSign(AppSettings.userId, "", this.activity.signAction);
                }
            }
        }
    }
}
