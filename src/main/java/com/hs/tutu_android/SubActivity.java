/*
 * Previews one subscription source as a web page and lets the user share it or subscribe to it.
 * onCreate reads the SubscribeBean passed as "sub", builds the source's URL and hides the toolbar
 * parts used only for articles. It then shows the subscribe button either as done or as clickable,
 * depending on TUTU.db. Subscribing writes this user's row with flag 1, starts a sync and sets
 * MainActivity's static tab fields, so the main screen rebuilds its tabs when it resumes. Back
 * presses go through the back button's BackClickListener, which is built with this activity.
 */
package com.hs.tutu_android;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.hs.tutu_android.app.AppSettings;
import com.hs.tutu_android.base.BaseActivity;
import com.hs.tutu_android.bean.ShareBean;
import com.hs.tutu_android.bean.SubscribeBean;
import com.hs.tutu_android.netconfig.NetworkConstants;
import com.hs.tutu_android.tool.BaseTools;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

/**
 * 订阅源预览：网页显示订阅源，可分享和订阅
 */
public class SubActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.webView)
	WebView webView;
	@ViewInject(R.id.detail_back_ib)
	private ImageButton backButton;
	@ViewInject(R.id.toolbar_middle)
	private TextView subscribeButton;
	@ViewInject(R.id.toolbar_right)
	private ImageButton shareButton;
	@ViewInject(R.id.toolbar_left)
	private CheckBox toolbarCheck;
	@ViewInject(R.id.toolbar_comment)
	private ImageButton commentButton;
	@ViewInject(R.id.toolbar_genduo)
	private ImageButton moreButton;
	/**
	 * Set while the web view can go back a page; back then goes back in the page first.
	 */
	boolean hasWebHistory = false;
	/**
	 * True until the source is subscribed here; after that, back opens the main screen so the
	 * subscriptions tab shows the new source.
	 */
	boolean isStandalone = true;
	ShareBean shareBean;
	/**
	 * The source passed in; it is saved as the new row when this user has none for it yet.
	 */
	private SubscribeBean subscribe;
	private DbUtils db;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.orignal_details);
		ViewUtils.inject(this);
		// The Intent must carry a SubscribeBean under "sub"; the URL, the share info and every
		// database check read it.
		subscribe = (SubscribeBean) getIntent().getSerializableExtra("sub");
		db = DbUtils.create(this, "TUTU.db");
		// The source's page, e.g. BASEURL + "/client.php?id=12".
		String url = NetworkConstants.BASEURL + "/client.php?id=" + subscribe.getSource_id();
		shareBean = new ShareBean();
		shareBean.setTitle(subscribe.getSource());
		shareBean.setTitleUrl(url);
		shareBean.setImgUrl(subscribe.getIcon());

		// Sources have no favourite box, comments or more menu; the middle subscribe text takes
		// their place.
		toolbarCheck.setVisibility(View.GONE);
		commentButton.setVisibility(View.GONE);
		moreButton.setVisibility(View.GONE);
		subscribeButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new BackClickListener(this));
		shareButton.setOnClickListener(new SubShareClickListener(this));
		if (isSubscribed()) {
			showSubscribed();
		} else {
			subscribeButton.setText("订阅");
			// Only the not-yet-subscribed state gets this activity as click listener; the disabled
			// "已订阅" button has none.
			subscribeButton.setOnClickListener(this);
		}

		webView.getSettings().setJavaScriptEnabled(true);
		// The scroll bar shows once the page is touched.
		webView.setVerticalScrollBarEnabled(false);
		webView.setOnTouchListener(new ScrollTouchListener(this));
		webView.setWebViewClient(new SourcePageClient());
		webView.loadUrl(url);
	}

	/**
	 * After each page finishes loading, records whether the web view can go back; as a
	 * WebViewClient it also keeps followed links inside the view.
	 */
	private class SourcePageClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			hasWebHistory = view.canGoBack();
		}
	}

	/**
	 * 当前用户是否已订阅（flag 2 是待同步的退订）
	 */
	private boolean isSubscribed() {
		try {
			// Rows with flag 2 are left out, so a source unsubscribed here but not yet synced
			// counts as not subscribed. If no row exists for this user, the result is false.
			return db.findFirst(Selector.from(SubscribeBean.class)
					.where("muid", "=", AppSettings.userId)
					.and("source_id", "=", subscribe.getSource_id())
					.and("flag", "!=", 2)) != null;
		} catch (DbException e) {
			e.printStackTrace();
		}
		// On a database error the button is offered as if the source were not subscribed.
		return false;
	}

	private void showSubscribed() {
		subscribeButton.setText("已订阅");
		subscribeButton.setEnabled(false);
	}

	/**
	 * 订阅：本地记录 flag 1，同步时作为 rem 发给服务器
	 */
	@Override
	public void onClick(View v) {
		try {
			// Looked up without a flag filter, so an old row, even one with flag 2, is reused
			// rather than saved a second time.
			SubscribeBean row = db.findFirst(Selector.from(SubscribeBean.class)
					.where("muid", "=", AppSettings.userId)
					.and("source_id", "=", subscribe.getSource_id()));
			if (row != null) {
				row.setFlag(1);
				row.setInserttime(System.currentTimeMillis());
				// Only the flag and inserttime columns are written; the row's other stored values
				// stay as they were.
				db.update(row, "flag", "inserttime");
			} else {
				subscribe.setMuid(AppSettings.userId);
				subscribe.setFlag(1);
				subscribe.setInserttime(System.currentTimeMillis());
				db.save(subscribe);
			}
		} catch (DbException e) {
			e.printStackTrace();
			// On a database failure none of the later steps run: no sync, no toast, no change of
			// tab.
			return;
		}
		// Sends the rows with flag 1 as recommend_n rem; on success they drop to flag 0.
		BaseTools.SynchronizeList(db, this);
		Toast.makeText(this, "订阅成功", Toast.LENGTH_SHORT).show();
		// Disabling the button stops a second click from subscribing again.
		showSubscribed();
		isStandalone = false;
		// The main screen builds its tabs again and shows the subscriptions.
		MainActivity.currentTab = 1;
		MainActivity.switchTab = true;
	}

	@Override
	public void onBackPressed() {
		// performClick runs the back button's listener, so the hardware back key and the toolbar
		// button share one path.
		backButton.performClick();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so Umeng counts this page only while it is in front.
		MobclickAgent.onPageStart("SubActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SubActivity");
		MobclickAgent.onPause(this);
	}
}
