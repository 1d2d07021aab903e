/*
 * Relays each SMSSDK callback to FindPasActivity's countdownHandler as a Message, with event in
 * arg1, result in arg2 and data in obj. This is the layout VerifyMessageHandler.handleMessage
 * reads back.
 */
package com.hs.tutu_android;

import android.os.Message;

import cn.smssdk.EventHandler;

class SmsEventHandler extends EventHandler{
    final FindPasActivity activity;

    SmsEventHandler(FindPasActivity activity) {
        this.activity = activity;
    }
    @Override
    public void afterEvent(int event, int result, Object data) {
        Message msg = new Message();
        msg.arg1 = event;
        msg.arg2 = result;
        msg.obj = data;
        activity.countdownHandler
                .sendMessage(msg);
    }
}
