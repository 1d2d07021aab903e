/*
 * Reacts on its handler thread to SMSSDK events relayed as Messages for FindPasActivity. A
 * completed code submission shows a confirmation and starts the password reset. A completed code
 * request shows the code-sent tip. Any result that is not complete is treated as a verification
 * error.
 */
package com.hs.tutu_android;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.smssdk.SMSSDK;

class VerifyMessageHandler extends Handler {
    final FindPasActivity activity;

    VerifyMessageHandler(FindPasActivity activity) {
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
            if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码成功,验证通过
                Toast.makeText(activity.getApplicationContext(),
                        "验证成功",
                        Toast.LENGTH_SHORT).show();
                // Submitting the password reset is tied to this successful-verification event.
                activity.submitResetPassword();
            } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {// 服务器验证码发送成功
                Toast.makeText(activity.getApplicationContext(),
                        activity.getResources().getString(R.string.tip_auth),
                        Toast.LENGTH_SHORT).show();
            } else if (event == 1) {// 返回支持发送验证码的国家列表
                Toast.makeText(activity.getApplicationContext(),
                        "获取国家列表成功",
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            ((Throwable) data).printStackTrace();
            // Every result that is not complete, including a failed code request, shows the same
            // wrong-code message.
            Toast.makeText(activity, "验证码有误，请重新输入哟", Toast.LENGTH_SHORT).show();
        }
    }
}
