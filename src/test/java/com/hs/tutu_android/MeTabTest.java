/*
 * Covers the 我 tab of MainActivity and the screens it opens, under Robolectric. The sign-in entry
 * routes to SignActivity, ScoreActivity or LateSignActivity according to the user and the streak
 * state kept on the server. Sharing through the popup earns points. A broken streak is restored by
 * counting shares in the "config" preferences under the user id. Further tests cover feedback, the
 * push switch and its one-time tip, the update check and download, and push registration. Each
 * test picks a user with signIn, moves time with advance and polls with waitFor. It then checks
 * views, the server's scores and feedback, and the toasts, dialogs and popups that Robolectric's
 * shadows record.
 */
package com.hs.tutu_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.hs.tutu_android.app.AppSettings;
import com.hs.tutu_android.bean.NewsEntity;
import com.hs.tutu_android.view.UISwitchButton;
import com.hs.tutu_android.view.tipsview.ShowTipsView;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The 我 tab: sign-in points, streak, exchange, feedback, push switch, update check, push registration. */
public class MeTabTest extends AppTest {

	/** The main screen with its 我 tab shown by a click on the tab. */
	private static MainActivity meTab() {
		// A new MainActivity on every call, so a test can reopen the tab and see state read afresh
		// from the server and preferences.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ll_wo).performClick();
		return main;
	}

	private static PopupWindow latestPopup() {
		// This is the popup most recently shown anywhere in the application, so callers read it
		// right after the click that opened it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Picks an item of the share popup (0 WeChat, 1 Moments). */
	private static void shareTo(int position) {
		GridView grid = (GridView) latestPopup().getContentView().findViewById(R.id.pictorial_share_grid);
		// No item view is passed; the item's position doubles as its id.
		grid.performItemClick(null, position, position);
	}

	private static Intent signEntry(MainActivity main, Class<?> type) {
		// next() takes the activity the click started and expects it to be of the given type, so
		// each call consumes one started intent.
		main.findViewById(R.id.rl_sign_in).performClick();
		return next(main, type);
	}

	@Test
	public void signInClaimsTodaysPointAndShowsRules() throws Exception {
		// User 10002 starts with 2 points and has not signed in today, so the entry opens
		// SignActivity with score 2.
		signIn("10002");
		MainActivity main = meTab();
		Intent i = signEntry(main, SignActivity.class);
		assertEquals(2, i.getIntExtra(AppSettings.scoreTag, -1));
		SignActivity sign = build(SignActivity.class, i);
		assertEquals("2", text(sign, R.id.tv_myjifen));
		// Claiming opens ScoreActivity. Its total changes only when the server's reply arrives: 2
		// + 1 = 3.
		sign.findViewById(R.id.ll_get_score).performClick();
		ScoreActivity score = build(ScoreActivity.class, next(sign, ScoreActivity.class));
		waitFor(() -> text(score, R.id.tv_myscore).equals("我的积分为3分"));
		assertEquals("今日签到成功", text(score, R.id.today_sign));
		assertEquals(3, server.score("10002"));

		score.findViewById(R.id.ll_guard).performClick();
		PopupWindow rules = latestPopup();
		assertTrue(rules.isShowing());
		assertTrue(((TextView) rules.getContentView().findViewById(R.id.pp_gaurd)).getText().toString()
				.startsWith("游戏规则："));
		// An ACTION_OUTSIDE touch on the popup's root view closes the rules popup.
		rules.getContentView().getRootView()
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		assertFalse(rules.isShowing());

		// Signed today: the entry now opens the score screen with the total.
		ScoreActivity again = build(ScoreActivity.class, signEntry(meTab(), ScoreActivity.class));
		assertEquals("今日已签到", text(again, R.id.today_sign));
		assertEquals("我的积分为3分", text(again, R.id.tv_myscore));
		// The reopened screen still shows the day's +1 beside the total.
		assertEquals("+1", text(again, R.id.tv_textThree));
	}

	@Test
	public void signInEntryRoutesByUserAndStreak() throws Exception {
		// Nobody signed in: the sign-in screen without a score, and claiming asks to sign in.
		MainActivity main = meTab();
		Intent i = signEntry(main, SignActivity.class);
		// With no user, the intent carries no extras at all, not even a score.
		assertNull(i.getExtras());
		SignActivity sign = build(SignActivity.class, i);
		assertEquals(View.GONE, sign.findViewById(R.id.ll_myscore).getVisibility());
		sign.findViewById(R.id.ll_get_score).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(sign).getNextStartedActivity().getComponent().getClassName());

		// A broken streak opens the late sign-in screen with the points at stake.
		signIn("10001");
		// User 10001's data holds a broken streak worth 3 points, so the entry opens
		// LateSignActivity instead.
		i = signEntry(meTab(), LateSignActivity.class);
		assertEquals(3, i.getIntExtra(AppSettings.scoreTag, -1));
		assertEquals("3", text(build(LateSignActivity.class, i), R.id.tv_total_score));

		// Offline: a toast and nothing opens.
		MainActivity off = meTab();
		// The tab is built online; only the click meets the offline state. The toast appears, and
		// nothing starts even after the delayed work has run.
		offline(true);
		off.findViewById(R.id.rl_sign_in).performClick();
		assertEquals(off.getString(R.string.not_net_connection), ShadowToast.getTextOfLatestToast());
		advance(100);
		assertNull(shadowOf(off).getNextStartedActivity());
	}

