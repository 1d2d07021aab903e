/*
 * A waiting dialog: show builds it with the Custom_Progress theme and progress_custom layout, sets
 * the message, cancel behaviour and cancel listener, shows it and returns it so the caller can
 * dismiss it later.
 */
package com.hs.tutu_android.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.AnimationDrawable;
import android.widget.TextView;

import com.hs.tutu_android.R;

/**
 * 转圈等待框：布局 progress_custom，spinnerImageView 的背景是逐帧动画，message 显示提示文字。
 */
public class CustomProgress extends Dialog {

	public CustomProgress(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// An AnimationDrawable advances its frames only after start(); this runs on every focus
		// change, gained or lost.
		Drawable spinner = findViewById(R.id.spinnerImageView).getBackground();
		if (spinner instanceof AnimationDrawable) {
			((AnimationDrawable) spinner).start();
		}
	}

	/**
	 * 显示等待框并返回它
	 */
	public static CustomProgress show(Context context, CharSequence message, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		CustomProgress dialog = new CustomProgress(context, R.style.Custom_Progress);
		// The content must be set before findViewById, which finds nothing in an empty dialog.
		dialog.setContentView(R.layout.progress_custom);
		((TextView) dialog.findViewById(R.id.message)).setText(message);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}
}
