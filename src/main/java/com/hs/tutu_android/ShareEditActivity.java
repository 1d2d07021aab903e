/*
 * Lets the user edit a post before sharing it through ShareSDK to Renren, Sina Weibo or Tencent
 * Weibo. onCreate reads the platform, image url, title, text and link from the intent extras. It
 * wraps the text with decorateContent, shows how many characters are left, and notes whether a
 * link or image is attached. Send is refused while remaining is negative or the text is empty;
 * otherwise everything goes to SharedUtils and the screen closes. ShareSDK is started in onCreate
 * and stopped in onDestroy.
 */
package com.hs.tutu_android;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.hs.tutu_android.app.AppSettings;
import com.hs.tutu_android.base.BaseActivity;
import com.hs.tutu_android.tool.SharedUtils;
import com.hs.tutu_android.tool.StringUtil;

public class ShareEditActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageButton titleLeft, titleRight;
	private TextView titleText;
	private TextView sendText;
	private EditText contentEdit;
	private TextView contactText;
	TextView numberText;
	private String shareContext, platform, platformName;
	private String title;
	private int maxLength;
	int remaining;

	private String url, linkUrl;

	private int linkReserve;

	int maxChars;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_edit_activity);
		ShareSDK.initSDK(AppSettings.appContext);
		// Bundle为传过来的数据
		Bundle bundle = getIntent().getExtras();
		titleLeft = (ImageButton) findViewById(R.id.title_left);
		sendText = (TextView) findViewById(R.id.title_right_tv);
		titleRight = (ImageButton) findViewById(R.id.title_right);
		titleRight.setVisibility(View.GONE);
		titleText = (TextView) findViewById(R.id.title_middle);
		titleLeft.setBackgroundResource(R.drawable.back_selector);
		sendText.setText("发送");
		contentEdit = (EditText) findViewById(R.id.et_content);
		contactText = (TextView) findViewById(R.id.tv_contact);
		numberText = (TextView) findViewById(R.id.tv_number);
		if (bundle != null) {
			platform = bundle.getString("plat");
			url = bundle.getString("url");
			title = bundle.getString("title");
			// 原文
			shareContext = bundle.getString("context");
			linkUrl = bundle.getString("linkUrl");
			// Any other platform leaves platformName null, and then the title text is left
			// unchanged.
			if (platform.equals(Renren.NAME))
				platformName = "人人网";
			else if (platform.equals(SinaWeibo.NAME))
				platformName = "新浪微博";
			else if (platform.equals(TencentWeibo.NAME))
				platformName = "腾讯微博";
			// Of the 140-character limit, 23 are held back, leaving maxChars = 117 for the text.
			linkReserve = 23;
			maxLength = 140;
			maxChars = maxLength - (linkReserve);
			if (platformName != null)
				titleText.setText("分享到" + platformName);
			if (shareContext != null) {
				shareContext =decorateContent(shareContext,platform);
				contentEdit.setText(shareContext);
				contentEdit.setSelection(shareContext.length());
				// Example: on Sina Weibo the text abc becomes 【abc】(分享自@示例站), which is 14
				// characters, leaving 117 - 14 = 103.
				remaining = maxChars - shareContext.length();
				numberText.setText(""
						+ (maxChars - shareContext.length()));
			} else
				numberText.setText("" + maxChars);
			// The attachment note depends only on whether linkUrl and url were passed, not on what
			// they contain.
			if(linkUrl!=null)
				if(url!=null)
					contactText.setText("已附带原文链接及图片");
				else
					contactText.setText("已附带原文链接");
			else
				contactText.setText("");
			
		}
		// The field caps input at 140 characters, more than maxChars, so the text can exceed the
		// counter's budget before the field stops accepting input.
		contentEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				140) });
		
		contentEdit.addTextChangedListener(new WordCountWatcher(this));
		sendText.setOnClickListener(this);
		titleLeft.setOnClickListener(this);
	}

	/**
	 * 装饰分享内容
	 *
	 * @param content
	 *            原文
	 * @param platform
	 *            分享平台
	 * @return 装饰后的内容
	 */

	private String decorateContent(String content, String platform) {
		// Renren gets the site name between # marks, and every other platform gets an @ mention.
		if (platform.equals(Renren.NAME))
			return "【" + content + "】" + "(分享自#示例站#)";

		else
			return "【" + content + "】" + "(分享自@示例站)";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			this.finish();
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
			break;
		case R.id.title_right_tv:
			String content = contentEdit.getText().toString();
			// remaining is set from the initial text in onCreate and read here; a negative value
			// blocks sending.
			if (remaining < 0) {
				showMessage("超出最大字数!");
			} else {
				if (!StringUtil.isEmpty(content)) {
					SharedUtils.getInstance(AppSettings.appContext,
							platform, contentEdit.getText().toString(),
							url, title,linkUrl, null);
					this.finish();
					overridePendingTransition(R.anim.slide_in_left,
							R.anim.slide_out_right);
				} else {
					showMessage("内容不能为空");
				}
			}
			break;

		default:
			break;
		}
	}

	

	
	@Override
	protected void onDestroy() {
		// Pairs with ShareSDK.initSDK in onCreate.
		ShareSDK.stopSDK(AppSettings.appContext);
		super.onDestroy();
	}

}
