/*
 * Process-wide static state shared by every screen, with no synchronisation or persistence of its
 * own. AppApplication fills deviceId and clientId at startup; the drawer fragment sets userId from
 * its database and clears it on logout.
 */
package com.hs.tutu_android.app;

import android.content.Context;

public class AppSettings {

	public static int maxRetryCount = 6; // 重连次数
	public static String clientId = null;
	public static String deviceId = null;
	public static boolean isDebug;
	/**
	 * An empty string means no user is logged in; the drawer checks this to choose between opening
	 * the login screen and showing the logout dialog.
	 */
	public static String userId = "";
	public static boolean hasPendingSync; // 标记有数据同步出错
	public static long lastSyncTime = 0; // 上次同步数据库的时间
	public static String signTag = "sign";
	public static String scoreTag = "sum_score";
	public static String todayShareTag = "today_share";
	public static int todayShareCount = 0;
	public static String commentOkTag = "commen_ok"; // 友盟自定义评论事件ID
	public static int commentCount = 0;
	public static long lastCheckTime = 0; // 上次检测版本更新的时间
	public static Context appContext = null;
	public static Context baseContext = null;
	public static long startTime = 0; // 程序启动的时间
	public static int currentVersionCode = -1;
	public static boolean isSignedIn = false; // 当前账户是否已签到
	public static boolean isLoggedIn = false;// 存在当前账户
	public static boolean isLatestVersion = false; // 是否有新版本
	public static boolean hasNewMessage = false; // 消息中心中是否有新消息
	/**
	 * Plain static strings with no reader among the shown classes.
	 */
	public static String appKey = "YOUR_APP_KEY";
	public static String appSecret = "YOUR_APP_SECRET";
}
