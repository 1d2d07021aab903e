/*
 * Handles JPush broadcasts by switching on the intent action, with most branches only logging. A
 * registration ID is saved to the "client" preferences and to AppSettings, then passed on through
 * BaseTools.registJpush. A custom message whose JSON extras carry an "action" either deletes rows
 * in the TUTU.db database or raises a subscription's badge count. Opening a notification lowers
 * that count and launches a screen. Both JSON paths then reload the subscription list through the
 * static SubscribeFragment adapter, which only happens while that fragment has an adapter.
 */
package com.hs.tutu_android.receiver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.hs.tutu_android.DetailsActivity;
import com.hs.tutu_android.MainActivity;
import com.hs.tutu_android.a.SubscribeSuccessAdapter;
import com.hs.tutu_android.app.AppSettings;
import com.hs.tutu_android.drawer.SubscribeFragment;
import com.hs.tutu_android.bean.NewsEntity;
import com.hs.tutu_android.bean.SubscribeBean;
import com.hs.tutu_android.netconfig.NetworkConstants;
import com.hs.tutu_android.tool.BaseTools;
import com.hs.tutu_android.tool.ExampleUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MyReceiver extends BroadcastReceiver
{
	private static final String TAG = "JPush";

	/**
	 * Overwritten with the incoming context on every broadcast.
	 */
	Context context;
	/**
	 * Looked up only in the notification-opened branch, and used there to clear every notification
	 * the app has posted.
	 */
	private NotificationManager notificationManager;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Bundle bundle = intent.getExtras();
		this.context = context;

		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction()
				+ ", extras: " + bundleToString(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction()))
		{
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
			// commit() writes synchronously, so the ID is on disk before AppSettings and
			// registJpush see it.
			SharedPreferences sh = context.getSharedPreferences("client",
					Activity.MODE_PRIVATE);
			sh.edit().putString("clientid", regId).commit();
			AppSettings.clientId = regId;
			BaseTools.registJpush(context, 1);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()))
		{
			Log.d(TAG,
					"[MyReceiver] 接收到推送下来的自定义消息: "
							+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
			handleCustomMessage(context,bundle);

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction()))
		{
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction()))
		{
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Opening any notification clears this flag and the unread mark, mirroring the
			// "unread" custom message, which sets both.
			AppSettings.isLoggedIn = false;
			MainActivity.setUnreadMark(false);
			String extrasString = bundle.getString(JPushInterface.EXTRA_EXTRA);

			try
			{
				JSONObject json = NBSJSONObjectInstrumentation.init(extrasString);
				// optString yields an empty string for a missing key, so the equals checks below
				// cannot throw, and an unknown action launches nothing.
				String action = json.optString("action");
				String sourceId = json.optString("sys_id");
				Intent openIntent = null;
				DbUtils db = DbUtils.create(context, "TUTU.db");
				SubscribeBean bean = db.findFirst(Selector
						.from(SubscribeBean.class).where("muid", "=", AppSettings.userId)
						.and("source_id", "=", sourceId));
				if (bean != null)
				{
					int badger = bean.getBadger();
					// Lowers the badge but keeps it at zero or above: 3 becomes 2, and 0 stays 0.
					// Only the badger column is written back.
					if(badger>=1){
						badger = badger-1;
						bean.setBadger(badger);
					}
					db.update(bean, "badger");																				
				}
		
				// The adapter is static and null until the fragment provides one. The reload drops
				// rows with flag 2 and sorts by inserttime, descending.
				SubscribeSuccessAdapter mSubscribeSuccessAdapter = SubscribeFragment.getAdapter();
				if (mSubscribeSuccessAdapter!=null)
				{
					List<SubscribeBean> subscribeBeans = db.findAll(Selector.from(SubscribeBean.class)
							.where("muid", "=", AppSettings.userId).and("flag", "!=", 2)
							.orderBy("inserttime", true));
					// An empty result leaves the fragment's current list untouched.
					if (subscribeBeans != null && subscribeBeans.size() > 0)
					{
						SubscribeFragment.setSubscribes(subscribeBeans);
						mSubscribeSuccessAdapter.notifyDataSetChanged();						
					}
					
				}
				
				if (action.equals("news"))
				{
					openIntent = new Intent(context, DetailsActivity.class);
					String newsId = json.optString("page_id");
					NewsEntity mNewsEntity = new NewsEntity();
					mNewsEntity.setMId(newsId);
					// getString throws JSONException when "title" is absent, which skips the
					// launch entirely.
					mNewsEntity.setTitle(json.getString("title"));
					mNewsEntity.setNewsUrl(NetworkConstants.BASEURL
							+ NetworkConstants.WEBURL + newsId);
					openIntent.putExtra("news", mNewsEntity);					
				}else if (action.equals("unread"))
				{
					openIntent = new Intent(context, MainActivity.class);
					openIntent.putExtras(bundle);
					openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Set before the branch below so the tab is selected whether the app is
					// already in front or freshly started.
					MainActivity.currentTab = 1;
					// The cast expects AppSettings.baseContext to hold an Activity. When it is on
					// top, clicking the subscribe tab replaces starting a new activity.
					if (BaseTools.isTopActivity((Activity) AppSettings.baseContext))
					{
						MainActivity.subscribeTab.performClick();
						notificationManager.cancelAll();
						// Both unread exits return here, so the two-activity launch below never
						// runs for this action.
						return;
					}
					context.startActivity(openIntent);
					notificationManager.cancelAll();				
					return;
				}
				// other actions open nothing
				if (openIntent != null)
				{
					openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Intent mainIntent = new Intent(context, MainActivity.class);
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The main screen is placed beneath the details screen, so pressing back from
					// the article returns to it.
					Intent[] intents = { mainIntent, openIntent };
					context.startActivities(intents);
					notificationManager.cancelAll();
				}
			} catch (JSONException e)
			{
				// Parse or database failures are only printed, and no screen is opened.
				e.printStackTrace();
			} catch (DbException e)
			{
				e.printStackTrace();
			}

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction()))
		{
			Log.d(TAG,
					"[MyReceiver] 用户收到到RICH PUSH CALLBACK: "
							+ bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction()))
		{
			// This flag is read from the intent itself, defaulting to false when absent.
			boolean connected = intent.getBooleanExtra(
					JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.e(TAG, "[MyReceiver]" + intent.getAction()
					+ " connected state change to " + connected);
		} else
		{
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * Formats every extra for logging. The notification ID and connection flag use their typed
	 * getters. Any other non-string value prints as null, because Bundle.getString returns null on
	 * a type mismatch.
	 */
	private static String bundleToString(Bundle bundle)
	{
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet())
		{
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID))
			{
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE))
			{
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else
			{
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	private void handleCustomMessage(Context context, Bundle bundle)
	{
		String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		String jsonString = bundle.getString(JPushInterface.EXTRA_EXTRA);
		Intent msgIntent = new Intent(
				"com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
		msgIntent.putExtra("message", message);
		// Null or empty extras skip all processing, including the list refresh.
		if (!ExampleUtil.isEmpty(jsonString))
		{
			try
			{
				JSONObject extras = NBSJSONObjectInstrumentation.init(jsonString);
				if (extras != null && extras.length() > 0)
				{
					msgIntent.putExtra("extras", jsonString);
				}
				
				DbUtils db = DbUtils.create(context, "TUTU.db");
				JSONObject json = NBSJSONObjectInstrumentation.init(jsonString);
				String action = json.optString("action");
				if (action.equals("delete"))
				{
					// A page_id removes one stored news entry; otherwise the subscription with the
					// given sys_id is removed.
					if (json.has("page_id"))
						db.delete(NewsEntity.class,
								WhereBuilder.b("mId", "=", json.optString("page_id")));
					else
						db.delete(SubscribeBean.class,
								WhereBuilder.b("source_id", "=",
										json.optString("sys_id")));
				} else if (action.equals("unread"))
				{
					// The unread mark is set even when no matching subscription row exists.
					AppSettings.isLoggedIn = true;
					MainActivity.setUnreadMark(true);
					String title = json.optString("title");
					String sysId = json.optString("sys_id");
					// optInt gives 0 when sys_type is missing.
					int sysType = json.optInt("sys_type");
					SubscribeBean bean = db.findFirst(Selector
							.from(SubscribeBean.class).where("muid", "=", AppSettings.userId)
							.and("source_id", "=", sysId));
					// Only an existing row for this user and source is changed, and none is
					// created. For example, a badge of 2 becomes 3, and the new inserttime moves
					// the row to the top of the sorted reload.
					if (bean != null)
					{	
						bean.setBadger(bean.getBadger()+1);
						bean.setTitle(title);
						bean.setInserttime(System.currentTimeMillis());
						bean.setSystype(sysType);
						db.update(bean, "title", "badger", "inserttime", "systype");					
					}
				}
				
				SubscribeSuccessAdapter mSubscribeSuccessAdapter = SubscribeFragment.getAdapter();
				if (mSubscribeSuccessAdapter!=null)
				{
					List<SubscribeBean> subscribeBeans = db.findAll(Selector.from(SubscribeBean.class)
							.where("muid", "=", AppSettings.userId).and("flag", "!=", 2)
							.orderBy("inserttime", true));
					// A delete refreshes even an empty list, so removing the last subscription
					// clears it from view.
					if (subscribeBeans != null && (subscribeBeans.size() > 0 || action.equals("delete")))
					{
						SubscribeFragment.setSubscribes(subscribeBeans);
						mSubscribeSuccessAdapter.notifyDataSetChanged();						
					}
					
				}

			} catch (JSONException e)
			{

			} catch (DbException e)
			{

			}
		}
	}
}
