/*
 * Groups static Android helpers for screen and status-bar sizes, dp-to-pixel conversion, a custom
 * toast, network and process checks, device id, version code and channel lookup, storing
 * Java-serialized objects as Base64 strings in SharedPreferences, and saving scaled bitmaps as
 * JPEG. The largest flow merges favourites and subscriptions: removeRepeat moves rows with an
 * empty muid onto AppSettings.userId and stores the user if none exists, then calls
 * SynchronizeList. SynchronizeList gathers rows with flag 1 and flag 2, builds the request body
 * with getParam and posts it; on a successful reply it resets flag-1 rows to 0 and deletes flag-2
 * subscriptions. Several methods read AppSettings statics (userId, clientId, deviceId,
 * commentCount), so those must be set before the calls. Most errors are printed and swallowed,
 * leaving default results.
 */
package com.hs.tutu_android.tool;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hs.tutu_android.R;
import com.hs.tutu_android.app.AppSettings;
import com.hs.tutu_android.bean.StoreEntity;
import com.hs.tutu_android.bean.SubscribeBean;
import com.hs.tutu_android.bean.UserBean;
import com.hs.tutu_android.netconfig.NetworkConstants;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseTools {

	/**
	 * 获取屏幕宽度
	 * 
	 * @param mCon
	 * @return 返回点阵宽度
	 */
	public static final int getWindowsWidth(Activity mCon) {
		// getMetrics fills dm from the default display, so widthPixels is in physical pixels for
		// the current rotation, not in dp.
		DisplayMetrics dm = new DisplayMetrics();// 获取屏幕分辨率宽高
		mCon.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int dmwidth = dm.widthPixels;// 屏幕宽度
		return dmwidth;
	}

	/**
	 * 保存序列化对象
	 * 
	 * @param value
	 * @param activity
	 * @param name
	 *            保存时候的标识键的名字
	 */
	public static void saveObj(Object value, Activity activity, String name) {
		// Defaults the preference file to "login", the same file the two-argument readObj reads,
		// so the pair round-trips with just a key.
		saveObj(value, activity, name, "login");
	}

	/**
	 * 保存序列化对象
	 * 
	 * @param value
	 * @param activity
	 * @param name
	 *            标识键的名字
	 * @param preferenceName
	 *            缓存文件名
	 */
	public static void saveObj(Object value, Activity activity, String name,
			String preferenceName) {
		SharedPreferences sp = null;
		Editor editor = null;
		// Each preferenceName is its own private preference file; the value is stored under key
		// name, replacing any earlier value.
		sp = activity.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		// 创建字节输出流
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// value must be Serializable; otherwise writeObject throws NotSerializableException, an
		// IOException, which is caught below and nothing is stored.
		try {
			// 创建对象输出流，并封装字节流
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			// 将对象写入字节流
			oos.writeObject(value);
			// 将字节流编码成base64的字符窜
			String encoded = new String(Base64.encode(baos.toByteArray(),
					Base64.DEFAULT));
			editor = sp.edit();
			// 将编码后的字符串写到SharedPreferences中
			editor.putString(name, encoded);
			// commit writes synchronously on the calling thread, and its boolean result is not
			// checked.
			editor.commit();
			Log.i("ok", "存储成功");
		} catch (IOException e) {
			Log.i("ok", "存储失败");
			e.printStackTrace();
		}

	}

	public static Object readObj(Context activity, String name) {
		// Reads from the "login" file written by the three-argument saveObj default.
		return readObj(activity, name, "login");
	}

	public static Object readObj(Context activity, String name, String pre) {
		// Stays null when the context is null, the key is missing, or decoding or deserializing
		// fails; callers must null-check and cast to the stored type.
		Object result = null;
		if (activity != null) {
			SharedPreferences mShared = activity
					.getSharedPreferences(pre, Context.MODE_PRIVATE);
			// A missing key yields the default "", so nothing is decoded.
			String productBase64 = mShared.getString(name, "");
			if (productBase64 != "") {
				// 读取字节
				byte[] base64 = Base64.decode(productBase64.getBytes(),
						Base64.DEFAULT);
				// 封装到字节流
				ByteArrayInputStream bais = new ByteArrayInputStream(base64);
				try {
					// 再次封装
					ObjectInputStream bis = new ObjectInputStream(bais);
					try {
						// 读取对象
						result = bis.readObject();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				} catch (StreamCorruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;

	}

	/**
	 * 获取设备唯一标识, 如果是手机则返回imei作为标识, 否则返回Android_id, 如果还获取不到则返回一个uuid
	 * 
	 * @param context
	 */
	public static String getDeivceId(Context context) {
		// Prefers the telephony device id; when it is null the Android ID is used instead.
		String imei = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		String androidId = Secure.getString(context.getContentResolver(),
				Secure.ANDROID_ID);
		if (imei == null) {
			imei = androidId;
			// When the Android ID equals this fixed value, a random UUID is generated; it is not
			// stored, so each such call returns a different id.
			if ("9774d56d682e549c".equals(imei)) {
				imei = UUID.randomUUID().toString();
			}
		}
		return imei;
	}

	/**
	 * 判断网络是否可用
	 * 
	 * @param context
	 * @return 网络可 用-true 不可用fasle
	 */
	public static boolean isOnline(Activity context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns false when no connectivity service or no active network exists; otherwise it
		// reports whether the active network is connected.
		if (cm == null) {
			return false;
		} else {
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo == null) {
				return false;
			} else {
				return networkInfo.isConnected();
			}
		}
	}

	/**
	 * 自定义吐司
	 * 
	 * @param isSucess
	 *            true-显示星星实图 false-星星空图
	 * @param text
	 *            吐司内容
	 * @param context
	 */

	public static void myToast(boolean isSucess, String text,
			Activity context) {
		LayoutInflater inflater = context.getLayoutInflater();
		// R.layout.mytoast must contain imagetoast and mytoast_succ, since both are looked up on
		// the inflated view without null checks.
		View layout = inflater.inflate(R.layout.mytoast, (ViewGroup) context
				.findViewById(R.id.lltoast));
		ImageView imageView = (ImageView) layout
				.findViewById(R.id.imagetoast);
		TextView textView = (TextView) layout.findViewById(R.id.mytoast_succ);

		// A filled star background marks success, an empty star marks failure.
		if (isSucess) {
			imageView.setBackgroundResource(R.drawable.star_press);
		} else {
			imageView.setBackgroundResource(R.drawable.star);
		}

		textView.setText(text);

		Toast toast = new Toast(context);
		// Centers the toast and then offsets it 12 px right and 40 px up.
		toast.setGravity(Gravity.CENTER, 12, -40);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * 单位转换工具类
	 * 
	 * @param context
	 * @param dpValue
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel, e.g. density
		// 1.5 and 11 dp give 16.5 + 0.5 = 17 px, while 10 dp gives 15.5 → 15.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 判断指定应用程序是否正在运行
	 * 
	 * @param context
	 * @param packageName
	 *            应用包名
	 * @return true 表示有进程包含该包名，false表示没有
	 */
	public static boolean isRunning(Context context, String packageName) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> list = manager.getRunningAppProcesses();

		// Scans the package list of every running process and returns true on the first exact
		// match; an empty process list yields false.
		for (RunningAppProcessInfo process : list) {
			String[] packageNameList = process.pkgList;
			for (int i = 0; i < packageNameList.length; i++) {
				if (packageName.equals(packageNameList[i])) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 注册和上报极光
	 * 
	 * @param context
	 * @param status
	 */
	public static void registJpush(Context context, int status) {

		// Sends the payload from getPullParam as form field post_data, built from
		// AppSettings.clientId, deviceId and userId.
		RequestParams pageparams = new RequestParams();
		pageparams.put("post_data", getPullParam(AppSettings.clientId, status,
				AppSettings.deviceId, AppSettings.userId));

		TTAsyncHttp.post(context, NetworkConstants.URL, pageparams,
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable,
							org.json.JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// The success flag from JsonUtils.isSuccess is not used, and failure only
						// defers to the parent handler, so the caller gets no feedback.
						JsonUtils.isSuccess(response);
					}

				});
	}

	/**
	 * 获取注册极光所需json
	 * 
	 * @param clientId
	 * @param status
	 * @param deviceId
	 * @param userId
	 */
	public static String getPullParam(String clientId, int status,
			String deviceId, String userId) {
		// Builds {"registerJpush":{"clientid","status","udid","type":"android","uid"}}, with uid
		// present only when StringUtil.isEmpty(userId) is false.
		JSONObject obj = new JSONObject();
		JSONObject jsonData = new JSONObject();

		try {

			jsonData.put("clientid", clientId);
			jsonData.put("status", status);
			jsonData.put("udid", deviceId);
			jsonData.put("type", "android");

			if (!StringUtil.isEmpty(userId)) {
				jsonData.put("uid", userId);
			}
			obj.put("registerJpush", jsonData);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Serialization goes through NBSJSONObjectInstrumentation.toString instead of
		// obj.toString().
		return NBSJSONObjectInstrumentation.toString(obj);
	}

	/**
	 * 网络是否可用
	 * 
	 * @param context
	 */
	public boolean isNetworkConnected(Context context) {
		// Instance method, unlike the static isOnline; it accepts a null context (returns false)
		// and checks isAvailable rather than isConnected.
		if (context != null) {

			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();

			if (mNetworkInfo != null) {

				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * 判断activity对象是否属于顶部activity
	 * 
	 * @param context
	 * @return true：是 false:不是
	 */
	@SuppressWarnings("deprecation")
	public static boolean isTopActivity(Activity context) {
		boolean isTop = false;

		if (context != null) {

			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// getRunningTasks(1) returns at most the most recent task, and the result is true only
			// when its top activity's short class name is ".MainActivity", whichever activity was
			// passed in.
			List<RunningTaskInfo> list = am.getRunningTasks(1);

			if (list.size() > 0) {

				isTop = list
						.get(0)
						.topActivity
						.getShortClassName()
						.equals(".MainActivity");
			}

		}

		return isTop;

	}

	/**
	 * 转换字符，大写变小写，小写变大写
	 * 
	 * @param inputStr
	 * @return outputStr
	 */
	public static String change(String inputStr) {
		// Only ASCII letters are swapped; other characters pass through unchanged, e.g. "aB1é"
		// becomes "Ab1é".
		char[] charArray = new char[inputStr.length()];
		for (int i = 0; i < inputStr.length(); i++) {
			int intValue = inputStr.charAt(i);
			if (intValue >= 'a' && intValue <='z') {
				intValue = (intValue + ('A' - 'a'));
			} else if (intValue >= 'A' && intValue <='Z') {
				intValue = (intValue + ('a' - 'A'));
			}
			charArray[i] = (char) intValue;
		}
		
		String outputStr = new String(charArray);
		return outputStr;

	}

	/**
	 * 获取版本号
	 */
	public static int GetVersionCode(Context context) {
		// Stays -1 when the package lookup throws NameNotFoundException.
		int versioncode = -1;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versioncode = info.versionCode;
		} catch (NameNotFoundException e) {

		}
		return versioncode;
	}

	/**
	 * 获取渠道名称
	 * 
	 * @param context
	 */
	public static String getChannel(Context context) {
		String name = "";
		ZipFile appZip = null;

		try {
			String sourceDir = context.getApplicationInfo().sourceDir;
			appZip = new ZipFile(sourceDir);
			// Walks the installed APK's zip entries and keeps the first whose name starts with
			// "META-INF/ttchanel".
			Enumeration<?> entries = appZip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				String entryName = entry.getName();
				if (entryName.startsWith("META-INF/ttchanel")) {
					name = entryName;
					break;
				}
			}
		} catch (IOException e) {
			name = "";
			e.printStackTrace();
		} finally {
			if (appZip != null) {
				try {
					appZip.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Channel is the text after the first underscore, e.g. "META-INF/ttchanel_abc" gives "abc"
		// and "META-INF/ttchanel_a_b" gives "a_b"; with no entry, name is "", split yields one
		// part and the default is returned.
		String channelName = "yingyongbao";
		String[] split = name.split("_");
		if (null != split && split.length >= 2) {
			channelName = name.substring(split[0].length() + 1);
		}
		return channelName;
	}

	/**
	 * 获取状态栏高度
	 * 
	 * @param context
	 */
	public static int getStatusHeight(Activity context) {

		int statusHeight = 0;
		Rect visibleFrame = new Rect();
		context.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(visibleFrame);
		// The top of the visible display frame equals the status bar height while the bar is
		// shown; 0 triggers the reflection fallback.
		statusHeight = visibleFrame.top;
		if (0 == statusHeight) {
			Class<?> dimenClass;
			try {
				// Reads the resource id of status_bar_height from the platform's internal dimen
				// class by reflection; any failure leaves the height at 0.
				dimenClass = Class.forName("com.android.internal.R$dimen");
				Object dimenInstance = dimenClass.newInstance();
				int resourceId = Integer.parseInt(dimenClass
						.getField("status_bar_height").get(dimenInstance)
						.toString());
				statusHeight = context.getResources().getDimensionPixelSize(
						resourceId);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
		return statusHeight;
	}

	/**
	 * Shared static request body that SynchronizeList assigns and then reads when posting, so
	 * overlapping calls use the same field.
	 */
	private static RequestParams params;

	/**
	 * Collects local changes for AppSettings.userId: flag-1 rows go out as fav/rem, flag-2 rows as
	 * unfav/unrem, and after a successful reply flag-1 rows are reset to 0 and flag-2
	 * subscriptions deleted.
	 */
	public static void SynchronizeList(final DbUtils utils, final Context context) {

		try {
			List<DbModel> localCollectFavs = utils.findDbModelAll(Selector
					.from(StoreEntity.class).select("mId")
					.where("flag", "=", 1).and("muid", "=", AppSettings.userId));
			List<DbModel> collectUnFavs = utils
					.findDbModelAll(Selector.from(StoreEntity.class)
							.select("mId").where("flag", "=", 2)
							.and("muid", "=", AppSettings.userId));

			final JSONArray collectFavs = new JSONArray();
			final JSONArray collectUnFavIds = new JSONArray();
			// Bookmarks are sent as plain mId strings, and empty query results leave empty JSON
			// arrays.
			if (null != localCollectFavs && localCollectFavs.size() > 0) {
				for (int i = 0; i < localCollectFavs.size(); i++) {
					DbModel model = localCollectFavs.get(i);
					collectFavs.put(model.getString("mId"));
				}

			}

			if (null != collectUnFavs && collectUnFavs.size() > 0) {
				for (int i = 0; i < collectUnFavs.size(); i++) {
					DbModel model = collectUnFavs.get(i);
					collectUnFavIds.put(model.getString("mId"));
				}
			}

			
			
			// Replaced on every call before the subscription queries run.
			params = new RequestParams();
			
			List<DbModel> subsribeFavs = utils
					.findDbModelAll(Selector.from(SubscribeBean.class)
							.select("source_id", "systype").where("flag", "=", 1)
							.and("muid", "=", AppSettings.userId));
			List<DbModel> subsribeUnFavs = utils
					.findDbModelAll(Selector.from(SubscribeBean.class)
							.select("source_id", "systype").where("flag", "=", 2)
							.and("muid", "=", AppSettings.userId));

			final JSONArray subFavs = new JSONArray();
			final JSONArray subUnFavs = new JSONArray();
			
			// Subscriptions are sent as objects {"id": source_id, "type": systype}, unlike
			// bookmarks.
			if (null != subsribeFavs && subsribeFavs.size() > 0) {
				for (int i = 0; i < subsribeFavs.size(); i++) {
					DbModel model = subsribeFavs.get(i);
					
					JSONObject json = new JSONObject();
					json.put("id", model.getString("source_id"));
					json.put("type", model.getString("systype"));
					subFavs.put(json);
				}

			}

			if (null != subsribeUnFavs && subsribeUnFavs.size() > 0) {
				for (int i = 0; i < subsribeUnFavs.size(); i++) {
					DbModel model = subsribeUnFavs.get(i);
					JSONObject json = new JSONObject();
					json.put("id", model.getString("source_id"));
					json.put("type", model.getString("systype"));
					subUnFavs.put(json);
				}
			}
			
			String param = BaseTools.getParam(AppSettings.userId, collectFavs, collectUnFavIds, subFavs, subUnFavs, context);
			params.put("post_data", param);
			
		} catch (DbException e1) {
			e1.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		TTAsyncHttp.post(context, NetworkConstants.URL, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable error,
							org.json.JSONObject responses) {
						super.onFailure(statusCode, headers, error, responses);
					}

					@Override
					public void onSuccess(int code, Header[] headers,
							JSONObject responses) {
						try {

							// Rows are re-read at reply time rather than reusing the sent lists,
							// so rows flagged between sending and the reply are also updated.
							if (JsonUtils.isSuccess(responses)) {

								JSONObject json = responses.optJSONObject("data");
								LogUtils.d("@@@" + json);
								List<StoreEntity> collectFavs = utils
										.findAll(Selector
												.from(StoreEntity.class)
												.where("flag", "=", 1)
												.and("muid", "=",
														AppSettings.userId));
								List<SubscribeBean> subFavs = utils
										.findAll(Selector
												.from(SubscribeBean.class)
												.where("flag", "=", 1)
												.and("muid", "=",
														AppSettings.userId));
								List<SubscribeBean> subUnFavs = utils
										.findAll(Selector
												.from(SubscribeBean.class)
												.where("flag", "=", 2)
												.and("muid", "=",
														AppSettings.userId));
								if (null != collectFavs
										&& collectFavs.size() > 0) {
									for (int i = 0; i < collectFavs.size(); i++) {

										StoreEntity entity = collectFavs.get(i);

										// Only the flag column is written back, leaving the other
										// columns as stored.
										entity.setFlag(0);
										utils.update(entity, "flag");
									}
								}

								if (null != subFavs && subFavs.size() > 0) {
									for (int i = 0; i < subFavs.size(); i++) {
										SubscribeBean entity = subFavs.get(i);
										entity.setFlag(0);
										utils.update(entity, "flag");
									}

									// Incremented once per successful sync that had flag-1
									// subscriptions, and only while it is not negative.
									if (AppSettings.commentCount >= 0) {
										AppSettings.commentCount++;
									}
								}

								if (null != subUnFavs && subUnFavs.size() > 0) {

									for (int i = 0; i < subUnFavs.size(); i++) {
										SubscribeBean entity = subUnFavs.get(i);

										// Flag-2 subscriptions are deleted outright, while flag-2
										// bookmarks stay in the table.
										utils.delete(entity);
									}
									
								// Nested in the deletion branch: the count is reset to 0 only when
								// subscriptions were deleted and no flag-1 subscriptions existed.
								if(subFavs == null || subFavs.size() == 0){
									AppSettings.commentCount = 0;
								}

								}

								if (null != json && json.length() == 0) {
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});
	}

	public static String getParam(String userId, JSONArray favArray,
			JSONArray unFavArray, JSONArray subFavs, JSONArray subUnFavs,Context context) {
		// Builds
		// {"synchronousbookmark":{"fav","unfav","uid"},"recommend_n":{"uid","rem","unrem","device_id"}},
		// with both uid keys added only when userId is non-empty.
		JSONObject obj = new JSONObject();
		JSONObject jsonData = new JSONObject();
		JSONObject recommendData = new JSONObject();
		try {
			jsonData.put("fav", favArray);
			jsonData.put("unfav", unFavArray);

			if (!StringUtil.isEmpty(userId)) {
				jsonData.put("uid", userId);
				recommendData.put("uid", userId);
			}
			obj.put("synchronousbookmark", jsonData);
			
			recommendData.put("rem", subFavs);
			recommendData.put("unrem", subUnFavs);
			// device_id comes from getDeivceId, so on the random-UUID fallback it differs on each
			// request.
			recommendData.put("device_id", BaseTools.getDeivceId(context));
			obj.put("recommend_n", recommendData);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return NBSJSONObjectInstrumentation.toString(obj);
	}

	/**
	 * 去除重复记录
	 * 
	 * @param bean
	 * @param utils
	 */
	public static void removeRepeat(UserBean bean, DbUtils utils, Context context) {

		try {

			// Guest rows have muid "", and flag-2 rows are left out of the merge on both sides.
			List<StoreEntity> localStoreFavs = utils
					.findAll(Selector.from(StoreEntity.class).where("muid", "=", "")
							.and("flag", "!=", 2));
			List<StoreEntity> collectEntities = utils
					.findAll(Selector.from(StoreEntity.class)
							.where("muid", "=", AppSettings.userId)
							.and("flag", "!=", 2));

			if (null != localStoreFavs && localStoreFavs.size() > 0) {

				Iterator<StoreEntity> iterator = localStoreFavs.iterator();
				while (iterator.hasNext()) {
					StoreEntity storeEntity = iterator.next();
					// contains relies on StoreEntity.equals; a guest row matching an existing user
					// row is dropped from the update list and stays in the table with its empty
					// muid.
					if (null != collectEntities && collectEntities.size() > 0
							&& collectEntities.contains(storeEntity)) {
						iterator.remove();
					} else {
						storeEntity.setFlag(1);
						storeEntity.setMuid(AppSettings.userId);
					}
				}

			}

			if (null != localStoreFavs && localStoreFavs.size() > 0) {

				// updateAll writes only the muid and flag columns of the remaining guest rows, now
				// set to userId and 1.
				utils.updateAll(localStoreFavs, "muid", "flag");
			}

			
			List<SubscribeBean> subsribeFavs = utils
					.findAll(Selector.from(SubscribeBean.class)
							.where("muid", "=", "")
							.and("flag", "!=", 2).orderBy("id", true));
			
			// Subscriptions are merged only when a user id is set, while bookmarks above are
			// merged even with an empty id.
			if(!StringUtil.isEmpty(AppSettings.userId)){
				List<SubscribeBean> userSubscribeFavs = utils.findAll(Selector
						.from(SubscribeBean.class)
						.where("muid", "=", AppSettings.userId)
						.and("flag", "!=", 2).orderBy("id", true));
				
				 if(null != subsribeFavs && subsribeFavs.size() > 0){
					 List<SubscribeBean> datas = new ArrayList<SubscribeBean>();
					 for (SubscribeBean subscribe : subsribeFavs) {
						 if(null != userSubscribeFavs && userSubscribeFavs.size() > 0 && userSubscribeFavs.contains(subscribe)){
		
						 }else{
							 subscribe.setMuid(AppSettings.userId);
							  subscribe.setFlag(1);
							  datas.add(subscribe);
						 }
					 }
					 
					 if(datas.size() > 0){
						 utils.updateAll(datas, "muid", "flag");
					 }
				 }
			}
			
			// The user bean is saved only when the UserBean table is empty; an existing row is not
			// replaced.
			if (utils.findFirst(UserBean.class) == null) {
				utils.save(bean);
			}

			// Runs after the merge so the newly flagged rows are included; a DbException earlier
			// in the try skips the sync.
			SynchronizeList(utils, context);
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 功能：把图片缩放到最长边不超过640，以JPEG压缩并保存为文件
	 * 参数cBitmap：图片，cFileName：文件名称，quality：压缩质量
	 * 返回：保存成功返回文件路径，失败返回null
	 */

	public static String saveBitmap2file(Bitmap cBitmap, String cFileName,
			int quality) {

		// A null bitmap counts as 0x0, skips scaling and leads to a null return because bitmap
		// stays null.
		int w = cBitmap != null ? cBitmap.getWidth() : 0;
		int h = cBitmap != null ? cBitmap.getHeight() : 0;

		int dec = 640;
		Bitmap bitmap = null;
		// The longer side is scaled to 640 and the other keeps the aspect ratio: 1280x960 gives x
		// = 0.5 and 640x480, and 800x1200 gives y ≈ 0.533 and 426x640; squares take the else
		// branch.
		if (Math.max(w, h) > dec) {

			float x = (float) dec / (float) w;
			float y = (float) dec / (float) h;
			if (w > h) {
				bitmap = Bitmap.createScaledBitmap(cBitmap, dec,
						(int) (h * x), true);
			} else {
				bitmap = Bitmap.createScaledBitmap(cBitmap,
						(int) (w * y), dec, true);
			}

		} else {
			bitmap = cBitmap;
		}

		String cRet = null;
		CompressFormat cPICFormat = CompressFormat.JPEG;
		FileOutputStream fos = null;
		// The file goes in the external storage root; any subdirectories in cFileName must already
		// exist or opening the stream fails.
		String cSdPath = Environment.getExternalStorageDirectory() + "/"
				+ cFileName;
		try {
			fos = new FileOutputStream(cSdPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// The path is returned whenever the stream opened and a bitmap exists; the boolean result
		// of compress is not checked.
		if (fos != null && bitmap != null) {
			bitmap.compress(cPICFormat, quality, fos);
			cRet = cSdPath;
			Log.i("info", "--------------w" + cBitmap.getWidth() + "========="
					+ "====h" + cBitmap.getHeight());
		}
		try {
			// Closed even when nothing was written, so the stream is released on every path that
			// opened it.
			if (fos != null)
				fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return cRet;
	}
	
}
