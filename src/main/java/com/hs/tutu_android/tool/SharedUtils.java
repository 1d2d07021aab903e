/*
 * Shares text, an image and a link to one ShareSDK platform as soon as an instance is built, then
 * turns the platform's asynchronous replies into handler messages that show toasts, count shares
 * and send a broadcast. The constructor does the whole job: it initialises the SDK, fetches the
 * named platform, and calls doShare, which attaches a listener and sends that platform's share
 * request. The listener never touches the UI itself; it posts message codes to the handler field,
 * and handleMessage uses context for the UI work. The static getImage and the notification and
 * toast helpers stand apart from this flow.
 */
package com.hs.tutu_android.tool;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.hs.tutu_android.R;
import com.hs.tutu_android.app.AppApplication;
import com.hs.tutu_android.app.AppSettings;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.piwik.sdk.Tracker;

public class SharedUtils  {
	public static final String TAG = "SharedUtils";

	//分享成功
	private static final int SHARE_SUCCESS = 30;
	//分享失败
	private static final int SHARE_FAIL = 31;
	//关注成功
	private static final int FOCUS_SUCCESS = 32;
	//重复关注,关注成功
	private static final int FOCUS_SUCCESS_REPEAT = 33;
	
	private QQ.ShareParams spQQ;
	private SinaWeibo.ShareParams spSina;
	private TencentWeibo.ShareParams spTencent;
	private Renren.ShareParams spRenren;
	private Platform.ShareParams spQzone;
	private RequestParams params;
	private String myflag;

	private String linkUrl;
	private String platName;
	private static SharedUtils sharedUtils;
	Context context;
	private int repeat_Focus = 0;

	/**
	 * initSDK must run before getPlatform. The tracker must also be assigned before doShare,
	 * because the success callback reads it.
	 */
	private SharedUtils(Context context, String platName, String text,
			String imagePath, String title, String shareUrl, String statsCode) {
		this.context = context;
		this.linkUrl = shareUrl;
		this.platName = platName;

		ShareSDK.initSDK(context);
		Platform plat = ShareSDK.getPlatform(platName);
		plat.SSOSetting(false);
		tracker = AppApplication.getInstance().getTracker();
		doShare(platName, text, imagePath, title, shareUrl, statsCode, plat);
	}

	/**
	 * 具体分享方法
	 * **/
	private void doShare(String platName, String text, String imagePath,
			String title, String shareUrl, final String statsCode, Platform plat) {
		// The listener is attached before any share call below, so every reply to this share
		// reaches it.
		if (plat != null) {

			plat.setPlatformActionListener(new PlatformActionListener() {

				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					Log.i("info", "xxxxxxxx" + arg2);
					// ACTION_FOLLOWING_USER marks a failed followFriend call made after a
					// successful share, and it is reported as FOCUS_SUCCESS_REPEAT. Every other
					// failed action becomes SHARE_FAIL.
					if (arg1 == Platform.ACTION_FOLLOWING_USER) {
						Message myMsg = handler.obtainMessage();
						myMsg.what = FOCUS_SUCCESS_REPEAT;
						handler.sendMessage(myMsg);
					} else {
						Message myMsg = handler.obtainMessage();
						myMsg.what = SHARE_FAIL;
						handler.sendMessage(myMsg);
					}

				}

				@Override
				public void onComplete(Platform arg0, int arg1,
						HashMap<String, Object> arg2) {
					Log.i("info", "xxxxxxxxcengguggggggggggg");
					// A completed follow only logs through the handler. Any other completed action
					// counts as a share.
					if (arg1 == Platform.ACTION_FOLLOWING_USER) {
						Message myMsg = handler.obtainMessage();
						myMsg.what = FOCUS_SUCCESS;
						handler.sendMessage(myMsg);
					} else {
						// An empty statsCode sends no event. Otherwise each platform maps to a
						// fixed action label. For example, a WechatMoments share with code "p1"
						// records category share, action pengyouquan, name p1, value 1. Platforms
						// not listed record nothing.
						if (!StringUtil.isEmpty(statsCode)) {
							if (Wechat.NAME.equals(platName)) {
								tracker.trackEvent("share", "weixin", statsCode, 1);
							} else if (WechatMoments.NAME.equals(platName)) {
								tracker.trackEvent("share", "pengyouquan", statsCode, 1);
							} else if (SinaWeibo.NAME.equals(platName)) {
								tracker.trackEvent("share", "weibo", statsCode, 1);
							} else if (QQ.NAME.equals(platName)) {
								tracker.trackEvent("share", "qq", statsCode, 1);
							} else if (TencentWeibo.NAME.equals(platName)) {
								tracker.trackEvent("share", "tencentweibo", statsCode, 1);
							} else if (Renren.NAME.equals(platName)) {
								tracker.trackEvent("share", "renren", statsCode, 1);
							} else if (QZone.NAME.equals(platName)) {
								tracker.trackEvent("share", "qqzone", statsCode, 1);
							}
						}

						// Shares to SinaWeibo or TencentWeibo also ask the platform to follow a
						// fixed account. That result returns to this same listener with
						// ACTION_FOLLOWING_USER and ends as FOCUS_SUCCESS or FOCUS_SUCCESS_REPEAT.
						if (arg0.getName().equals(SinaWeibo.NAME)) {
							arg0.followFriend("示例站");// 提交关注的新浪微博用户
						}
						if (arg0.getName().equals(TencentWeibo.NAME)) {
							arg0.followFriend("sampleaccount");
						}
						
						//分享成功
						Message myMsg = handler.obtainMessage();
						myMsg.what = SHARE_SUCCESS;
						// The platform rides along in obj, though handleMessage reads only what.
						myMsg.obj = arg0;
						handler.sendMessage(myMsg);
					}
					Log.i("info", "xxxxxxxxcengguggggggggggg");
				}

				@Override
				public void onCancel(Platform arg0, int arg1) {
				}
			});
		}

