/*
 * A WebView that reports each scroll change to a single registered ScrollInterface, after the
 * WebView's own handling; registering null stops the callbacks.
 */
package com.hs.tutu_android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 滚动时通知 ScrollInterface 的 WebView。
 */
public class MyWebView extends WebView {
	private ScrollInterface mScrollInterface;

	/**
	 * 滚动回调，参数同 onScrollChanged
	 */
	public interface ScrollInterface {
		void onSChanged(int l, int t, int oldl, int oldt);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCustomScroolChangeListener(ScrollInterface scrollInterface) {
		mScrollInterface = scrollInterface;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The view's scroll position is already updated when this runs, so l and t equal its
		// current scroll offsets.
		super.onScrollChanged(l, t, oldl, oldt);
		if (mScrollInterface != null) {
			mScrollInterface.onSChanged(l, t, oldl, oldt);
		}
	}
}
