/*
 * On each scroll change, works out whether a DetailsActivity web view has reached its bottom and
 * stores the answer in activity.webAtBottom.
 */
package com.hs.tutu_android;

import com.hs.tutu_android.view.MyWebView;

class WebScrollListener implements MyWebView.ScrollInterface {
	final DetailsActivity activity;

	WebScrollListener(DetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSChanged(int l, int t, int oldl, int oldt) {
		// getContentHeight is in CSS pixels, so it is scaled to screen pixels before being
		// compared with the view height plus the scroll offset.
		float webViewContentHeight = activity.webView.getContentHeight()
				* activity.webView.getScale();// webview内容的高度
		float webViewCurrentHeight = (activity.webView.getHeight() + activity.webView
				.getScrollY());// 当前webview的高度
		System.out.println("webViewContentHeight=" + webViewContentHeight);
		System.out.println("webViewCurrentHeight=" + webViewCurrentHeight);
		// Less than 2 pixels of content left counts as the bottom: content 3000, height 1200 and
		// scrollY 1799 leave a gap of 1, so the view is at the bottom.
		if (webViewContentHeight - webViewCurrentHeight < 2) {
			System.out.println("WebView滑动到了底端"
					+ activity.webView.getWidth() + "hhhhhh"
					+ activity.webView.getHeight());
			activity.webAtBottom = true;
		} else {
			activity.webAtBottom = false;
		}
	}
}
