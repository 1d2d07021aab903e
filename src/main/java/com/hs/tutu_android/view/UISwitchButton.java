/*
 * Paints a CheckBox as a switch: a green or white background by checked state, with a square thumb
 * at the right or left end that swaps to the pressed image while touched. CheckBox keeps the
 * checked state and the click toggling; this class only sizes and paints it.
 */
package com.hs.tutu_android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.hs.tutu_android.R;

/**
 * 开关按钮：选中时绿色底、滑块在右，未选中时白色底、滑块在左；点击切换选中状态。
 * 大小取 bmWidth、bmHeight，未设时取底图大小。
 */
public class UISwitchButton extends CheckBox {
	private final Drawable mBgOn;
	private final Drawable mBgOff;
	private final Drawable mThumb;
	private final Drawable mThumbPressed;
	private final int mSwitchWidth;
	private final int mSwitchHeight;

	public UISwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBgOn = getResources().getDrawable(R.drawable.switch_btn_bg_green);
		mBgOff = getResources().getDrawable(R.drawable.switch_btn_bg_white);
		mThumb = getResources().getDrawable(R.drawable.switch_btn_normal);
		mThumbPressed = getResources().getDrawable(R.drawable.switch_btn_pressed);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton);
		// Without bmWidth and bmHeight, the green background's own size is used.
		mSwitchWidth = a.getDimensionPixelSize(R.styleable.SwitchButton_bmWidth, mBgOn.getIntrinsicWidth());
		mSwitchHeight = a.getDimensionPixelSize(R.styleable.SwitchButton_bmHeight, mBgOn.getIntrinsicHeight());
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize respects the parent: an exact size wins, and an AT_MOST limit caps the
		// wanted size.
		setMeasuredDimension(resolveSize(mSwitchWidth, widthMeasureSpec),
				resolveSize(mSwitchHeight, heightMeasureSpec));
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Redraws when the pressed or checked state changes, so the thumb image follows the touch.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		Drawable bg = isChecked() ? mBgOn : mBgOff;
		bg.setBounds(0, 0, width, height);
		bg.draw(canvas);
		Drawable thumb = isPressed() ? mThumbPressed : mThumb;
		// The thumb is a square as tall as the view; in a 100x40 switch it spans 60..100 when
		// checked and 0..40 otherwise.
		int left = isChecked() ? width - height : 0;
		thumb.setBounds(left, 0, left + height, height);
		thumb.draw(canvas);
	}
}
