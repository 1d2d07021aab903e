/*
 * Asks the server for the newest Android build, compares its dotted version with the installed
 * one, and when it is newer shows an update dialog that can download and open the package. check
 * posts the request; its callback fills a Version, stores the download URL and file name in
 * mHashMap, and calls showDialog. The dialog's confirm button starts downloadApkThread, which
 * writes the file under the app's external files directory and reports progress, completion or an
 * I/O failure through mHandler, whose DOWNLOAD_FINISH case calls installApk. The time of each
 * shown dialog is kept in the "lastupdate" preferences to space out prompts.
 */
package com.hs.tutu_android.tool;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hs.tutu_android.R;
import com.hs.tutu_android.app.AppSettings;
import com.hs.tutu_android.bean.Version;
import com.hs.tutu_android.netconfig.NetworkConstants;
import com.hs.tutu_android.view.CircleBar;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检测版本是否更新
 */
public class CheckVerssionUtil {
	private CheckVerssionUtil instance;
	Context mContext;
	private ProgressBar mProgress;
	private TextView prog;
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_FAILED = 3;
	HashMap<String, String> mHashMap;
	private String mSavePath;
	int progress;
	private boolean cancelUpdate = false;
	Dialog alert;
	String msgs;
	CircleBar mCircleBar;
	ImageButton update_ok;

	private final String TAG = "CheckVerssionUtil";

	public CheckVerssionUtil(Context context) {
		this.mContext = context;
		// The last prompt time is read only here, so showDialog compares against the value stored
		// when this instance was built; 0 means none was stored.
		sp = mContext.getSharedPreferences("lastupdate", Context.MODE_PRIVATE);
		lastTime = sp.getLong("lasttime", 0);
	}

	private SharedPreferences sp;

	private long lastTime;