	@Test
	public void shareFromScoreScreenAddsTheDaysPointOnce() throws Exception {
		signIn("10002");
		SignActivity sign = build(SignActivity.class, signEntry(meTab(), SignActivity.class));
		sign.findViewById(R.id.ll_get_score).performClick();
		ScoreActivity score = build(ScoreActivity.class, next(sign, ScoreActivity.class));
		// Both the server score and the screen are awaited, because the screen may be drawn before
		// the claim's reply has been applied.
		waitFor(() -> server.score("10002") == 3 && text(score, R.id.today_sign).equals("今日签到成功"));

		score.findViewById(R.id.tv_share).performClick();
		// A share at position 1 adds one point, 3 to 4, and then hides the +1 hint.
		shareTo(1);
		waitFor(() -> text(score, R.id.tv_textOne).equals("今日已领取分享积分"));
		assertEquals(4, server.score("10002"));
		assertEquals(View.GONE, score.findViewById(R.id.tv_textThree).getVisibility());
		assertEquals(score.getString(R.string.shared_success), ShadowToast.getTextOfLatestToast());

		// A second share the same day asks for nothing more.
		score.findViewById(R.id.tv_share).performClick();
		shareTo(0);
		advance(100);
		// A second share the same day queues no point request and leaves the score at 4.
		assertFalse(AppSettings.hasPendingSync);
		assertEquals(4, server.score("10002"));

		// The score screen opened later knows the share point is taken.
		ScoreActivity later = build(ScoreActivity.class, signEntry(meTab(), ScoreActivity.class));
		assertEquals("今日已领取分享积分", text(later, R.id.tv_textOne));
		assertEquals(View.GONE, later.findViewById(R.id.tv_textFour).getVisibility());
	}

