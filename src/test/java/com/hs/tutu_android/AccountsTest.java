/*
 * Robolectric tests that drive the account screens by tapping views and following each started
 * Intent into the next activity, then check the server, the app database and AppSettings. Helpers
 * seed the rows a guest or a signed-in user would leave, open MainActivity on tab 3, and chain the
 * sign-in screens through AppTest's next and build. Server replies land on the main looper, so
 * results are awaited through waitFor and toast. Each screen's click lock is cleared by reflection
 * before a repeated press.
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
import android.content.Intent;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.graphics.Bitmap;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.hs.tutu_android.app.AppSettings;
import com.hs.tutu_android.bean.StoreEntity;
import com.hs.tutu_android.bean.SubscribeBean;
import com.hs.tutu_android.bean.UserBean;
import com.hs.tutu_android.netconfig.NetworkConstants;
import com.lidroid.xutils.db.sqlite.Selector;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-in, registration, password reset, profile and log out, from the 我 tab. */
public class AccountsTest extends AppTest {

	/** A favourite kept on this device (flag 0: already synced) of an owner ("" = nobody signed in). */
	private static void favourite(String articleId, String muid) throws Exception {
		StoreEntity store = new StoreEntity();
		store.setMId(articleId);
		store.setMuid(muid);
		db().save(store);
	}

	private static void signedIn(String uid, String plat) throws Exception {
		UserBean user = new UserBean();
		user.setMuid(uid);
		// The nickname is taken from the server's record for uid, so names shown on screen can be
		// compared with server.userName.
		user.setNick_name(server.userName(uid));
		user.setIcon("");
		user.setPlat(plat);
		db().save(user);
	}

