/*
 * Resets a forgotten password with an SMS verification code. ViewUtils.inject fills every
 * @ViewInject field, so it must run in onCreate before any of those views are used. Tapping the
 * code label requests an SMS through SMSSDK for a +86 number, records that number in sentPhone,
 * disables the label and starts a countdown through countdownHandler and countdownTask. Tapping
 * the reset button validates phone, code and new password, requires the phone to equal sentPhone,
 * then calls submitResetPassword to POST the reset JSON. SMS events go to the SmsEventHandler
 * registered in onCreate, and all handlers are unregistered in onDestroy.
 */
package com.hs.tutu_android;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.smssdk.SMSSDK;

import com.hs.tutu_android.base.BaseActivity;
import com.hs.tutu_android.netconfig.NetworkConstants;
import com.hs.tutu_android.tool.BaseTools;
import com.hs.tutu_android.tool.RegexMatchUtil;
import com.hs.tutu_android.tool.TTAsyncHttp;
import com.hs.tutu_android.view.CleanableEditText;
import com.hs.tutu_android.view.CustomProgress;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码页面
 *
 */
public class FindPasActivity extends BaseActivity implements View.OnClickListener {

	
	
	@ViewInject(R.id.title_middle)
	private TextView titleText;
	
	@ViewInject(R.id.auth_code_tv)
	TextView authCodeText;
	
	@ViewInject(R.id.title_left)
	private ImageButton backButton;
	
	@ViewInject(R.id.title_right)
	private ImageButton rightButton;
	
	
	@ViewInject(R.id.login_phone_et)
	private CleanableEditText phoneEdit; 
	
	@ViewInject(R.id.auth_et)
	private CleanableEditText authEdit; 
	
	@ViewInject(R.id.pas_phone_et)
	private CleanableEditText newPwdEdit; 
	
	@ViewInject(R.id.find_bt)
	private Button findButton;
	
	/**
	 * sentPhone is set only when a code is requested; newPassword and authCode are copied in just
	 * before submitResetPassword reads all three.
	 */
	private String sentPhone, newPassword,authCode;
	
	CustomProgress progressDialog;  
	
