/*
 * A ListView with a header that grows as the user pulls down at the top and a footer that grows
 * when pulling up at the last item. onTouchEvent turns each move into a size change divided by
 * OFFSET_RATIO; on release it starts a refresh if the header is taller than its content, or a load
 * if the footer margin exceeds 50dp, then shrinks both back. Callers end these with stopRefresh
 * and stopLoadMore. The header's own state serves as the refreshing flag, while mPullLoading
 * tracks loading.
 */
package com.hs.tutu_android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.hs.tutu_android.R;

/**
 * 下拉刷新、上拉加载更多的列表。列表顶部下拉超过提示头的高度后松手调用 onRefresh；
 * 底部上拉超过 50dp 后松手或点击加载脚调用 onLoadMore。
 */
public class XListView extends ListView {
	/** 手指移动距离与头/脚伸出距离之比 */
	private static final float OFFSET_RATIO = 1.8f;

	public XListViewHeader mHeaderView;
	public XListViewFooter mFooterView;
	private IXListViewListener mListViewListener;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	/**
	 * -1 means no gesture is being tracked; the first MOVE after that only records its position.
	 */
	private float mLastY = -1;
	private final int mPullLoadDelta;
	/** 下拉头三种状态的提示文字 */
	int mHintNormal = R.string.xlistview_header_hint_normal;
	int mHintReady = R.string.xlistview_header_hint_ready;
	int mHintLoading = R.string.xlistview_header_hint_loading;

	/**
	 * 刷新与加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 50dp in pixels: the footer margin a release must exceed to start a load.
		mPullLoadDelta = (int) (50 * context.getResources().getDisplayMetrics().density);
		mHeaderView = new XListViewHeader(context);
		mHeaderView.setState(XListViewHeader.STATE_NORMAL, mHintNormal);
		// Header and footer are added as non-selectable list items, so they count in getCount and
		// in positions.
		addHeaderView(mHeaderView, null, false);
		mFooterView = new XListViewFooter(context);
		mFooterView.setState(XListViewFooter.STATE_NORMAL);
		mFooterView.hide();
		addFooterView(mFooterView, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	/**
	 * 打开时显示加载脚并可点击加载，关闭时隐藏加载脚
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mPullLoading = false;
			mFooterView.show();
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
			// Taps are ignored while a load runs, so onLoadMore is not called again until
			// stopLoadMore.
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!mPullLoading) {
						startLoadMore();
					}
				}
			});
		} else {
			mFooterView.hide();
			mFooterView.setOnClickListener(null);
		}
	}

	private boolean isRefreshing() {
		return mHeaderView.getState() == XListViewHeader.STATE_REFRESHING;
	}

	public void stopRefresh() {
		if (isRefreshing()) {
			mHeaderView.setState(XListViewHeader.STATE_NORMAL, mHintNormal);
			// Back in the NORMAL state, resetHeaderHeight collapses the header to 0.
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	/**
	 * 下拉头伸出 delta 像素（负数为收回）
	 */
	public void updateHeaderHeight(float delta) {
		// setVisibleHeight clamps at 0. A header taller than its content shows the ready hint:
		// with content 60, visible 61 reads ready and 60 reads normal.
		mHeaderView.setVisibleHeight((int) delta + mHeaderView.getVisibleHeight());
		if (mEnablePullRefresh && !isRefreshing()) {
			if (mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()) {
				mHeaderView.setState(XListViewHeader.STATE_READY, mHintReady);
			} else {
				mHeaderView.setState(XListViewHeader.STATE_NORMAL, mHintNormal);
			}
		}
		// Keeps the list at its top so the growing header stays in view.
		setSelection(0);
	}

	/**
	 * 刷新中保留提示头的高度，否则收起
	 */
	public void resetHeaderHeight() {
		int height = mHeaderView.getVisibleHeight();
		int contentHeight = mHeaderView.getContentHeight();
		// While refreshing, a header at or below its content height is left alone and a taller one
		// snaps back to the content height; otherwise the header closes.
		if (isRefreshing() && height <= contentHeight) {
			return;
		}
		mHeaderView.setVisibleHeight(isRefreshing() ? contentHeight : 0);
	}

	private void updateFooterHeight(float delta) {
		mFooterView.setBottomMargin(mFooterView.getBottomMargin() + (int) delta);
		if (mEnablePullLoad && !mPullLoading) {
			// At density 2 the threshold is 100: a margin of 101 shows the ready hint, 100 does
			// not.
			mFooterView.setState(mFooterView.getBottomMargin() > mPullLoadDelta
					? XListViewFooter.STATE_READY : XListViewFooter.STATE_NORMAL);
		}
	}

	public void resetFooterHeight() {
		mFooterView.setBottomMargin(0);
	}

	private void startLoadMore() {
		mPullLoading = true;
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
				break;
			}
			// Raw screen coordinates, so the delta is not affected by the list's own movement.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// At the top, a downward move or an already open header feeds the header; 36px of
			// finger travel adds 20px. Otherwise, at the last item, an upward move or an open
			// footer feeds the footer margin.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RATIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
				updateFooterHeight(-deltaY / OFFSET_RATIO);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mEnablePullRefresh && !isRefreshing() && getFirstVisiblePosition() == 0
					&& mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()) {
				// Setting REFRESHING before resetHeaderHeight below keeps the header open at its
				// content height while the refresh runs.
				mHeaderView.setState(XListViewHeader.STATE_REFRESHING, mHintLoading);
				if (mListViewListener != null) {
					mListViewListener.onRefresh();
				}
			}
			if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& mFooterView.getBottomMargin() > mPullLoadDelta) {
				startLoadMore();
			}
			// Every release resets both, so neither stays stretched; only a running refresh keeps
			// the header at its content height.
			mLastY = -1;
			resetHeaderHeight();
			resetFooterHeight();
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture shrinks header and footer the same way but never starts a
			// refresh or load.
			mLastY = -1;
			resetHeaderHeight();
			resetFooterHeight();
			break;
		}
		// super runs for every event, so the list keeps scrolling and clicking alongside the pull
		// handling.
		return super.onTouchEvent(ev);
	}
}
