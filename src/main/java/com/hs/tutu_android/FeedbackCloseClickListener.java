/*
 * Dismisses the feedback dialog and then finishes FeedbackActivity with a left-to-right slide
 * transition when clicked.
 */
package com.hs.tutu_android;

import android.view.View;

class FeedbackCloseClickListener implements View.OnClickListener{
    final FeedbackActivity activity;

    FeedbackCloseClickListener(FeedbackActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        // The dialog is dismissed before finishing so it is not left attached to a finishing
        // activity.
        activity.feedbackDialog.dismiss();
        activity.finish();
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
