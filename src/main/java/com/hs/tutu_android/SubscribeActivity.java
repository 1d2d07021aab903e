/*
 * Shows the list of recommended subscription sources. onCreate injects the views, hides the
 * toolbar controls, shows the progress bar and posts a {"getrecommendlist_n":{}} request through
 * TTAsyncHttp. SubscribeResponseHandler receives the reply. initListView binds
 * SubscribeReadyAdapter to the static cachedSubscribes list and sets the item click listener.
 */
package com.hs.tutu_android;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hs.tutu_android.a.SubscribeReadyAdapter;
import com.hs.tutu_android.app.AppSettings;
import com.hs.tutu_android.base.BaseActivity;
import com.hs.tutu_android.bean.SubscribeBean;
import com.hs.tutu_android.netconfig.NetworkConstants;
import com.hs.tutu_android.tool.TTAsyncHttp;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订阅界面
 * 
 */
public class SubscribeActivity extends BaseActivity {
	List<SubscribeBean> recommendList = new ArrayList<SubscribeBean>();
	@ViewInject(R.id.title_middle)
	private TextView titleView;
	@ViewInject(R.id.title_left)
	private ImageButton leftButton;
	@ViewInject(R.id.title_right)
	private ImageButton rightButton;
	@ViewInject(R.id.sdlv_subscribe_ready)
	ListView listView;
	@ViewInject(R.id.unsubs_tv)
	TextView unsubsText;
	@ViewInject(R.id.unsubs_iv)
	ImageView unsubsImage;
	@ViewInject(R.id.ll_unsubscribe)
	LinearLayout unsubscribeLayout;
	@ViewInject(R.id.toolbar_left)
	private CheckBox toolbarCheck;
	@ViewInject(R.id.toolbar_right)
	private ImageButton toolbarButton;
	@ViewInject(R.id.ss_unsubs)
	ProgressBar progressBar;
	Handler handler = new Handler();
	private SubscribeReadyAdapter adapter;
	List<SubscribeBean> subscribeList;
	/**
	 * Static, so its contents outlive this activity and are shared by every instance. initListView
	 * binds the adapter to this list, not to subscribeList.
	 */
	static List<SubscribeBean> cachedSubscribes = new ArrayList<SubscribeBean>();
	DbUtils dbUtils;
	@ViewInject(R.id.tvSearch)
	private TextView searchView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_subscribe);
		ViewUtils.inject(this);
		// Taken from BaseActivity rather than created here.
		dbUtils = getDbUtils();

		titleView.setText("添加订阅");
		searchView.setOnClickListener(new SearchClickListener(this));
		leftButton.setOnClickListener(new FinishClickListener(this));
		toolbarButton.setVisibility(View.GONE);
		toolbarCheck.setVisibility(View.GONE);
		rightButton.setVisibility(View.GONE);
		// Shown before the request is sent, so loading is visible while waiting for the reply.
		progressBar.setVisibility(View.VISIBLE);
		loadSubscribes(AppSettings.userId);
	}

	/**
	 * 加载推荐源数据
	 */
	@SuppressLint("ResourceAsColor")
	private void loadSubscribes(final String uid) {
		RequestParams requestParams = new RequestParams();
		// The request carries no user id: buildRecommendJson receives null and only puts an empty
		// object under its key.
		String json = buildRecommendJson(null);
		requestParams.put("post_data", json);
		TTAsyncHttp.post(this, NetworkConstants.URL, requestParams,
				new SubscribeResponseHandler(this));
	}

	/**
	 * 创建推荐源请求数据
	 */
	private String buildRecommendJson(String uid) {
		// A JSONException is only printed, leaving data empty.
		JSONObject data = new JSONObject();
		JSONObject content = new JSONObject();
		try {
			data.put("getrecommendlist_n", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data.toString();
	}

	/**
	 * 初始化List控件
	 */
	final void initListView() {
		// Uses the application context and the injected listView, so it can only run after
		// ViewUtils.inject in onCreate.
		adapter = new SubscribeReadyAdapter(getApplicationContext(),
				cachedSubscribes);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new SubscribeItemClickListener(this));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng page and session tracking, paired with onPause.
		MobclickAgent.onPageStart("SubscribeActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SubscribeActivity");
		MobclickAgent.onPause(this);
	}
}
