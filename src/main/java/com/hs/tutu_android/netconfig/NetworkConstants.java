package com.hs.tutu_android.netconfig;

/**
 * Every address the app calls, built from one base that the Java system property "app.server"
 * sets (default http://127.0.0.1:8080).
 */
public class NetworkConstants {

	public static final String BASEURL = System.getProperty("app.server", "http://127.0.0.1:8080");
	public static final String URL = BASEURL + "/api";
	public static final String WEBURL = "/news?id=";
	public static final String IMG_CENTER_URL = BASEURL + "/img";
	public static final String RC_UPYUN_HTTP = BASEURL + "/upyun/";
	public static final String PIWIK = BASEURL + "/piwik.php";
	public static final int PIWIKID = 1;
	/** After this many milliseconds away, the news list looks for new articles again. */
	public static final long UNREADNUMS = 10 * 60 * 1000;
}
