package com.hs.tutu_android;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

class ShowKeyboardTask extends TimerTask {
    final SearchActivity activity;

    ShowKeyboardTask(SearchActivity activity) {
        this.activity = activity;
    }

    /**
     * A TimerTask runs on the Timer's thread. This asks the input method to show the keyboard for
     * searchEdit, then cancels the activity's Timer so that its thread ends.
     */
    @Override
    public void run() {
        ((InputMethodManager) this.activity.searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.activity.searchEdit, 0);
        this.activity.timer.cancel();
    }
}
