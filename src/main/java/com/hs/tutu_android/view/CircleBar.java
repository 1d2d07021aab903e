/*
 * Draws a ring progress indicator: a full circle in the track colour, then an arc from twelve
 * o'clock clockwise covering progress/max of 360 degrees, with an optional integer percentage
 * centred inside. Styling is read from the RoundProgressBar attributes once in the constructor;
 * afterwards only setProgress changes state, clamping the value and requesting a redraw.
 */
package com.hs.tutu_android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.hs.tutu_android.R;

/**
 * 圆环进度条：底环 roundColor，从正上方顺时针画出进度 roundProgressColor，
 * textIsDisplayable 时中间显示百分比。属性取自 RoundProgressBar。
 */
public class CircleBar extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private final int mRoundColor;
	private final int mProgressColor;
	private final float mRoundWidth;
	private final int mTextColor;
	private final float mTextSize;
	private final int mMax;
	private final boolean mTextDisplayable;
	private int mProgress;

	public CircleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The default ring width and text size are given in dp and turned into pixels with the
		// screen density.
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		mRoundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		mProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		mRoundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5 * density);
		mTextColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
		mTextSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15 * density);
		mMax = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		mTextDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		a.recycle();
	}

	/**
	 * 进度 0 到 max
	 */
	public void setProgress(int progress) {
		// Clamped into 0..max; with max 100, 150 becomes 100 and -5 becomes 0, so the arc never
		// exceeds a full turn.
		mProgress = Math.max(0, Math.min(progress, mMax));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// A stroke is centred on its path, so the radius is pulled in by half the ring width to
		// keep the ring inside the view; a 100x80 view with width 10 gives 40 - 5 = 35.
		float radius = Math.min(cx, cy) - mRoundWidth / 2;
		// The paint is shared by every piece, so style and colour are set again here because the
		// text step leaves it in FILL.
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mRoundWidth);
		mPaint.setColor(mRoundColor);
		canvas.drawCircle(cx, cy, radius, mPaint);
		mPaint.setColor(mProgressColor);
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// -90 degrees points straight up; progress 25 of max 100 sweeps 90 degrees, ending at
		// three o'clock.
		canvas.drawArc(mOval, -90, 360f * mProgress / mMax, false, mPaint);
		if (mTextDisplayable) {
			// Integer arithmetic truncates: progress 1 of max 3 shows 33%.
			String text = mProgress * 100 / mMax + "%";
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(mTextColor);
			mPaint.setTextSize(mTextSize);
			// Shifting left by half the measured width centres the text; a baseline a third of the
			// text size below the centre roughly centres the glyphs vertically.
			canvas.drawText(text, cx - mPaint.measureText(text) / 2, cy + mTextSize / 3, mPaint);
		}
	}
}
