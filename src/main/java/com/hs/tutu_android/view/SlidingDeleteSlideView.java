/*
 * A list row that scrolls its own content sideways to reveal the holder area from the
 * slide_view_merge layout. The list drives a drag through startSlide, slide and endSlide, while
 * shrink and shrinkByFast close the row from outside. scrollX runs from 0 (closed) to the holder
 * width (open); a Scroller animates settling, and each state change goes to the OnSlideListener.
 */
package com.hs.tutu_android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.hs.tutu_android.R;

/**
 * 可横向滑开的列表行：内容在左，删除区 holder 在右侧屏幕外，向左滑动把它露出来。
 */
public class SlidingDeleteSlideView extends LinearLayout {
	/** 已收起 */
	private static final int STATUS_OFF = 0;
	/** 正在拖动 */
	private static final int STATUS_SLIDING = 1;
	/** 已滑开 */
	private static final int STATUS_ON = 2;

	private final ViewGroup mViewContent;
	private final View mHolder;
	private final Scroller mScroller;
	private OnSlideListener mOnSlideListener;
	private float mLastX;

	/**
	 * 状态变化回调：0 收起，1 开始拖动，2 滑开
	 */
	public interface OnSlideListener {
		void onSlide(View view, int status);
	}

	public SlidingDeleteSlideView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		mScroller = new Scroller(context);
		// Inflated with this view as the parent, so the layout's children are added straight into
		// this row.
		LayoutInflater.from(context).inflate(R.layout.slide_view_merge, this);
		mViewContent = (ViewGroup) findViewById(R.id.view_content);
		mHolder = findViewById(R.id.holder);
	}

	public void setContentView(View view) {
		mViewContent.addView(view);
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	private void notifySlide(int status) {
		if (mOnSlideListener != null) {
			mOnSlideListener.onSlide(this, status);
		}
	}

	/**
	 * 平滑收起
	 */
	public void shrink() {
		if (getScrollX() != 0) {
			smoothScrollTo(0);
			notifySlide(STATUS_OFF);
		}
	}

	/**
	 * 立即收起（行被重新绑定时用）
	 */
	public void shrinkByFast() {
		// Stops any running settle animation first, so it cannot move the row again after the jump
		// to 0.
		mScroller.abortAnimation();
		if (getScrollX() != 0) {
			scrollTo(0, 0);
			notifySlide(STATUS_OFF);
		}
	}

	void startSlide(float x) {
		// Ends any settle animation so the drag starts from where the row currently is.
		mScroller.abortAnimation();
		mLastX = x;
		notifySlide(STATUS_SLIDING);
	}

	void slide(float x) {
		// Moving the finger left raises scrollX by the same amount (lastX 300 to x 280 adds 20);
		// the result is clamped to 0..holder width, so the row never overscrolls.
		int scrollX = getScrollX() + (int) (mLastX - x);
		mLastX = x;
		scrollTo(Math.max(0, Math.min(scrollX, mHolder.getWidth())), 0);
	}

	/**
	 * 松手：滑过删除区一半就滑开，否则收起
	 */
	void endSlide() {
		// With a 160px holder, scrollX 90 opens the row, while 80 closes it because it is not
		// above half.
		boolean open = getScrollX() > mHolder.getWidth() / 2;
		smoothScrollTo(open ? mHolder.getWidth() : 0);
		notifySlide(open ? STATUS_ON : STATUS_OFF);
	}

	private void smoothScrollTo(int x) {
		// Starts a 200 ms animation from the current offset to x; computeScroll applies each step
		// while drawing.
		mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 200);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Each frame applies the Scroller's position and requests another frame until the
		// animation finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}
}
