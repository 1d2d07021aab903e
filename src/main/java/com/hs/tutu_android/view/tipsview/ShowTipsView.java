/*
 * show posts the view onto the activity's decor view after delay milliseconds. Once attached, the
 * view fills the window, and onDraw recomputes the target's centre from window positions on every
 * draw, so setTarget has to run before show.
 */
package com.hs.tutu_android.view.tipsview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.hs.tutu_android.R;

/**
 * 盖在整个窗口上的一次性提示：压暗背景，在目标控件处挖出一个圆并画一圈 circleColor 的圆环，
 * 圆下方（放不下时在上方）显示提示图 tips；点击任意处关闭。
 */
public class ShowTipsView extends View {
	View target;
	int delay;
	private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Drawable mTip;
	private final float mDensity;

	ShowTipsView(Context context) {
		super(context);
		// Density turns dp into pixels: at density 2 the 3 dp ring stroke is 6 px, and the 10 dp
		// margin around the target is 20 px.
		mDensity = getResources().getDisplayMetrics().density;
		mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(3 * mDensity);
		mTip = getResources().getDrawable(R.drawable.tips);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((ViewGroup) getParent()).removeView(ShowTipsView.this);
			}
		});
	}

	public void setCircleColor(int color) {
		mRingPaint.setColor(color);
	}

	/**
	 * 等待 delay 毫秒后盖到 activity 的窗口上
	 */
	public void show(Activity activity) {
		final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		decor.postDelayed(new Runnable() {
			@Override
			public void run() {
				decor.addView(ShowTipsView.this, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}, delay);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int[] targetLocation = new int[2];
		int[] selfLocation = new int[2];
		target.getLocationInWindow(targetLocation);
		getLocationInWindow(selfLocation);
		// The target's window position minus this view's own, plus half the target's size: a 50 px
		// wide target at window x 100 under an overlay at x 0 gives cx 125.
		float cx = targetLocation[0] - selfLocation[0] + target.getWidth() / 2f;
		float cy = targetLocation[1] - selfLocation[1] + target.getHeight() / 2f;
		// Half the longer side plus the margin: a 50 by 30 px target at density 2 gets 25 + 20 =
		// 45.
		float radius = Math.max(target.getWidth(), target.getHeight()) / 2f + 10 * mDensity;

		// The CLEAR circle erases only this offscreen dim layer, which leaves a hole. The ring is
		// drawn after the restore so that it is not erased too.
		int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		canvas.drawColor(0xB0000000);
		canvas.drawCircle(cx, cy, radius, mClearPaint);
		canvas.restoreToCount(layer);
		canvas.drawCircle(cx, cy, radius, mRingPaint);

		int tipWidth = mTip.getIntrinsicWidth();
		int tipHeight = mTip.getIntrinsicHeight();
		// Centred on cx, then clamped into the view: with width 1080, tip 400 and cx 1000,
		// min(800, 680) gives 680. A tip wider than the view starts at 0.
		int left = (int) Math.max(0, Math.min(cx - tipWidth / 2f, getWidth() - tipWidth));
		int top = (int) (cy + radius);
		// With no room below the circle, the tip's bottom edge is placed at the circle's top.
		if (top + tipHeight > getHeight()) {
			top = (int) (cy - radius) - tipHeight;
		}
		mTip.setBounds(left, top, left + tipWidth, top + tipHeight);
		mTip.draw(canvas);
	}
}
