/*
 * Closes the comment dialog when a finger lifts above the top of the comment bar, e.g. bar top
 * 900, lift at y 400; every touch is consumed.
 */
package com.hs.tutu_android.dialog;

import android.view.MotionEvent;
import android.view.View;

import com.hs.tutu_android.R;

class CommentTouchListener implements View.OnTouchListener {
	final CommentDialog dialog;

	CommentTouchListener(CommentDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// 点击评论栏上方区域时关闭对话框
		int startY = dialog.rootView
				.findViewById(R.id.sl_comm_bot).getTop();
		final int scrollY = (int) event.getY();
		if (event.getAction() == MotionEvent.ACTION_UP && scrollY < startY) {
			dialog.dismiss();
		}
		return true;
	}
}
