/*
 * Receives SMS SDK callbacks and repacks the event, result and data into a Message sent to
 * RegistActivity's handler. They are then processed on that handler's thread instead of the thread
 * that delivered the callback.
 */
package com.hs.tutu_android;

import android.os.Message;

import cn.smssdk.EventHandler;

class SmsEventForwarder extends EventHandler {
    final RegistActivity activity;

    SmsEventForwarder(RegistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterEvent(int event, int result, Object data) {
        Message message = new Message();
        message.arg1 = event;
        message.arg2 = result;
        message.obj = data;
        this.activity.handler.sendMessage(message);
    }
}
