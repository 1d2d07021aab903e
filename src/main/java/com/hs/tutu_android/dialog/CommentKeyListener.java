/*
 * Closes the comment dialog on the back key and consumes it; any other key returns false so the
 * field handles it normally.
 */
package com.hs.tutu_android.dialog;

import android.view.KeyEvent;
import android.view.View;

class CommentKeyListener implements View.OnKeyListener {
	final CommentDialog dialog;

	CommentKeyListener(CommentDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled = false;
		// 点击返回键关闭对话框
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog.dismiss();
			handled = true;
		}
		return handled;
	}
}
