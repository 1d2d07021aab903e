package com.hs.tutu_android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app (not a test; its name keeps it out of the test run): the stand-in server (AppTest),
 * then HomeActivity; lets the splash pass, follows the guide and the main screen's three tabs, and
 * saves a PNG of each screen in target/screens. Run: mvn -B test -Dtest=Launcher
 * -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends AppTest {

	private static final File SCREENS = new File("target/screens");

	@Test
	public void start() throws IOException {
		System.out.println("stand-in server: " + server.baseUrl());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor(() -> home.adImageView.getDrawable() != null);
		save(home, "1-splash");
		advance(3500);
		Intent next = shadowOf(home).getNextStartedActivity();
		if (next.getComponent().getClassName().equals(NavigationActivity.class.getName())) {
			NavigationActivity guide = Robolectric.buildActivity(NavigationActivity.class, next).setup().get();
			ViewPager pager = (ViewPager) guide.findViewById(R.id.vPager);
			for (int i = 0; i < pager.getAdapter().getCount(); i++) {
				pager.setCurrentItem(i, false);
				advance(100);
				save(guide, "2-guide-" + (i + 1));
			}
			guide.findViewById(R.id.expirence_btn).performClick();
			next = shadowOf(guide).getNextStartedActivity();
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		int[] tabs = { R.id.ll_dingyue, R.id.ll_faxian, R.id.ll_wo };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			settle();
			save(main, "3-main-tab" + (i + 1));
		}
		System.out.println("screens in " + SCREENS.getAbsolutePath());
	}

	/** Lets the tab's replies from the server arrive and its delayed work run. */
	private static void settle() {
		for (int i = 0; i < 20; i++) {
			advance(100);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private static void save(Activity activity, String name) throws IOException {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		SCREENS.mkdirs();
		try (OutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + name + ".png");
	}
}
