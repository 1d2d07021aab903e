/*
 * Closes ChangeActivity when the attached view is clicked, sliding in from the left and out to the
 * right.
 */
package com.hs.tutu_android;

import android.view.View;

class ChangeCloseListener implements View.OnClickListener {
    final ChangeActivity activity;

    ChangeCloseListener(ChangeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
        // The transition is set right after finish so that it applies to this exit.
        this.activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
