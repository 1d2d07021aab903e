// Stand-in for SMSSDK's cn.smssdk.SMSSDK (SMS verification codes): asks the stand-in server
// (system property app.server) to send a code to a phone and to check one, and reports to the
// registered EventHandlers on the main thread.
package cn.smssdk;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SMSSDK {
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;

	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();

	public static synchronized void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static synchronized void unregisterAllEventHandler() {
		handlers.clear();
	}

	/** The server makes a code for the phone and sends it as an SMS. */
	public static void getVerificationCode(final String country, final String phone) {
		new Thread() {
			public void run() {
				try {
					post("/sms/send", "zone=" + encode(country) + "&phone=" + encode(phone));
					report(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
				} catch (Exception e) {
					report(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, e);
				}
			}
		}.start();
	}

	/** Checks the code against the one the server sent to the phone. */
	public static void submitVerificationCode(final String country, final String phone, final String code) {
		new Thread() {
			public void run() {
				try {
					String reply = post("/sms/verify", "zone=" + encode(country) + "&phone=" + encode(phone)
							+ "&code=" + encode(code));
					if (new JSONObject(reply).optInt("code") != 1)
						throw new Exception("验证码错误");
					HashMap<String, Object> data = new HashMap<String, Object>();
					data.put("country", country);
					data.put("phone", phone);
					report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
				} catch (Exception e) {
					report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, e);
				}
			}
		}.start();
	}

	private static String encode(String value) throws IOException {
		return URLEncoder.encode(value, "UTF-8");
	}

	/** Posts the form to the server and returns the body of its 200 reply. */
	private static String post(String path, String form) throws IOException {
		URL url = new URL(System.getProperty("app.server", "http://127.0.0.1:8080") + path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + status + " from " + url);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;)
				body.write(buffer, 0, n);
			in.close();
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static void report(final int event, final int result, final Object data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				List<EventHandler> current;
				synchronized (SMSSDK.class) {
					current = new ArrayList<EventHandler>(handlers);
				}
				for (EventHandler handler : current)
					handler.afterEvent(event, result, data);
			}
		});
	}
}
