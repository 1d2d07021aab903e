/*
 * Shows news entities from the local TUTU.db database in an XListView, ten rows per page, and asks
 * a server for new posts on refresh. Lifecycle and list callbacks post numbered messages to
 * handler, a NewsHandler, which reads pages through loadFromDb, starts fetches through fetchNews
 * and binds the adapter. The HTTP handlers, runnables and listeners in this package reach straight
 * into the fragment's package-private fields. newsList is the list the adapter shows: database
 * pages are appended to it and fetched posts are prepended. The views found in onCreateView must
 * exist before loadLocalData, stopLoading or any handler message touches them.
 */
package com.hs.tutu_android.drawer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hs.tutu_android.R;
import com.hs.tutu_android.a.NewsAdapter;
import com.hs.tutu_android.app.AppSettings;
import com.hs.tutu_android.bean.NewsEntity;
import com.hs.tutu_android.netconfig.NetworkConstants;
import com.hs.tutu_android.tool.BaseTools;
import com.hs.tutu_android.tool.TTAsyncHttp;
import com.hs.tutu_android.view.XListView;
import com.hs.tutu_android.view.XListViewHeader;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class NewsFragment extends Fragment implements
		AbsListView.OnScrollListener, XListView.IXListViewListener,TraceFieldInterface{
	
	/**
	 * Stored in onAttach and used as the Context for HTTP posts, the adapter, dp conversion and
	 * preferences.
	 */
	Activity hostActivity;
	public XListView listView;
	/**
	 * Nulled in onDestroyView; message 0 builds a new one when null, and loadFromDb sends message
	 * 0 or 2 depending on whether it exists.
	 */
	NewsAdapter adapter;
	/**
	 * Filled and shown by NotifyRunnable, hidden again by HideNotifyRunnable.
	 */
	RelativeLayout notifyView;
	TextView notifyText;
	
	/**
	 * Created in onCreate; page reads, row counts and click-count updates all go through it.
	 */
	DbUtils  dbUtils;

	@ViewInject(R.id.no_artical_iv)
	public ImageView noArticleView;
	@ViewInject(R.id.title_right)
	public ImageButton refreshButton;
	private RequestParams requestParams;
	private RelativeLayout noConnectView;
	ProgressBar progressBar;
	
	/**
	 * Posts parsed from the last pull reply; PullPostsHandler prepends them to newsList and then
	 * clears this list.
	 */
	ArrayList<NewsEntity> pullList;
	/**
	 * Set from message 13's payload, prepended to newsList and cleared when it is non-empty.
	 */
	List<NewsEntity> newList;
	/**
	 * Its size is the offset from which loadFromDb reads the next database page.
	 */
	ArrayList<NewsEntity> newsList = new ArrayList<NewsEntity>();
	/**
	 * Besides marking the last page, this gates onLoadMore: onScrollStateChanged sets it to arm a
	 * pull-up load, and loadFromDb clears it before reading and sets it again when a page has
	 * fewer than ten rows.
	 */
	boolean noMoreData = false;
	/**
	 * Incremented by message 2221 after each read; loadFromDb only checks whether it is zero,
	 * which means the first read.
	 */
	int loadCount = 0;
    @ViewInject(R.id.title_middle)
    private TextView titleText;
    @ViewInject(R.id.title_left)
    private ImageButton leftButton;
	/**
	 * Last page read by loadFromDb; loadLocalData calls requestNews only when it is non-empty.
	 */
	private List<NewsEntity> pageList;
	private boolean firstLoad = true;
	private SharedPreferences prefs;
	/**
	 * Set by onResume after a long absence; it lets the next message 17 keep
	 * AppSettings.maxRetryCount instead of dropping it to 6, and is then cleared.
	 */
	boolean needRefresh = false;

	public Handler handler = new NewsHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs before onViewCreated, so the database exists by the time loadLocalData
		// needs it.
		dbUtils = DbUtils.create(getActivity(),"TUTU.db");
	}
	@Override
	public void onAttach(Activity activity) {
		hostActivity=activity;
		if (activity!=null) {
			super.onAttach(activity);
		}
	}

	/**
	 * With rows already in memory, as on a recreated view, message 0 just binds a new adapter over
	 * them. Otherwise the first page is read 100 ms later through message 2221, and only if the
	 * NewsEntity table exists.
	 */
	private void loadLocalData() {
		if (newsList!=null && newsList.size()!=0) {
			handler.obtainMessage(0).sendToTarget();
		}else {
			listView.setVisibility(View.VISIBLE);
			try {
				if(null == dbUtils)
					return;
				if (dbUtils.tableIsExist(NewsEntity.class)) {
					handler.sendEmptyMessageDelayed(2221,100);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
			// The delayed 2221 has not run yet, so this sees pageList only from an earlier read;
			// on a first start it is null and no count request is sent.
			if(null != pageList && pageList.size() > 0){
				requestNews();
			}
		}
	}
	/**
	 * 访问网络条数
	 */
	final void requestNews() {
		// A num of -1 makes buildPostData build the getrecommendnum_jx count request, whose reply
		// RecommendCountHandler turns into a banner.
		RequestParams params = new RequestParams();
		params.put("post_data", buildPostData(AppSettings.deviceId, -1,AppSettings.userId));//参数设备id
		TTAsyncHttp.post(hostActivity,NetworkConstants.URL, params, new RecommendCountHandler(this));
	}

	/**
	 * Shows exactly one of the list and the no-connection view.
	 */
	public void setConnectedState(boolean connect){
		if(connect){
			noConnectView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}else{
			noConnectView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}
	/**
	 * Appends the next page of up to ten stored rows to newsList. If the first read (loadCount 0)
	 * comes back empty, it starts a server fetch of ten posts; if a later read comes back empty,
	 * it marks the end. With no rows stored and no network, it shows the no-connection view and
	 * stops.
	 */
	void loadFromDb(int loadCount) throws DbException{
		
		// Clears the load-more gate set by onScrollStateChanged and ends the footer animation
		// before reading.
		if (noMoreData) {//取消首页时候加载事件
			noMoreData= false;
			stopLoading();
		}
		// The true flag sorts ids in descending order; offset newsList.size() skips the rows
		// already shown, so with 20 shown this reads the 21st to 30th.
		pageList = dbUtils.findAll(Selector.from(NewsEntity.class).orderBy("id",true).limit(10).offset(newsList.size()));//从第offset获取10条记录
		List<NewsEntity> list = dbUtils.findAll(Selector.from(NewsEntity.class));
		// If the table is empty while offline, the no-connection view is shown and the method
		// returns; if online, the no-article image is shown and the method continues.
		if (list == null || list.size() == 0) {
			if (!BaseTools.isOnline(hostActivity)) {
				setConnectedState(false);
				return;
			}else {
				noArticleView.setVisibility(View.VISIBLE);
			}
		}
		setConnectedState(true);
		if(null != pageList && pageList.size()>0 && !newsList.contains(pageList)){
			newsList.addAll(pageList);
			//少于10条信息 不显示加载更多
			if (pageList.size()<10) {
				noMoreData = true;
				listView.setPullLoadEnable(false);
			}
			// Message 2 only redraws an existing adapter; message 0 creates one and binds it.
			stopLoading();
			if(adapter!=null){
				handler.sendEmptyMessage(2);
			}else {
				handler.sendEmptyMessage(0);
			}
		}else{
			if (loadCount!=0) {//表示上拉加载
				noMoreData = true;
				stopLoading();
				listView.setPullLoadEnable(false);
			}else {
				//下面是第一次拉取数据代码
				listView.updateHeaderHeight(BaseTools.dip2px(hostActivity,50));
				listView.mHeaderView.setState(XListViewHeader.STATE_REFRESHING, R.string.xlistview_header_hint_loading);
				listView.mHeaderView.setClickable(false);
				// Ten posts for the first fetch; message 17 passes this value to fetchNews.
				AppSettings.maxRetryCount = 10;
				onRefresh();
			}
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.news_fragment,
				null);
		listView = (XListView) view.findViewById(R.id.mListView);
		noConnectView = (RelativeLayout) view.findViewById(R.id.rl_no_connect);
		notifyView=(RelativeLayout) view.findViewById(R.id.notify_view);
		notifyText = (TextView) view.findViewById(R.id.notify_view_text);
		progressBar = (ProgressBar) view.findViewById(R.id.title_pro);

		// 设置应该加载查拉加载の监听接口
		listView.setXListViewListener(this);
		listView.setOnScrollListener(this);
		// Taps on the header and footer do nothing; loading starts from the listener callbacks or
		// the title-bar button.
		listView.mFooterView.setClickable(false);
		listView.mHeaderView.setClickable(false);
		// Fills the @ViewInject fields (title bar, refresh button, no-article image) from this
		// view; they are null until this runs.
		ViewUtils.inject(this, view);
		return view;
	}

	private void initTitleBar() {
       	leftButton.setVisibility(View.GONE);
       	refreshButton.setBackgroundResource(R.drawable.refresh);
       	// Tapping refresh shows the refreshing header and calls onRefresh.
       	refreshButton.setOnClickListener(new RefreshClickListener(this));
		titleText.setText("发现");
	}
    
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Both calls use views found and injected in onCreateView.
		initTitleBar();
		loadLocalData();
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Shows the banner 100 ms later, with value filled into format. duration is the display time
	 * in ms, and only 5000 makes the banner tappable and sets the next fetch size.
	 */
	void showNotify(final String format, final int value,final int duration) {
		new Handler().postDelayed(new NotifyRunnable(this, format, value, duration), 100);
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// With the adapter dropped, the next message 0 builds one for the new listView.
		adapter = null;
		stopLoading();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
	/**
	 * Ends both the refresh and the load-more state and collapses the header and footer, whichever
	 * was active.
	 */
	public void stopLoading(){
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.resetHeaderHeight();
		listView.resetFooterHeight();
	}
	/**
	 * The end counts as reached when the last item is visible, e.g. first 5 plus 6 visible equals
	 * 11 total; an empty list never counts.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0){
			scrolledToEnd = true;
			try {
				List<NewsEntity> list = dbUtils.findAll(Selector.from(NewsEntity.class));
				// The condition reduces to six or fewer stored rows, including none; with that few
				// rows, pull-up loading stays off.
				if(null == list || list.size() == 0 ||(list!= null && list.size()>0 && list.size() <= 6)){
					listView.setPullLoadEnable(false);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
	boolean scrolledToEnd = false;
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Acts once per reach of the end, after scrolling has stopped.
		if(scrolledToEnd && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			// On the first arrival it arms onLoadMore and lets PullLoadCheckRunnable decide on the
			// footer; on an arrival after the last page it hides the footer.
			if(!noMoreData){
				noMoreData = true; 
				handler.post(new PullLoadCheckRunnable(this));
			}else{
				handler.post(new FooterHideRunnable(this));
				
				loadingMore = true;
				
			}
			// Reset so that a later idle state without a new end reach does nothing.
			scrolledToEnd = false;
		}
	}
	boolean loadingMore = false;
	/**
	 * Swaps the refresh button for the progress bar until PullPostsHandler restores them, then
	 * fetches through message 17 after 100 ms.
	 */
	@Override
	public void onRefresh() {
		refreshButton.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		handler.sendEmptyMessageDelayed(17, 100);
	}

	@Override
	public void onLoadMore() {
		// Reads only when onScrollStateChanged has armed the gate.
		if (noMoreData) {
			handler.sendEmptyMessageDelayed(2221, 100);
			
		}
	}

	/**
	 * num must be above zero; with zero or less, buildPostData builds the count request instead.
	 */
	public void fetchNews(int num){
		requestParams = new RequestParams();
		String postData = buildPostData(AppSettings.deviceId,num,AppSettings.userId);
		requestParams.put("post_data", postData);//参数设备id
		TTAsyncHttp.post(hostActivity,NetworkConstants.URL, requestParams, new PullPostsHandler(this));
	}

	/**
	 * For example, num 6 builds {"getpullpostlist_jx":{"did","uid","num":6}}, while -1 builds
	 * {"getrecommendnum_jx":{"did","uid"}}. A JSONException is only printed, and the partly built
	 * object is still returned.
	 */
	private String buildPostData(String deviceID, int num, String userId) {
		JSONObject post_data = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("did", deviceID);
			data.put("uid", userId);
			if (num>0) {
				data.put("num", num);
				post_data.put("getpullpostlist_jx", data);
			}else {
				post_data.put("getrecommendnum_jx", data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return NBSJSONObjectInstrumentation.toString(post_data);
	}
	private long lastLoadTime = 0l;
	/**
	 * Status of the last pull request, stored by PullPostsHandler for its onFinish; -1 before any
	 * request.
	 */
	int lastStatusCode = -1;
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("newsfragment");


		// ttime holds the time of the last resume, and the gap since then decides whether a count
		// request is sent.
		prefs = hostActivity.getSharedPreferences("tiptime", Context.MODE_PRIVATE);
		AppSettings.startTime = prefs.getLong("ttime",AppSettings.startTime);
		// The gap is in milliseconds; a start time of 0 skips the check.
		if(AppSettings.startTime != 0 && System.currentTimeMillis() - AppSettings.startTime > NetworkConstants.UNREADNUMS){
			needRefresh = true;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					requestNews();
				}
			}, 1000);
		}else{
			needRefresh = false;
		}
		// Written with commit so that the next resume measures from now.
		AppSettings.startTime = System.currentTimeMillis();
		prefs.edit().putLong("ttime",AppSettings.startTime).commit();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onPageStart in onResume for Umeng page timing.
		MobclickAgent.onPageEnd("newsfragment");
	}
	/**
	 * Stamped by message 17; only zero versus non-zero is read.
	 */
	long lastRefreshTime = 0l;
	
	@Override
    public void onStart() {
         super.onStart();
         NBSApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        NBSApplicationStateMonitor.getInstance().activityStopped();
    }
}
