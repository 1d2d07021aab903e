package com.hs.tutu_android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.hs.tutu_android.app.AppSettings;
import com.hs.tutu_android.bean.UserBean;
import com.hs.tutu_android.tool.BaseTools;
import com.lidroid.xutils.DbUtils;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import tutu.server.StubServer;

/**
 * Base of the app's tests: one stand-in server per test sandbox, started before the app reads
 * its address (app.server) and reset to its seed before each test, with the app's static state
 * back at its start values.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static final StubServer server = startServer();

	private static StubServer startServer() {
		StubServer started = StubServer.start(0);
		System.setProperty("app.server", started.baseUrl());
		return started;
	}

	@Before
	public void resetState() {
		server.reset();
		// A device has an ANDROID_ID; Robolectric's has none until one is set.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "test-device");
		AppSettings.deviceId = BaseTools.getDeivceId(RuntimeEnvironment.getApplication());
		AppSettings.userId = "";
		AppSettings.lastSyncTime = 0;
		AppSettings.startTime = 0;
		AppSettings.commentCount = 0;
		AppSettings.maxRetryCount = 6;
		AppSettings.hasPendingSync = false;
		AppSettings.isDebug = false;
		AppSettings.isSignedIn = false;
		AppSettings.isLoggedIn = false;
		AppSettings.isLatestVersion = false;
		AppSettings.lastCheckTime = 0;
		MainActivity.currentTab = 1;
		MainActivity.switchTab = false;
	}

	/** Runs the main looper (where loopj delivers replies) until done holds, or fails. */
	protected static void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out waiting");
	}

	/** The app's database. */
	protected static DbUtils db() {
		return DbUtils.create(RuntimeEnvironment.getApplication(), "TUTU.db");
	}

	/** Takes the device off the network, or puts it back on Wi-Fi. */
	protected static void offline(boolean off) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(off ? null
				: ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Signs the user in on this device as a sign-in leaves it: the only user row, and AppSettings.userId. */
	protected static void signIn(String uid) throws Exception {
		UserBean user = new UserBean();
		user.setMuid(uid);
		user.setNick_name("u" + uid);
		db().deleteAll(UserBean.class);
		db().save(user);
		AppSettings.userId = uid;
	}

	/** What `from` started last (waiting for it), checked to be `type`. */
	protected static Intent next(Activity from, Class<?> type) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		return started;
	}

	protected static <T extends Activity> T build(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Moves the main looper's clock on, running what was posted for that time. */
	protected static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
	}
}
