/*
 * Opens the "url" intent extra in a WebView that has JavaScript, DOM storage and an app cache
 * enabled. The title bar shows that url and has reload and close buttons. Links the page tries to
 * open are checked first: one special address triggers the share button, and another deletes the
 * named subscription from the local TUTU.db database and refreshes the SubscribeFragment list. The
 * back key is routed to the close button. ShareSDK is initialised in onCreate and again in mShare,
 * and stopped in onDestroy.
 */
package com.hs.tutu_android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.hs.tutu_android.a.SubscribeSuccessAdapter;
import com.hs.tutu_android.app.AppApplication;
import com.hs.tutu_android.app.AppSettings;
import com.hs.tutu_android.base.BaseActivity;
import com.hs.tutu_android.bean.ShareBean;
import com.hs.tutu_android.bean.ShareVo;
import com.hs.tutu_android.bean.SubscribeBean;
import com.hs.tutu_android.drawer.SubscribeFragment;
import com.hs.tutu_android.dialog.SharePopupWindow;
import com.hs.tutu_android.tool.BaseTools;
import com.hs.tutu_android.tool.StringUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 
 * @ClassName: MyBrowserActicity 
 * @Description: 浏览器界面
 *
 */
public class MyBrowserActicity extends BaseActivity {

	@ViewInject(R.id.wb_mybrowser)
	WebView browser;

	@ViewInject(R.id.title_middle)
	private TextView titleView;

	@ViewInject(R.id.title_left)
	private ImageButton titleLeft;

	@ViewInject(R.id.title_right)
	ImageButton titleRight;

	@ViewInject(R.id.ib_mbrowser)
	private ImageButton shareButton;
	
	@ViewInject(R.id.detail_back_ib)
	private ImageButton backButton;

	private String url;

