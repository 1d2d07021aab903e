/*
 * Shows the settings screen for one subscription taken from the intent extra "mSub": its source
 * name, summary and icon. It also lets the user cancel the subscription or go back. On creation it
 * asks the server for the subscription's push-switch status. Each request is a JSON string sent as
 * the "post_data" form field to NetworkConstants.URL, and its reply goes to a handler object built
 * with this activity. The static builders read the device and user ids from AppSettings, so those
 * must be set before any request is made.
 */
package com.hs.tutu_android;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.hs.tutu_android.app.AppSettings;
import com.hs.tutu_android.base.BaseActivity;
import com.hs.tutu_android.bean.SubscribeBean;
import com.hs.tutu_android.netconfig.NetworkConstants;
import com.hs.tutu_android.tool.BaseTools;
import com.hs.tutu_android.tool.Options;
import com.hs.tutu_android.tool.TTAsyncHttp;
import com.hs.tutu_android.view.CircleImageView;
import com.hs.tutu_android.view.UISwitchButton;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 
 * @ClassName: MoreSetAct 
 * @Description: 更多设置 
 *
 */
public class MoreSetAct extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.user_icon_iv)
	private CircleImageView userIcon;

	@ViewInject(R.id.subs_album)
	private TextView albumText;

	@ViewInject(R.id.subs_disc)
	private TextView discText;
	
	@ViewInject(R.id.subs_switch)
	UISwitchButton pushSwitch;

	@ViewInject(R.id.subs_caclesub)
	private Button cancelButton;
	
	@ViewInject(R.id.detail_back_ib)
	private ImageButton backButton;
	
	@ViewInject(R.id.toolbar_left)
	private CheckBox toolbarLeft;

	@ViewInject(R.id.toolbar_right)
	private ImageButton toolbarRight;
	
	@ViewInject(R.id.toolbar_comment)
	private ImageButton toolbarComment;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * The subscription being configured. Every later step dereferences it, so the launching intent
	 * must carry a SubscribeBean under "mSub".
	 */
	SubscribeBean subscribe;

	DbUtils db;
	
	//推荐开关状态  0打开  1关闭
	int switchStatus = 0;
	
	DisplayImageOptions displayOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_activity);
		// Must follow setContentView: the @ViewInject fields are bound by looking their ids up in
		// the inflated layout, and the toolbar calls below need them non-null.
		ViewUtils.inject(this);
		db = DbUtils.create(this,"TUTU.db");
		displayOptions = Options.getListOptions(R.drawable.subscribe_img);
		subscribe = (SubscribeBean) getIntent().getSerializableExtra("mSub");
		toolbarComment.setVisibility(View.GONE);
		toolbarLeft.setVisibility(View.GONE);
		toolbarRight.setVisibility(View.GONE);
		bindClickListeners();
		// The status query is asynchronous, so the subscription details below are bound without
		// waiting for its reply.
		queryPushStatus(subscribe.getSystype(), subscribe.getSource_id());
		bindSubscribeInfo();
	}
	
	private void bindSubscribeInfo() {
		albumText.setText(subscribe.getSource());
		String disc = subscribe.getSummary();
		// The literal text "null" is treated as no summary, the same as a Java null, so the word
		// never appears on screen.
		if (disc == null || "null".equals(disc))
			disc = "";
		discText.setText(disc);
		imageLoader.displayImage(subscribe.getIcon(), userIcon, displayOptions);
	}

	/**
	 * 查询推送开关状态
	 */
	private void queryPushStatus(int systype, String source_id) {
		RequestParams params = new RequestParams();
		String postData = buildJpushStatusJson(systype, source_id);
		params.put("post_data", postData);
		TTAsyncHttp.post(MoreSetAct.this, NetworkConstants.URL, params,
				new JpushSwitchStatusHandler(MoreSetAct.this));
	}

	/**
	 * 方法描述：绑定点击事件
	 */
	private void bindClickListeners() {
		backButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back and cancel buttons are registered in bindClickListeners, so other ids
		// never reach this switch.
		switch (v.getId()) {
		case R.id.subs_caclesub:// 取消订阅
			// Connectivity is checked first; when offline, a toast is shown and no request is
			// sent.
			if (BaseTools.isOnline(MoreSetAct.this)) {
				cancelRecommend();
			} else {
				Toast.makeText(MoreSetAct.this,
						this.getString(R.string.not_net_connection),
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.detail_back_ib:
			finish();
			// Replaces the default exit transition with a slide-in-from-left, slide-out-to-right
			// pair.
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			break;
		}
	}

	/**
	 * 取消订阅
	 */
	private void cancelRecommend() {
		// Builds
		// {"recommend_n":{"unrem":[{"id":source_id,"type":systype}],"device_id":...,"uid":...}};
		// if a put throws, the partly filled object is still posted.
		JSONArray unremArr = new JSONArray();
		JSONObject unremJson = new JSONObject();
		JSONObject recommendJson = new JSONObject();
		JSONObject dataJson = new JSONObject();
		try {
			unremJson.put("id", subscribe.getSource_id());
			unremJson.put("type", subscribe.getSystype());
			unremArr.put(unremJson);
			dataJson.put("unrem", unremArr);
			dataJson.put("device_id", AppSettings.deviceId);
			dataJson.put("uid", AppSettings.userId);
			recommendJson.put("recommend_n", dataJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		// The JSON is serialised through the instrumentation helper and sent as the same
		// "post_data" form field as the other requests.
		params.put("post_data", NBSJSONObjectInstrumentation.toString(recommendJson));
		TTAsyncHttp.post(MoreSetAct.this, NetworkConstants.URL, params,
				new UnsubscribeHandler(MoreSetAct.this));
	}

	/**
	 * 设置推送开关状态
	 */
	public void setPushSwitch(boolean on, int type, String source_id) {
		RequestParams params = new RequestParams();
		// Maps the boolean to the server's encoding, where 0 means on and 1 means off; for
		// example, on=false stores and sends 1.
		switchStatus = on ? 0 : 1;
		String postData = buildRecommendSwitchJson(switchStatus, type, source_id);
		params.put("post_data", postData);
		TTAsyncHttp.post(MoreSetAct.this, NetworkConstants.URL, params,
				new SwitchRollbackHandler(MoreSetAct.this));
	}
	
	/**
	 * 获取jpush开关状态数据包
	 */
	public static String buildJpushStatusJson(int systype, String source_id) {
		// Produces
		// {"jpush_switch_status":{"device_id":...,"uid":...,"rem":[{"id":source_id,"type":systype}]}},
		// with a one-element "rem" array.
		JSONObject postData = new JSONObject();
		JSONObject dataJson = new JSONObject();
		JSONArray recidArr = new JSONArray();
		try {
			dataJson.put("device_id", AppSettings.deviceId);
			dataJson.put("uid", AppSettings.userId);
			JSONObject recidObj = new JSONObject();
			recidObj.put("id", source_id);
			recidObj.put("type", systype);
			recidArr.put(recidObj);
			dataJson.put("rem", recidArr);
			postData.put("jpush_switch_status", dataJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return NBSJSONObjectInstrumentation.toString(postData);
	}
	
	/**
	 * 获取开关状态的数据包 
	 * @param switchStatus 0开   1关
	 */
	public static String buildRecommendSwitchJson(int switchStatus, int systype, String source_id) {
		// Same layout as buildJpushStatusJson plus a "switch" value, under the key
		// "recommend_jpush_switch"; for example, (1, 2, "abc") gives
		// {"recommend_jpush_switch":{...,"switch":1,"rem":[{"id":"abc","type":2}]}}.
		JSONObject postData = new JSONObject();
		JSONObject dataJson = new JSONObject();
		JSONArray recidArr = new JSONArray();
		try {
			dataJson.put("device_id", AppSettings.deviceId);
			dataJson.put("uid", AppSettings.userId);
			dataJson.put("switch", switchStatus);
			JSONObject recidObj = new JSONObject();
			recidObj.put("id", source_id);
			recidObj.put("type", systype);
			recidArr.put(recidObj);
			dataJson.put("rem", recidArr);
			postData.put("recommend_jpush_switch", dataJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return NBSJSONObjectInstrumentation.toString(postData);
	}
	
}
