/*
 * Shows a choice dialog pinned to the bottom of the screen, built from the actionsheet layout's
 * three text views. The first row reports 0 and the second reports 2, each followed by dismiss,
 * which does not run the cancel listener. The third row calls cancel, so the cancelListener set on
 * the dialog runs instead.
 */
package com.hs.tutu_android.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.hs.tutu_android.R;

/**
 * 从底部弹出的选择框（布局 actionsheet）：从相册选择回调 0，拍照回调 2，取消则 cancel 对话框。
 */
public class ActionSheet {

	/**
	 * 选中一项时回调，which 为该项的编号
	 */
	public interface OnActionSheetSelected {
		void onClick(int which);
	}

	public static void showSheet(Context context, final OnActionSheetSelected actionSheetSelected,
			DialogInterface.OnCancelListener cancelListener) {
		final Dialog dialog = new Dialog(context, R.style.mActionSheet);
		View layout = LayoutInflater.from(context).inflate(R.layout.actionsheet, null);
		TextView galleryText = (TextView) layout.findViewById(R.id.title);
		TextView cameraText = (TextView) layout.findViewById(R.id.content);
		TextView cancelText = (TextView) layout.findViewById(R.id.cancel);
		// The layout's title and content views are reused as the two choices, so their texts are
		// overwritten here.
		galleryText.setText("从相册选择");
		cameraText.setText("拍照");
		cancelText.setText("取消");
		galleryText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback runs before dismiss, so the listener is called while the sheet is
				// still showing.
				actionSheetSelected.onClick(0);
				dialog.dismiss();
			}
		});
		cameraText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionSheetSelected.onClick(2);
				dialog.dismiss();
			}
		});
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.setContentView(layout);
		dialog.setOnCancelListener(cancelListener);
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.ActionSheetAnimation);
		WindowManager.LayoutParams lp = window.getAttributes();
		// Bottom gravity with full width makes the sheet span the bottom edge; setAttributes is
		// needed to apply the changed params to the window.
		lp.gravity = Gravity.BOTTOM;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		dialog.show();
	}
}