	private DbUtils db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_browser_activity);
		ShareSDK.initSDK(this);
		ViewUtils.inject(this);
		// May be null or empty; setupWebView then configures and loads nothing, although the title
		// bar is still set up.
		url = getIntent().getStringExtra("url");
		db = DbUtils.create(this, "TUTU.db");
		// Runs before setupWebView, so the title shows the url before the device and user
		// parameters are appended.
		initTitleBar();
		setupWebView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {
		if (!TextUtils.isEmpty(url)) {

			// 浏览器设置
			WebSettings webSettings = browser.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setSupportZoom(false);
			webSettings.setBuiltInZoomControls(false);

			// 本地缓存
			webSettings.setDomStorageEnabled(true);
			// Caps the app cache at 8 * 1024 * 1024 = 8388608 bytes and keeps it in the app's
			// private "cache" directory.
			webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
			String cacheDirPath = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
			webSettings.setAppCachePath(cacheDirPath);// 设置缓存文件存放的目录
			webSettings.setAllowFileAccess(true);
			webSettings.setAppCacheEnabled(true);

			browser.setBackgroundResource(R.color.transparent);
			browser.setWebChromeClient(new WebChromeClient());
			browser.setWebViewClient(new BrowserClient());
			browser.setOnKeyListener(new BrowserBackKeyListener(this));

			// Parameters are appended with '&', so these urls must already have a query string;
			// for example, "client.php?a=1" becomes "client.php?a=1&cdid=D&cuid=U", and cuid is
			// added only when a user id is set.
			if (url.contains("client.php")) {
				url += "&cdid=" + AppSettings.deviceId;
				if (!TextUtils.isEmpty(AppSettings.userId)) {
					url += "&cuid=" + AppSettings.userId;
				}
			}
			browser.loadUrl(url);
		}
	}

	/** 浏览器界面的类 */
	private class BrowserClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.equals("http://mobileshare.app.example/")) {
				// 分享
				shareButton.performClick();
			} else if (url.contains("http://cancelrecommend.app.example/")) {
				// 取消订阅
				String[] paramArr = url.split("#");
				// Expects the form prefix#systype=N#source_id=X. Splitting on '#' puts the source
				// pair at index 2 and the type pair at index 1; for "...#systype=3#source_id=77",
				// this gives "77" and "3". Only DbException is caught below, so the link must
				// carry both parts and a numeric type.
				String[] sourceIdPair = paramArr[2].split("=");// 截取出对应的source_id
				String[] systypePair = paramArr[1].split("=");// 截取出对应的systype
				try {
					// Matches the row by source id, the current user and the numeric type;
					// findFirst returns null when nothing matches, and then nothing is deleted.
					SubscribeBean sub = db.findFirst(Selector.from(SubscribeBean.class)
							.where("source_id", "=", sourceIdPair[1])
							.and(WhereBuilder.b("muid", "=", AppSettings.userId)
									.and("systype", "=", Integer.parseInt(systypePair[1]))));
					if (sub != null) {
						db.delete(sub);
						// 成功删除后通知列表刷新
						SubscribeSuccessAdapter adapter = SubscribeFragment
								.getAdapter();
						// The adapter is reached through SubscribeFragment's static accessor; when
						// it is null the row is still deleted, but no list is refreshed.
						if (adapter != null) {
							// Reloads the user's subscriptions, excluding rows with flag 2,
							// ordered by inserttime with the descending flag set.
							List subscribes = db.findAll(Selector
									.from(SubscribeBean.class)
									.where("muid", "=", AppSettings.userId)
									.and("flag", "!=", 2)
									.orderBy("inserttime", true));
							if (subscribes != null && subscribes.size() > 0) {
								SubscribeFragment.setSubscribes(subscribes);
								adapter.notifyDataSetChanged();
							} else {
								// When no subscriptions remain, the fragment's list is cleared and
								// its empty state is shown instead.
								SubscribeFragment.setSubscribes(null);
								adapter.notifyDataSetChanged();
								SubscribeFragment.getInstance().refreshEmpty();
							}
						}
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
			} else if (url.contains("lists.php")) {
				
			} else {
				// Any other link loads in this browser.
				return false;
			}
			// Returning true stops the WebView from loading the links handled above.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	private void initTitleBar() {
		// 标题省略
		titleView.setMaxWidth(BaseTools.getWindowsWidth(this) / 3 * 2);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setSingleLine(true);
		titleView.setText(url);

		// 关闭按钮
		titleRight.setBackgroundResource(R.drawable.guanbi_selector);

		// 刷新按钮
		titleLeft.setBackgroundResource(R.drawable.title_refresh_selector);
		titleLeft.setOnClickListener(new BrowserReloadListener(
				MyBrowserActicity.this));
		// 关闭按钮
		titleRight.setOnClickListener(new BrowserCloseListener(this));
		
		backButton.setOnClickListener(new BrowserMenuClickListener(this));
	}

	// 点击返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is turned into a click on the close button, and the event counts as handled;
			// every other key goes to the default handling.
			titleRight.performClick();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/** 分享 */
	public void mShare(View v) {
		MobclickAgent.onEvent(MyBrowserActicity.this, "share");

		SharePopupWindow mPopupWindow = null;
		// 分享 获得分享平台
		List<ShareVo> mShareList = AppApplication.getInstance().getShareList();
		// The popup is built only when the application has share platforms; otherwise the
		// analytics event is still logged but nothing is shown.
		if (mPopupWindow == null && mShareList != null && mShareList.size() > 0) {
			mPopupWindow = new SharePopupWindow(MyBrowserActicity.this, mShareList, null);
		}
		ShareBean bean = new ShareBean();
		if(!StringUtil.isEmpty(url)){
			// Rewrites the field itself, so the loaded url is replaced for any later share; for
			// example, "host/client.php?id=5&cdid=D" becomes "host?csrc=android&id=5&cdid=D".
			url = url.replace("/client.php?", "?csrc=android&");
		}
		bean.setTitleUrl(url);
		// The share title is whatever page the WebView currently shows, not the title bar text.
		bean.setTitle(browser.getTitle());
		ShareSDK.initSDK(this);
		if (mPopupWindow != null) {
			mPopupWindow.showWithBean(findViewById(R.id.root_view), Gravity.BOTTOM, 0, 0, bean);
		}
	}
	
	@Override
	protected void onDestroy() {
		// The SDK is stopped before the base class tears the activity down.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}
}