	/**
	 * Starts at 0, so the first tap always passes the 3-second check.
	 */
	private long lastClickTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  		
		setContentView(R.layout.find_pas_activity);
		//初始化　SharepSDK
		ShareSDK.initSDK(this);
		//初始化 ViewUtils
		ViewUtils.inject(this);
		// Must come after ViewUtils.inject, which is what assigns newPwdEdit.
		newPwdEdit.setHint("新密码");
		initViews();
		bindClickListeners();
		registerSmsHandler();
	}
	
	private void initViews() {
		titleText.setText("找回密码");
		rightButton.setVisibility(View.GONE);
		backButton.setBackgroundResource(R.drawable.back_selector);
		backButton.setOnClickListener(this);
	}
	
	
	private void bindClickListeners() {
		// 绑定获取验证码监听器 绑定点击登录监听器
		authCodeText.setOnClickListener(this);
		findButton.setOnClickListener(this);
	}
	
	private void registerSmsHandler() {
		SMSSDK.registerEventHandler(new SmsEventHandler(this));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			break;
		case R.id.find_bt:
			//3秒只能提交一次问题
			if (System.currentTimeMillis() - lastClickTime >= 3000) {
				lastClickTime = System.currentTimeMillis();
				if (!BaseTools.isOnline(this)) {
					Toast.makeText(FindPasActivity.this, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
					return;
				}
				String authcodeStr = authEdit.getText().toString().trim();	
				String newpwdStr = newPwdEdit.getText().toString().trim();
				String phoneStr=phoneEdit.getText().toString().trim();
				if (TextUtils.isEmpty(phoneStr)) {
					Toast.makeText(FindPasActivity.this, "手机号不能为空", Toast.LENGTH_LONG).show();
				} else if (RegexMatchUtil.uidMatcher(phoneStr)) {
					if (TextUtils.isEmpty(authcodeStr)) {
						Toast.makeText(FindPasActivity.this, "验证码不能为空", Toast.LENGTH_LONG).show();
					} else if (!TextUtils.isEmpty(sentPhone) && sentPhone.equals(phoneStr)){
						if(TextUtils.isEmpty(newpwdStr)) {
							Toast.makeText(FindPasActivity.this, "密码不能为空", Toast.LENGTH_LONG).show();
						} else if (RegexMatchUtil.pwdMatcher(newpwdStr)) {
							newPassword = newpwdStr;
							authCode = authcodeStr;
							// The progress dialog is kept in a field, where the reset flow can
							// reach it after the request returns.
							progressDialog = CustomProgress.show(this, "登录中...", false, null);
							submitResetPassword();
						} else {
							Toast.makeText(FindPasActivity.this, "密码长度为6到16位哟", Toast.LENGTH_LONG).show();
						}
					} else  if(TextUtils.isEmpty(sentPhone)) {
						Toast.makeText(FindPasActivity.this, "验证码有误,请重新输入哟", Toast.LENGTH_LONG).show();
					}else {
						Toast.makeText(FindPasActivity.this, "验证码和手机号不符", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(FindPasActivity.this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.auth_code_tv:
			if (!BaseTools.isOnline(this)) {
				Toast.makeText(FindPasActivity.this, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
				return;
			}
			String phoneStr=phoneEdit.getText().toString().trim();
			if (TextUtils.isEmpty(phoneStr)) {
				Toast.makeText(FindPasActivity.this, "手机号不能为空", Toast.LENGTH_LONG).show();
			} else if (RegexMatchUtil.uidMatcher(phoneStr)){
				// The number is sent without a prefix, with "86" passed as the country code.
				SMSSDK.getVerificationCode("86", phoneStr);
				sentPhone = phoneStr;
				// 按钮设为不可点击
				authCodeText.setClickable(false);
				countdownHandler.postDelayed(countdownTask,1000);
			} else {
				Toast.makeText(FindPasActivity.this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	
	/**
	 * Builds {"resetPwd":{"phone","new_pwd","code","type":"android"}} and serializes it through
	 * the NetworkBench wrapper.
	 */
	private String buildResetPwdJson(String phone,String pwd,String code) {
		JSONObject resetPwd = new JSONObject();	
		JSONObject json = new JSONObject();
		try {
			resetPwd.put("phone", phone);
			resetPwd.put("new_pwd", pwd);
			resetPwd.put("code", code);
			resetPwd.put("type", "android");
			json.put("resetPwd", resetPwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return NBSJSONObjectInstrumentation.toString(json);
	}
	
	
    /**
     * 提交重设密码
     */
    final void submitResetPassword() {
    	// Reads sentPhone, newPassword and authCode from fields, so they must be set first, as the
    	// reset branch of onClick does; the reply goes to a ResetPwdResponseHandler bound to this
    	// activity.
    	RequestParams resetPwdparams = new RequestParams();
    	resetPwdparams.put("post_data", buildResetPwdJson(sentPhone, newPassword, authCode));
		TTAsyncHttp.post(this, NetworkConstants.URL, resetPwdparams, new ResetPwdResponseHandler(this));
    }
	
    
	  /**
	   * The countdown starts from 60 seconds. This counter, the runnable and the handler are all
	   * built with this activity and share its state.
	   */
	  int countdownSeconds = 60;
	  Runnable countdownTask = new VerifyCountdownRunnable(this);
	  Handler countdownHandler = new VerifyMessageHandler(this);
	
	 
	@Override
	protected void onDestroy() {
		// 注销验证
		super.onDestroy();
		// Removes the SmsEventHandler registered in onCreate, so SMS callbacks stop reaching this
		// finished activity.
		SMSSDK.unregisterAllEventHandler();	
	}
	
}
