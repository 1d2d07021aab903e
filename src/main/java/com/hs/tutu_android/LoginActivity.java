/*
 * Signs the user in with a third-party platform account, or hands off to phone login or
 * registration, then moves anonymous local data onto the account and uploads it. A stored UserBean
 * found at startup, or a finished platform authorization, reaches handleMessage through UIHandler.
 * The platform path posts the profile to the server through submitLogin, while the stored-user
 * path sets AppSettings.userId and runs syncLocalData. That step gives unowned bookmarks and
 * subscriptions in TUTU.db to the user, then syncData posts the bookmark and recommendation state.
 * dbUtils is created in loadLocalUser and must exist before either sync step runs.
 */
package com.hs.tutu_android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.hs.tutu_android.app.AppSettings;
import com.hs.tutu_android.base.BaseActivity;
import com.hs.tutu_android.bean.StoreEntity;
import com.hs.tutu_android.bean.SubscribeBean;
import com.hs.tutu_android.bean.UserBean;
import com.hs.tutu_android.netconfig.NetworkConstants;
import com.hs.tutu_android.tool.BaseTools;
import com.hs.tutu_android.tool.Options;
import com.hs.tutu_android.tool.StringUtil;
import com.hs.tutu_android.tool.TTAsyncHttp;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 * 
 */
