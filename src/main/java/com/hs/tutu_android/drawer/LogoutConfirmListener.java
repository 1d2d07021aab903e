/*
 * Handles the logout dialog's confirm button: logs out through the fragment, clears the main
 * screen's unread mark and the logged-in flag, then closes the dialog.
 */
package com.hs.tutu_android.drawer;

import android.view.View;

import com.hs.tutu_android.MainActivity;
import com.hs.tutu_android.app.AppSettings;

class LogoutConfirmListener implements View.OnClickListener {
	
	final LeftDrawerFragment owner;
	LogoutConfirmListener(LeftDrawerFragment _owner) {
		owner = _owner;
	}

	@Override
	public void onClick(View v) {
		owner.logout();
		MainActivity.setUnreadMark(false);
		AppSettings.isLoggedIn = false;
		// The dialog is dismissed last, after logout has refreshed the drawer behind it.
		owner.exitDialog.dismiss();
	}
}
