/*
 * Dismisses the fragment's current exitDialog when the logout dialog's cancel button is clicked.
 */
package com.hs.tutu_android.drawer;

import android.view.View;

class DismissDialogListener implements View.OnClickListener{

	final LeftDrawerFragment owner;
	DismissDialogListener(LeftDrawerFragment _owner) {
		owner = _owner;
	}
	@Override
	public void onClick(View v) {
		owner.exitDialog.dismiss();
	}
}
