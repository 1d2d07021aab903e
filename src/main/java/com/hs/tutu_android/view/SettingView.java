/*
 * Builds a horizontal settings row in code: icon, label and an optional value text, vertically
 * centred. Icon and label come from android:src and android:text; the value text stays hidden
 * until setValueText gives it content.
 */
package com.hs.tutu_android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hs.tutu_android.R;

/**
 * 设置项一行：左边图标（android:src）和名称（android:text），右边可显示一段说明文字。
 */
public class SettingView extends LinearLayout {
	private final TextView mValueText;

	public SettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// 10dp of horizontal padding around the label, converted to pixels.
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingView);
		ImageView icon = new ImageView(context);
		icon.setImageDrawable(a.getDrawable(R.styleable.SettingView_android_src));
		TextView text = new TextView(context);
		text.setText(a.getText(R.styleable.SettingView_android_text));
		// Both attributes are read before recycle, since the TypedArray must not be used after it.
		a.recycle();
		text.setPadding(padding, 0, padding, 0);
		addView(icon);
		// Width 0 with weight 1 gives the label all space left over, pushing the value text to the
		// right edge.
		addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		mValueText = new TextView(context);
		mValueText.setVisibility(GONE);
		addView(mValueText);
	}

	/**
	 * 在右边显示 text（如当前版本号）
	 */
	public void setValueText(String text) {
		mValueText.setText(text);
		mValueText.setVisibility(VISIBLE);
	}
}
