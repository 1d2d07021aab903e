/*
 * Shows the logged-in user's bookmarks, read from the local xUtils database "TUTU.db" ten rows at
 * a time, and lets a row be slid open and deleted. onCreate injects the views, sets up the title
 * bar, opens the database and calls refreshStores, which loads the first page and schedules a
 * pull-to-refresh. onScroll and onLoadMore feed later pages through loadStoresPage, which appends
 * to the shared stores list and signals StoreMessageHandler to redraw. The loadingMore flag
 * serializes these loads and also marks the end of the data. requestStores asks the server for the
 * bookmark list, and StoreListResponseHandler handles the reply.
 */
package com.hs.tutu_android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hs.tutu_android.a.StoreAdapter;
import com.hs.tutu_android.app.AppSettings;
import com.hs.tutu_android.base.BaseActivity;
import com.hs.tutu_android.bean.StoreEntity;
import com.hs.tutu_android.netconfig.NetworkConstants;
import com.hs.tutu_android.tool.BaseTools;
import com.hs.tutu_android.tool.StringUtil;
import com.hs.tutu_android.tool.TTAsyncHttp;
import com.hs.tutu_android.view.SlidingDeleteListView;
import com.hs.tutu_android.view.SlidingDeleteSlideView;
import com.hs.tutu_android.view.XListViewHeader;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏界面
 *
 */
