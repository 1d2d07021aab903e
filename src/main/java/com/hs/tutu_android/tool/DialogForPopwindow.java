/*
 * Dialog whose themed constructor sets the given layout and sizes the window, centered, to the
 * screen width less 40 pixels; the one-argument constructor only records the width.
 */
package com.hs.tutu_android.tool;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class DialogForPopwindow extends Dialog implements View.OnClickListener {

	private Context context = null;
	private int screenWidth;

	public DialogForPopwindow(Context context) {
		super(context);
		this.context = context;
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
	}

	public DialogForPopwindow(Context context, int theme, int layout) {
		super(context, theme);
		this.context = context;
		this.setContentView(layout);
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// Example: a 1080-pixel-wide screen gives a 1040-pixel dialog.
		wl.width = screenWidth - 40;
		wl.gravity = Gravity.CENTER;
		window.setAttributes(wl);

	}

	@Override
	public void onClick(View v) {


	}

}
