/*
 * Sets up process-wide services when the app starts and exposes them to the rest of the app.
 * onCreate configures the global image loader, then publishes the singleton, records the screen
 * size, opens the "TUTU.db" database and stores the device id. It then starts JPush and reloads a
 * saved client id into the static fields of AppSettings. Other code reaches these through
 * getInstance(). getShareList() and getTracker() build share entries and an analytics tracker on
 * demand; the tracker is created only once.
 */
package com.hs.tutu_android.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.hs.tutu_android.R;
import com.hs.tutu_android.bean.ShareVo;
import com.hs.tutu_android.netconfig.NetworkConstants;
import com.hs.tutu_android.tool.BaseTools;
import com.lidroid.xutils.DbUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.piwik.sdk.Piwik;
import org.piwik.sdk.Tracker;

public class AppApplication extends Application {
	
	/**
	 * Set in onCreate; getInstance() returns null before the framework has called onCreate.
	 */
	private static AppApplication instance;
	/**
	 * Raw pixel sizes read once in onCreate by initScreenSize and not refreshed afterwards.
	 */
	public int screenWidth;
	public int screenHeight;
	/**
	 * Created lazily by getTracker; stays null until a tracker is built successfully.
	 */
	Tracker tracker;
	
	/* (non-Javadoc)
	 * @see android.app.Application#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// initImageLoader takes the context as a parameter, so it can run before instance is
		// assigned; it must finish before any ImageLoader.displayImage call.
		initImageLoader(getApplicationContext());
		// instance must be assigned before the next lines, because DbUtils.create below is passed
		// this field.
		instance = this;
		initScreenSize();
		DbUtils.create(instance,"TUTU.db");
		// Stored globally before any screen sends requests; the drawer's push-switch requests read
		// AppSettings.deviceId.
		AppSettings.deviceId = BaseTools.getDeivceId(getApplicationContext());
		JPushInterface.setDebugMode(true); 	//设置开启日志,发布时请关闭日志
        JPushInterface.init(this);     		// 初始化 JPush
        
        SharedPreferences cidSp = getSharedPreferences("client",Context.MODE_PRIVATE); 
        // Reads the client id saved under "clientid" in the private "client" preferences; if
        // nothing was saved, the value is null.
        AppSettings.clientId = cidSp.getString("clientid", null);
	}

	/**
	 * Static accessor for the single Application object; it is valid only after onCreate has run.
	 */
	public static AppApplication getInstance() {
		return instance;
	}

	private void initScreenSize(){
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
	}
	
	/**
	 * Builds a new list on every call, with eight entries in a fixed order: weixin, friends, sina,
	 * tencent, renren, qzone, qq, copy. Each entry pairs a label from string resources with a
	 * selector drawable, so callers may freely change the returned list.
	 */
	public List<ShareVo> getShareList(){
		List<ShareVo> shareList = new ArrayList<ShareVo>();
		ShareVo weixinSV = new ShareVo();
		weixinSV.name = getString(R.string.share_weixin);
		weixinSV.icon = R.drawable.share_weixin_selector;
		shareList.add(weixinSV);
		
		ShareVo timelineSV = new ShareVo();
		timelineSV.name = getString(R.string.share_friends);
		timelineSV.icon = R.drawable.share_friends_selector;
		shareList.add(timelineSV);
		
		ShareVo sinaSV = new ShareVo();
		sinaSV.name = getString(R.string.share_sina);
		sinaSV.icon = R.drawable.share_sina_selector;
		shareList.add(sinaSV);
		
		ShareVo qqSV = new ShareVo();
		qqSV.name = getString(R.string.share_tencent);
		qqSV.icon = R.drawable.share_tencent_selector;
		shareList.add(qqSV);
		
		ShareVo renrenSV = new ShareVo();
		renrenSV.name = getString(R.string.share_renren);
		renrenSV.icon = R.drawable.share_renren_selector;
		shareList.add(renrenSV);
		
		ShareVo qzoneSV = new ShareVo();
		qzoneSV.name = getString(R.string.share_qzone);
		qzoneSV.icon = R.drawable.share_qzone_selector;
		shareList.add(qzoneSV);
		
		ShareVo qqfriendSV = new ShareVo();
		qqfriendSV.name = getString(R.string.share_qq);
		qqfriendSV.icon = R.drawable.share_qq_selector;
		shareList.add(qqfriendSV);
		
		ShareVo copySV = new ShareVo();
		copySV.name = getString(R.string.share_copy);
		copySV.icon = R.drawable.share_copy_selector;
		shareList.add(copySV);
		
		return shareList;
	}
	
	// init global image loader config
		public static void initImageLoader(Context context) {
			
			// The cache directory "t/Cache" is resolved by StorageUtils.getOwnCacheDirectory;
			// downloaded images are stored there under MD5-hashed file names.
			File cacheDir = StorageUtils.getOwnCacheDirectory(context, "t/Cache"); // 指定缓存目录

			Log.d("cacheDir", cacheDir.getPath());
			// Three loader threads run at priority NORM_PRIORITY - 2, which is 5 - 2 = 3. LIFO
			// order loads the newest request first, only one size of each image is kept in memory,
			// and the disk cache has no size limit.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
					.threadPoolSize(3)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.discCache(new UnlimitedDiscCache(cacheDir))
					.writeDebugLogs().build();
			// The loader is global, so every ImageLoader.getInstance() caller, including the
			// drawer fragment's field, shares this configuration.
			ImageLoader.getInstance().init(config);
		}
	
	/**
	 * Gets the default {@link Tracker} for this {@link Application}.
	 * @return tracker
	 */
	synchronized public Tracker getTracker() {
	    // Synchronized so that concurrent callers build at most one tracker.
	    if (tracker == null) {
	        Piwik piwik = Piwik.getInstance(this);
	        try {
				// If the configured address is malformed, the exception is only printed and
				// tracker stays null. The caller then gets null, and the next call tries again.
				tracker = piwik.newTracker(NetworkConstants.PIWIK, NetworkConstants.PIWIKID);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
	    }
	    return tracker;
	}
	
}
