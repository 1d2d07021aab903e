/*
 * A footer view group holding the xlistview_footer layout: its measured height is the layout's
 * height plus a bottom margin that grows as the list is pulled up, or 0 while hidden. Changing the
 * margin or visibility requests a new layout, and setState switches between the hint text and the
 * progress bar.
 */
package com.hs.tutu_android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hs.tutu_android.R;

/**
 * XListView 的加载更多脚。上拉时在布局 xlistview_footer 下面加出空白（bottomMargin），
 * hide() 时高度为 0。
 */
public class XListViewFooter extends ViewGroup {
	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_LOADING = 2;

	private final View mLayout;
	private final View mProgressBar;
	private final TextView mHint;
	private int mBottomMargin;
	private boolean mHidden;

	public XListViewFooter(Context context) {
		super(context);
		mLayout = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, this, false);
		addView(mLayout);
		mProgressBar = findViewById(R.id.xlistview_footer_progressbar);
		mHint = (TextView) findViewById(R.id.xlistview_footer_hint_textview);
	}

	/**
	 * 0 查看更多，1 松开载入更多，2 正在加载
	 */
	public void setState(int state) {
		// NORMAL and LOADING both set the default hint; in LOADING it is hidden and the progress
		// bar shows instead.
		mHint.setText(state == STATE_READY ? "松开载入更多" : "查看更多");
		mHint.setVisibility(state == STATE_LOADING ? View.GONE : View.VISIBLE);
		mProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
	}

	public void setBottomMargin(int margin) {
		// Negative margins become 0, so pushing the footer back never shrinks it below the
		// layout's height.
		mBottomMargin = Math.max(margin, 0);
		requestLayout();
	}

	public int getBottomMargin() {
		return mBottomMargin;
	}

	public void hide() {
		mHidden = true;
		requestLayout();
	}

	public void show() {
		mHidden = false;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An UNSPECIFIED height lets the layout report its natural height whatever the list
		// offers.
		mLayout.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// With a 50px layout and margin 30, the footer measures 80; hidden, it measures 0.
		int height = mHidden ? 0 : mLayout.getMeasuredHeight() + mBottomMargin;
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The layout stays at the top at its own height, so the margin shows as empty space below
		// it.
		mLayout.layout(0, 0, r - l, mLayout.getMeasuredHeight());
	}
}