public class StoreActivity extends BaseActivity implements AbsListView.OnScrollListener,
		SlidingDeleteListView.IXListViewListener {
	/**
	 * Set outside this class; while it is null, loadStoresPage sends handler message 0, and once
	 * it is set, message 2.
	 */
	StoreAdapter adapter;
	/**
	 * Incremented on every page load, but the query offset is always taken from stores.size().
	 */
	int pageIndex;
	DbUtils dbUtils;
	List<StoreEntity> storeList;
	private RequestParams requestParams;

	@ViewInject(R.id.title_middle)
	private TextView titleView;
	@ViewInject(R.id.title_left)
	private ImageButton leftButton;
	@ViewInject(R.id.title_right)
	private ImageButton rightButton;
	@ViewInject(R.id.xlv_store)
	SlidingDeleteListView listView;
	@ViewInject(R.id.ll_unstore)
	private LinearLayout emptyLayout;
	@ViewInject(R.id.fl_store)
	private FrameLayout contentLayout;
	@ViewInject(R.id.miv_nonet)
	private ImageView noNetImage;
	@ViewInject(R.id.mtv_nonet)
	private TextView noNetText;
	private boolean firstLoad = true;
	/**
	 * Rows currently shown. Its size is the offset of the next page query, and list positions from
	 * deletes and onActivityResult index into it.
	 */
	ArrayList<StoreEntity> stores = new ArrayList<StoreEntity>();
	Handler handler = new StoreMessageHandler(this);
	/**
	 * True while a page load is queued, and also once a short page has shown that no more rows
	 * exist. loadStoresPage clears it on entry and sets it again when fewer than 10 rows come
	 * back.
	 */
	private boolean loadingMore = false;
	boolean slidingOpen = false;
	/**
	 * The item that was last slid open, kept so that SlideStateListener can shrink it when another
	 * item opens.
	 */
	SlidingDeleteSlideView slidingItemView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_store);
		ViewUtils.inject(this);
		initTitleBar();
		initListView();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		titleView.setText(R.string.my_store);
		rightButton.setVisibility(View.GONE);
		leftButton.setBackgroundResource(R.drawable.back_selector);
	}

	/**
	 * 初始化控件
	 */
	private void initListView() {
		listView.setTags(1);
		listView.setXListViewListener(this);
		listView.setOnScrollListener(this);
		listView.setEnableSlidingDelete(true);
		dbUtils = DbUtils.create(this,"TUTU.db");
		refreshStores();
	}

	void loadStoresPage(int pageIndex) throws DbException {
		// Clears the flag set by onScroll or onLoadMore before querying, so that a full page lets
		// the next scroll trigger another load.
		if (loadingMore) {
			loadingMore = false;
			stopListRefresh();
		}
		// Selects this user's rows not flagged 2, ordered by inserttime with the descending flag
		// set, at most 10, skipping rows already loaded. For example, with 20 rows loaded, offset
		// 20 returns rows 21 to 30.
		List<StoreEntity> pageRows = dbUtils.findAll(Selector.from(StoreEntity.class)
				.where("muid", "=", AppSettings.userId).and("flag", "!=", 2)
				.orderBy("inserttime", true).limit(10).offset(stores.size()));
		if (pageRows != null && pageRows.size() > 0
				&& !stores.contains(pageRows)) {
			stores.addAll(pageRows);
			// A page of fewer than 10 rows is the last one. With 7 rows, for example, loadingMore
			// stays true and pull-to-load is turned off, so no further page is requested.
			if (pageRows.size() < 10) {
				loadingMore = true;
				listView.setPullLoadEnable(false);
			}
			stopListRefresh();
			if (adapter != null) {
				handler.sendEmptyMessage(2);
			} else {
				handler.sendEmptyMessage(0);
			}
		} else {
			// An empty result gets the same end-of-list handling as a short page.
			loadingMore = true;
			stopListRefresh();
			listView.setPullLoadEnable(false);
		}

	}

	private void refreshStores() {
		// Loads from the database only when nothing is shown yet; otherwise it just asks the
		// handler to redraw the existing rows.
		if (stores == null || stores.size() == 0) {
			boolean hasData = false;
			try {
				// Returns before pull-to-refresh or onRefresh is set up if the database was never
				// opened.
				if(dbUtils == null){
					return;
				}
				if (dbUtils.tableIsExist(StoreEntity.class)) {
					hasData = true;
					loadStoresPage(pageIndex++);
					handler.obtainMessage(0).sendToTarget();
				}
			} catch (DbException e) {
				e.printStackTrace();
				// A database error still counts as data, so pull-to-refresh is enabled below.
				hasData = true;
			}
			listView.setPullRefreshEnable(false);
			// Pull-to-refresh is enabled, with its header forced into the refreshing state at 50
			// dp, only for a logged-in user whose bookmark table exists or whose query failed.
			if (hasData && !StringUtil.isEmpty(AppSettings.userId)) {
				listView.setPullRefreshEnable(true);
				listView.updateHeaderHeight(BaseTools.dip2px(this,50));
				listView.mHeaderView.setState(XListViewHeader.STATE_REFRESHING, R.string.xlistview_header_hint_loading_store);
			}
			onRefresh();
		} else {
			handler.obtainMessage(0).sendToTarget();
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// The refresh runs as handler message 17 after 100 ms; StoreMessageHandler decides what
		// that message does.
		handler.sendEmptyMessageDelayed(17, 100L);
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		// As in onScroll: a page is scheduled only while no load is pending and more pages exist.
		if (!loadingMore) {
			loadingMore = true;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						loadStoresPage(pageIndex++);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}, 100L);
		}
	}

	/**
	 * 退出收藏界面
	 */
	@OnClick(R.id.title_left)
	public void exit(View view) {
		this.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * 停止刷新
	 */
	public void stopListRefresh() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.resetHeaderHeight();
		listView.resetFooterHeight();
	}

	/**
	 * 请求收藏列表
	 */
	public void requestStores(String uid, long time, int limit) {
		if (!loadingMore) {
			stopListRefresh();
		}
		try {
			List<StoreEntity> pageRows = dbUtils
					.findAll(Selector.from(StoreEntity.class).where("muid", "=", AppSettings.userId).and("flag", "!=", 2)
							.orderBy("inserttime", true).limit(10).offset(stores.size()));
			// Returns early with the no-connection state only when no local rows remain at the
			// current offset and the device is offline. A database error falls through to the
			// network request.
			if ((pageRows == null || pageRows.size() == 0)
					&& !BaseTools.isOnline(this)) {
				showEmptyState(false);
				return;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		requestParams = new RequestParams();
		// The body {"getbookmarklist":{limit,time,uid}} goes out as the post_data form field.
		String json = buildRequestJson(uid, time, limit, "getbookmarklist");
		requestParams.put("post_data", json);
		TTAsyncHttp.post(this, NetworkConstants.URL, requestParams,
				new StoreListResponseHandler(this));
	}

	/**
	 * 空内容状态提示
	 */
	void showEmptyState(boolean isEmpty) {
		// true shows the "nothing bookmarked" image and text, false shows the no-connection image
		// and text; either way the list is hidden.
		if (isEmpty) {
			noNetText.setText(getString(R.string.no_stored));
			noNetImage.setBackgroundResource(R.drawable.no_store);
		} else {
			noNetImage.setBackgroundResource(R.drawable.no_connection);
			noNetText.setText(getString(R.string.not_net_connection));
		}
		contentLayout.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 读取收藏请求数据
	 */
	private String buildRequestJson(String uid, long time, int limit,
			String key) {
		// uid is omitted when empty. A JSONException is only printed, and the partly built object
		// is still returned.
		JSONObject data = new JSONObject();
		JSONObject content = new JSONObject();
		try {
			content.put("limit", limit);
			content.put("time", time);
			if (!StringUtil.isEmpty(uid)) {
				content.put("uid", uid);
			}
			data.put(key, content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data.toString();
	}

	/**
	 * 删除状态返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode carries the list position of the opened item. RESULT_OK removes that entry;
		// result 202 reinserts the returned entity at that position unless the list already holds
		// it.
		if (resultCode == RESULT_OK) {
			stores.remove(requestCode);
			handler.sendEmptyMessage(2);
			if (stores == null || stores.size() == 0) {
				showEmptyState(true);
			}
		} else if (resultCode == 202) {
			if (data != null) {
				StoreEntity mStore = (StoreEntity) data
						.getSerializableExtra("mStore");
				if (!stores.contains(mStore)) {
					stores.add(requestCode, mStore);
					handler.sendEmptyMessage(2);
				}
			}
			if (stores == null || stores.size() == 0) {
				showEmptyState(true);
			}
		}
	}

	/**
	 * 滚动到底部触发加载更多
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The bottom is reached when the first visible index plus the visible count equals the
		// total; for example, 5 + 5 == 10 starts a load, while 4 + 5 does not.
		if (totalItemCount != 0
				&& (firstVisibleItem + visibleItemCount == totalItemCount)) {
			if (!loadingMore) {
				loadingMore = true;
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							loadStoresPage(pageIndex++);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Keeps at most one item open: when a different item slides, the previously open one is shrunk
	 * first.
	 */
	class SlideStateListener implements SlidingDeleteSlideView.OnSlideListener {

		@Override
		public void onSlide(View view, int status) {
			if (slidingItemView != null && slidingItemView != view) {
				slidingItemView.shrink();
			}
			// Status 2 records this view as the open item; status 0 only clears slidingOpen.
			if (status == 2) {
				slidingOpen = true;
				slidingItemView = (SlidingDeleteSlideView) view;
			} else if (status == 0) {
				slidingOpen = false;
			}

		}

	}

	class DeleteItemListener implements StoreAdapter.OnStoreItemClickListener {

		@Override
		public void onItemClick(View view, int position) {
			try {
				StoreEntity store = stores.get(position);
				// Deletion is soft: only the flag column is written, and the page queries exclude
				// rows flagged 2.
				store.setFlag(2);
				dbUtils.update(store, "flag");
			} catch (DbException e) {
				e.printStackTrace();
			}
			// The row leaves the list even if the database update failed.
			stores.remove(position);
			handler.sendEmptyMessage(2);
			if (stores == null || stores.size() == 0) {
				emptyLayout.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * 重写系统返回事件
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void onDestroy() {
		// Reset before the activity is torn down.
		AppSettings.lastSyncTime = 0;
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng page and session tracking, paired with onPause.
		MobclickAgent.onPageStart("StoreActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("StoreActivity");
		MobclickAgent.onPause(this);
	}
}
