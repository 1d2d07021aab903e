/*
 * Collects free-text feedback and sends it to the server. Tapping the "发送" label in the title bar
 * runs onClick, which checks connectivity and non-empty text and then calls submitFeedback.
 * submitFeedback wraps uid, device id and content with buildFeedbackJson and sends them as the
 * post_data parameter through TTAsyncHttp.get to NetworkConstants.URL, with a
 * FeedbackResponseHandler bound to this activity. handleFeedbackResponse reads the reply and shows
 * a confirmation dialog when the reported code is 1. onResume and onPause report page start and
 * end to Umeng analytics.
 */
package com.hs.tutu_android;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.hs.tutu_android.app.AppSettings;
import com.hs.tutu_android.base.BaseActivity;
import com.hs.tutu_android.netconfig.NetworkConstants;
import com.hs.tutu_android.tool.BaseTools;
import com.hs.tutu_android.tool.DialogForPopwindow;
import com.hs.tutu_android.tool.StringUtil;
import com.hs.tutu_android.tool.TTAsyncHttp;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 *
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener{

	
	private EditText suggestEdit ;
	
	private TextView titleText,rightText,infoText;
	
	private ImageButton backButton,rightButton;
	
	/**
	 * A new RequestParams instance replaces this field on every submit.
	 */
	private RequestParams requestParams;
	
	/**
	 * Holds the most recent confirmation dialog; FeedbackCloseClickListener receives this
	 * activity, so it can reach the dialog through this field.
	 */
	protected DialogForPopwindow feedbackDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		backButton = (ImageButton)findViewById(R.id.title_left);	
		rightText = (TextView)findViewById(R.id.title_right_tv);	
		titleText = (TextView)findViewById(R.id.title_middle);
		rightButton = (ImageButton)findViewById(R.id.title_right);
		rightButton.setVisibility(View.GONE);
		titleText.setText("意见反馈");
		backButton.setBackgroundResource(R.drawable.back_selector);
		rightText.setText("发送");
		rightText.setOnClickListener(this);
		backButton.setOnClickListener(this);
		suggestEdit = (EditText)findViewById(R.id.et_suggest);
		infoText = (TextView)findViewById(R.id.tv_info);
	}

	private void submitFeedback(String uid,String content) {
		
		String feedbackJson = buildFeedbackJson(uid, content);
		requestParams = new RequestParams();
		requestParams.put("post_data", feedbackJson);
		// The request goes out with GET, carrying the JSON string as the post_data query
		// parameter.
		TTAsyncHttp.get(this, NetworkConstants.URL, requestParams, new FeedbackResponseHandler(this));
		
	}
	
	/**
	 * 处理服务器返回的反馈结果
	 * @param result
	 */
	void handleFeedbackResponse(JSONObject result) {
		// The reply nests "feedback" as a JSON string that is parsed a second time. Example:
		// {"feedback":"{\"code\":1}"} gives code 1 and shows the dialog. A missing code yields
		// optInt's default 0 and takes the logging branch. Malformed nested text raises the
		// JSONException caught below.
		String feedback = result.optString("feedback");
		try {
			int code = NBSJSONObjectInstrumentation.init(feedback).optInt("code");
			if (code == 1) {
				feedbackDialog = new DialogForPopwindow(FeedbackActivity.this, R.style.MyDialog,
							R.layout.tishi_dialog);
				TextView okBtn = (TextView) feedbackDialog.findViewById(R.id.et_ok);
				TextView etOne = (TextView) feedbackDialog.findViewById(R.id.et_one);
				TextView etTwo = (TextView) feedbackDialog.findViewById(R.id.et_two);
				// Guests without a user id see the two extra dialog lines et_one and et_two;
				// signed-in users get them hidden.
				if (StringUtil.isEmpty(AppSettings.userId) ) {
					etOne.setVisibility(View.VISIBLE);
					etTwo.setVisibility(View.VISIBLE);
				} else {
					etOne.setVisibility(View.GONE);
					etTwo.setVisibility(View.GONE);
				}
				okBtn.setOnClickListener(new FeedbackCloseClickListener(this));
				feedbackDialog.show();
			} else {
				LogUtils.i("feckback error");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	
	
	private String buildFeedbackJson(String uid,String contents) {
		JSONObject feedback = new JSONObject();	
		JSONObject json = new JSONObject();	
		try {
			// The "uid" key is always written, with an empty string when StringUtil.isEmpty
			// reports no user id.
			if (!StringUtil.isEmpty(uid)) {
				feedback.put("uid", uid);
			} else {
				feedback.put("uid", "");
			}
			feedback.put("device_id", AppSettings.deviceId);
			feedback.put("content", contents);
			// Builds the body {"feedback":{"uid":…,"device_id":…,"content":…}}.
			json.put("feedback", feedback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return NBSJSONObjectInstrumentation.toString(json);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			break;
		case R.id.title_right_tv:
			// Offline taps show a toast and send nothing, leaving the typed text in place.
			if (!BaseTools.isOnline(this)) {
				Toast.makeText(FeedbackActivity.this, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
				return;
			}
			String suggestStr = suggestEdit.getText().toString();
			// Empty text is ignored without any message to the user.
			if(!StringUtil.isEmpty(suggestStr)) {
				submitFeedback(AppSettings.userId, suggestStr);
			}
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	   
	@Override
	public void onResume() {
		super.onResume();
		// This page name must match the one passed to onPageEnd in onPause so Umeng can pair the
		// two calls.
		MobclickAgent.onPageStart("FeedBackActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FeedBackActivity");
		MobclickAgent.onPause(this);
	}

}
