/*
 * Handles, on this Handler's Looper thread, the SMS SDK results that SmsEventForwarder packs into
 * Messages: the event is in arg1, the result code in arg2 and the payload in obj. A completed code
 * submission shows a progress dialog and starts registration. A completed code request shows a
 * tip. Any result other than complete is reported as a wrong code.
 */
package com.hs.tutu_android;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.smssdk.SMSSDK;

import com.hs.tutu_android.view.CustomProgress;

class RegistMessageHandler extends Handler {
    final RegistActivity activity;

    RegistMessageHandler(RegistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        int event = msg.arg1;
        int result = msg.arg2;
        Object data = msg.obj;
        Log.e("event", "event=" + event);
        if (result == SMSSDK.RESULT_COMPLETE) {
            if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                // The progress dialog is stored on the activity because RegistResponseHandler
                // dismisses it when the registration reply arrives.
                this.activity.progress = CustomProgress.show(this.activity, "登录中...", false, null);
                this.activity.submitRegist();
            } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                Toast.makeText(this.activity.getApplicationContext(), this.activity.getResources().getString(R.string.tip_auth), Toast.LENGTH_SHORT).show();
            } else if (event == 1) {
                Toast.makeText(this.activity.getApplicationContext(), "获取国家列表成功", Toast.LENGTH_SHORT).show();
            }
        } else {
            ((Throwable) data).printStackTrace();
            Toast.makeText(this.activity, "验证码有误，请重新输入哟", Toast.LENGTH_SHORT).show();
        }
    }
}