	/** The main screen opened on the 我 tab. */
	private static MainActivity meTab() {
		// currentTab is static and read when MainActivity starts, so it is set before the build;
		// resetState leaves it at 1.
		MainActivity.currentTab = 3;
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static LoginActivity loginFromMeTab() {
		MainActivity main = meTab();
		// While signed out, a tap on the avatar starts LoginActivity; next waits for that Intent
		// and checks its class.
		main.findViewById(R.id.avatar).performClick();
		return build(LoginActivity.class, next(main, LoginActivity.class));
	}

	/** The phone sign-in screen, opened from the sign-in screen's phone button. */
	private static RealLoginActivity phoneLogin(LoginActivity login) {
		login.findViewById(R.id.phone_login_bt).performClick();
		return build(RealLoginActivity.class, next(login, RealLoginActivity.class));
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void toast(String expected) {
		// Waits until the newest toast shows the expected text, then resets so a later check
		// cannot match this toast again. The ignored-press check relies on that reset.
		waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	/** Lets the next press through the screen's 3-second lock, which counts wall-clock time. */
	private static void unlock(Activity a) throws Exception {
		unlock(a, "lastClickTime");
	}

	private static void unlock(Activity a, String field) throws Exception {
		// getDeclaredField looks only at the activity's own class, so the named field has to be
		// declared there. A time of 0 makes any current time count as more than 3 s later.
		Field last = a.getClass().getDeclaredField(field);
		last.setAccessible(true);
		last.setLong(a, 0);
	}

	/** The main screen started on the 我 tab, showing the user signed in. */
	private static void backOnMeTab(Activity from, String uid) {
		assertTrue(from.isFinishing());
		assertEquals(3, MainActivity.currentTab);
		assertEquals(uid, AppSettings.userId);
		// Builds the MainActivity Intent that from started into a new screen, whose name line has
		// to match the server's nickname for uid.
		assertEquals(server.userName(uid), text(build(MainActivity.class, next(from, MainActivity.class)), R.id.user_des));
	}

	@Test
	public void thirdPartySignInHandsEarlierFavouritesAndSubscriptionsToTheUser() throws Exception {
		favourite("1002", "");
		favourite("1004", "");
		// A subscription saved with muid "" belongs to nobody, like the two favourites above.
		SubscribeBean sub = new SubscribeBean();
		sub.setSource_id("103");
		sub.setSystype(1);
		sub.setMuid("");
		db().save(sub);
		MainActivity main = meTab();
		main.findViewById(R.id.user_des).performClick(); // the words 点击进行登录 open sign-in too
		// peek leaves the Intent queued for next below. The same Intent is kept so the login
		// result can be delivered back to main afterwards.
		Intent started = shadowOf(main).peekNextStartedActivity();
		LoginActivity login = build(LoginActivity.class, next(main, LoginActivity.class));

		login.findViewById(R.id.login_sina_rl).performClick();
		// The uploads follow the sign-in reply, so the test waits for both bookmarks before it
		// reads userId.
		waitFor(() -> server.bookmarks(AppSettings.userId).size() == 2);
		String uid = AppSettings.userId;
		assertEquals(Arrays.asList("1002", "1004"), server.bookmarks(uid));
		assertEquals(Arrays.asList("103"), server.subscriptions(uid));
		UserBean user = db().findFirst(UserBean.class);
		assertEquals(uid, user.getMuid());
		assertEquals(server.userName(uid), user.getNick_name());
		assertTrue(login.isFinishing());
		// Hands main the result code login finished with; after that the 我 tab shows the signed-in
		// name.
		shadowOf(main).receiveResult(started, shadowOf(login).getResultCode(), null);
		assertEquals(server.userName(uid), text(main, R.id.user_des));
	}

	@Test
	public void signingInAgainKeepsTheUsersFavouriteAndSendsTheNewOnes() throws Exception {
		LoginActivity login = loginFromMeTab();
		RealLoginActivity first = phoneLogin(login);
		first.findViewById(R.id.login_tencent_rl).performClick();
		waitFor(first::isFinishing);
		assertEquals(111, shadowOf(first).getResultCode());
		String uid = AppSettings.userId;
		assertEquals(server.userName(uid), db().findFirst(UserBean.class).getNick_name());

		// Signed out on this device; the user's favourite stays, three more are made meanwhile.
		db().deleteAll(UserBean.class);
		AppSettings.userId = "";
		// Worked case: the user already owns 1001, so the guest copy of 1001 is not sent, while
		// 1005 and 1006 are. That leaves exactly one guest row.
		favourite("1001", uid);
		favourite("1001", "");
		favourite("1005", "");
		favourite("1006", "");
		RealLoginActivity again = phoneLogin(login);
		again.findViewById(R.id.login_tencent_rl).performClick();
		waitFor(() -> server.bookmarks(uid).size() == 2);
		assertEquals(uid, AppSettings.userId);
		assertEquals(Arrays.asList("1005", "1006"), server.bookmarks(uid));
		List<StoreEntity> left = db().findAll(Selector.from(StoreEntity.class).where("muid", "=", ""));
		assertEquals(1, left.size());
		assertEquals("1001", left.get(0).getMId());
	}

	@Test
	public void phoneSignInChecksTheInputAndReturnsToTheMeTab() throws Exception {
		favourite("1005", "");
		SubscribeBean sub = new SubscribeBean();
		sub.setSource_id("104");
		sub.setMuid("");
		db().save(sub);
		LoginActivity login = loginFromMeTab();
		RealLoginActivity real = phoneLogin(login);
		// On an empty form, the first press is refused for the empty phone number, and a second
		// press within 3 s shows no toast at all.
		real.findViewById(R.id.login_bt).performClick();
		toast("手机号不能为空");
		real.findViewById(R.id.login_bt).performClick();
		assertNull("a press within 3 s of the last is ignored", ShadowToast.getTextOfLatestToast());
		unlock(real);
		// Each row holds a phone, a password and the expected toast. In order, the rows test an
		// empty phone, an empty password, a 10-digit phone, a 5-character password, a wrong
		// password and a number with no account.
		String[][] refused = { { "", "123456", "手机号不能为空" }, { "13800000000", "", "密码不能为空" },
				{ "1380000000", "123456", "请输入正确的手机号码" }, { "13800000000", "12345", "密码长度为6到16位哟" },
				{ "13800000000", "000000", "手机号或密码错误，请重新输入吧" }, { "13700000000", "123456", "手机号尚未注册" } };
		for (String[] c : refused) {
			type(real, R.id.login_phone_et, c[0]);
			type(real, R.id.pas_phone_et, c[1]);
			real.findViewById(R.id.login_bt).performClick();
			toast(c[2]);
			unlock(real);
		}
		assertFalse(real.isFinishing());

		// Only the phone is retyped; the password field still holds 123456 from the last refused
		// row.
		type(real, R.id.login_phone_et, "13800000000");
		real.findViewById(R.id.login_bt).performClick();
		waitFor(real::isFinishing);
		backOnMeTab(real, "10001");
		// The favourite and the subscription made before signing in go to the user's lists on the server.
		waitFor(() -> server.bookmarks("10001").contains("1005"));
		waitFor(() -> server.subscriptions("10001").contains("104"));
		// Exactly one row for subscription 104 exists, and it carries uid 10001: the guest row was
		// taken over, not copied.
		assertEquals(1, db().findAll(Selector.from(SubscribeBean.class).where("source_id", "=", "104")).size());
		assertEquals(1, db().findAll(Selector.from(SubscribeBean.class).where("muid", "=", "10001").and("source_id", "=", "104")).size());
	}

	@Test
	public void registerByPhoneWithTheSmsCode() throws Exception {
		LoginActivity login = loginFromMeTab();
		login.findViewById(R.id.phone_reg_bt).performClick();
		RegistActivity reg = build(RegistActivity.class, next(login, RegistActivity.class));

		type(reg, R.id.login_phone_et, "13800000000");
		reg.authCodeView.performClick();
		// Sending the code shows the tip_auth toast, and by then the server has recorded the code
		// it sent to that number.
		toast(reg.getString(R.string.tip_auth));
		String code = server.lastSmsCode("13800000000");
		assertFalse(reg.authCodeView.isClickable());
		advance(1000);
		// One second into the countdown the button reads 59, so it counts down from 60 and stays
		// unclickable meanwhile.
		assertEquals("重发(59)", reg.authCodeView.getText().toString());

		CheckBox agree = (CheckBox) reg.findViewById(R.id.agree_cb);
		agree.setChecked(false);
		// The register button's clickable state follows the agreement check box.
		assertFalse(reg.registButton.isClickable());
		agree.setChecked(true);
		assertTrue(reg.registButton.isClickable());
		reg.findViewById(R.id.agreement_tv).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(reg.getString(R.string.user_agreement),
				((TextView) dialog.findViewById(R.id.update_desc)).getText().toString());
		dialog.findViewById(R.id.update_ok).performClick();
		assertFalse(dialog.isShowing());

		type(reg, R.id.pas_phone_et, "abcdef");
		// Picks a code that differs from the real one: 1111 when the real code is 0000, else 0000.
		type(reg, R.id.auth_et, code.equals("0000") ? "1111" : "0000");
		reg.registButton.performClick();
		toast("验证码有误，请重新输入哟");
		type(reg, R.id.auth_et, code);
		reg.registButton.performClick();
		// The right code for 13800000000 is still refused, because that number already has an
		// account.
		toast("手机号已注册，可以直接登录啦");

		// 61 s covers the whole countdown, after which the button's text and clickability come
		// back.
		advance(61000);
		assertEquals("获取验证码", reg.authCodeView.getText().toString());
		assertTrue(reg.authCodeView.isClickable());
		type(reg, R.id.login_phone_et, "13700000000");
		// The code on file was sent to 13800000000, so it does not match the newly typed
		// 13700000000.
		reg.registButton.performClick();
		toast("验证码和手机号不符");
		// Clears the send lock so that the new code request is not ignored.
		unlock(reg, "lastSendTime");
		reg.authCodeView.performClick();
		waitFor(() -> server.lastSmsCode("13700000000") != null);
		type(reg, R.id.auth_et, server.lastSmsCode("13700000000"));
		reg.registButton.performClick();
		toast("注册成功");
		assertFalse(AppSettings.userId.isEmpty());
		backOnMeTab(reg, AppSettings.userId);
	}

	@Test
	public void resetThePasswordWithTheSmsCode() throws Exception {
		LoginActivity login = loginFromMeTab();
		RealLoginActivity real = phoneLogin(login);
		real.findViewById(R.id.login_lose_pwd).performClick();
		FindPasActivity find = build(FindPasActivity.class, next(real, FindPasActivity.class));

		type(find, R.id.login_phone_et, "13800000000");
		// Unlike registration, no toast is awaited here; waitFor watches the server until the code
		// request arrives.
		find.authCodeText.performClick();
		waitFor(() -> server.lastSmsCode("13800000000") != null);
		String code = server.lastSmsCode("13800000000");
		type(find, R.id.pas_phone_et, "abcdef");
		type(find, R.id.auth_et, code.equals("0000") ? "1111" : "0000");
		find.findViewById(R.id.find_bt).performClick();
		toast("验证码有误，请重新输入哟");
		unlock(find);
		type(find, R.id.auth_et, code);
		find.findViewById(R.id.find_bt).performClick();
		toast("密码设置成功");
		// A successful reset leaves the user signed in as 10001 and returns to the 我 tab.
		backOnMeTab(find, "10001");
	}

	@Test
	public void editTheNicknameAndTheAvatar() throws Exception {
		signedIn("10001", "PHONE");
		MainActivity main = meTab();
		main.findViewById(R.id.login_edit_tv).performClick();
		UpdateInfoActivity edit = build(UpdateInfoActivity.class, next(main, UpdateInfoActivity.class));
		// The nickname field opens holding the server's current name.
		assertEquals(server.userName("10001"), text(edit, R.id.login_phone_et));

		// A single space is refused as an empty nickname, and user 10002's name is refused as
		// taken.
		type(edit, R.id.login_phone_et, " ");
		edit.findViewById(R.id.login_bt).performClick();
		toast("昵称建议输入1到20个字");
		unlock(edit);
		type(edit, R.id.login_phone_et, server.userName("10002"));
		edit.findViewById(R.id.login_bt).performClick();
		toast("昵称已被使用");
		unlock(edit);

		edit.findViewById(R.id.avatar).performClick();
		// The dialog's title view is the gallery choice; it starts an ACTION_PICK activity for a
		// result.
		ShadowDialog.getLatestDialog().findViewById(R.id.title).performClick();
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The screen reads the picked picture from imageUri's path, so a 200 by 200 PNG is written
		// there before the RESULT_OK reply arrives with an empty Intent.
		try (FileOutputStream out = new FileOutputStream(edit.imageUri.getPath())) {
			Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent());
		// avatarName is set once the upload finishes, and the server then holds the file under
		// that name.
		waitFor(() -> !TextUtils.isEmpty(edit.avatarName));
		String name = edit.avatarName;
		assertNotNull(server.upload(name));

		type(edit, R.id.login_phone_et, "新的昵称");
		edit.findViewById(R.id.login_bt).performClick();
		toast("修改成功");
		assertEquals("新的昵称", server.userName("10001"));
		UserBean user = db().findFirst(UserBean.class);
		assertEquals("新的昵称", user.getNick_name());
		// Saving stores the new name locally, and stores the icon as RC_UPYUN_HTTP followed by the
		// uploaded name.
		assertEquals(NetworkConstants.RC_UPYUN_HTTP + name, user.getIcon());
		assertTrue(edit.isFinishing());
	}

	@Test
	public void logOutFromTheAvatar() throws Exception {
		signedIn("10001", "PHONE");
		MainActivity main = meTab();
		assertEquals(server.userName("10001"), text(main, R.id.user_des));
		main.findViewById(R.id.avatar).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// While signed in, the avatar asks to log out instead of opening sign-in.
		assertEquals("确定退出登录吗？", ((TextView) dialog.findViewById(R.id.update_desc)).getText().toString());
		dialog.findViewById(R.id.update_ok).performClick();
		assertFalse(dialog.isShowing());
		// The app's start registers the device too (status 1); log out sends status 2.
		waitFor(() -> server.jpushRegistration(AppSettings.deviceId) != null
				&& ((Number) server.jpushRegistration(AppSettings.deviceId).get("status")).intValue() == 2);
		Map<String, Object> reg = server.jpushRegistration(AppSettings.deviceId);
		// The status-2 registration still names the user who logged out.
		assertEquals("10001", reg.get("uid"));
		assertNull(db().findFirst(UserBean.class));
		assertEquals("", AppSettings.userId);
		// The same MainActivity updates its name line without a restart.
		assertEquals("点击进行登录", text(main, R.id.user_des));
	}

	@Test
	public void qqSignInSendsItsSourceAndTakesOverTheEarlierSubscriptions() throws Exception {
		SubscribeBean sub = new SubscribeBean();
		sub.setSource_id("103");
		sub.setMuid("");
		db().save(sub);
		LoginActivity login = loginFromMeTab();
		login.findViewById(R.id.login_qq_rl).performClick();
		waitFor(login::isFinishing);
		// QQ sign-in stores source 2 on the user row, and the guest subscription is taken over
		// rather than duplicated.
		assertEquals(2, db().findFirst(UserBean.class).getSource());
		assertEquals(1, db().findAll(Selector.from(SubscribeBean.class)).size());

		db().deleteAll(UserBean.class);
		AppSettings.userId = "";
		SubscribeBean other = new SubscribeBean();
		other.setSource_id("104");
		other.setMuid("");
		db().save(other);
		// The phone sign-in screen's QQ button reaches the same sign-in. Afterwards both 103 and
		// 104 belong to the user, and no guest subscription is left.
		RealLoginActivity real = phoneLogin(login);
		real.findViewById(R.id.login_qq_rl).performClick();
		waitFor(real::isFinishing);
		assertEquals(2, db().findFirst(UserBean.class).getSource());
		assertEquals(2, db().findAll(Selector.from(SubscribeBean.class).where("muid", "=", AppSettings.userId)).size());
		assertEquals(0, db().findAll(Selector.from(SubscribeBean.class).where("muid", "=", "")).size());
	}

	@Test
	public void theAvatarIsPickedFromThePhotosOnSharedStorage() throws Exception {
		signedIn("10001", "PHONE");
		// A null Intent is enough to open the edit screen directly.
		UpdateInfoActivity edit = build(UpdateInfoActivity.class, null);
		edit.findViewById(R.id.avatar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.title).performClick();
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				shadowOf(edit).getNextStartedActivityForResult().intent.getData());
	}

	@Test
	public void logOutOfAnAccountWithoutAPlatformName() throws Exception {
		// An empty platform name still logs out completely.
		signedIn("10001", "");
		MainActivity main = meTab();
		main.findViewById(R.id.avatar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.update_ok).performClick();
		assertNull(db().findFirst(UserBean.class));
		assertEquals("", AppSettings.userId);
		assertEquals("点击进行登录", text(main, R.id.user_des));
	}
}
