/*
 * Robolectric tests of start-up: the splash loads a boot image from the server and after about 3 s
 * moves on, to the guide on first run or to the main screen afterwards, or it opens the browser
 * when the image is clicked. Whether the guide was seen is stored as isFirstIn, and signing in as
 * loginStatus, in the login shared preferences. Because the boot image's fade-in frames move the
 * test clock, splashWithoutFade pauses the shared image loader so that timing steps are exact, and
 * resumeImages resumes it after each test. The last test checks the main screen's three tabs and
 * that the static currentTab chooses the tab shown first.
 */
package com.hs.tutu_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.hs.tutu_android.drawer.LeftDrawerFragment;
import com.hs.tutu_android.drawer.NewsFragment;
import com.hs.tutu_android.drawer.SubscribeFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The splash, the guide and the main screen with its tabs. */
public class StartTest extends AppTest {

	private static HomeActivity splash() {
		// The splash is created, started and resumed, and then given time until its image address
		// arrives from the server.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).create().start().resume().get();
		waitFor(() -> home.adImageUrl != null);
		return home;
	}

	/** The splash with the boot image held back: the frames of its 3 s fade-in move the clock on. */
	private static HomeActivity splashWithoutFade() {
		// Clearing the memory cache stops a cached bitmap from showing at once, and pausing holds
		// the network load back.
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().pause();
		return splash();
	}

	@After
	public void resumeImages() {
		ImageLoader.getInstance().resume();
	}

	private static boolean guideSeen() {
		// isFirstIn defaults to true, so the guide counts as seen only once false has been stored.
		return !RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE)
				.getBoolean("isFirstIn", true);
	}

	@Test
	public void firstRunShowsBootImageThenGuideThenMainScreen() {
		HomeActivity home = splash();
		assertEquals(server.baseUrl() + "/img/boot/android.png", home.adImageUrl);
		// Loaded from the server, the image fades in for 3 s, and the frames of the fade move the clock on.
		waitFor(() -> home.adImageView.getDrawable() != null);
		// The 3500 ms, together with the fade's own frames, carry the clock past the 3 s delay, so
		// the splash hands over to the guide and finishes.
		advance(3500);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(home.isFinishing());

		NavigationActivity guide = Robolectric.buildActivity(NavigationActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vPager);
		assertEquals(5, pager.getAdapter().getCount());
		// Paging through pages 1 to 4 does not by itself mark the guide as seen; only its button
		// does.
		for (int i = 1; i < 5; i++) {
			pager.setCurrentItem(i, false);
			advance(100);
		}
		assertFalse(guideSeen());
		guide.findViewById(R.id.expirence_btn).performClick();
		Intent main = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(guide.isFinishing());
		assertTrue(guideSeen());
		Robolectric.buildActivity(MainActivity.class, main).setup();

		HomeActivity again = splashWithoutFade();
		// With no fade frames, nothing has started at 2900 ms and the main screen has started by
		// 3100 ms, so the delay falls between those two times.
		advance(2900);
		assertNull(shadowOf(again).getNextStartedActivity());
		advance(200);
		assertEquals(MainActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bootImageOpensBrowserWhoseCloseReturnsToMainScreen() {
		// With the guide marked as seen, the splash's next screen would be the main one.
		RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
				.putBoolean("isFirstIn", false).commit();
		HomeActivity home = splashWithoutFade();
		home.adImageView.performClick();
		// The click starts the browser for a result, and the same intent also heads the
		// started-activities queue; once the browser is open, the 3 s timer starts nothing.
		Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(open, shadowOf(home).getNextStartedActivity());
		assertEquals(server.baseUrl() + "/client.php?id=101", open.getStringExtra("url"));
		advance(3500);
		assertNull(shadowOf(home).getNextStartedActivity());

		MyBrowserActicity browser = Robolectric.buildActivity(MyBrowserActicity.class, open).setup().get();
		WebView web = (WebView) browser.findViewById(R.id.wb_mybrowser);
		// The browser appends a cdid parameter to the address it was given.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.baseUrl() + "/client.php?id=101&cdid="));
		browser.findViewById(R.id.title_right).performClick();
		assertTrue(browser.isFinishing());
		// The browser's close result, fed back to the splash, makes the splash start the main
		// screen.
		shadowOf(home).receiveResult(open, shadowOf(browser).getResultCode(), null);
		assertEquals(MainActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void signedInUserLeavesTheSplashForTheMainScreen() {
		RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
				.putBoolean("loginStatus", true).commit();
		HomeActivity home = splashWithoutFade();
		// A signed-in user's splash finishes after the 3 s delay.
		advance(3100);
		assertTrue(home.isFinishing());
		HomeActivity back = splashWithoutFade();
		back.adImageView.performClick();
		// A result of 222 from the browser finishes the splash.
		shadowOf(back).receiveResult(shadowOf(back).getNextStartedActivityForResult().intent, 222, null);
		assertTrue(back.isFinishing());
	}

	private static Fragment shown(MainActivity main, int tab) {
		// Exactly one of the fragments tagged tab1 to tab3 must be visible and have a view, and
		// its tag must match the expected tab.
		Fragment shownTab = null;
		for (int i = 1; i <= 3; i++) {
			Fragment f = main.getSupportFragmentManager().findFragmentByTag("tab" + i);
			if (f != null && f.isVisible()) {
				assertNull(shownTab);
				shownTab = f;
			}
		}
		assertNotNull(shownTab);
		assertNotNull(shownTab.getView());
		assertEquals("tab" + tab, shownTab.getTag());
		return shownTab;
	}

	@Test
	public void mainScreenShowsEachTabAndTheTabACallerSets() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(shown(main, 1) instanceof SubscribeFragment);
		main.findViewById(R.id.ll_faxian).performClick();
		assertTrue(shown(main, 2) instanceof NewsFragment);
		assertTrue(main.findViewById(R.id.ll_faxian).isSelected());
		main.findViewById(R.id.ll_wo).performClick();
		assertTrue(shown(main, 3) instanceof LeftDrawerFragment);
		main.findViewById(R.id.ll_dingyue).performClick();
		assertTrue(shown(main, 1) instanceof SubscribeFragment);

		// currentTab is static, so setting it before building a main screen makes that screen open
		// on the third tab with its button selected.
		MainActivity.currentTab = 3;
		MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(shown(other, 3) instanceof LeftDrawerFragment);
		assertTrue(other.findViewById(R.id.ll_wo).isSelected());
	}
}
