/*
 * Robolectric tests of sharing: an article's toolbar button and the in-app browser both open a
 * popup whose grid lists the share targets. Picking a cell either shares at once, copies a link or
 * starts an edit screen. Three static helpers do the common steps: they find the app's latest
 * popup window and its grid, click a cell by building its view from the adapter, and read the
 * clipboard's first item. Each test calls them only after an action that should have shown the
 * popup. The server and waitFor come from AppTest, and waitFor polls because the success toast
 * does not appear at once.
 */
package com.hs.tutu_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Issue 6: sharing an article or a page of the in-app browser. */
public class ShareTest extends AppTest {

	/** The share popup that is showing, and its grid of targets. */
	static GridView shareGrid() {
		// This is the app's most recent popup window; the isShowing check fails early if the click
		// opened nothing, before the grid is cast.
		PopupWindow popup = shadowOf(ArticlesTest.app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return (GridView) popup.getContentView().findViewById(R.id.pictorial_share_grid);
	}

	/**
	 * performItemClick needs a row view, so the adapter builds a fresh one for the position, and
	 * the position doubles as the item id.
	 */
	static void pick(GridView grid, int position) {
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	/**
	 * Reads the text of the primary clip's first item, so a copy must have happened before this
	 * call.
	 */
	static String clipboard() {
		ClipboardManager cm = (ClipboardManager) ArticlesTest.app().getSystemService(Context.CLIPBOARD_SERVICE);
		return cm.getPrimaryClip().getItemAt(0).getText().toString();
	}

	@Test
	public void sharingAnArticleAtOnceOrByLinkCopy() {
		DetailsActivity details = ArticlesTest.openArticle(1);
		details.findViewById(R.id.toolbar_right).performClick();
		GridView grid = shareGrid();
		// There are eight targets; cells 0, 2 and 7 are the ones exercised here.
		assertEquals(8, grid.getAdapter().getCount());
		pick(grid, 0); // 微信好友
		// Picking a direct target closes the popup, so the second round reopens it with the
		// toolbar button.
		waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(shadowOf(ArticlesTest.app()).getLatestPopupWindow().isShowing());

		details.findViewById(R.id.toolbar_right).performClick();
		pick(shareGrid(), 7); // 复制链接
		assertEquals("链接已复制到剪贴板", ShadowToast.getTextOfLatestToast());
		// Copy-link puts the article's own news URL on the clipboard.
		assertEquals(details.news.getNewsUrl(), clipboard());
	}

	@Test
	public void weiboShareEditsTheTextWithinTheCharacterLimit() {
		// Five characters repeated 22 times give a 110-character title, which pushes the prefilled
		// text past the counter's limit.
		String longTitle = "很长的标题".repeat(22);
		server.addArticle("101", longTitle, "正文");
		DetailsActivity details = ArticlesTest.openArticle(1);
		assertEquals(longTitle, details.news.getTitle());
		details.findViewById(R.id.toolbar_right).performClick();
		pick(shareGrid(), 2); // 新浪微博
		// Unlike a direct target, this cell starts a separate edit activity, which is built by
		// hand from the recorded intent.
		Intent next = shadowOf(details).getNextStartedActivity();
		assertEquals(ShareEditActivity.class.getName(), next.getComponent().getClassName());
		ShareEditActivity edit = Robolectric.buildActivity(ShareEditActivity.class, next).setup().get();
		EditText text = (EditText) edit.findViewById(R.id.et_content);
		// The prefilled text wraps the title in brackets and adds a 9-character suffix: 1 + 110 +
		// 1 + 9 = 121 characters.
		assertEquals("【" + longTitle + "】(分享自@示例站)", text.getText().toString());
		TextView count = (TextView) edit.findViewById(R.id.tv_number);
		// The counter shows 117 minus the text length, so here 117 - 121 = -4, and for the
		// three-character text further down 117 - 3 = 114.
		assertEquals(String.valueOf(117 - text.length()), count.getText().toString());
		// The first text is too long: refused.
		edit.findViewById(R.id.title_right_tv).performClick();
		assertEquals("超出最大字数!", ShadowToast.getTextOfLatestToast());
		// A refused text leaves the edit screen open.
		assertFalse(edit.isFinishing());

		// An empty text is refused with its own toast, and this is checked before a valid text is
		// sent.
		text.setText("");
		edit.findViewById(R.id.title_right_tv).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		text.setText("好文章");
		assertEquals("114", count.getText().toString());
		edit.findViewById(R.id.title_right_tv).performClick();
		// An accepted text closes the edit screen at once, while the success toast arrives later.
		assertTrue(edit.isFinishing());
		waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theBootImageOpensTheBrowserToReloadGoBackShareAndClose() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The boot image's target address is loaded from the server, so the click waits for it.
		waitFor(() -> home.adTargetUrl != null);
		home.adImageView.performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(MyBrowserActicity.class.getName(), next.getComponent().getClassName());
		MyBrowserActicity browser = Robolectric.buildActivity(MyBrowserActicity.class, next).setup().get();
		String url = shadowOf(browser.browser).getLastLoadedUrl();
		// The browser loads the target with an extra cdid parameter appended; the URL is passed as
		// the failure message.
		assertTrue(url, url.startsWith(server.baseUrl() + "/client.php?id=") && url.contains("&cdid="));

		// The left title button reloads the page exactly once.
		browser.findViewById(R.id.title_left).performClick();
		assertEquals(1, shadowOf(browser.browser).getReloadInvocations());

		// Back within the page once it has moved on (the web view's own key listener).
		shadowOf(browser.browser).pushEntryToHistory(url);
		// Two history entries give the web view a page to go back to.
		shadowOf(browser.browser).pushEntryToHistory(server.baseUrl() + "/news?id=1001");
		// View has no getter for its key listener, so it is read through the private mListenerInfo
		// holder; calling it directly tests the web view's own listener apart from the activity's
		// onKeyDown.
		View.OnKeyListener keys = ReflectionHelpers.getField(
				ReflectionHelpers.getField(browser.browser, "mListenerInfo"), "mOnKeyListener");
		assertTrue(keys.onKey(browser.browser, KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(browser.browser).getGoBackInvocations());

		// The page's share link opens the share popup for the page's address.
		assertTrue(shadowOf(browser.browser).getWebViewClient()
				.shouldOverrideUrlLoading(browser.browser, "http://mobileshare.app.example/"));
		// Cell 7 copies the page's share address, built from the server base with csrc and id
		// parameters rather than the intercepted link, and the server answers that address with
		// 200.
		pick(shareGrid(), 7);
		assertTrue(clipboard(), clipboard().startsWith(server.baseUrl() + "?csrc=android&id="));
		assertEquals(200, ((HttpURLConnection) new URL(clipboard()).openConnection()).getResponseCode());

		// The browser's own share button reopens the popup; with the popup showing, the back key
		// still closes the browser with result code 222, the code the splash reacts to in
		// StartTest.
		browser.findViewById(R.id.ib_mbrowser).performClick();
		shareGrid();
		browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(222, shadowOf(browser).getResultCode());
		assertTrue(browser.isFinishing());
	}

	@Test
	public void theBrowserFollowsAnOrdinaryLinkOfItsPage() {
		// An address other than the share link is left to the web view, so
		// shouldOverrideUrlLoading returns false.
		Intent page = new Intent().putExtra("url", server.baseUrl() + "/client.php?id=101");
		MyBrowserActicity browser = Robolectric.buildActivity(MyBrowserActicity.class, page).setup().get();
		assertFalse(shadowOf(browser.browser).getWebViewClient()
				.shouldOverrideUrlLoading(browser.browser, server.baseUrl() + "/news?id=1001"));
	}
}
