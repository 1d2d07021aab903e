/*
 * Cancel button handler that only closes the share popup it was built with.
 */
package com.hs.tutu_android.dialog;

import android.view.View;

class ShareCancelListener implements View.OnClickListener {
	final SharePopupWindow popup;

	ShareCancelListener(SharePopupWindow popup) {
		this.popup = popup;
	}

	@Override
	public void onClick(View v) {
		popup.dismiss();
	}
}
