/*
 * Closes RegistActivity's agreement dialog when the attached view is clicked.
 */
package com.hs.tutu_android;

import android.view.View;

class DismissDialogListener implements View.OnClickListener {
    final RegistActivity activity;

    DismissDialogListener(RegistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.agreementDialog.dismiss();
    }
}
