/*
 * Robolectric tests of the news tab, the article screen and JPush handling, reached the way a
 * reader gets there. openNewsTab builds MainActivity and taps the 发现 tab, refresh taps a view and
 * runs the looper until the refresh button shows again, and openArticle follows a list tap into
 * DetailsActivity. The static mainScreen controller keeps the last main screen so that a test can
 * drive its lifecycle. advance moves the looper clock for the screens' delayed posts, while
 * waitFor covers server replies; the counts follow the server's seed articles 1001 to 1006 and
 * their comments.
 */
package com.hs.tutu_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.hs.tutu_android.app.AppSettings;
import com.hs.tutu_android.bean.NewsEntity;
import com.hs.tutu_android.bean.StoreEntity;
import com.hs.tutu_android.drawer.NewsFragment;
import com.hs.tutu_android.receiver.MyReceiver;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Issue 6: the news tab, reading an article, its comments, favourites and a pushed article. */
public class ArticlesTest extends AppTest {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Reassigned by each openNewsTab call; the first test uses it to take the screen through stop
	 * and restart.
	 */
	static ActivityController<MainActivity> mainScreen;

	/** Opens the news tab (发现) of the main screen, as its tab button does. */
	static NewsFragment openNewsTab() {
		AppSettings.maxRetryCount = 6; // its start value; other tests change it
		mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mainScreen.get();
		main.findViewById(R.id.ll_faxian).performClick();
		// The fragment is looked up by the tag tab2 once the tab click has shown it.
		return (NewsFragment) main.getSupportFragmentManager().findFragmentByTag("tab2");
	}