	/** Shares an article from its page to the chosen platform of the share popup. */
	private static void shareArticle(String id, int position) {
		NewsEntity news = new NewsEntity();
		news.setMId(id);
		news.setTitle("t" + id);
		news.setNewsUrl(server.baseUrl() + "/news?id=" + id);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class).putExtra("news", news);
		DetailsActivity details = build(DetailsActivity.class, i);
		SharedPreferences config = details.getSharedPreferences("config", Context.MODE_PRIVATE);
		// The share count is kept per user in the "config" preferences, keyed by the user id, and
		// defaults to 0.
		int before = config.getInt(AppSettings.userId, 0);
		details.findViewById(R.id.toolbar_right).performClick();
		shareTo(position);
		waitFor(() -> details.getString(R.string.shared_success).equals(ShadowToast.getTextOfLatestToast()));
		// Clearing the toasts keeps the next call's waitFor from matching this share's toast.
		ShadowToast.reset();
		// Only a share at position 1 raises the count, by one.
		assertEquals(position == 1 ? before + 1 : before, config.getInt(AppSettings.userId, 0));
	}

	@Test
	public void brokenStreakIsRestoredAfterTwoMomentsShares() throws Exception {
		signIn("10002");
		shareArticle("1004", 1); // another user's share counts for that user only
		signIn("10001");
		LateSignActivity late = build(LateSignActivity.class, signEntry(meTab(), LateSignActivity.class));
		// With no counted shares for 10001, the restore button only shows a dialog, which ok
		// closes.
		late.findViewById(R.id.tv_re_live).performClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		popup.findViewById(R.id.ok).performClick();
		assertFalse(popup.isShowing());

		shareArticle("1001", 1);
		shareArticle("1002", 0); // not Moments: not counted
		// After one counted share the restore button again shows a new dialog and starts nothing,
		// so one share is not enough.
		late.findViewById(R.id.tv_re_live).performClick();
		assertTrue(ShadowDialog.getLatestDialog() != popup && ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(late).getNextStartedActivity());

		// The second counted share lets the restore go ahead.
		shareArticle("1003", 1);
		late.findViewById(R.id.tv_re_live).performClick();
		Intent i = next(late, SignActivity.class);
		assertEquals(4, i.getIntExtra(AppSettings.scoreTag, -1));
		assertEquals(4, server.score("10001"));
		// Restoring sets the server score to 4, passes 4 on to SignActivity, and resets the user's
		// share count to 0.
		assertEquals(0, late.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("10001", -1));
		assertEquals("4", text(build(SignActivity.class, i), R.id.tv_myjifen));
	}

	@Test
	public void brokenStreakGivenUpClearsThePoints() throws Exception {
		signIn("10001");
		LateSignActivity late = build(LateSignActivity.class, signEntry(meTab(), LateSignActivity.class));
		// Giving up sets the server score to 0 and opens SignActivity with score 0.
		late.findViewById(R.id.tv_die).performClick();
		Intent i = next(late, SignActivity.class);
		assertEquals(0, i.getIntExtra(AppSettings.scoreTag, -1));
		assertEquals(0, server.score("10001"));
		// The next entry finds no streak to restore: today is still to be signed.
		assertEquals(0, signEntry(meTab(), SignActivity.class).getIntExtra(AppSettings.scoreTag, -1));
	}

	@Test
	public void exchangeOpensTheUsersPageAndShowsFailureOffline() throws Exception {
		signIn("10001");
		LateSignActivity late = build(LateSignActivity.class, signEntry(meTab(), LateSignActivity.class));
		// The exchange link opens ChangeActivity, which loads the server's /qd/exchange page with
		// the user id as uid.
		late.findViewById(R.id.title_right_tv).performClick();
		ChangeActivity change = build(ChangeActivity.class, next(late, ChangeActivity.class));
		WebView web = (WebView) change.findViewById(R.id.webView);
		assertEquals(server.baseUrl() + "/qd/exchange?uid=10001", shadowOf(web).getLastLoadedUrl());

		// The same error call is made twice. Online the page stays visible; only when offline is
		// the web view hidden and the failure panel shown, so the network state decides.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "down", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, change.findViewById(R.id.ll_loadfail).getVisibility());
		// Going offline after the first error call is what makes the second call show the failure
		// panel.
		offline(true);
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "down", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, web.getVisibility());
		assertEquals(View.VISIBLE, change.findViewById(R.id.ll_loadfail).getVisibility());
	}

	@Test
	public void feedbackIsSentAndThanked() {
		// With no user signed in, the sent text reaches the server, and the thanks dialog shows
		// its et_one part.
		MainActivity main = meTab();
		main.findViewById(R.id.left_feedback_sv).performClick();
		FeedbackActivity feedback = build(FeedbackActivity.class, next(main, FeedbackActivity.class));
		((EditText) feedback.findViewById(R.id.et_suggest)).setText("字再大一点");
		feedback.findViewById(R.id.title_right_tv).performClick();
		waitFor(() -> feedback.feedbackDialog != null);
		assertEquals(List.of("字再大一点"), server.feedbacks());
		Dialog thanks = feedback.feedbackDialog;
		assertTrue(thanks.isShowing());
		assertEquals(View.VISIBLE, thanks.findViewById(R.id.et_one).getVisibility());
		// et_ok closes the dialog and also finishes the feedback screen.
		thanks.findViewById(R.id.et_ok).performClick();
		assertFalse(thanks.isShowing());
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void feedbackRefusesEmptyTextAndOfflineAndThanksSignedInUserBriefly() throws Exception {
		signIn("10002");
		FeedbackActivity feedback = build(FeedbackActivity.class, null);
		// Empty text sends nothing and shows no dialog, even after delayed work has run.
		feedback.findViewById(R.id.title_right_tv).performClick();
		advance(200);
		assertNull(feedback.feedbackDialog);
		((EditText) feedback.findViewById(R.id.et_suggest)).setText("好用");
		offline(true);
		// Offline, the toast appears and nothing reaches the server.
		feedback.findViewById(R.id.title_right_tv).performClick();
		assertEquals("网络连接失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		advance(200);
		assertTrue(server.feedbacks().isEmpty());
		offline(false);
		feedback.findViewById(R.id.title_right_tv).performClick();
		waitFor(() -> feedback.feedbackDialog != null);
		// For the signed-in user 10002, the thanks dialog hides both et_one and et_two.
		assertEquals(View.GONE, feedback.feedbackDialog.findViewById(R.id.et_one).getVisibility());
		assertEquals(View.GONE, feedback.feedbackDialog.findViewById(R.id.et_two).getVisibility());
	}

	private static boolean tipShown(Activity a) {
		// Only the decor view's direct children are searched, so a tip added deeper in the tree
		// would not count.
		ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
		for (int k = 0; k < decor.getChildCount(); k++) {
			if (decor.getChildAt(k) instanceof ShowTipsView) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void pushSwitchShowsServerStateTogglesItAndTipsOnce() {
		MainActivity main = meTab();
		UISwitchButton sw = (UISwitchButton) main.findViewById(R.id.more_item_switch);
		// The switch shows the server's state once the reply arrives. The tip is added only after
		// a delay, so it is absent at first and present after 500 ms.
		waitFor(sw::isChecked);
		assertFalse(tipShown(main));
		advance(500);
		assertTrue(tipShown(main));

		sw.performClick();
		// Switching off sets the server's value for this device to 1 and leaves the switch
		// unchecked.
		waitFor(() -> server.pushSwitch(AppSettings.deviceId) == 1);
		assertFalse(sw.isChecked());
		offline(true);
		sw.performClick();
		assertEquals(main.getString(R.string.not_net_connection), ShadowToast.getTextOfLatestToast());
		offline(false);

		MainActivity again = meTab();
		UISwitchButton sw2 = (UISwitchButton) again.findViewById(R.id.more_item_switch);
		// The listener is attached once the server's state has been applied, so the switch is read
		// only after that.
		waitFor(() -> ReflectionHelpers.getField(sw2, "mOnCheckedChangeListener") != null);
		assertFalse(sw2.isChecked());
		advance(500);
		// On the second opening the tip is not shown again.
		assertFalse(tipShown(again));
	}

	@Test
	public void updateCheckShowsDialogDownloadsAndAsksToInstall() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context app = RuntimeEnvironment.getApplication();
		// The server offers 1.10: newer than 1.9, not newer than 1.10.
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.versionName = "1.10";
		MainActivity main = meTab();
		main.findViewById(R.id.left_checkversion_sv).performClick();
		waitFor(() -> ShadowToast.showedToast("已是最新版本"));
		assertNull(ShadowDialog.getLatestDialog());
		ShadowToast.reset();
		info.versionName = "1.9";
		main.findViewById(R.id.left_checkversion_sv).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(((TextView) dialog.findViewById(R.id.update_desc)).getText().toString().contains("未读数"));
		assertTrue(AppSettings.isLatestVersion);
		assertFalse(ShadowToast.showedToast("已是最新版本"));

		// A failed download gives the update button back.
		File blocked = new File(app.getExternalFilesDir(null), "download");
		// A plain file named download in the external files folder takes that folder's place, so
		// the download fails and the update button stays visible for a retry.
		blocked.createNewFile();
		dialog.findViewById(R.id.update_ibt).performClick();
		waitFor(() -> ShadowToast.showedToast("下载失败，请重试"));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.update_ibt).getVisibility());
		blocked.delete();
		// With the file gone, the download goes to download/tutu.apk.
		dialog.findViewById(R.id.update_ibt).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The APK is over 100 KB, the dialog has closed, and the install request is an ACTION_VIEW
		// intent with the package-archive type.
		assertEquals(new File(blocked, "tutu.apk"), apk); // in the app's own folder
		assertTrue(apk.length() > 100 * 1024);
		assertFalse(dialog.isShowing());
		// The progress bar's private mProgress is read by reflection and has reached at least 99.
		int progress = ReflectionHelpers.getField(dialog.findViewById(R.id.circleBar), "mProgress");
		assertTrue(progress >= 99);
	}

	@Test
	public void pushRegistrationStoresTheIdAndRegisters() {
		// Initializing JPush leads to the client id being stored under clientid in the "client"
		// preferences and copied to AppSettings.clientId. It is also registered on the server for
		// this device with status 1.
		JPushInterface.init(RuntimeEnvironment.getApplication());
		waitFor(() -> server.jpushRegistration(AppSettings.deviceId) != null);
		Map<String, Object> reg = server.jpushRegistration(AppSettings.deviceId);
		String id = RuntimeEnvironment.getApplication().getSharedPreferences("client", Context.MODE_PRIVATE)
				.getString("clientid", null);
		assertNotNull(id);
		assertEquals(id, AppSettings.clientId);
		assertEquals(id, reg.get("clientid"));
		assertEquals(1, ((Number) reg.get("status")).intValue());
	}

	@Test
	public void aLongSwipeRightGoesBackOnce() {
		SignActivity sign = build(SignActivity.class, signEntry(meTab(), SignActivity.class));
		// Five events at y 600 move right from x 20 to x 370, 350 px in all, then lift.
		int[] xs = { 0, 100, 250, 300, 350 };
		for (int k = 0; k < xs.length; k++) {
			sign.dispatchTouchEvent(MotionEvent.obtain(0, k * 10, k == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 20 + xs[k], 600, 0));
		}
		// The swipe starts MainActivity once, and no second activity follows.
		sign.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 370, 600, 0));
		assertEquals(MainActivity.class.getName(), shadowOf(sign).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(sign).getNextStartedActivity());
	}
}
