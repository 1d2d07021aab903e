/*
 * Robolectric tests of subscriptions to sources: the main screen's subscriptions tab, a source's
 * article list, its settings screen, adding and searching sources, and push messages. Each
 * subscription is held in two places: as a SubscribeBean row in the local database, keyed by muid
 * and source_id, and in the server's list for the user. The tests check both after each change.
 * Push messages are delivered by calling MyReceiver.onReceive directly with a JSON extra, so their
 * effects can be checked straight away. Static lists in SubscribeFragment and SubscribeActivity
 * outlive a single test and are cleared before each one, and most tests start from
 * subscriptionsTab, which signs in user 10001 and waits for its two sources.
 */
package com.hs.tutu_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hs.tutu_android.bean.NewsEntity;
import com.hs.tutu_android.bean.SubscribeBean;
import com.hs.tutu_android.drawer.SubscribeFragment;
import com.hs.tutu_android.receiver.MyReceiver;
import com.lidroid.xutils.db.sqlite.Selector;

import cn.jpush.android.api.JPushInterface;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class SourcesTest extends AppTest {

	/**
	 * populateItems creates the list's child views without a layout pass, which the badge check
	 * needs for getChildAt; the item at the position is read back as its source name.
	 */
	private static String title(ListView list, int i) {
		shadowOf(list).populateItems();
		return ((SubscribeBean) list.getItemAtPosition(i)).getSource();
	}

	/**
	 * findFirst gives null when no row matches, and the unsubscribe checks rely on that.
	 */
	private static SubscribeBean row(String uid, String sourceId) throws Exception {
		return db().findFirst(Selector.from(SubscribeBean.class).where("muid", "=", uid).and("source_id", "=", sourceId));
	}

	private static void push(String action, String extras) {
		// The receiver reads the message JSON from JPush's extra key and gets the application as
		// its context.
		Intent push = new Intent(action).putExtra(JPushInterface.EXTRA_EXTRA, extras);
		new MyReceiver().onReceive(RuntimeEnvironment.getApplication(), push);
	}

	@Before
	public void clearSharedLists() {
		// Both lists are static, so without this reset one test's sources would show up in the
		// next.
		SubscribeFragment.setSubscribes(null);
		SubscribeActivity.cachedSubscribes.clear();
	}

	/** Main screen with the signed-in user 10001 on the subscriptions tab, its list loaded. */
	private MainActivity subscriptionsTab() throws Exception {
		signIn("10001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = main.findViewById(R.id.sdlv_subscribe);
		// Waiting on a count of two, not only on a set adapter, ensures the user's list has
		// arrived.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		return main;
	}

	@Test
	public void subscriptionsTabShowsUnreadSourceFirstAndOpensIt() throws Exception {
		MainActivity main = subscriptionsTab();
		ListView list = main.findViewById(R.id.sdlv_subscribe);
		advance(1000);
		// An unread message for 101 shows the tip dot on the main screen, moves that source to the
		// top and gives its row a badge of 1.
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"action\":\"unread\",\"sys_id\":\"101\",\"sys_type\":1,\"title\":\"新文章\"}");
		assertEquals(View.VISIBLE, main.findViewById(R.id.my_tip).getVisibility());
		assertEquals("科技前沿", title(list, 0));
		TextView badge = list.getChildAt(0).findViewById(R.id.sub_tip);
		assertEquals("1", badge.getText().toString());
		// Opening the source starts its detail screen with the source id as sysid and clears the
		// badge stored in the database.
		shadowOf(list).performItemClick(0);
		Intent open = next(main, SubscribeDetailActivity.class);
		assertEquals("101", open.getStringExtra("sysid"));
		assertEquals(0, row("10001", "101").getBadger());

		// The source's articles, newest first, 10 a page; the last row's time asks for older ones.
		for (int i = 1; i <= 9; i++) {
			// The nine new articles plus the source's three earlier ones make 12: a first page of
			// 10 and a second page of 2.
			server.addArticle("101", "新" + i, "正文");
		}
		advance(60000); // the device's clock past the server's
		SubscribeDetailActivity detail = Robolectric.buildActivity(SubscribeDetailActivity.class, open).setup().get();
		// The list is newest first, so the last title added heads it.
		waitFor(() -> detail.newsList.size() == 10);
		assertEquals("新9", detail.newsList.get(0).getTitle());
		// onScroll with first visible 0, 12 visible and 12 in total reports that the end is on
		// screen, which requests the next page.
		detail.onScroll(detail.listView, 0, 12, 12);
		waitFor(() -> detail.newsList.size() == 12);
		assertEquals("二手电子产品验机清单", detail.newsList.get(11).getTitle());
		// List position 1 opens the newest article, so positions run one ahead of the newsList
		// indices.
		detail.listView.performItemClick(null, 1, 0);
		assertEquals("新9", ((NewsEntity) next(detail, DetailsActivity.class).getSerializableExtra("news")).getTitle());

		// The tool bar's more button opens the source's settings.
		detail.findViewById(R.id.toolbar_genduo).performClick();
		// The settings screen receives the whole SubscribeBean under mSub.
		assertEquals("101", ((SubscribeBean) next(detail, MoreSetAct.class).getSerializableExtra("mSub")).getSource_id());
	}

	@Test
	public void emptyTabLinksToAddingSourcesAndOfflineDetailShowsNotice() throws Exception {
		// User 10002 has no subscriptions, so the tab shows its empty layout with a link for
		// adding sources.
		signIn("10002");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView add = main.findViewById(R.id.unsubs_clicktv);
		waitFor(() -> "添加订阅".equals(add.getText().toString()));
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_unsubscribe).getVisibility());
		add.performClick();
		Intent adding = next(main, SubscribeActivity.class);
		// With sources 101 to 105 all stored as subscribed for 10002, the add screen has no source
		// left to offer and shows its search prompt in the given colour.
		for (String id : new String[] { "101", "102", "103", "104", "105" }) {
			SubscribeBean bean = new SubscribeBean();
			bean.setSource_id(id);
			bean.setMuid("10002");
			db().save(bean);
		}
		SubscribeActivity all = Robolectric.buildActivity(SubscribeActivity.class, adding).setup().get();
		waitFor(() -> "点击搜索你感兴趣的频道".equals(all.unsubsText.getText().toString()));
		assertEquals(0xFF2E7DD7, all.unsubsText.getCurrentTextColor());

		// Offline, the detail screen shows its notice layout and loads no articles.
		offline(true);
		Intent open = new Intent().putExtra("sysid", "101").putExtra("source", "科技前沿");
		SubscribeDetailActivity detail = Robolectric.buildActivity(SubscribeDetailActivity.class, open).setup().get();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_drtail_unsubscribe).getVisibility());
		assertTrue(detail.newsList.isEmpty());
	}

	@Test
	public void sourceSettingsSwitchPushAndUnsubscribe() throws Exception {
		MainActivity main = subscriptionsTab();
		// The settings screen is given the stored row for 102, so unsubscribing acts on that row.
		Intent more = new Intent().putExtra("mSub", row("10001", "102"));
		MoreSetAct settings = Robolectric.buildActivity(MoreSetAct.class, more).setup().get();
		assertEquals("城市生活", ((TextView) settings.findViewById(R.id.subs_album)).getText().toString());
		// The switch's listener is only set once the server's push setting has arrived; a
		// setChecked before that would change the switch with no listener reacting.
		waitFor(() -> ReflectionHelpers.getField(settings.pushSwitch, "mOnCheckedChangeListener") != null);
		assertTrue(settings.pushSwitch.isChecked());
		settings.pushSwitch.setChecked(false);
		// The change is read back through a fresh settings screen, which shows what the server now
		// holds.
		waitFor(() -> pushShown(more) == false);

		// Unsubscribing updates the server's list, deletes the local row, removes the row from the
		// tab's adapter and returns to the main screen.
		settings.findViewById(R.id.subs_caclesub).performClick();
		waitFor(() -> "退订成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList("101"), server.subscriptions("10001"));
		assertNull(row("10001", "102"));
		assertEquals(1, SubscribeFragment.getAdapter().getCount());
		next(settings, MainActivity.class);

		// Offline, the switch only shows the no-connection toast, and unsubscribing leaves the
		// server's list as it was.
		offline(true);
		settings.pushSwitch.setChecked(true);
		assertEquals(main.getString(R.string.not_net_connection), ShadowToast.getTextOfLatestToast());
		settings.findViewById(R.id.subs_caclesub).performClick();
		assertEquals(Arrays.asList("101"), server.subscriptions("10001"));
	}

	@Test
	public void addSourcesSearchPreviewAndSubscribe() throws Exception {
		MainActivity main = subscriptionsTab();
		main.findViewById(R.id.title_right).performClick();
		SubscribeActivity add = build(SubscribeActivity.class, next(main, SubscribeActivity.class));
		waitFor(() -> add.listView.getAdapter() != null);
		assertEquals(3, add.listView.getAdapter().getCount()); // 101 and 102 are subscribed
		shadowOf(add.listView).performItemClick(0);
		// The list's first row is source 105, and clicking it opens a preview screen with that
		// bean as sub.
		assertEquals("105", ((SubscribeBean) next(add, SubActivity.class).getSerializableExtra("sub")).getSource_id());

		add.findViewById(R.id.tvSearch).performClick();
		SearchActivity search = build(SearchActivity.class, next(add, SearchActivity.class));
		// Enter with an empty field only shows a prompt to type something.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("请输入想要搜索的内容", search.unsubsText.getText().toString());
		search.searchEdit.setText("没有这个");
		// The clear icon appears as soon as the field has text and hides again once the text is
		// cleared.
		assertEquals(View.VISIBLE, search.deleteTextIcon.getVisibility());
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> "没有符合条件的搜索结果".equals(search.unsubsText.getText().toString()));
		search.deleteTextIcon.performClick();
		assertEquals("", search.searchEdit.getText().toString());
		assertEquals(View.GONE, search.deleteTextIcon.getVisibility());
		search.searchEdit.setText("读书");
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		// The results list becomes visible when the search returns, and one source matches.
		waitFor(() -> search.subscribeReadyList.getVisibility() == View.VISIBLE);
		assertEquals(1, search.subscribeReadyList.getAdapter().getCount());
		shadowOf(search.subscribeReadyList).performItemClick(0);
		Intent preview = next(search, SubActivity.class);
		assertEquals("104", ((SubscribeBean) preview.getSerializableExtra("sub")).getSource_id());

		SubActivity sub = Robolectric.buildActivity(SubActivity.class, preview).setup().get();
		// The preview loads the source's page from the server by its id.
		assertEquals(server.baseUrl() + "/client.php?id=104", shadowOf(sub.webView).getLastLoadedUrl());
		// Counting the window manager's views before and after the click shows that the toolbar's
		// right button opens one new window.
		int windows = WindowManagerGlobal.getInstance().getWindowViews().size();
		sub.findViewById(R.id.toolbar_right).performClick();
		assertEquals(windows + 1, WindowManagerGlobal.getInstance().getWindowViews().size());
		TextView subscribe = sub.findViewById(R.id.toolbar_middle);
		subscribe.performClick();
		// The toast and the button's new label appear at once, but the server records the
		// subscription later, hence the wait.
		assertEquals("订阅成功", ShadowToast.getTextOfLatestToast());
		assertEquals("已订阅", subscribe.getText().toString());
		waitFor(() -> server.subscriptions("10001").contains("104"));
		// Back from the preview starts the main screen again, and its tab now lists three sources
		// with the new one first.
		sub.onBackPressed();
		MainActivity back = build(MainActivity.class, next(sub, MainActivity.class));
		ListView list = back.findViewById(R.id.sdlv_subscribe);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals("读书笔记", title(list, 0));
	}

	@Test
	public void cancelLinkAndPushedDeletesRemoveSources() throws Exception {
		MainActivity main = subscriptionsTab();
		Intent page = new Intent().putExtra("url", server.baseUrl() + "/client.php?id=101");
		MyBrowserActicity browser = Robolectric.buildActivity(MyBrowserActicity.class, page).setup().get();
		WebView web = browser.findViewById(R.id.wb_mybrowser);
		// The page's cancel link: its script sends the cancel to the server (Robolectric runs none, so
		// the test sends it), and its href is the address the browser catches.
		String html = new String(new URL(shadowOf(web).getLastLoadedUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8);
		// Group 1 is the link's href, and group 2 is the address its onclick script fetches.
		Matcher link = Pattern.compile("<a href=\"([^\"]*)\" onclick=\"fetch\\('([^']*)'\\)\">取消订阅").matcher(html);
		assertTrue(html, link.find());
		// The fetch address comes from HTML, so its escaped ampersands are turned back before it
		// is appended to the server base.
		HttpURLConnection cancel = (HttpURLConnection) new URL(server.baseUrl() + link.group(2).replace("&amp;", "&")).openConnection();
		assertEquals(200, cancel.getResponseCode());
		assertEquals(Arrays.asList("102"), server.subscriptions("10001"));
		// Handing the href to the web view client removes the local row and the tab's row for 101.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
		assertNull(row("10001", "101"));
		assertEquals(1, SubscribeFragment.getAdapter().getCount());

		// A stored article 1002: a delete message naming page_id removes only that article and
		// keeps the subscriptions, while one naming sys_id removes the source's row.
		NewsEntity news = new NewsEntity();
		news.setMId("1002");
		db().save(news);
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"action\":\"delete\",\"page_id\":\"1002\"}");
		assertNull(db().findFirst(Selector.from(NewsEntity.class).where("mId", "=", "1002")));
		assertEquals(1, SubscribeFragment.getAdapter().getCount());
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"action\":\"delete\",\"sys_id\":\"102\"}");
		assertNull(row("10001", "102"));
	}

	@Test
	public void openedUnreadNotificationShowsSubscriptionsTab() throws Exception {
		MainActivity main = subscriptionsTab();
		// Two unread messages for 102 arrive, and then the notification is opened while the third
		// tab is showing.
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"action\":\"unread\",\"sys_id\":\"102\",\"sys_type\":1,\"title\":\"t\"}");
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"action\":\"unread\",\"sys_id\":\"102\",\"sys_type\":1,\"title\":\"t\"}");
		main.findViewById(R.id.ll_wo).performClick();
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"action\":\"unread\",\"sys_id\":\"102\"}");
		// Opening leaves the row's badge at 1, hides the tip, and starts the main screen with its
		// static currentTab set to 1, the subscriptions tab.
		assertEquals(1, row("10001", "102").getBadger());
		assertEquals(View.GONE, main.findViewById(R.id.my_tip).getVisibility());
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(1, MainActivity.currentTab);
	}

	@Test
	public void oneEnterPressSearchesOnce() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		search.searchEdit.setText("读书");
		// A key press alone must not search: the progress bar stays hidden until the release, so
		// one press sends one search.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(View.GONE, search.unsubsProgress.getVisibility()); // the key's release searches
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> search.subscribeReadyList.getAdapter() != null);
		assertEquals(1, search.subscribeReadyList.getAdapter().getCount());
	}

	/** The push switch as a new settings screen shows it once the server has answered. */
	private static boolean pushShown(Intent more) {
		// A new screen fetches the server's setting again, so its switch shows what the server
		// stored rather than what the old screen shows.
		MoreSetAct again = Robolectric.buildActivity(MoreSetAct.class, more).setup().get();
		waitFor(() -> ReflectionHelpers.getField(again.pushSwitch, "mOnCheckedChangeListener") != null);
		return again.pushSwitch.isChecked();
	}

	@Test
	public void subscribedRowsShowTheirSummaryAndARowWithoutIconDropsTheRecycledOne() throws Exception {
		// A row saved only on the device, with a name but no icon, joins the two sources from the
		// server as the third row.
		SubscribeBean stored = new SubscribeBean(); // kept on this device without an icon
		stored.setSource_id("103");
		stored.setSource("健康小站");
		stored.setMuid("10001");
		db().save(stored);
		signIn("10001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = main.findViewById(R.id.sdlv_subscribe);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals("健康小站", title(list, 2));
		// A row built from scratch for position 0 shows that source's summary and, once its icon
		// loads, a picture other than the placeholder.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(((SubscribeBean) list.getAdapter().getItem(0)).getSummary(),
				((TextView) row.findViewById(R.id.subs_summary_tv)).getText().toString());
		ImageView icon = row.findViewById(R.id.subs_img_iv);
		waitFor(() -> ArticlesTest.picture(icon) != R.drawable.subscribe_img);
		// Reusing the same view for the iconless row must reset the icon to the placeholder
		// instead of keeping the previous source's picture.
		list.getAdapter().getView(2, row, list);
		assertEquals(R.drawable.subscribe_img, ArticlesTest.picture(icon));
	}
}