		// Each branch fills the parameters that its platform reads, and a platName matching no
		// branch shares nothing. The SinaWeibo and TencentWeibo branches append the link to the
		// body text, so text "Hi " with shareUrl "U" becomes "Hi U".
		if (platName.equals(SinaWeibo.NAME)) {
			Log.i("info", "星浪竟来了");
			ShareSDK.initSDK(context);
			Platform.ShareParams sp = new Platform.ShareParams();
			sp.setText(text + shareUrl);
			sp.setImageUrl(imagePath);
			plat.share(sp);
			Log.i("info", "星浪竟来了x'x'x'x'x'x");

		} else if (platName.equals(QQ.NAME)) {
			Platform.ShareParams sp = new Platform.ShareParams();
			sp.setTitleUrl(shareUrl);
			sp.setTitle(title);
			sp.setText(text);
			sp.setImageUrl(imagePath);
			plat.share(sp);

		} else if (platName.equals(Wechat.NAME)) {
			Wechat.ShareParams sp = new Wechat.ShareParams();
			// SHARE_WEBPAGE makes the Wechat and WechatMoments branches send a link card built
			// from the title, text, image and linkUrl.
			sp.shareType = Platform.SHARE_WEBPAGE;
			sp.imageUrl = imagePath;
			sp.title = title;
			sp.text = text;
			sp.url = linkUrl;
			plat.share(sp);

		} else if (platName.equals(WechatMoments.NAME)) {
			WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
			sp.shareType = Platform.SHARE_WEBPAGE;
			sp.imageUrl = imagePath;
			sp.title = title;
			sp.text = text;
			sp.url = linkUrl;
			plat.share(sp);
		} else if (platName.equals(Renren.NAME)) {
			spRenren = new Renren.ShareParams();
			spRenren.title = title;
			spRenren.titleUrl = shareUrl;
			spRenren.text = text;
			spRenren.imageUrl = imagePath;
			// Renren also receives the title as its comment field.
			spRenren.comment = title;
			plat.share(spRenren);
		} else if (platName.equals(QZone.NAME)) {
			spQzone = new Platform.ShareParams();
			spQzone.setTitle(title);
			spQzone.setTitleUrl(shareUrl);
			spQzone.setText(text);
			spQzone.setImageUrl(imagePath);
			spQzone.setSite("示例");
			spQzone.setSiteUrl(shareUrl);
			plat.share(spQzone);
		} else if (platName.equals(TencentWeibo.NAME)) {
			spTencent = new TencentWeibo.ShareParams();
			spTencent.text = (text) + shareUrl;
			spTencent.imageUrl = imagePath;
			plat.share(spTencent);
		}

	}

	/**
	 * Despite the name, every call builds a new instance and starts a new share, overwriting the
	 * static sharedUtils.
	 */
	public static SharedUtils getInstance(Context context, String platName,
			String text, String imagePath, String title, String shareUrl,
			String statsCode) {
		sharedUtils = new SharedUtils(context, platName, text, imagePath,
				title, shareUrl, statsCode);
		return sharedUtils;
	}



	/**
	 * Downloads and decodes an image synchronously, so it must be called off the main thread. Only
	 * HTTP 200 yields a bitmap, and any other status returns null. Connection and I/O failures
	 * propagate as exceptions, and the 5-second limit applies to connecting only, not to reading.
	 */
	public static Bitmap getImage(String url) throws Exception {
		// 根据指定的网络路径创建连接对象，用于访问网络
		HttpURLConnection conn = (HttpURLConnection) NBSInstrumentation.openConnection(new URL(url)
				.openConnection());
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(5 * 1000);
		// 如果访问成功意味着服务器返回了图片的输入流
		if (conn.getResponseCode() == 200) {
			// 获取服务器返回的资源，是一个输入流
			InputStream inStream = conn.getInputStream();
			// 把输入流解码为位图
			Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeStream(inStream);
			inStream.close();
			conn.disconnect();
			return bitmap;
		}
		conn.disconnect();
		return null;
	}

	// 状态栏通知
	public void setNotificate(String strTickerText, int drawable) {
		// Posts a ticker notification with the given icon. The PendingIntent wraps an empty Intent
		// and may fire only once because of FLAG_ONE_SHOT.
		Notification notification = new Notification();
		notification.icon = drawable;
		notification.tickerText = strTickerText;
		notification.when = System.currentTimeMillis();
		Intent intent = new Intent();
		PendingIntent penddingintent = PendingIntent.getActivity(context, 100,
				intent, PendingIntent.FLAG_ONE_SHOT);
		notification.setLatestEventInfo(context, strTickerText, "",
				penddingintent);
		notification.flags = Notification.FLAG_AUTO_CANCEL; // 一旦该通知对象被用户单击就立即自动取消掉通知
		NotificationManager nManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 0 means each call replaces this app's previous id-0 notification.
		nManager.notify(0, notification);

	}

	/**
	 * Built during construction, it binds to the looper of the thread that creates the instance.
	 * The listener callbacks reach context and UI code only through it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//分享成功
			case SHARE_SUCCESS:
				//调用广播
				AppSettings.hasPendingSync = true;
				// hasPendingSync is set before the broadcast goes out. Only the next line depends
				// on isDebug: it bumps a per-user share counter keyed by AppSettings.userId, so 3
				// becomes 4 and a missing key counts from 0. The broadcast and the toast always
				// run.
				SharedPreferences config = context.getSharedPreferences("config", Context.MODE_PRIVATE);
				if(AppSettings.isDebug)
				config.edit().putInt(AppSettings.userId, config.getInt(AppSettings.userId, 0) + 1).commit();
				// A fixed custom action with no extras, so only receivers registered for it react.
				Intent rsIntent = new Intent("发送广播");
				context.sendBroadcast(rsIntent);
				
				Toast.makeText(context,R.string.shared_success, Toast.LENGTH_SHORT).show(); 
				break;
			
			case SHARE_FAIL:
				Toast.makeText(context, R.string.shared_failed, Toast.LENGTH_SHORT).show();
				break;
			//关注成功
			case FOCUS_SUCCESS:
				Log.i(TAG,"关注成功");
				break;
				//重复关注,关注成功
			case FOCUS_SUCCESS_REPEAT:
				Log.i(TAG, "重复关注,关注成功");
				break;
			}
		}

	};

	
	
	
	/**
	 * context must be an Activity, because of the cast and getLayoutInflater. The toast is
	 * centred, then shifted 12 px right and 40 px up.
	 */
	public void myToast(String str) {
		Activity activity = (Activity)context;
		LayoutInflater inflater = activity.getLayoutInflater();
		View toastview = inflater.inflate(R.layout.mytoast,
				(ViewGroup) activity.findViewById(R.id.lltoast));
		TextView succ_content = (TextView) toastview
				.findViewById(R.id.mytoast_succ);
		succ_content.setText(str);
		Toast toast = new Toast(activity);
		toast.setGravity(Gravity.CENTER, 12, -40);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(toastview);
		toast.show();
	}
	/**
	 * Read by the share-success callback and assigned in the constructor before doShare runs.
	 */
	Tracker tracker;
}