public class LoginActivity extends BaseActivity implements Handler.Callback,
		View.OnClickListener, PlatformActionListener {

	@ViewInject(R.id.login_finish_ib)
	private ImageButton finishButton;

	@ViewInject(R.id.login_qq_rl)
	private ImageView qqLoginView;

	@ViewInject(R.id.login_sina_rl)
	private ImageView sinaLoginView;

	@ViewInject(R.id.login_tencent_rl)
	private ImageView tencentLoginView;

	@ViewInject(R.id.login_renren_rl)
	private ImageView renrenLoginView;
	@ViewInject(R.id.phone_reg_bt)
	private Button regButton;
	@ViewInject(R.id.phone_login_bt)
	private Button loginButton;

	/**
	 * Database handle opened on TUTU.db in loadLocalUser and reused by both sync methods.
	 */
	DbUtils dbUtils;
	private UserBean user;
	/**
	 * Subscriptions already owned by the current user, used in syncLocalData to skip anonymous
	 * rows that equal one of them.
	 */
	private List<SubscribeBean> subscribes;
	/**
	 * Bookmark ids (flag 1) from the last syncData run.
	 */
	private JSONArray favIds;
	private RequestParams requestParams;
	DisplayImageOptions imageOptions;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or the window rejects
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_activity);
		ShareSDK.initSDK(this);
		// Injection fills the @ViewInject fields, so it must run before bindClicks or those fields
		// are still null.
		ViewUtils.inject(this);
		bindClicks();

		loadLocalUser();
	}

	/**
	 * 绑定事件
	 */
	private void bindClicks() {
		qqLoginView.setOnClickListener(this);
		sinaLoginView.setOnClickListener(this);
		tencentLoginView.setOnClickListener(this);
		renrenLoginView.setOnClickListener(this);

		finishButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		regButton.setOnClickListener(this);
	}

	/**
	 * 读取本地用户
	 */
	private void loadLocalUser() {
		imageOptions = Options.getListOptions(R.drawable.user_defalt);
		// Creating dbUtils here is what makes syncLocalData and syncData usable later.
		dbUtils = DbUtils.create(this,"TUTU.db");
		try {
			user = dbUtils.findFirst(UserBean.class);
			if (user != null) {
				Message message = new Message();
				message.what = 2;
				message.obj = user;
				// Message code 2 makes handleMessage take the stored user as the logged-in user
				// and sync at once.
				UIHandler.sendMessage(message, this);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_finish_ib:
			// Result 201 is reported to the caller on this close path (onPause sets it too).
			setResult(201);
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			break;
		case R.id.login_qq_rl:
			// Each platform button shows a toast and returns when offline; when online it logs an
			// analytics event and starts authorization for its platform.
			if (!BaseTools.isOnline(this) && R.id.title_left != v.getId()) {
				Toast.makeText(this, getString(R.string.not_net_connection), Toast.LENGTH_SHORT).show();
				return;
			} else {
				MobclickAgent.onEvent(LoginActivity.this, "qq_login");
				authorize(new QQ(this));
			}
			break;
		case R.id.login_sina_rl:
			if (!BaseTools.isOnline(this) && R.id.title_left != v.getId()) {
				Toast.makeText(this, getString(R.string.not_net_connection), Toast.LENGTH_SHORT).show();
				return;
			} else {
				MobclickAgent.onEvent(LoginActivity.this, "weibo_login");
				authorize(new SinaWeibo(this));
			}break;
		case R.id.login_tencent_rl:
			if (!BaseTools.isOnline(this) && R.id.title_left != v.getId()) {
				Toast.makeText(this, getString(R.string.not_net_connection), Toast.LENGTH_SHORT).show();
				return;
			} else {
				MobclickAgent.onEvent(LoginActivity.this, "qqweibo_login");
				authorize(new TencentWeibo(this));
			}
			break;
		case R.id.login_renren_rl:
			if (!BaseTools.isOnline(this) && R.id.title_left != v.getId()) {
				Toast.makeText(this, getString(R.string.not_net_connection), Toast.LENGTH_SHORT).show();
				return;
			} else {
				MobclickAgent.onEvent(LoginActivity.this, "renren_login");
				authorize(new Renren(this));
			}
			break;
		case R.id.phone_reg_bt:
			startActivityForResult(
					new Intent(LoginActivity.this, RegistActivity.class), 301);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.phone_login_bt:
			startActivityForResult(new Intent(LoginActivity.this,
					RealLoginActivity.class), 300);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When phone login (300) or registration (301) reports 111, the close button is clicked in
		// code, which sets result 201 and finishes this screen as well.
		if ((requestCode == 301 || requestCode == 300) && resultCode ==111) {
			finishButton.performClick();
		}
	}
	/**
	 * 第三方集成分享代码设置
	 * 授权
	 */
	private void authorize(Platform plat) {
		// An existing account is removed first so each tap goes through a new authorization rather
		// than reusing the stored one.
		if (plat.isValid()) {
			plat.removeAccount();
		}
		plat.setPlatformActionListener(this);
		plat.SSOSetting(false);
		// Asking for user info is what leads to the ACTION_USER_INFOR callbacks below.
		plat.showUser(null);
	}
	/**
	 * 第三方集成分享代码设置
	 * 授权完成的回调
	 */
	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		// The platform is not handled here; it goes to handleMessage as code 5, which runs
		// loginWithPlatform.
		if (action == Platform.ACTION_USER_INFOR) {
			Message message = new Message();
			message.what = 5;
			message.obj = plat;
			UIHandler.sendMessage(message, this);
		}
		System.out.println(res);
	}

	/**
	 * 第三方集成分享代码设置
	 * 授权失败的回调
	 */
	@Override
	public void onError(Platform palt, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(4, this);
		}
		t.printStackTrace();
	}
	/**
	 * 第三方集成分享代码设置
	 * 授权取消的回调
	 */
	@Override
	public void onCancel(Platform palt, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(3, this);
		}
	}

	/**
	 * 用第三方平台的用户信息登录
	 * 
	 */
	private void loginWithPlatform(String plat, Platform platform) {
		// Platform names map to source codes SinaWeibo 0, QQ 2, Renren 3 and TencentWeibo 4; an
		// unknown or empty name leaves from at -1, so no source or label is set.
		UserBean user = new UserBean();
		String userName = null;
		int from = -1;
		if (!StringUtil.isEmpty(plat)) {
			if (plat.equals(QQ.NAME)) {
				userName = getString(R.string.login_qq);
				from = 2;
			} else if (plat.equals(SinaWeibo.NAME)) {
				userName = getString(R.string.login_sina);
				from = 0;
			} else if (plat.equals(Renren.NAME)) {
				userName = getString(R.string.login_renren);
				from = 3;
			} else if (plat.equals(TencentWeibo.NAME)) {
				userName = getString(R.string.login_tencent);
				from = 4;
			}
			if (userName != null) {
				user.setPlat_name(userName);
			}
		}
		if (from != -1) {
			user.setSource(from);
		}
		PlatformDb plateformDB = platform.getDb();
		user.setNick_name(plateformDB.getUserName());
		user.setIcon(plateformDB.getUserIcon());
		String uid = plateformDB.getUserId();
		// Only TencentWeibo ids pass through BaseTools.change before becoming the parent id; the
		// others are used as given.
		user.setParentId(from == 4 ? BaseTools.change(uid) : uid);
		user.setPlat(platform.getName());
		submitLogin(user);
	}

	/**
	 * Produces {"loginandregister":{"id":...,"source":...,"nick_name":...,"icon":...}}; with
	 * org.json a null value passed to put drops that key instead of writing null.
	 */
	private String buildLoginJson(String uid, int from, String userName,
			String userIcon) {
		JSONObject object = new JSONObject();
		JSONObject deviceObject = new JSONObject();
		try {
			deviceObject.put("id", uid);
			deviceObject.put("source", from);
			deviceObject.put("nick_name", userName);
			deviceObject.put("icon", userIcon);
			object.put("loginandregister", deviceObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return NBSJSONObjectInstrumentation.toString(object);
	}

	private void submitLogin(UserBean user) {
		RequestParams params = new RequestParams();
		String postJson = buildLoginJson(user.getParentId(),
				user.getSource(), user.getNick_name(),
				user.getIcon());
		params.put("post_data", postJson);
		// The handler receives the built UserBean so the server reply can be paired with this
		// profile.
		TTAsyncHttp.post(this, NetworkConstants.URL, params, new LoginResponseHandler(
				LoginActivity.this, user));
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Codes: 1 user id already exists, 2 stored user found, 3 authorization cancelled, 4
		// authorization failed, 5 authorization finished.
		switch (msg.what) {
		case 1: {
			// 已存在userId
			Toast.makeText(this, R.string.userid_found, Toast.LENGTH_SHORT)
					.show();
		}
			break;
		case 2: {
			UserBean loginUser = (UserBean) msg.obj;
			// The user id must be set before syncLocalData, because every query there filters on
			// it.
			AppSettings.userId = loginUser.getMuid();
			syncLocalData(loginUser);
		}
			break;
		case 3: {
			Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT)
					.show();
		}
			break;
		case 4: {
			Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT)
					.show();
		}
			break;
		case 5: {
			Platform platform = (Platform) msg.obj;
			loginWithPlatform(platform.getName(), platform);
			// loginWithPlatform only starts an asynchronous post, so this toast appears before the
			// server has answered.
			Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT)
					.show();
		}
			break;
		}

		return false;
	}

	private void syncLocalData(UserBean user) {
		try {
			// Bookmarks with an empty muid were saved while no one was logged in; rows with flag 2
			// are skipped in both queries.
			List<StoreEntity> storeEntities = dbUtils
					.findAll(Selector
							.from(StoreEntity.class)
							.where("muid", "=", "")
							.and("flag", "!=",
									2));
			List<StoreEntity> localStoreEntities = dbUtils
					.findAll(Selector
							.from(StoreEntity.class)
							.where("muid", "=",
									AppSettings.userId)
							.and("flag", "!=",
									2));
			if (storeEntities != null && storeEntities.size() > 0) {
				Iterator<StoreEntity> iterator = storeEntities.iterator();
				while (iterator.hasNext()) {
					StoreEntity storeEntity = iterator.next();
					// contains relies on StoreEntity equality: an anonymous row equal to one the
					// user already owns is dropped from the update list, and every other row is
					// given to the user with flag 1.
					if (localStoreEntities != null
							&& localStoreEntities.size() > 0
							&& localStoreEntities.contains(storeEntity)) {
						iterator.remove();
					} else {
						storeEntity.setFlag(1);
						storeEntity.setMuid(AppSettings.userId);
					}
				}
			}
			if (storeEntities != null && storeEntities.size() > 0) {
				// Only the muid and flag columns are written back.
				dbUtils.updateAll(storeEntities, "muid", "flag");
			}

			// Anonymous subscriptions are loaded newest id first and are only moved when a user id
			// is set; bookmarks above are moved even when it is empty.
			List<SubscribeBean> localSubscribeReset = dbUtils
					.findAll(Selector.from(SubscribeBean.class).where("muid", "=","")
							.and("flag", "!=", 2)
							.orderBy("id", true));
			if (!StringUtil.isEmpty(AppSettings.userId)) {
				subscribes = dbUtils.findAll(Selector
						.from(SubscribeBean.class).where("muid", "=", AppSettings.userId).and(
								"flag", "!=", 2).orderBy("id", true));
				if (localSubscribeReset != null && localSubscribeReset.size() > 0) {
					List<SubscribeBean> listSubscribe = new ArrayList<SubscribeBean>();
					for (SubscribeBean subscribeBean : localSubscribeReset) {
						if(subscribes != null && subscribes.size() > 0 && subscribes.contains(subscribeBean)){
							continue;
						}
						subscribeBean.setMuid(AppSettings.userId);
						subscribeBean.setFlag(1);
						listSubscribe.add(subscribeBean);
					}
					if(listSubscribe.size() > 0){
						dbUtils.updateAll(listSubscribe, "muid", "flag");
					}
				}
			}

			UserBean localUser = dbUtils.findFirst(UserBean.class);
			// The user record is saved only when the table is empty, so an existing stored user is
			// never overwritten.
			if (localUser == null) {
				dbUtils.save(user);
			}

			syncData();
			// finish runs right after syncData queues its post, without waiting for the reply; a
			// DbException skips both steps and keeps the screen open.
			finish();

		} catch (DbException e) {
			e.printStackTrace();
		}
		
	}

	public void syncData() {
		try {
			// Rows with flag 1 are reported as bookmarked and rows with flag 2 as unbookmarked,
			// sending only their mId values.
			List<DbModel> favModels = dbUtils.findDbModelAll(Selector.from(
					StoreEntity.class).select("mId").where("flag", "=",
					1).and("muid", "=", AppSettings.userId));
			List<DbModel> unFavModels = dbUtils
					.findDbModelAll(Selector
							.from(StoreEntity.class)
							.select("mId")
							.where("flag", "=",
									2).and("muid", "=", AppSettings.userId));
			favIds = new JSONArray();
			JSONArray unFavIds = new JSONArray();

			if (favModels != null && favModels.size() > 0) {
				for (DbModel dbModel : favModels) {
					favIds.put(dbModel.getString("mId"));
				}
			}
			if (unFavModels != null && unFavModels.size() > 0) {
				for (DbModel dbModel : unFavModels) {
					unFavIds.put(dbModel.getString("mId"));
				}
			}
			requestParams = new RequestParams();
			// Subscriptions follow the same split: flag 1 rows go to "rem" and flag 2 rows to
			// "unrem", each as {"id":source_id,"type":systype}.
			List<DbModel> subscribeModels = dbUtils
					.findDbModelAll(Selector
							.from(SubscribeBean.class)
							.select("source_id", "systype")
							.where("flag", "=",
									1).and("muid", "=", AppSettings.userId));
			List<DbModel> recommendModels = dbUtils
					.findDbModelAll(Selector
							.from(SubscribeBean.class)
							.select("source_id", "systype")
							.where("flag", "=",
									2).and("muid", "=", AppSettings.userId));
			JSONArray predestined = new JSONArray();
			JSONArray unPredestined = new JSONArray();
			if (subscribeModels != null && subscribeModels.size() > 0) {
				for (DbModel dbModel : subscribeModels) {
					JSONObject sourceId = new JSONObject();
					sourceId.put("id", dbModel.getString("source_id"));
					sourceId.put("type", dbModel.getString("systype"));
					predestined.put(sourceId);
				}
			}
			if (recommendModels != null && recommendModels.size() > 0) {
				for (DbModel dbModel : recommendModels) {
					JSONObject sourceId = new JSONObject();
					sourceId.put("id", dbModel.getString("source_id"));
					sourceId.put("type", dbModel.getString("systype"));
					unPredestined.put(sourceId);
				}
			}
			String postJson = buildSyncJson(AppSettings.userId, favIds, unFavIds,
					predestined, unPredestined);
			requestParams.put("post_data", postJson);
		} catch (DbException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		TTAsyncHttp.post(this, NetworkConstants.URL, requestParams, new LoginSyncResponseHandler(
				this));
	}

	/**
	 * For uid "42" and one bookmark "a" this yields
	 * {"synchronousbookmark":{"fav":["a"],"unfav":[],"uid":"42"},"recommend_n":{"uid":"42","rem":[...],"unrem":[...],"device_id":...}};
	 * an empty uid leaves both "uid" keys out.
	 */
	private String buildSyncJson(String uid, JSONArray favIds,
			JSONArray unFavIds, JSONArray predestined, JSONArray unPredestined) {
		JSONObject object = new JSONObject();

		JSONObject favObject = new JSONObject();
		JSONObject rmdObject = new JSONObject();
		try {
			favObject.put("fav", favIds);
			favObject.put("unfav", unFavIds);
			if (!StringUtil.isEmpty(uid)) {
				favObject.put("uid", uid);
				rmdObject.put("uid", uid);
			}
			object.put("synchronousbookmark", favObject);
			rmdObject.put("rem", predestined);
			rmdObject.put("unrem", unPredestined);
			rmdObject.put("device_id", BaseTools.getDeivceId(this));
			object.put("recommend_n", rmdObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return NBSJSONObjectInstrumentation.toString(object);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("LoginActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		// Setting 201 on every pause means the caller receives 201 however this screen is left,
		// since onPause also runs on finish.
		setResult(201);
		MobclickAgent.onPageEnd("LoginActivity");
		MobclickAgent.onPause(this);
	}
}