	static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// A missing adapter yields an empty list. Items that are not NewsEntity are skipped, so
		// only article rows are counted.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof NewsEntity) {
				ids.add(((NewsEntity) adapter.getItem(i)).getMId());
			}
		}
		return ids;
	}

	static String banner(NewsFragment news) {
		advance(100); // NotifyRunnable is posted 100 ms later
		View notify = news.getView().findViewById(R.id.notify_view);
		// Null when the banner is hidden, which keeps equals checks in waitFor false until the
		// banner shows.
		return notify.getVisibility() == View.VISIBLE
				? ((TextView) notify.findViewById(R.id.notify_view_text)).getText().toString() : null;
	}

	/** Taps the refresh button and waits for the fetch (message 17, 100 ms later) to end. */
	static void refresh(NewsFragment news, View button) {
		button.performClick();
		advance(100);
		// The refresh button showing again is taken as the end of the fetch.
		waitFor(() -> news.refreshButton.getVisibility() == View.VISIBLE);
	}

	/** Refreshes the news tab and taps the article at the list position, as a reader does. */
	static DetailsActivity openArticle(int position) {
		NewsFragment news = openNewsTab();
		refresh(news, news.refreshButton);
		ListView list = news.listView;
		// getView builds a row for the position, and the position doubles as the item id. In these
		// tests, position 1 opens 1001 and position 2 opens 1002.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
		// The start happens with the click itself, so the Intent is taken at once without waiting.
		Intent next = shadowOf(news.getActivity()).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(DetailsActivity.class, next).setup().get();
	}

	static List<String> commentTexts(DetailsActivity details) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < details.commentList.size(); i++) {
			texts.add(details.commentList.get(i).getContent());
		}
		return texts;
	}

	@Test
	public void newsTabFetchesNewArticlesAndHintsAtMoreOnReturn() throws Exception {
		NewsFragment news = openNewsTab();
		// With an empty cache and no tap, nothing is listed even after 200 ms.
		advance(200);
		assertTrue(ids(news.listView).isEmpty());
		refresh(news, news.refreshButton);
		assertEquals(List.of("1001", "1002", "1003", "1004", "1005", "1006"), ids(news.listView));
		assertEquals("为您推荐了6条新内容", banner(news));
		// All six fetched articles are also cached in the database.
		assertEquals(6, db().findAll(Selector.from(NewsEntity.class)).size());
		advance(1500);
		// Nothing newer than what was fetched: the no-update banner.
		refresh(news, news.refreshButton);
		assertEquals("暂无更新，休息一会儿", banner(news));
		advance(1500);

		// Back after more than ten minutes: the count of new articles, tap to fetch them.
		String id = server.addArticle("101", "新文章", "正文");
		// Backdating ttime by 11 minutes puts the last check past the ten-minute mark, so the
		// restart reports the one article added on the server.
		app().getSharedPreferences("tiptime", Context.MODE_PRIVATE).edit()
				.putLong("ttime", System.currentTimeMillis() - 11 * 60 * 1000).commit();
		mainScreen.pause().stop().restart().start().resume();
		advance(1000);
		waitFor(() -> "有1篇新文章，点击刷新".equals(banner(news)));
		refresh(news, news.getView().findViewById(R.id.notify_view));
		// The one new article goes on top, ahead of the earlier first rows.
		assertEquals(List.of(id, "1001", "1002"), ids(news.listView).subList(0, 3));
		assertEquals("为您推荐了1条新内容", banner(news));
	}

	@Test
	public void newsTabShowsTheCacheFirstAndLoadsMorePagesOfIt() throws Exception {
		DbUtils db = db();
		// Fifteen cached rows, c1 to c15. The first page shows 10 of them, newest first, so it
		// starts with c15.
		for (int i = 1; i <= 15; i++) {
			NewsEntity n = new NewsEntity();
			n.setMId("c" + i);
			n.setTitle("缓存" + i);
			db.save(n);
		}
		NewsFragment news = openNewsTab();
		advance(100);
		List<String> first = ids(news.listView);
		assertEquals(10, first.size());
		assertEquals("c15", first.get(0));
		// Stops at the end of the list, then pulls up.
		int total = news.listView.getAdapter().getCount();
		// Reports the list as scrolled to its last row and then idle, as a reader's pull up would,
		// before onLoadMore asks for the next page. The remaining 5 rows bring the list to 15,
		// ending with c1.
		news.onScroll(news.listView, 0, total, total);
		news.onScrollStateChanged(news.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		advance(10);
		news.onLoadMore();
		advance(100);
		List<String> all = ids(news.listView);
		assertEquals(15, all.size());
		assertEquals("c1", all.get(14));
	}

	@Test
	public void newsTabOfflineWithAnEmptyCacheShowsTheOfflineView() throws Exception {
		db().deleteAll(NewsEntity.class);
		// Offline with nothing cached, the tab shows the no-connection view in place of the list.
		offline(true);
		NewsFragment news = openNewsTab();
		advance(100);
		assertEquals(View.VISIBLE, news.getView().findViewById(R.id.rl_no_connect).getVisibility());
		assertEquals(View.GONE, news.listView.getVisibility());
	}

	@Test
	public void readingAnArticleShowsItsPageAndItsCommentsPageByPage() {
		DetailsActivity details = openArticle(2);
		assertEquals("1002", details.news.getMId());
		assertTrue(shadowOf(details.webView).getLastLoadedUrl().contains("/news?id=1002"));
		// Article 1002 has 12 comments; the first page brings 10, and the footer stays up for
		// more.
		waitFor(() -> details.commentList.size() == 10);
		assertEquals(12, details.commentTotal);
		assertEquals(View.VISIBLE, details.commentFooter.getVisibility());
		AbsListView.OnScrollListener paging = shadowOf(details.commentListView).getOnScrollListener();
		int total = details.commentListView.getAdapter().getCount();
		// Scrolling to the end and stopping loads the next page, which holds the last 2 comments.
		paging.onScroll(details.commentListView, 0, total, total);
		paging.onScrollStateChanged(details.commentListView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> details.commentList.size() == 12);
		// No page follows: the footer goes.
		paging.onScroll(details.commentListView, 0, total, total);
		paging.onScrollStateChanged(details.commentListView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// At the end a second time, no page is requested: the footer hides and the count stays at
		// 12.
		assertEquals(View.GONE, details.commentFooter.getVisibility());
		assertEquals(12, details.commentList.size());

		details.findViewById(R.id.detail_back_ib).performClick();
		assertTrue(details.isFinishing());
	}

	@Test
	public void commentingNeedsSignInRefusesEmptyTextAndShowsTheSentComment() {
		DetailsActivity details = openArticle(1);
		waitFor(() -> details.commentList.size() == 2);
		// With userId empty, the comment button starts LoginActivity instead of opening the
		// comment box.
		details.findViewById(R.id.toolbar_comment).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(details).getNextStartedActivity().getComponent().getClassName());

		AppSettings.userId = "10002";
		details.findViewById(R.id.toolbar_comment).performClick();
		// Showing a DialogFragment commits its transaction later; running the pending ones lets
		// the tag lookup find it.
		details.getFragmentManager().executePendingTransactions();
		DialogFragment dialog = (DialogFragment) details.getFragmentManager().findFragmentByTag("commentDialog");
		View send = dialog.getView().findViewById(R.id.comm_bt);
		EditText edit = (EditText) dialog.getView().findViewById(R.id.comm_et);
		// Whitespace alone is refused with a toast.
		edit.setText("  ");
		send.performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());

		edit.setText("说得好\n真的");
		send.performClick();
		// The line break is sent and shown as a space. The new comment makes 2 + 1 = 3 rows, and
		// the box closes after sending.
		waitFor(() -> commentTexts(details).contains("说得好 真的"));
		assertTrue(server.comments("1001").contains("说得好 真的"));
		assertEquals(3, details.commentList.size());
		assertFalse(dialog.isAdded());
	}

	@Test
	public void favouriteAndUnfavouriteFromTheToolBar() throws Exception {
		AppSettings.userId = "10001";
		DetailsActivity details = openArticle(1);
		DbUtils db = db();
		View star = details.findViewById(R.id.toolbar_left);
		star.performClick();
		// The first tap stores the favourite with flag 1 and the user's id, and sets result 202
		// carrying the stored row as mStore.
		StoreEntity stored = db.findFirst(Selector.from(StoreEntity.class).where("mId", "=", "1001"));
		assertEquals(1, stored.getFlag());
		assertEquals("10001", stored.getMuid());
		assertEquals(202, shadowOf(details).getResultCode());
		assertNotNull(shadowOf(details).getResultIntent().getSerializableExtra("mStore"));
		assertEquals("收藏成功", toastText());

		star.performClick();
		stored = db.findFirst(Selector.from(StoreEntity.class).where("mId", "=", "1001"));
		// Unfavouriting keeps the row but sets flag 2, with the result RESULT_OK (-1).
		assertEquals(2, stored.getFlag());
		assertEquals(-1, shadowOf(details).getResultCode());
		assertEquals("已取消收藏", toastText());

		// Again: the same row comes back with flag 1.
		star.performClick();
		// A third tap reuses that row, so there is still one row, now with flag 1 again.
		List<StoreEntity> rows = db.findAll(Selector.from(StoreEntity.class));
		assertEquals(1, rows.size());
		assertEquals(1, rows.get(0).getFlag());
	}

	static String toastText() {
		// These toasts use a custom view, so the text is read from its mytoast_succ child rather
		// than from the toast's own text.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.mytoast_succ)).getText().toString();
	}

	@Test
	public void anOpenedNewsPushOpensTheArticleOverTheMainScreen() {
		Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
		push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"action\":\"news\",\"page_id\":\"1003\",\"title\":\"推送文章\"}");
		// An opened news notification starts DetailsActivity and then MainActivity, and the app
		// context records both in that order.
		new MyReceiver().onReceive(app(), push);
		// The details screen goes over the main screen.
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(MainActivity.class.getName(),
				shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, next).setup().get();
		// The title comes from the push extra, and the page URL from page_id.
		assertEquals("推送文章", details.news.getTitle());
		assertTrue(shadowOf(details.webView).getLastLoadedUrl().endsWith("/news?id=1003"));
		// 1003 has no comments: the no-comment view shows.
		waitFor(() -> details.noCommentView.getVisibility() == View.VISIBLE);
		// With no comments, the load-more footer stays hidden.
		assertEquals(View.GONE, details.commentFooter.getVisibility());
	}

	@Test
	public void tappingAnArticleWhoseRowAPushDeletedStillOpensIt() {
		NewsFragment news = openNewsTab();
		refresh(news, news.refreshButton);
		Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"action\":\"delete\",\"page_id\":\"1002\"}");
		// The row at position 2 is tapped after the delete push for 1002 and still opens article
		// 1002.
		new MyReceiver().onReceive(app(), push);
		ListView list = news.listView;
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		DetailsActivity details = build(DetailsActivity.class, next(news.getActivity(), DetailsActivity.class));
		assertEquals("1002", details.news.getMId());
	}

	/** The drawable resource whose picture the view shows, or 0 for a loaded image. */
	static int picture(ImageView view) {
		return shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromResId();
	}

	@Test
	public void aRecycledCommentRowDropsTheAvatarAndTheCommentBoxOutlivesARotation() throws Exception {
		// A comment the server keeps without an account comes without an avatar; it is the newest.
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// The JSON comment is form-encoded into post_data. A 200 reply means the server kept it,
		// which gives 1001 three comments.
		try (OutputStream out = c.getOutputStream()) {
			out.write(("post_data=" + URLEncoder.encode("{\"comment\":{\"pid\":\"1001\",\"content\":\"路过\"}}", "UTF-8"))
					.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
		NewsEntity article = new NewsEntity();
		article.setMId("1001");
		article.setNewsUrl(server.baseUrl() + "/news?id=1001");
		// The details screen is started directly with a NewsEntity in the news extra, skipping the
		// list.
		ActivityController<DetailsActivity> screen = Robolectric.buildActivity(DetailsActivity.class,
				new Intent(app(), DetailsActivity.class).putExtra("news", article)).setup();
		DetailsActivity details = screen.get();
		waitFor(() -> details.commentList.size() == 3);
		View row = details.commentAdapter.getView(1, null, details.commentListView);
		ImageView avatar = (ImageView) row.findViewById(R.id.civ_comm_head);
		waitFor(() -> picture(avatar) != R.drawable.comm_head); // the commenter's avatar
		// Row 1, the commenter with an avatar, is recycled as the view for row 0. The avatar has
		// to fall back to the comm_head picture rather than keep the loaded one.
		details.commentAdapter.getView(0, row, details.commentListView);
		assertEquals(R.drawable.comm_head, picture(avatar));

		AppSettings.userId = "10002";
		details.findViewById(R.id.toolbar_comment).performClick();
		// The comment box is opened, the activity is recreated, and the restored dialog is found
		// again by its tag; sending from it still reaches the server.
		screen.recreate();
		DetailsActivity again = screen.get();
		again.getFragmentManager().executePendingTransactions();
		DialogFragment dialog = (DialogFragment) again.getFragmentManager().findFragmentByTag("commentDialog");
		((EditText) dialog.getView().findViewById(R.id.comm_et)).setText("转过来也能发");
		dialog.getView().findViewById(R.id.comm_bt).performClick();
		waitFor(() -> server.comments("1001").contains("转过来也能发"));
	}
}
