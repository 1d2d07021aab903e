package com.hs.tutu_android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;

import com.hs.tutu_android.app.AppSettings;
import com.hs.tutu_android.bean.StoreEntity;
import com.hs.tutu_android.bean.UserBean;
import com.hs.tutu_android.drawer.LeftDrawerFragment;
import com.hs.tutu_android.drawer.NewsFragment;
import com.hs.tutu_android.drawer.SubscribeFragment;
import com.hs.tutu_android.netconfig.NetworkConstants;
import com.hs.tutu_android.tool.BaseTools;
import com.hs.tutu_android.tool.StringUtil;
import com.hs.tutu_android.tool.TTAsyncHttp;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONArray;

/**
 * 主界面：订阅 / 发现 / 我 三个标签，各显示一个 Fragment
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * 当前标签：1 订阅，2 发现，3 我。A caller sets it before starting this screen to choose
	 * the tab shown; the screen shows it whenever it resumes.
	 */
	public static int currentTab = 1;
	/**
	 * Set after a login or a new subscription: when the screen resumes, the tabs are built again.
	 */
	public static boolean switchTab = false;
	/**
	 * 订阅标签。A push for unread articles clicks it when this screen is in front.
	 */
	public static View subscribeTab;
	private static View unreadTip;
	private static boolean unreadMark = false;

	DbUtils db;
	private View discoverTab;
	private View meTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_main);
		// MyReceiver checks through this context whether the main screen is in front.
		AppSettings.baseContext = this;
		db = DbUtils.create(this, "TUTU.db");
		subscribeTab = findViewById(R.id.ll_dingyue);
		discoverTab = findViewById(R.id.ll_faxian);
		meTab = findViewById(R.id.ll_wo);
		unreadTip = findViewById(R.id.my_tip);
		subscribeTab.setOnClickListener(this);
		discoverTab.setOnClickListener(this);
		meTab.setOnClickListener(this);
		loadUser();
		// 已登录用户启动时同步本地收藏
		if (!StringUtil.isEmpty(AppSettings.userId)) {
			syncStores();
		}
	}

	/**
	 * The first stored UserBean is the signed-in user, as in LeftDrawerFragment.
	 */
	private void loadUser() {
		try {
			UserBean user = db.findFirst(UserBean.class);
			if (user != null) {
				AppSettings.userId = user.getMuid();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends this user's favourites with flag 1 as fav and flag 2 as unfav; SyncStoreResponseHandler
	 * sets flag 1 back to 0 on success. Nothing is sent when there is nothing to sync.
	 */
	private void syncStores() {
		try {
			List<DbModel> favs = db.findDbModelAll(Selector.from(StoreEntity.class).select("mId")
					.where("flag", "=", 1).and("muid", "=", AppSettings.userId));
			List<DbModel> unFavs = db.findDbModelAll(Selector.from(StoreEntity.class).select("mId")
					.where("flag", "=", 2).and("muid", "=", AppSettings.userId));
			JSONArray favArray = new JSONArray();
			JSONArray unFavArray = new JSONArray();
			if (favs != null) {
				for (DbModel model : favs) {
					favArray.put(model.getString("mId"));
				}
			}
			if (unFavs != null) {
				for (DbModel model : unFavs) {
					unFavArray.put(model.getString("mId"));
				}
			}
			if (favArray.length() == 0 && unFavArray.length() == 0) {
				return;
			}
			// No subscriptions go with it: SyncStoreResponseHandler only marks favourites as sent.
			RequestParams params = new RequestParams();
			params.put("post_data", BaseTools.getParam(AppSettings.userId, favArray, unFavArray,
					new JSONArray(), new JSONArray(), this));
			TTAsyncHttp.post(this, NetworkConstants.URL, params, new SyncStoreResponseHandler(this));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_dingyue:
			showTab(1);
			break;
		case R.id.ll_faxian:
			showTab(2);
			break;
		case R.id.ll_wo:
			showTab(3);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the tab's fragment in fl_content, creating it the first time, and hides the others.
	 */
	private void showTab(int tab) {
		currentTab = tab;
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 1; i <= 3; i++) {
			Fragment fragment = fm.findFragmentByTag("tab" + i);
			if (i == tab) {
				if (fragment == null) {
					ft.add(R.id.fl_content, createTab(i), "tab" + i);
				} else {
					ft.show(fragment);
				}
			} else if (fragment != null) {
				ft.hide(fragment);
			}
		}
		ft.commit();
		fm.executePendingTransactions();
		subscribeTab.setSelected(tab == 1);
		discoverTab.setSelected(tab == 2);
		meTab.setSelected(tab == 3);
		// The subscriptions tab shows which sources are unread, so its dot goes.
		if (tab == 1) {
			setUnreadMark(false);
		}
	}

	private Fragment createTab(int tab) {
		if (tab == 1) {
			return new SubscribeFragment();
		} else if (tab == 2) {
			return new NewsFragment();
		}
		return new LeftDrawerFragment();
	}

	/**
	 * Drops every tab's fragment, so that each is created again when shown.
	 */
	private void clearTabs() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 1; i <= 3; i++) {
			Fragment fragment = fm.findFragmentByTag("tab" + i);
			if (fragment != null) {
				ft.remove(fragment);
			}
		}
		ft.commit();
		fm.executePendingTransactions();
	}

	/**
	 * 订阅标签上的未读提示点
	 */
	public static void setUnreadMark(boolean show) {
		unreadMark = show;
		if (unreadTip != null) {
			unreadTip.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 201 comes back from login, profile and sign-in, all started from the 我 tab.
		if (requestCode == 201) {
			LeftDrawerFragment leftFragment = (LeftDrawerFragment) getSupportFragmentManager()
					.findFragmentByTag("tab3");
			if (leftFragment != null) {
				leftFragment.refreshUserInfo();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (switchTab) {
			switchTab = false;
			clearTabs();
		}
		showTab(currentTab);
		setUnreadMark(unreadMark);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
