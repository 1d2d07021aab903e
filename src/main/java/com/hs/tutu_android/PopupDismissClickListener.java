/*
 * Dismisses the given DialogForPopwindow when its view is clicked. The LateSignActivity reference
 * is stored but onClick does not use it.
 */
package com.hs.tutu_android;

import android.view.View;

import com.hs.tutu_android.tool.DialogForPopwindow;

class PopupDismissClickListener implements View.OnClickListener {
    final LateSignActivity activity;
    private final DialogForPopwindow popup;

    PopupDismissClickListener(LateSignActivity activity, DialogForPopwindow popup) {
        this.activity = activity;
        this.popup = popup;
    }
    @Override
    public void onClick(View v) {
        popup.dismiss();
    }
}
