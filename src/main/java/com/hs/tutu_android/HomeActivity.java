/*
 * Splash screen. onCreate sets the analytics channel, reads the "isFirstIn" flag from the "login"
 * preferences, keeps any "push" extra, builds the display options for the ad image, and requests
 * the newest boot image. The reply goes to a BootImageResponseHandler bound to this activity.
 * scheduleSplash posts a HomeLaunchRunnable after 3 seconds. When a started activity returns
 * result code 222, onActivityResult routes the user on to MainActivity or NavigationActivity.
 */
package com.hs.tutu_android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.hs.tutu_android.base.BaseActivity;
import com.hs.tutu_android.netconfig.NetworkConstants;
import com.hs.tutu_android.tool.BaseTools;
import com.hs.tutu_android.tool.TTAsyncHttp;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.AnalyticsConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎界面
 *
 */
public class HomeActivity extends BaseActivity {
	
	SharedPreferences loginPrefs;
	DisplayImageOptions imageOptions;
	String adImageUrl, adTargetUrl,pushExtra;
	ImageView adImageView;
	Boolean isFirstIn = false;
	private boolean adLoaded = false;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	boolean splashDone = false; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  		
		setContentView(R.layout.fragment_welcom);
		AnalyticsConfig.setChannel(BaseTools.getChannel(this));
		loginPrefs = getSharedPreferences("login", MODE_PRIVATE);
		// Defaults to true, so a fresh install with no stored value counts as a first launch.
		isFirstIn = loginPrefs.getBoolean("isFirstIn", true);
		pushExtra = getIntent().getStringExtra("push");
		// Caches in memory and on disk, stretches the image to fill the view, and uses RGB_565 at
		// 2 bytes per pixel instead of 4. The image fades in over 3000 ms.
		imageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.resetViewBeforeLoading(true)
				.displayer(new FadeInBitmapDisplayer(3000))
				.build();
		adImageView = (ImageView) findViewById(R.id.mhome_ad);
		requestAdImage();
	}
	
	/**
	 * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
	 * has one, such as the main thread.
	 */
	final void scheduleSplash() {
		new Handler().postDelayed(new HomeLaunchRunnable(this), 3000);
	}
	
	
	public void requestAdImage() {
		RequestParams adparams = new RequestParams();
		// The request body is {"get_newest_appbootimg":{"type":"android"}}, sent as post_data.
		adparams.put("post_data", buildAdRequestJson());
		TTAsyncHttp.post(this, NetworkConstants.URL, adparams, new BootImageResponseHandler(this));
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Intent intent = new Intent();
		// Only result code 222 is handled; any other result leaves this screen open.
		if (resultCode == 222) {
			// When logged in, MainActivity starts with no transition set.
			if (loginPrefs.getBoolean("loginStatus", false)) {
				intent.setClass(HomeActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			} else {
				// Read again from preferences instead of using the value cached in onCreate, so
				// any change stored since then is respected. Example: true opens
				// NavigationActivity, false opens MainActivity.
				isFirstIn = loginPrefs.getBoolean("isFirstIn", true);
				if (isFirstIn) {
					intent.setClass(HomeActivity.this,
							NavigationActivity.class);
				} else {
					intent.setClass(HomeActivity.this, MainActivity.class);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_left_out);
				finish();
			}
		}
	}
	
	private String buildAdRequestJson() {
		JSONObject json = new JSONObject();	
		JSONObject boot = new JSONObject();
		try {
			boot.put("type", "android");
			json.put("get_newest_appbootimg", boot);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return NBSJSONObjectInstrumentation.toString(json);
	}
	
	@Override
	protected void onDestroy() {
		// ShareSDK is stopped before the base class tears the activity down.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		// JPush needs these lifecycle calls to track when this screen is in the foreground.
		JPushInterface.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}
	
	
}
