/*
 * Shows the daily check-in screen: the score passed in the intent extras, an entry for claiming
 * points, an exchange button and a rules popup. onClick routes each tap. Exchange opens
 * ChangeActivity. Claiming opens ScoreActivity when a user id is set and otherwise starts
 * LoginActivity for result 201. The rules entry shows a popup. When login returns 201,
 * onActivityResult passes 201 on to this screen's caller and closes. Both back paths start
 * MainActivity before finishing.
 */
package com.hs.tutu_android;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hs.tutu_android.app.AppSettings;
import com.hs.tutu_android.base.BaseActivity;
import com.hs.tutu_android.tool.StringUtil;
import com.umeng.analytics.MobclickAgent;

public class SignActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton titleLeft, titleRight;
	private TextView titleText;
	private TextView rightText;
	private LinearLayout getScoreLayout;
	private LinearLayout myScoreLayout;
	private TextView scoreText;
	private LinearLayout guardLayout;
	private RelativeLayout contentLayout;
	private LinearLayout hiddenLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_activity);
		// Views are looked up first because the score display below uses myScoreLayout and
		// scoreText.
		initViews();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Bundle.getInt returns 0 when the key is absent, so any extras at all make the score
			// row visible, and it shows 0 if no score was sent.
			int score = bundle.getInt(AppSettings.scoreTag);
			myScoreLayout.setVisibility(View.VISIBLE);
			scoreText.setText(score + "");
		}else{
			myScoreLayout.setVisibility(View.GONE);
		}
	}

	
	/**
	 * 初始化控件
	 */
	private void initViews() {

		
		titleLeft = (ImageButton) findViewById(R.id.title_left);
		rightText=(TextView)findViewById(R.id.title_right_tv);
		titleText=(TextView)findViewById(R.id.title_middle);
		titleRight=(ImageButton)findViewById(R.id.title_right);
		titleRight.setVisibility(View.GONE);
		titleText.setText("每日签到");
		titleLeft.setBackgroundResource(R.drawable.back_selector);
		rightText.setText("兑换");
		getScoreLayout=(LinearLayout)findViewById(R.id.ll_get_score);
		getScoreLayout.setOnClickListener(this);
		titleLeft.setOnClickListener(this);
		hiddenLayout=(LinearLayout)findViewById(R.id.lll);
		// lll is hidden and rl is shown, so only the check-in content appears.
		hiddenLayout.setVisibility(View.GONE);
		contentLayout=(RelativeLayout)findViewById(R.id.rl);
		contentLayout.setVisibility(View.VISIBLE);
		scoreText=(TextView)findViewById(R.id.tv_myjifen);
		guardLayout=(LinearLayout)findViewById(R.id.ll_guard);
		myScoreLayout=(LinearLayout)findViewById(R.id.ll_myscore);
		rightText.setOnClickListener(this);
		guardLayout.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			// Instead of only finishing, it starts MainActivity first, the same as onBackPressed,
			// so leaving this screen goes there.
			startActivity(new Intent(this, MainActivity.class));
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
			finish();
			break;
		case R.id.title_right_tv:
			MobclickAgent.onEvent(SignActivity.this, "checkin-duihuan");
			startActivity(new Intent(this, ChangeActivity.class));
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;
		case R.id.ll_get_score:
			MobclickAgent.onEvent(SignActivity.this, "checkin-lingqu");
			// An empty user id means no one is logged in; the login screen is started with request
			// code 201, which onActivityResult checks.
			if (StringUtil.isEmpty(AppSettings.userId)) {
				startActivityForResult(new Intent(this, LoginActivity.class),
						201);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			} else {
				startActivity(new Intent(this, ScoreActivity.class));
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
			break;
		case R.id.ll_guard:
			
			LayoutInflater guardInflater =LayoutInflater.from(SignActivity.this);
			View layout =guardInflater.inflate(R.layout.guard_popwidow_activity, null);
			//利用布局文件得到PopupWindow的对象，宽和高为WRAP_CONTENT
	        PopupWindow popupWindow = new PopupWindow(layout,WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,false);
	        TextView pp=(TextView)layout.findViewById(R.id.pp_gaurd);
	        pp.setText("游戏规则：" +
	        		"\n"+
	        		"1、坚持每天签到，每天都能领到1积分。\n"+
	        		"2、如果中途漏签，积分总额清零。每次漏签有1次恢复积分机会，必须进入列表页分享两篇文章，回到签到页面确认后即可恢复积分。\n"+
	        		"3、累计够相应积分后即可到兑换商场进行等值兑换。\n"+
	        		"4、活动最终解释权归示例站所有。");
	         
	        popupWindow.setBackgroundDrawable(new BitmapDrawable());//设置背景，点击外面时popupWindow消失
	        popupWindow.setOutsideTouchable(true);//外部可触摸
	        popupWindow.setFocusable(true);//获取焦点
	        popupWindow.showAtLocation(v, Gravity.CENTER, 0, -50);//中间位置，Y偏移-50
	        popupWindow.showAsDropDown(v);//默认在v的左下角
	        
	        
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, MainActivity.class));
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 201:
			// Result code 201 from the login screen is passed unchanged to this activity's caller,
			// and this screen closes.
			if (resultCode == 201) {
				setResult(201);
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		default:
			break;
		}

		// super.onActivityResult runs for every request code, after the switch.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * 友盟-统计分析-在每个 Activity的 onResume 方法中调用MobclickAgent.onResume(mContext)
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SignActivity");
		MobclickAgent.onResume(this);
	}

	/*
	 * 友盟-统计分析-在每个 Activity的 onPause 方法中调用MobclickAgent.onPause(mContext)
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SignActivity");
		MobclickAgent.onPause(this);
	}

}
