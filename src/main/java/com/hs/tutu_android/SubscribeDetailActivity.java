/*
 * Shows the news list of one subscription source, identified by the "sysid", "source" and
 * "subscribe" intent extras. When the device is online, onCreate hides the offline layout and
 * refreshes. A refresh requests 10 items older than the current time. Scrolling to the bottom
 * requests 10 items older than the last item's ptime. Each reply goes to NewsListResponseHandler
 * together with the limit. The package-private flags loadingMore, refreshing and noMoreData,
 * together with newsList, are shared with that handler and with SubscribeDetailHandler.
 */
package com.hs.tutu_android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hs.tutu_android.a.NewsAdapter;
import com.hs.tutu_android.base.BaseActivity;
import com.hs.tutu_android.bean.NewsEntity;
import com.hs.tutu_android.bean.SubscribeBean;
import com.hs.tutu_android.netconfig.NetworkConstants;
import com.hs.tutu_android.tool.BaseTools;
import com.hs.tutu_android.tool.TTAsyncHttp;
import com.hs.tutu_android.view.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeDetailActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener, XListView.IXListViewListener {
	@ViewInject(R.id.title_middle)
	private TextView titleView;
	@ViewInject(R.id.title_left)
	private ImageButton leftButton;
	@ViewInject(R.id.title_right)
	private ImageButton rightButton;
	@ViewInject(R.id.mListView)
	XListView listView;
	@ViewInject(R.id.notify_view)
	RelativeLayout notifyView;
	@ViewInject(R.id.ll_drtail_unsubscribe)
	private LinearLayout unsubscribeLayout;
	@ViewInject(R.id.notify_view_text)
	TextView notifyText;
	@ViewInject(R.id.detail_back_ib)
	private ImageButton backButton;
	@ViewInject(R.id.toolbar_left)
	private CheckBox toolbarCheck;
	@ViewInject(R.id.toolbar_right)
	private ImageButton toolbarRightButton;
	@ViewInject(R.id.toolbar_genduo)
	private ImageButton moreButton;
	@ViewInject(R.id.toolbar_comment)
	private ImageButton commentButton;
	NewsAdapter adapter;
	/**
	 * The time of the last refresh request, also used as its time cursor.
	 */
	long lastRefreshTime;
	private String sysId;
	ArrayList<NewsEntity> newsList = new ArrayList<NewsEntity>();
	/**
	 * True from the scroll trigger until onRefresh clears it. onLoadMore only requests while it is
	 * true.
	 */
	boolean loadingMore = false;
	boolean refreshing = false;
	boolean noMoreData=false;
	private String source;
	public Handler handler = new SubscribeDetailHandler(this);
	private SubscribeBean subscribe;
	private RequestParams requestParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_subscribe_detail);
		ViewUtils.inject(this);
		// sysid selects the source in requests; source is only shown as the title.
		sysId = getIntent().getStringExtra("sysid");
		source = getIntent().getStringExtra("source");
		subscribe = (SubscribeBean) getIntent().getSerializableExtra("subscribe");
		titleView.setText(source);
		commentButton.setVisibility(View.GONE);
		moreButton.setVisibility(View.VISIBLE);
		toolbarRightButton.setVisibility(View.GONE);
		toolbarCheck.setVisibility(View.GONE);
		leftButton.setVisibility(View.GONE);
		rightButton.setVisibility(View.GONE);
		backButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		listView.setXListViewListener(this);
		listView.setOnScrollListener(this);
		// Set before the first load, so the response handler can tell a refresh from a load-more.
		refreshing = true;
		// When offline, the offline layout is shown and no request is made.
		if (!BaseTools.isOnline(this)) {
			unsubscribeLayout.setVisibility(View.VISIBLE);
		} else {
			unsubscribeLayout.setVisibility(View.GONE);
			initData();
		}
	}

	private void initData() {
		// Header and footer stay unclickable until the first scroll to the bottom enables them.
		listView.mFooterView.setClickable(false);
		listView.mHeaderView.setClickable(false);
		onRefresh();
	}

	/**
	 * 延迟一段时间加载数据
	 */
	void loadNewsDelayed(final String text,final int count) {
		// new Handler() binds to the calling thread's looper, so this must be called from a thread
		// that has one, such as the main thread.
		new Handler().postDelayed(new ShowCountTextTask(this, text, count), 100L);
	}

	/**
	 * 停止刷新
	 */
	public void stopListRefresh() {
		this.listView.stopRefresh();
		this.listView.stopLoadMore();
		this.listView.resetHeaderHeight();
		this.listView.resetFooterHeight();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// An empty list never triggers a load.
		if (totalItemCount == 0) {
		} else if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
			// Triggers when the last row is visible, at least 6 items exist and no load is
			// pending; for example, 3 + 5 == 8 with 8 items starts a load.
			if (!loadingMore && totalItemCount >= 6
					) {
				loadingMore = true;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listView.setPullLoadEnable(true);
						listView.mFooterView.setClickable(true);
						listView.mHeaderView.setClickable(true);
						onLoadMore();
					}
				});
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onLoadMore() {
		// Assumes newsList is non-empty, because get(size - 1) throws on an empty list.
		if (loadingMore == true) {
			noMoreData=true;
			// The oldest item's ptime is the cursor, so the server returns the next 10 items older
			// than it.
			loadNews(10, newsList.get(newsList.size() - 1).getPtime());
		}
	}

	public void loadNews(final int limit, final long time) {
		requestParams = new RequestParams();
		String json = buildNewsJson(time, sysId, limit);
		requestParams.put("post_data", json);
				TTAsyncHttp.post(this, NetworkConstants.URL, requestParams,
						new NewsListResponseHandler(this, limit));
	}
	private String buildNewsJson(long time, String sysId, int limit) {
		JSONObject jsObj = new JSONObject();
		JSONObject dataObj = new JSONObject();
		
		try {
			// Body: {"getrecommendbyid":{"time":…, "sysid":…, "limit":…}}. A JSONException is only
			// printed, and the partial object is still sent.
			dataObj.put("time", time);
			dataObj.put("sysid", sysId);
			dataObj.put("limit", limit);
			jsObj.put("getrecommendbyid", dataObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj.toString();
	}

	@Override
	public void onRefresh() {
		noMoreData=false;
		loadingMore=false;
		// Using the current time as the cursor fetches the newest 10 items.
		lastRefreshTime = System.currentTimeMillis();
		loadNews(10, lastRefreshTime);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_back_ib:
			this.finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			break;
		case R.id.toolbar_genduo:
			Intent startAct=new Intent(SubscribeDetailActivity.this, MoreSetAct.class);
			// The whole SubscribeBean is passed to MoreSetAct under "mSub".
			startAct.putExtra("mSub", subscribe);
			startActivity(startAct);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng page and session tracking, paired with onPause.
		MobclickAgent.onPageStart("SubscribeDetailActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SubscribeDetailActivity");
		MobclickAgent.onPause(this);
	}

}
