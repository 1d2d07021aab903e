/*
 * Keeps a reference to the key listener so that onKeyPreIme can offer it the BACK key before the
 * input method receives it.
 */
package com.hs.tutu_android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * 输入法弹出时返回键先给输入法；这个输入框先把返回键交给它的 OnKeyListener，
 * 使评论框按一次返回就能关闭。
 */
public class MyEditText extends EditText {
	private OnKeyListener mOnKeyListener;

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnKeyListener(OnKeyListener l) {
		mOnKeyListener = l;
		super.setOnKeyListener(l);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// If the listener consumes BACK, returning true stops the key here; otherwise it goes on
		// as usual, including to the input method.
		if (keyCode == KeyEvent.KEYCODE_BACK && mOnKeyListener != null
				&& mOnKeyListener.onKey(this, keyCode, event)) {
			return true;
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
