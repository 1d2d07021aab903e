/*
 * Adds horizontal swiping to the pull-to-refresh list for rows that are SlidingDeleteSlideView.
 * dispatchTouchEvent judges each gesture from DOWN: once horizontal travel passes the touch slop
 * and exceeds vertical travel, the row gets startSlide, slide and endSlide, and the list is sent a
 * cancel so it stops handling the gesture; if vertical travel passes the slop first, the gesture
 * stays with the list.
 */
package com.hs.tutu_android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.hs.tutu_android.R;

/**
 * 可下拉刷新的列表，行是 SlidingDeleteSlideView 时横向拖动把该行滑开，露出它的删除区。
 */
public class SlidingDeleteListView extends XListView {
	private boolean mEnableSlidingDelete;
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	/** 本次按下所在的行，不是可滑动行时为 null */
	private SlidingDeleteSlideView mSlideView;
	private boolean mSliding;
	private boolean mVertical;

	public SlidingDeleteListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 1：下拉头使用收藏页的提示文字
	 */
	public void setTags(int tags) {
		// Only the value 1 has an effect: it swaps the three header hints and applies the new
		// normal hint at once.
		if (tags == 1) {
			mHintNormal = R.string.xlistview_header_hint_normal_store;
			mHintReady = R.string.xlistview_header_hint_ready_store;
			mHintLoading = R.string.xlistview_header_hint_loading_store;
			mHeaderView.setState(XListViewHeader.STATE_NORMAL, mHintNormal);
		}
	}

	public void setEnableSlidingDelete(boolean enable) {
		mEnableSlidingDelete = enable;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!mEnableSlidingDelete) {
			return super.dispatchTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSliding = false;
			mVertical = false;
			// Only visible rows exist as children, so the adapter position is turned into a child
			// index by subtracting the first visible position.
			int position = pointToPosition((int) mDownX, (int) mDownY);
			View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			mSlideView = child instanceof SlidingDeleteSlideView ? (SlidingDeleteSlideView) child : null;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			float dy = Math.abs(ev.getY() - mDownY);
			// The direction is chosen once per gesture and then locked by the flags until the next
			// DOWN; with slop 16, a move of dx 20 and dy 5 starts a slide.
			if (!mSliding && !mVertical) {
				if (mSlideView != null && dx > mTouchSlop && dx > dy) {
					// 横向拖动交给该行，列表本身收到取消
					mSliding = true;
					mSlideView.startSlide(ev.getX());
					// A copy of the event marked ACTION_CANCEL makes the list drop its pressed row
					// and its own tracking of this gesture; recycle releases the copy.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				} else if (dy > mTouchSlop) {
					mVertical = true;
				}
			}
			if (mSliding) {
				mSlideView.slide(ev.getX());
				// Returning true without calling super keeps further moves away from the list
				// while the row slides.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A slide ends on UP or CANCEL: the row settles open or closed and the list does not
			// see this event.
			if (mSliding) {
				mSliding = false;
				mSlideView.endSlide();
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
