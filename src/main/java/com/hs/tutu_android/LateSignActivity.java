/*
 * Shows how many points a returning user has lost and lets them either restore the points or sign
 * in anyway, sending that choice to the server. onCreate fills the score and message from the
 * launching intent, and initTitleBar and initViews bind the views to onClick. Both sign choices go
 * through sendSignRequest, which wraps buildRequestJson's output in a post_data parameter and
 * issues a GET. The response handler is given the mode, and handleResponse moves a reply and its
 * mode onto the UI thread through LateSignRunnable.
 */
package com.hs.tutu_android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hs.tutu_android.app.AppSettings;
import com.hs.tutu_android.base.BaseActivity;
import com.hs.tutu_android.netconfig.NetworkConstants;
import com.hs.tutu_android.tool.BaseTools;
import com.hs.tutu_android.tool.StringUtil;
import com.hs.tutu_android.tool.TTAsyncHttp;
import com.hs.tutu_android.tool.DialogForPopwindow;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class LateSignActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton backButton;
	private TextView titleText;
	private ImageButton rightButton;
	private TextView rightText;
	
	private TextView totalScoreView;
	private TextView contentView;
	private TextView reLiveView;
	private TextView dieView;
	private ImageView checkmarkView;
	private RequestParams requestParams;
	/**
	 * Score passed in by the launching intent; it stays 0 when the intent has no extras.
	 */
	int points;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.late_activity);
		initTitleBar();
		initViews();

		// Without extras the score and message views keep whatever text the layout gives them.
		if (getIntent().getExtras() != null) {
			points = getIntent().getExtras().getInt(AppSettings.scoreTag);
			totalScoreView.setText(points + "");
			contentView.setText("狠心的主人，你好久没来了，我快饿死了！损失了"
					+ points + "积分，（累觉不爱，元气大伤，）我需要你的抢救~~\n" + "分享两篇文章到朋友圈，积分就都能回来了，我就能复活啦!");
		}
	}

	private void initTitleBar() {
		backButton = (ImageButton) findViewById(R.id.title_left);
		rightButton = (ImageButton) findViewById(R.id.title_right);
		// The image button on the right is hidden, so the text label set below is the only
		// tappable right-hand item; it opens ChangeActivity.
		rightButton.setVisibility(View.GONE);

		rightText = (TextView) findViewById(R.id.title_right_tv);
		titleText = ((TextView) findViewById(R.id.title_middle));
		titleText.setText("每日签到");
		backButton.setBackgroundResource(R.drawable.back_selector);
		rightText.setText("兑换");
		rightText.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	private void initViews() {
		totalScoreView = (TextView) this.findViewById(R.id.tv_total_score);
		contentView = (TextView) this.findViewById(R.id.tv_content);
		reLiveView = (TextView) this.findViewById(R.id.tv_re_live);
		dieView = (TextView) this.findViewById(R.id.tv_die);
		checkmarkView = (ImageView) this.findViewById(R.id.iv_gougou);

		reLiveView.setOnClickListener(this);
		dieView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_re_live:// 复活
			// This local points shadows the field; it is the int stored in the "config"
			// preferences under a key equal to the current user id, or 0 when nothing is stored.
			SharedPreferences sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
			int points = sharedPreferences.getInt(AppSettings.userId, 0);
			LogUtils.i(points+"----------------");
			// Restoring needs a stored value of at least 2; below that no request is sent and a
			// dialog is shown instead, with its ok view wired to PopupDismissClickListener.
			if(points>=2){
				sendSignRequest(AppSettings.userId, 1);
			}else{
				DialogForPopwindow d = new DialogForPopwindow(LateSignActivity.this, R.style.MyDialog, R.layout.popwidow_activity);
				TextView view = (TextView) d.findViewById(R.id.ok);
				view.setOnClickListener(new PopupDismissClickListener(
						LateSignActivity.this, d));
				d.show();
			}
			
			break;
		case R.id.tv_die:// 死了都要签到
			sendSignRequest(AppSettings.userId, 2);
			break;
		case R.id.title_left:
			finish();
			// The transition override comes right after finish so the closing slide animation
			// replaces the default one.
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			break;
		case R.id.title_right_tv:
			MobclickAgent.onEvent(LateSignActivity.this, "checkin-duihuan");
			startActivity(new Intent(this,ChangeActivity.class));
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		}
	}

	private void sendSignRequest(String userId, int mode) {
		String json = buildRequestJson(userId, mode);
		requestParams = new RequestParams();
		requestParams.put("post_data", json);
		// When offline only a toast appears and nothing is sent, though requestParams has already
		// been replaced.
		if (!BaseTools.isOnline(this)) {
			Toast.makeText(this, getString(R.string.not_net_connection), Toast.LENGTH_SHORT).show();
		} else {
			// The mode goes to the handler so the reply can be matched to the restore (1) or
			// sign-anyway (2) action.
			TTAsyncHttp.get(this, NetworkConstants.URL, requestParams, new LateSignResponseHandler(this, mode));
		}
	}

	void handleResponse(JSONObject response, int mode) {
		runOnUiThread(new LateSignRunnable(LateSignActivity.this, mode, response));
	}

	/**
	 * For user "42" with reLive 1 this yields {"recoverySigned":{"uid":"42"}}; any other reLive
	 * yields "removeSigned" instead, and an empty user id leaves the inner object empty.
	 */
	private String buildRequestJson(String userId, int reLive) {
		JSONObject object = new JSONObject();
		JSONObject deviceObject = new JSONObject();
		try {
			if (!StringUtil.isEmpty(userId)) {
				deviceObject.put("uid", userId);
			}
			if (reLive == 1) {
				object.put("recoverySigned", deviceObject);
			} else {
				object.put("removeSigned", deviceObject);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return NBSJSONObjectInstrumentation.toString(object);
	}
}
