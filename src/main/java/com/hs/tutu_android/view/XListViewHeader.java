/*
 * The pull-down header: a view group whose height is the visible height set by XListView, with the
 * xlistview_header layout kept flush with its bottom edge so the lowest part shows first as it
 * opens. setState records the state for XListView and switches between an arrow, turned 180
 * degrees when a release would refresh, and a progress bar while refreshing.
 */
package com.hs.tutu_android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hs.tutu_android.R;

/**
 * XListView 的下拉头。布局 xlistview_header 贴着底边摆放，列表拖动时只改变可见高度，
 * 多出的上半部分被裁掉。
 */
public class XListViewHeader extends ViewGroup {
	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_REFRESHING = 2;

	private final View mLayout;
	private final View mContent;
	private final ImageView mArrow;
	private final ProgressBar mProgressBar;
	private final TextView mHint;
	private int mVisibleHeight;
	private int mState = STATE_NORMAL;

	public XListViewHeader(Context context) {
		super(context);
		mLayout = LayoutInflater.from(context).inflate(R.layout.xlistview_header, this, false);
		addView(mLayout);
		mContent = findViewById(R.id.xlistview_header_content);
		mArrow = (ImageView) findViewById(R.id.xlistview_header_arrow);
		mProgressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
		mHint = (TextView) findViewById(R.id.xlistview_header_hint_textview);
	}

	/**
	 * 0 下拉刷新，1 松开刷新，2 正在刷新；hintRes 是要显示的提示文字
	 */
	public void setState(int state, int hintRes) {
		mState = state;
		mHint.setText(hintRes);
		mArrow.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
		mArrow.setRotation(state == STATE_READY ? 180 : 0);
		mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
	}

	public int getState() {
		return mState;
	}

	public void setVisibleHeight(int height) {
		// Negative heights become 0, so collapsing past closed stays closed.
		mVisibleHeight = Math.max(height, 0);
		requestLayout();
	}

	public int getVisibleHeight() {
		return mVisibleHeight;
	}

	/**
	 * 完整露出提示内容所需的高度，拉过它松手即刷新
	 */
	public int getContentHeight() {
		// The content's laid-out height; it reads 0 until the content has been laid out.
		return mContent.getHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measured with an UNSPECIFIED height so the layout keeps its full height even when this
		// view is shorter.
		mLayout.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mVisibleHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The top goes negative while partly open: visible 30 with an 80px layout places it from
		// -50 to 30, leaving only its bottom 30 pixels inside the view.
		mLayout.layout(0, mVisibleHeight - mLayout.getMeasuredHeight(), r - l, mVisibleHeight);
	}
}