	/**
	 * Builds the request body {"get_newest_app":{"type":"android"}}; on a JSONException the partly
	 * filled object is still serialized.
	 */
	private String getPullParam() {
		JSONObject param = new JSONObject();
		JSONObject sub_param = new JSONObject();
		try {
			sub_param.put("type", "android");
			param.put("get_newest_app", sub_param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return NBSJSONObjectInstrumentation.toString(param);
	}

	/**
	 * time is the minimum gap in milliseconds between optional prompts and is passed through to
	 * showDialog. The failure callback only defers to the base handler, so a failed request shows
	 * nothing.
	 */
	public void check(final int time) {
		RequestParams params = new RequestParams();
		params.put("post_data", getPullParam());
		TTAsyncHttp.post(mContext, NetworkConstants.URL, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (JsonUtils.isSuccess(response)) {
							JSONObject sub = response.optJSONObject("data")
									.optJSONObject("get_newest_app");
							LogUtils.d("@@@" + sub);
							if (sub != null) {

								Version version = new Version();
								version.setDesc(sub.optString("description"));
								// An is_update of 0 marks the update as mandatory.
								version.setMustup(sub.optInt("is_update") == 0);
								version.setSize(sub.optString("size"));
								version.setUrl(sub.optString("url"));
								version.setVersion(sub.optString("version"));
								// Replaced on each successful response; the download thread and
								// installApk read url and name from it, so a download only works
								// after a check has found a newer version.
								mHashMap = new HashMap<String, String>();
								if (version != null && checkIsUp(version)) {
									mHashMap.put("url", version.getUrl());
									mHashMap.put("name", "tutu.apk");
									showDialog(version, mContext, time);
									AppSettings.isLatestVersion = true;
								} else {
									AppSettings.isLatestVersion = false;
									Toast.makeText(mContext, "已是最新版本", Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				});
	}

	/**
	 * Returns true only when the server version is higher. Example: "1.10.2" against "1.9.5" ties
	 * on "1", then "10" is longer than "9", so true; "1.2" against "1.2.1" reaches a missing third
	 * part, which counts as empty and therefore shorter, so false. Equal versions fall through to
	 * false.
	 */
	final boolean checkIsUp(Version version) {
		String[] newest = version.getVersion().split("\\.");
		String[] thisversion = ExampleUtil.GetVersion(mContext).split("\\.");
		// Part by part, as numbers: the longer run of digits is the larger one.
		for (int i = 0; i < newest.length || i < thisversion.length; i++) {
			String a = i < newest.length ? newest[i] : "", b = i < thisversion.length ? thisversion[i] : "";
			int diff = a.length() != b.length() ? a.length() - b.length() : a.compareToIgnoreCase(b);
			if (diff != 0)
				return diff > 0;
		}
		return false;

	}

	public void showDialog(final Version version, Context context, int time) {
		// The dialog is shown when no prompt was recorded, when at least time ms have passed since
		// the last one, or whenever the update is mandatory. Example: with time 86400000 and the
		// last prompt 3 hours ago, an optional update is skipped.
		if (lastTime == 0
				|| (System.currentTimeMillis() - lastTime >= time)
				|| version.getMustup()) {
			msgs = version.getDesc();

			alert = new Dialog(context, R.style.MDialog);
			alert.setContentView(R.layout.dialog_update_change);
			mCircleBar = (CircleBar) alert.findViewById(R.id.circleBar);
			update_ok = (ImageButton) alert.findViewById(R.id.update_ibt);

			TextView mMessage = (TextView) alert
					.findViewById(R.id.update_desc);
			TextView update_cancle = (TextView) alert
					.findViewById(R.id.update_cancle);

			mMessage.setText(msgs);
			if (version.getMustup()) {
				update_cancle.setVisibility(View.GONE);
			} else {
				update_cancle.setVisibility(View.VISIBLE);
			}

			update_cancle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alert.dismiss();
				}
			});


			update_ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Hiding the button keeps a second tap from starting another download thread;
					// DOWNLOAD_FAILED shows it again.
					update_ok.setVisibility(View.GONE);
					myDown(alert);
				}
			});

			// A mandatory update both hides the cancel text and blocks back-key dismissal, leaving
			// the download button as the only way out.
			alert.setCancelable(!version.getMustup());
			alert.show();
			// Written after showing, so the next check with the same gap is held back; commit
			// writes synchronously.
			sp.edit().putLong("lasttime", System.currentTimeMillis()).commit();

		}

	}

	private void bDown(Context context, DialogInterface dialog) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		context.startActivity(intent);
		dialog.dismiss();
	}

	final void myDown(DialogInterface dialog) {
		downloadApk();
	}

	private void downloadApk() {
		new downloadApkThread().start();
	}

	/**
	 * Expects mSavePath to have been set by the download thread; if the file is absent it returns
	 * without notice. FLAG_ACTIVITY_NEW_TASK lets the intent start from a non-activity context.
	 */
	final void installApk() {
		File apkfile = new File(mSavePath, mHashMap.get("name"));
		if (!apkfile.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	/**
	 * Created without a Looper argument, so it binds to the thread that builds this object, and
	 * the download thread's messages are handled there, where the views can be touched.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				msgs = progress + "%";
				mCircleBar.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				installApk();
				break;
			case DOWNLOAD_FAILED:
				update_ok.setVisibility(View.VISIBLE);
				Toast.makeText(mContext, "下载失败，请重试", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private class downloadApkThread extends Thread {
		public void run() {
			try {
				// When external storage is not mounted, nothing is downloaded and no message is
				// sent.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					String sdpath = mContext.getExternalFilesDir(null)
							+ "/";
					mSavePath = sdpath + "download";
					URL url = new URL(mHashMap.get("url"));
					HttpURLConnection conn = (HttpURLConnection) NBSInstrumentation
							.openConnection(url.openConnection());
					conn.connect();
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();

					File file = new File(mSavePath);
					if (!file.exists()) {
						file.mkdir();
					}
					File apkFile = new File(mSavePath, mHashMap.get("name"));
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					byte buf[] = new byte[1024];
					do {
						int numread = is.read(buf);
						count += numread;
						// Example: with a Content-Length of 2048, the first 1024-byte read gives
						// 50. An unknown length (-1) keeps progress at 0, so no DOWNLOAD messages
						// are sent.
						progress = length > 0 ? (int) (count * 100.0 / length) : 0;
						if (progress != 0)
							mHandler.sendEmptyMessage(DOWNLOAD);
						// A read of 0 or -1 ends the stream: the dialog is dismissed and the
						// handler is asked to install.
						if (numread <= 0) {
							alert.dismiss();
							mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							break;
						}
						fos.write(buf, 0, numread);
					} while (!cancelUpdate);
					fos.close();
					is.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
			}
		};
	};

	/**
	 * Does nothing when no dialog was created or it is already hidden.
	 */
	public void dismiss() {
		if (alert != null && alert.isShowing()) {
			alert.dismiss();
		}

	}

}
