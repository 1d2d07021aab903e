/*
 * Runs phone-number sign-up with an SMS verification code. Tapping the code link checks the
 * number, asks SMSSDK to send a code, remembers that number in phone, disables the link and posts
 * countdownTask on handler. Tapping register checks every field, requires the typed number to
 * equal the remembered one, submits the code to SMSSDK and stores password and authCode.
 * submitRegist later packs those three fields into JSON and posts it. The SMS event handler is
 * registered in onCreate and every SMSSDK handler is removed in onDestroy.
 */
package com.hs.tutu_android;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.smssdk.EventHandler;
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

public class RegistActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Number the last code was requested for; stays null until a request succeeds and is compared
	 * with the current input at registration.
	 */
	private String phone;
	private String password;
	/**
	 * Epoch millis of the last accepted tap on the code link; it starts at 0, so the first tap
	 * always passes the 3-second check.
	 */
	private long lastSendTime;
	
	CustomProgress progress;

	private String authCode;
	
	Dialog agreementDialog;
	
	@ViewInject(R.id.auth_code_tv)
	TextView authCodeView;
	
	@ViewInject(R.id.regist_bt)
	Button registButton;
	//手机号输入框
	@ViewInject(R.id.login_phone_et)
	private CleanableEditText phoneEdit;
	//验证码输入框
	@ViewInject(R.id.auth_et)
	private CleanableEditText authEdit;
	//密码输入框
	@ViewInject(R.id.pas_phone_et)
	private CleanableEditText passwordEdit;
	//协议选框
	@ViewInject(R.id.agree_cb)
	private CheckBox agreeCheckBox;
	
	@ViewInject(R.id.agreement_tv)
	private TextView agreementView;
	
	@ViewInject(R.id.now_login_tv)
	private TextView nowLoginView;
	//标题栏中间
	@ViewInject(R.id.title_middle)
	private TextView titleView;
	//标题栏左按钮
	@ViewInject(R.id.title_left)
	private ImageButton leftButton;
	//标题栏右按钮
	@ViewInject(R.id.title_right)
	private ImageButton rightButton;
	
	private String action;
	
	/**
	 * countdownTask is posted on this handler; both are built with this activity.
	 */
	Handler handler = new RegistMessageHandler(this);
	
	/**
	 * Starts at 60 and is never written by any method of this class.
	 */
	int countdown = 60;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws when the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.regist_activity);
		ShareSDK.initSDK(RegistActivity.this);
		// Must run after setContentView so the @ViewInject fields resolve to views in this layout;
		// initTitleBar and bindListeners dereference them.
		ViewUtils.inject(this);
		action = getIntent().getStringExtra("action");
		initTitleBar();
		bindListeners();
		// Paired with unregisterAllEventHandler in onDestroy.
		registerSmsEvents();
	}


	private void initTitleBar() {
		titleView.setText("手机号注册");
		rightButton.setVisibility(View.GONE);
		leftButton.setBackgroundResource(R.drawable.back_selector);
		leftButton.setOnClickListener(this);
	}
	
	/**
	 * 注册短信验证码的回调
	 */
	private void registerSmsEvents() {
		EventHandler eventHandler = new SmsEventForwarder(this);
		// 注册短信回调
		SMSSDK.registerEventHandler(eventHandler);
	}
	
	private void bindListeners() {
		authCodeView.setOnClickListener(this);
		registButton.setOnClickListener(this);
		agreementView.setOnClickListener(this);
		nowLoginView.setOnClickListener(this);
		agreeCheckBox.setOnCheckedChangeListener(new AgreeCheckedListener(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			Intent homeIntent = new Intent(RegistActivity.this, LoginActivity.class);
			// If LoginActivity is already on the back stack, the activities above it, this one
			// included, are cleared instead of a new copy being stacked.
			homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(homeIntent);
			overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
			break;
		case R.id.auth_code_tv:
			//3秒内不重复发送验证码
			if ((System.currentTimeMillis() - lastSendTime) < 3000) {
				return;
			}
			lastSendTime = System.currentTimeMillis();
			if(!BaseTools.isOnline(RegistActivity.this)){
				Toast.makeText(RegistActivity.this, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
				return;
			}
			String input = phoneEdit.getText().toString().trim();
			if (!TextUtils.isEmpty(input)) {
				if(RegexMatchUtil.uidMatcher(input)){
					// "86" is passed as the country code; phone is set only on this path, so a
					// number that fails the match is never remembered.
					SMSSDK.getVerificationCode("86", input);
					phone = input;
					// The link stays unclickable from here on; countdownTask's first run comes one
					// second later.
					authCodeView.setClickable(false);
					handler.postDelayed(countdownTask, 1000);
				}else{
					Toast.makeText(RegistActivity.this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(RegistActivity.this, "手机号不能为空", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.regist_bt:
			//判断是否是在线状态
			if(!BaseTools.isOnline(RegistActivity.this)){
				Toast.makeText(RegistActivity.this, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
				return;
			}
			String authCodeInput = authEdit.getText().toString().trim();
			String pwdInput = passwordEdit.getText().toString().trim();
			String contact = phoneEdit.getText().toString().trim();
			if(!TextUtils.isEmpty(contact)){
				if(RegexMatchUtil.uidMatcher(contact)){
					if(!TextUtils.isEmpty(authCodeInput)){
						// Blocks submitting a code against a number other than the one it was sent
						// to; when no code was ever requested, phone is empty and the first
						// message below is shown.
						if(!TextUtils.isEmpty(phone) && phone.equals(contact)){
							if(!TextUtils.isEmpty(pwdInput)){
								if(RegexMatchUtil.pwdMatcher(pwdInput)){
									// password and authCode are stored so submitRegist can read
									// them; a later failed check leaves the previous values in
									// place.
									SMSSDK.submitVerificationCode("86", phone, authCodeInput);
									password = pwdInput;
									authCode = authCodeInput;
								}else{
									Toast.makeText(RegistActivity.this, "密码长度为6到16位哟", Toast.LENGTH_LONG).show();
								}
							}else{
								Toast.makeText(RegistActivity.this, "密码不能为空", Toast.LENGTH_LONG).show();
							}
						}else{
							if(TextUtils.isEmpty(phone)){
								Toast.makeText(RegistActivity.this, "验证码有误,请重新输入哟", Toast.LENGTH_LONG).show();
							}else{
								Toast.makeText(RegistActivity.this, "验证码和手机号不符", Toast.LENGTH_LONG).show();
							}
						}
					}else{
						Toast.makeText(RegistActivity.this, "验证码不能为空", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(RegistActivity.this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(RegistActivity.this, "手机号不能为空", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.agreement_tv:
			//注册同意协议dialog
			agreementDialog = new Dialog(RegistActivity.this, R.style.MDialog);
			agreementDialog.setContentView(R.layout.dialog_agreement);
			TextView agreementTextView = (TextView) agreementDialog.findViewById(R.id.update_desc);
			TextView agreeTextView = (TextView)agreementDialog.findViewById(R.id.update_ok);
			String agreementStr = getResources().getString(R.string.user_agreement);
			agreementTextView.setText(agreementStr);
			agreeTextView.setOnClickListener(new DismissDialogListener(this));
			
			agreementDialog.show();
			break;
		case R.id.now_login_tv:
			Intent resistIntent = new Intent(RegistActivity.this, RealLoginActivity.class);
			startActivity(resistIntent);
			break;
		}
	}

	/**
	 * Initialised with the other field initialisers at construction, so it exists before onCreate
	 * can post it.
	 */
	Runnable countdownTask = new CodeCountdownTask(this);
	
	/**
	 * 注册app有用户提交手机号和密码
	 */
	final void submitRegist() {
		// Reads the stored fields; if called before a valid register tap, they may still be null.
		String json = buildRegistJson(phone, password, authCode);
		RequestParams params = new RequestParams();
		// Sent as one form field, post_data, holding e.g.
		// {"loginAndRegByPhone":{"phone":…,"pwd":…,"code":…}}.
		params.put("post_data", json);
		TTAsyncHttp.post(RegistActivity.this, NetworkConstants.URL, params, new RegistResponseHandler(RegistActivity.this));
	}
	
	private String buildRegistJson(String phone, String password, String authCode) {
		JSONObject jsonObject = new JSONObject();
		JSONObject valueObject = new JSONObject();
		try {
			valueObject.put("phone", phone);
			valueObject.put("pwd", password);
			valueObject.put("code", authCode);
			
			jsonObject.put("loginAndRegByPhone", valueObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return NBSJSONObjectInstrumentation.toString(jsonObject);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes every SMSSDK handler registered in the process, not only the one added in
		// registerSmsEvents.
		SMSSDK.unregisterAllEventHandler();
	}
}
