/*
 * Shows the personal-centre drawer: the avatar and nickname of the logged-in user, links to
 * favourites, sign-in, feedback and version check, and a push-notification switch. onCreateView
 * inflates and injects the annotated views; onViewCreated binds clicks, loads the user from
 * "TUTU.db" and queries the push setting. Package-private members (pushSwitch, exitDialog,
 * activity, setPushSwitch, showScore, logout) are used by the separate handler and listener
 * classes that carry out the network and dialog steps. Logging out goes through showLogoutDialog,
 * then LogoutConfirmListener, then logout.
 */
package com.hs.tutu_android.drawer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.hs.tutu_android.FeedbackActivity;
import com.hs.tutu_android.LoginActivity;
import com.hs.tutu_android.R;
import com.hs.tutu_android.SignActivity;
import com.hs.tutu_android.StoreActivity;
import com.hs.tutu_android.UpdateInfoActivity;
import com.hs.tutu_android.app.AppSettings;
import com.hs.tutu_android.bean.UserBean;
import com.hs.tutu_android.netconfig.NetworkConstants;
import com.hs.tutu_android.tool.BaseTools;
import com.hs.tutu_android.tool.CheckVerssionUtil;
import com.hs.tutu_android.tool.ExampleUtil;
import com.hs.tutu_android.tool.Options;
import com.hs.tutu_android.tool.StringUtil;
import com.hs.tutu_android.tool.TTAsyncHttp;
import com.hs.tutu_android.view.CircleImageView;
import com.hs.tutu_android.view.SettingView;
import com.hs.tutu_android.view.UISwitchButton;
import com.hs.tutu_android.view.tipsview.ShowTipsBuilder;
import com.hs.tutu_android.view.tipsview.ShowTipsView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心界面
 */
@NBSInstrumented
public class LeftDrawerFragment extends Fragment implements View.OnClickListener, TraceFieldInterface {

	@ViewInject(R.id.avatar)
	private CircleImageView avatarView;
	@ViewInject(R.id.user_des)
	private TextView userDescView;
	@ViewInject(R.id.left_store_sv)
	private SettingView storeItem;
	@ViewInject(R.id.rl_sign_in)
	private SettingView signInItem;
	@ViewInject(R.id.left_feedback_sv)
	private SettingView feedbackItem;
	@ViewInject(R.id.left_checkversion_sv)
	private SettingView checkVersionItem;
	/**
	 * Package-private so the push handlers can set its state and attach or remove its listener.
	 */
	@ViewInject(R.id.more_item_switch)
	UISwitchButton pushSwitch;

	/**
	 * Holds the most recent dialog created by showLogoutDialog; both dialog listeners dismiss
	 * whatever this field holds when they run.
	 */
	Dialog exitDialog;
	
	/**
	 * Captured in onCreateView; every later method, including those in the helper classes, uses it
	 * as the context.
	 */
	Activity activity;

	/**
	 * The first UserBean row read by loadUserFromDb; null means no stored login.
	 */
	private UserBean user;
	
	/**
	 * The user being logged out, read again from the database on each logout.
	 */
	private UserBean cachedUser;
	
	/**
	 * Assigned in loadUserFromDb; logout relies on it, so loadUserFromDb must have run first,
	 * which refreshUserInfo in onViewCreated ensures.
	 */
	private DbUtils dbUtils;
	
