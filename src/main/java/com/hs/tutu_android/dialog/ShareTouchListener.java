/*
 * Closes the share popup when a touch lifts above the top of its bottom panel, e.g. panel top
 * 1200, lift at 500; every touch reaching the content view is consumed.
 */
package com.hs.tutu_android.dialog;

import android.view.MotionEvent;
import android.view.View;

import com.hs.tutu_android.R;

class ShareTouchListener implements View.OnTouchListener {
	final SharePopupWindow popup;

	ShareTouchListener(SharePopupWindow popup) {
		this.popup = popup;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int startY = popup.contentView.findViewById(R.id.ll_share_bot)
				.getTop();
		final int scrollY = (int) event.getY();
		if (event.getAction() == MotionEvent.ACTION_UP && scrollY < startY) {
			popup.dismiss();
		}
		return true;
	}
}
