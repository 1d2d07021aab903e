/*
 * Shows the daily sign-in page, the current score and whether today's share bonus is taken. When
 * started with extras, it shows the state passed in without a request; with no extras, it sends
 * sign action "1". All requests go through requestSign, which wraps uid, score and type under
 * changeUserScore and sends a GET with ScoreResponseHandler; showResult hands a response to
 * ScoreUpdateTask on the UI thread. A receiver is registered in onCreate and removed in onDestroy.
 * onResume sends action "4" once whenever the shared AppSettings.hasPendingSync flag is set.
 */
package com.hs.tutu_android;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hs.tutu_android.app.AppSettings;
import com.hs.tutu_android.base.BaseActivity;
import com.hs.tutu_android.bean.ShareBean;
import com.hs.tutu_android.netconfig.NetworkConstants;
import com.hs.tutu_android.tool.StringUtil;
import com.hs.tutu_android.tool.TTAsyncHttp;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView titleView;
	private TextView exchangeView;
	private LinearLayout titleLayout;
	private LinearLayout guardLayout;
	private RelativeLayout contentLayout;
	
	private ImageButton backButton;
	private ImageButton rightButton;
	
	private Intent intent;
	private RequestParams params;

	/**
	 * Only the value equal to guardState switches the page to the signed-in text.
	 */
	private int signType;
	private int score;
	/**
	 * Sentinel 1 compared with signType.
	 */
	private int guardState = 1;
	
	private TextView shareView;
	ShareBean shareBean;
	
	TextView todaySignView;
	TextView textOneView;
	TextView textTwoView;
	TextView textThreeView;
	TextView textFourView;
	
	//今日分享积分已领取时的值
	int shareClaimedState = 1;
	//请求积分的类型
	String signAction;
	//今日分享状态
	int signState;
	TextView scoreView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_activity);
		  // receiver is set by a field initialiser, so it is non-null here; onDestroy unregisters
		  // it.
		  registerBroadcast();
		initViews();
		intent = getIntent();
		Bundle bundle = intent.getExtras();
		// With extras but a signType other than 1, no text is changed and no request is sent.
		if (bundle != null) {
			signType = bundle.getInt(AppSettings.signTag);// 获得标示值类型  
			score = bundle.getInt(AppSettings.scoreTag); // 获得积分  
			//1表示今日已领取分享积分
			signState = bundle.getInt(AppSettings.todayShareTag);
			if (signType == guardState) {
				todaySignView.setText("今日已签到");
				scoreView.setText("我的积分为" + score + "分");
				// Bundle.getInt gives 0 when the key is missing, so a missing flag counts as not
				// claimed and shows the +1 offer.
				if(signState != shareClaimedState){
					textThreeView.setVisibility(View.VISIBLE);
					textFourView.setVisibility(View.VISIBLE);
					textOneView.setText("分享给好友");
					textTwoView.setText("会另外");
					textThreeView.setText("+1");
					textFourView.setText("个积分哦!");
				}else{
					textOneView.setText("今日已领取分享积分");
					textTwoView.setText("请明日再来！");
					textFourView.setVisibility(View.GONE);
					textThreeView.setVisibility(View.GONE);
				}
			} 
		}else{
			signAction = "1";
			// The score is sent as an empty string; buildScoreJson still writes the key.
			requestSign(AppSettings.userId,"",signAction);
		}
	}

	private void initViews(){
		backButton = (ImageButton) findViewById(R.id.title_left);
		exchangeView = (TextView) findViewById(R.id.title_right_tv);
		rightButton = (ImageButton) findViewById(R.id.title_right);
		rightButton.setVisibility(View.GONE);
		titleView = (TextView) findViewById(R.id.title_middle);
		titleView.setText("每日签到");
		backButton.setBackgroundResource(R.drawable.back_selector);
		exchangeView.setText("兑换");
		exchangeView.setOnClickListener(this);
		backButton.setOnClickListener(this);
		titleLayout = (LinearLayout) findViewById(R.id.lll);
		titleLayout.setVisibility(View.VISIBLE);
		contentLayout = (RelativeLayout) findViewById(R.id.rl);
		contentLayout.setVisibility(View.GONE);
		guardLayout = (LinearLayout) findViewById(R.id.ll_guard);
		shareView = (TextView)findViewById(R.id.tv_share);
		scoreView = (TextView)findViewById(R.id.tv_myscore);
		todaySignView = (TextView)findViewById(R.id.today_sign);
		textOneView = (TextView)findViewById(R.id.tv_textOne);
		textTwoView = (TextView)findViewById(R.id.tv_textTwo);
		textThreeView = (TextView)findViewById(R.id.tv_textThree);
		textFourView = (TextView)findViewById(R.id.tv_textFour);
		guardLayout.setOnClickListener(this);
		shareBean = new ShareBean();
		String img_url = NetworkConstants.IMG_CENTER_URL+"/logo.png!wh120";
		shareBean.setImgUrl(img_url);
		shareBean.setTitle("我在星河社区攒了1积分，年终iphone手机我来啦~");
		String title_url = NetworkConstants.BASEURL + "/qd/index";
		// With userId "42" and deviceId "d1", the link becomes
		// …/qd/index?cuid=42&cdid=d1&csrc=android; with no userId, the bare page link is used.
		if(AppSettings.userId != null){
			title_url = title_url
							+ "?cuid=" + AppSettings.userId 
							+ "&cdid=" + AppSettings.deviceId 
							+ "&csrc=android";
		}
		shareBean.setTitleUrl(title_url);
		
		shareView.setOnClickListener(new ShareClickListener(this));
	}

	/**
	 * params is replaced on every call, so only the latest request's parameters stay in the field.
	 */
	final void requestSign(String uid,String score,String type){
		String signJson = buildScoreJson(uid,score,type);
		params = new RequestParams();
		params.put("post_data", signJson);
		TTAsyncHttp.get(this, NetworkConstants.URL,params,
				new ScoreResponseHandler(this));
	}
	
	protected void showResult(JSONObject responseObject) {
		// runOnUiThread runs the task at once if already on the UI thread, otherwise queues it
		// there.
		runOnUiThread(new ScoreUpdateTask(this, responseObject));
	}
	
	/**
	 * 分享广播
	 */
	private BroadcastReceiver receiver = new ShareBroadcastReceiver(this);
	
	private String buildScoreJson(String uid,String score,String type) {
		JSONObject jsonObject = new JSONObject();
		JSONObject propertyJson = new JSONObject();
		try {
			// uid is left out when empty; score and type are always written, e.g.
			// {"changeUserScore":{"uid":"42","score":"","type":"1"}}.
			if (!StringUtil.isEmpty(uid)) {
				propertyJson.put("uid", uid);
			}
			propertyJson.put("score", score);
			propertyJson.put("type", type);
			
			jsonObject.put("changeUserScore", propertyJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return NBSJSONObjectInstrumentation.toString(jsonObject);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			// Back goes to MainActivity and finishes this page rather than popping the stack.
			Intent intent = new Intent(ScoreActivity.this, MainActivity.class);  
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
			finish(); 
			break;
		case R.id.title_right_tv:
			Intent exchangeIntent = new Intent(ScoreActivity.this, ChangeActivity.class);  
			startActivity(exchangeIntent);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;
		case R.id.ll_guard:
			LayoutInflater inflater = LayoutInflater.from(ScoreActivity.this);
			View viewPopWindow = inflater.inflate(R.layout.guard_popwidow_activity, null);
			// Created unfocusable, but setFocusable(true) below takes effect before it is shown.
			PopupWindow popupWindow = new PopupWindow(viewPopWindow, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
			TextView ppGaurd =(TextView)viewPopWindow.findViewById(R.id.pp_gaurd);
			ppGaurd.setText("游戏规则：" + "\n" + 
			                "1、坚持每天签到，每天都能领到1积分。" + "\n" +
					        "2、如果中途漏签，积分总额清零。每次漏签有一次恢复积分机会，必须进入列表页分享到朋友圈两篇文章，回到签到页面确认后即可恢复积分。" + "\n" + 
					        "3、累计够相应积分后即可到兑换商场进行等值兑换。" + "\n" +
					        "4、活动最终解释权归星河社区所有。");
			
			// The background drawable lets outside touches and the back key dismiss the popup.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			// 设置Popupwindow显示位置
			popupWindow.showAtLocation(v, Gravity.CENTER, 0, -50);
			popupWindow.showAsDropDown(v);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
    public void onResume(){
    	super.onResume();
    	MobclickAgent.onPageStart("ScoreActivity"); //统计页面
        MobclickAgent.onResume(this);
        //有待提交的分享结果时请求积分
        if(AppSettings.hasPendingSync) {
			AppSettings.hasPendingSync = false;
			// signAction becomes "4" even when no request is sent.
			signAction = "4";
			if(signState != shareClaimedState){
				requestSign(AppSettings.userId,"",signAction);
			}
		}
    }

	/**
	 * 注册分享广播
	 */
	private void registerBroadcast(){
		IntentFilter filter = new IntentFilter();    
	    // The receiver only gets broadcasts carrying this exact action string.
	    filter.addAction("发送广播");
		registerReceiver(receiver, filter);
	}
	
    @Override
    public void onPause(){
    	super.onPause();
    	MobclickAgent.onPageEnd("ScoreActivity"); 
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, matching the registration done in onCreate.
        unregisterReceiver(receiver);
    	super.onDestroy();
    }
}