	private RequestParams requestParams;
	DisplayImageOptions avatarOptions;
	private SharedPreferences pushPrefs;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private String exitMessage;
	@ViewInject(R.id.login_edit_tv)
	private TextView loginEditView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.left_drawer_fragment, container,
				false);
		// Fills the @ViewInject fields from the inflated layout; any code that touches those views
		// depends on this running first.
		ViewUtils.inject(this, view);
		activity = getActivity();
		ShareSDK.initSDK(activity);
		avatarOptions = Options.getListOptions(R.drawable.head_pic);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		bindClickListeners();
		refreshUserInfo();
		queryPushSwitch();
		// pushPrefs is assigned here, before showTipsGuide, which writes to it.
		pushPrefs = activity.getSharedPreferences("pushstatus",
				Context.MODE_PRIVATE);
		// The guide pointing at the push switch appears only while "istiptoggle" is false, and
		// showTipsGuide sets it to true, so it is shown once.
		boolean istiptoggle = pushPrefs.getBoolean("istiptoggle", false);
		if (!istiptoggle)
			showTipsGuide();
	}

	/**
	 * 显示提示向导框
	 */
	private void showTipsGuide() {
		ShowTipsView showTipsView = new ShowTipsBuilder(activity)
				.setTarget(pushSwitch).setDelay(500).build();
		showTipsView.setCircleColor(Color.WHITE);
		showTipsView.show(activity);
		// commit() writes the flag synchronously, so the guide will not show again even if the
		// process ends right afterwards.
		pushPrefs.edit().putBoolean("istiptoggle", true).commit();
	}

	/**
	 * Public and guarded against null views, because it can be called when the views are not yet
	 * injected. It reloads the user first, and that reload also refreshes AppSettings.userId.
	 */
	public void refreshUserInfo() {
		loadUserFromDb();
		if (userDescView != null && avatarView != null) {
			if (user != null) {
				loginEditView.setVisibility(View.VISIBLE);
				userDescView.setText(user.getNick_name());
				imageLoader.displayImage(user.getIcon(), avatarView,
						avatarOptions);
			} else {
				loginEditView.setVisibility(View.GONE);
				userDescView.setText("点击进行登录");
				// Passing a null URI makes the loader show the placeholder defined in
				// avatarOptions.
				imageLoader.displayImage(null, avatarView, avatarOptions);
			}
		}
	}

	/**
	 * Takes the first stored UserBean as the current user and mirrors its id into
	 * AppSettings.userId, or "" when the table has no row. On DbException both user and userId
	 * keep their previous values.
	 */
	public void loadUserFromDb() {
		dbUtils = DbUtils.create(activity,"TUTU.db");
		try {
			user = dbUtils.findFirst(UserBean.class);
			if (user != null) {
				AppSettings.userId = user.getMuid();
			} else {
				AppSettings.userId = "";
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private void bindClickListeners() {
		loginEditView.setOnClickListener(this);
		avatarView.setOnClickListener(this);
		userDescView.setOnClickListener(this);
		storeItem.setOnClickListener(this);
		signInItem.setOnClickListener(this);
		feedbackItem.setOnClickListener(this);
		checkVersionItem.setOnClickListener(this);
		checkVersionItem.setValueText(ExampleUtil.GetVersion(activity));
	}

	/**
	 * 设置推送开关状态
	 */
	void setPushSwitch(boolean isChecked) {
		// The body maps checked to 0 and unchecked to 1, the same encoding the query reply uses.
		// For example, true gives {"jpush_switch":{"device_id":..., "switch":0}}.
		String post_body = buildPushSwitchBody(isChecked);
		RequestParams params = new RequestParams();
		params.put("post_data", post_body);
		// JpushSwitchUpdateHandler reverts the switch if the request fails.
		TTAsyncHttp.get(activity, NetworkConstants.URL, params,
				new JpushSwitchUpdateHandler(LeftDrawerFragment.this));
	}

	/**
	 * 查询推送设置状态
	 */
	private void queryPushSwitch() {
		JSONObject rootJson = new JSONObject();
		JSONObject switchJson = new JSONObject();
		try {
			// org.json drops a key whose value is null, so a null deviceId produces
			// {"check_jpush_switch":{}}.
			switchJson.put("device_id", AppSettings.deviceId);
			rootJson.put("check_jpush_switch", switchJson);
		} catch (Exception e) {

		}
		// rootJson is always non-null here, so post_body becomes the serialised JSON, which is
		// sent as the "post_data" parameter.
		String post_body = "";
		if (rootJson != null)
			post_body = NBSJSONObjectInstrumentation.toString(rootJson);
		RequestParams params = new RequestParams();
		params.put("post_data", post_body);
		TTAsyncHttp.get(activity, NetworkConstants.URL, params,
				new JpushSwitchQueryHandler(LeftDrawerFragment.this));
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Login, profile and sign-in screens are all started with request code 201 so the activity
		// can handle their results.
		case R.id.login_edit_tv:
			intent = new Intent(activity, UpdateInfoActivity.class);
			activity.startActivityForResult(intent, 201);
			activity.overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;
		case R.id.avatar: // 登录
		// Avatar and nickname share one action: with no userId the login screen opens; otherwise a
		// logout confirmation is shown.
		case R.id.user_des:
			MobclickAgent.onEvent(activity, "left-login");
			if (StringUtil.isEmpty(AppSettings.userId)) {
				intent = new Intent(activity, LoginActivity.class);
				activity.startActivityForResult(intent, 201);
				activity.overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			} else {// 退出登录
				showLogoutDialog(activity);
			}
			break;
		
		case R.id.left_store_sv: // 收藏
			MobclickAgent.onEvent(activity, "left-fav");
			activity.startActivity(new Intent(activity, StoreActivity.class));
			activity.overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;
		case R.id.rl_sign_in: // 签到
			MobclickAgent.onEvent(activity, "left_checkin");
			// The network check comes first. A logged-in user has the score requested directly,
			// while others are sent to SignActivity.
			if (BaseTools.isOnline(activity)) {
				if (!StringUtil.isEmpty(AppSettings.userId)) {
					requestUserScore(AppSettings.userId);
				} else {
					intent = new Intent(activity, SignActivity.class);
					activity.startActivityForResult(intent, 201);
					activity.overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				}
			} else {
				Toast.makeText(activity,
						getString(R.string.not_net_connection), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.left_feedback_sv: // 意见反馈
			MobclickAgent.onEvent(activity, "left-feedback");
			intent = new Intent(activity, FeedbackActivity.class);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;
		case R.id.left_checkversion_sv: // 版本更新
			if (BaseTools.isOnline(activity)) {
				CheckVerssionUtil cv = new CheckVerssionUtil(activity);
				cv.check(1000);
			}else {
				Toast.makeText(activity,
						getString(R.string.not_net_connection), Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 退出账号，取消授权
	 */
	public void showLogoutDialog(Context mContext){
		// A new dialog is built on every call and replaces exitDialog, so the cancel and confirm
		// listeners act on the dialog being shown.
		exitMessage= "确定退出登录吗？";
		exitDialog = new Dialog(mContext, R.style.MDialog);
		exitDialog.setContentView(R.layout.dialog_exit);
		TextView contentTV = (TextView) exitDialog
				.findViewById(R.id.update_desc);
		Button cancleBtn = (Button) exitDialog
				.findViewById(R.id.update_cancle);
		Button okBtn = (Button) exitDialog
				.findViewById(R.id.update_ok);
		contentTV.setText(exitMessage);
		cancleBtn.setOnClickListener(new DismissDialogListener(this));
		okBtn.setOnClickListener(new LogoutConfirmListener(this));
		exitDialog.show();
	}
	
	final void logout() {
		ShareSDK.initSDK(activity);
		Platform platform = null;
		try {
			// The row is read again here rather than taken from the user field, and its platform
			// name is captured before deleteAll removes it.
			cachedUser = dbUtils.findFirst(UserBean.class);
			// The platform name decides which third-party authorisation is revoked. Unrecognised
			// or empty names leave platform null, so only the local rows go.
			String plat = cachedUser.getPlat();
			dbUtils.deleteAll(UserBean.class);
			if (!StringUtil.isEmpty(plat)) {
				if (plat.equals(QQ.NAME)) {
					platform = new QQ(getActivity());
				} else if (plat.equals(SinaWeibo.NAME)) {
					platform = new SinaWeibo(getActivity());
				} else if (plat.equals(TencentWeibo.NAME)) {
					platform = new TencentWeibo(getActivity());
				} else if (plat.equals(Renren.NAME)) {
					platform = new Renren(getActivity());
				}
				if (platform != null) {
					platform.getDb().removeAccount();
					platform.removeAccount();
				}
			}
			// Runs whether or not a third-party platform matched; userId is then cleared and the
			// view refreshed, which re-reads the now empty table and switches the UI to the
			// logged-out state.
			BaseTools.registJpush(getActivity(), 2);
			AppSettings.userId = "";
			refreshUserInfo();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example body: a user id "42" gives {"getUserScore":{"uid":"42"}}, and an empty id gives
	 * {"getUserScore":{}}. The params are kept in requestParams and replaced on every call.
	 */
	private void requestUserScore(String user_id) {
		String post_body = buildScoreBody(user_id);
		requestParams = new RequestParams();
		requestParams.put("post_data", post_body);
		TTAsyncHttp.get(activity, NetworkConstants.URL, requestParams,
				new GetScoreHandler(LeftDrawerFragment.this));
	}

	/**
	 * Hands data to SignRedirectTask on the UI thread. Callers may pass null, since both
	 * GetScoreHandler and JpushSwitchUpdateHandler can.
	 */
	void showScore(final JSONObject data) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new SignRedirectTask(LeftDrawerFragment.this, data).run();
			}
		});
	}

	/**
	 * 构造推送开关设置请求体
	 */
	private String buildPushSwitchBody(boolean isToggle) {
		// Example: isToggle false gives {"jpush_switch":{"device_id":..., "switch":1}}.
		JSONObject rootJson = new JSONObject();
		JSONObject switchJson = new JSONObject();
		try {
			switchJson.put("device_id", AppSettings.deviceId);
			switchJson.put("switch", isToggle ? 0 : 1);
			rootJson.put("jpush_switch", switchJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String post_body = NBSJSONObjectInstrumentation.toString(rootJson);
		return post_body;
	}

	private String buildScoreBody(String user_id) {
		JSONObject rootJson = new JSONObject();
		JSONObject uidJson = new JSONObject();
		try {
			if (!StringUtil.isEmpty(user_id)) {
				uidJson.put("uid", user_id);
			}
			rootJson.put("getUserScore", uidJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String post_body = NBSJSONObjectInstrumentation.toString(rootJson);
		return post_body;
	}
	
    /**
     * onStart and onStop report the fragment's visible period to NBSApplicationStateMonitor.
     */
    public void onStart() {
        super.onStart();
        NBSApplicationStateMonitor.getInstance().activityStarted();
    }

    public void onStop() {
        super.onStop();
        NBSApplicationStateMonitor.getInstance().activityStopped();
    }
}
