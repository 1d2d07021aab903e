/*
 * Shows the exchange web page inside a WebView with a simple title bar. onCreate builds the page
 * URL from NetworkConstants.BASEURL, adding the current user id as a query parameter when one is
 * set, wires up the title bar, then calls initWebView. initWebView turns on JavaScript, DOM
 * storage and an 8 MB application cache and starts loading. ChangePageClient then swaps between
 * the progress bar, the page and the failure layout as loading starts, finishes or fails.
 */
package com.hs.tutu_android;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hs.tutu_android.app.AppSettings;
import com.hs.tutu_android.base.BaseActivity;
import com.hs.tutu_android.netconfig.NetworkConstants;
import com.hs.tutu_android.tool.BaseTools;
import com.hs.tutu_android.tool.StringUtil;

/**
 * 兑换
 *
 */
public class ChangeActivity extends BaseActivity{

	
	private TextView titleText;
	
	private View rightButton;
	
	private TextView rightTitleText;
	
	private ImageButton backButton;
	
	private LinearLayout loadFailLayout;
	
	private String url;
	
	WebView webView;

	private ProgressBar progressBar;  
	
	/**
	 * Created together with the activity and installed last in initWebView, so it is the chrome
	 * client the WebView actually keeps.
	 */
	private WebChromeClient chromeClient = new AppCacheChromeClient(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_activity);
		// Example: with an empty userId the URL is BASEURL + "/qd/exchange"; with userId "42" it
		// becomes BASEURL + "/qd/exchange?uid=42", with the id appended as it stands.
		if(StringUtil.isEmpty(AppSettings.userId))
			url = NetworkConstants.BASEURL + "/qd/exchange";
		else
			url = NetworkConstants.BASEURL + "/qd/exchange?uid=" + AppSettings.userId;
		progressBar = (ProgressBar) findViewById(R.id.ss_htmlprogessbar);
		backButton = (ImageButton)findViewById(R.id.title_left);
		rightTitleText = (TextView)findViewById(R.id.title_right_tv);	
		loadFailLayout = (LinearLayout)findViewById(R.id.ll_loadfail);
		// The view is cast to ImageButton but stored as a plain View, since it is only hidden
		// here.
		rightButton = (ImageButton)findViewById(R.id.title_right);
		rightButton.setVisibility(View.GONE);
		titleText = (TextView)findViewById(R.id.title_middle);
		backButton.setBackgroundResource(R.drawable.back_selector);
		titleText.setText("兑换");
		rightTitleText.setVisibility(View.GONE);
		backButton.setOnClickListener(new ChangeCloseListener(this));
		initWebView();
	}
	
	//加载webvew
	private void initWebView() {
		//实例webview
		webView = (WebView) findViewById(R.id.webView);
		// onCreate always assigns url before this call, so this branch runs; an empty URL would
		// leave the WebView unconfigured and unloaded.
		if (!TextUtils.isEmpty(url)) {
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);// 设置使用够执行JS脚本
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setSupportZoom(false);
			webSettings.setBuiltInZoomControls(false);
			webSettings.setDomStorageEnabled(true);
			//设置应用缓存
			webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
			String appCachePath = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
			webSettings.setAppCachePath(appCachePath);
			webSettings.setAllowFileAccess(true);
			webSettings.setAppCacheEnabled(true);
			// LOAD_CACHE_ELSE_NETWORK serves any cached copy, even a stale one, and goes to the
			// network only when nothing is cached.
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			webView.setOnTouchListener(new ChangeTouchListener(this));
			webView.setBackgroundResource(R.color.transparent);
			webView.setWebChromeClient(new WebChromeClient());
			// Replaces the plain WebChromeClient set on the line before, because a WebView holds
			// only one chrome client.
			webView.setWebChromeClient(chromeClient);
			webView.loadUrl(url);
			//设置Web视图
			webView.setWebViewClient(new ChangePageClient());
		}
		
	}

	/**
	 * Keeps one of three views on screen: the progress bar while loading, the WebView once loaded,
	 * or the failure layout when loading fails while offline.
	 */
	private class ChangePageClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// JavaScript is switched on again at both start and finish of every page load.
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			// Hiding the WebView while the spinner shows means a half-rendered page is never
			// visible.
			progressBar.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			progressBar.setVisibility(View.GONE);
			// Offline errors show the app's own failure layout. Online errors keep the WebView
			// visible, so the WebView's own error handling takes over.
			if (!BaseTools.isOnline(ChangeActivity.this)) {
				webView.setVisibility(View.GONE);
				loadFailLayout.setVisibility(View.VISIBLE);
			} else {
				webView.setVisibility(View.VISIBLE);
				loadFailLayout.setVisibility(View.GONE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		}
	}
	
}
