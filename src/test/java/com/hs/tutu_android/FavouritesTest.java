/*
 * Drives the favourites screens under Robolectric. Rows saved by store() sit in the local
 * database; StoreActivity lists them, merges the server's favourites on top, loads more on scroll,
 * deletes through a row swiped open, and follows the result of the article screen. A second test
 * checks that opening MainActivity sends the signed-in user's flagged favourites to the server and
 * leaves other users' rows alone. flag() reads a row's sync flag straight from the database, so
 * each step can be checked against what was stored.
 */
package com.hs.tutu_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.hs.tutu_android.bean.NewsEntity;
import com.hs.tutu_android.bean.StoreEntity;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class FavouritesTest extends AppTest {

	/**
	 * Title and source are built from mId so a row can be recognised on screen. newsUrl points at
	 * the server's /news page for that id.
	 */
	private static StoreEntity store(String mId, String uid, int flag, long inserttime) throws Exception {
		StoreEntity s = new StoreEntity();
		s.setMId(mId);
		s.setTitle("收藏" + mId);
		s.setSource("来源" + mId);
		s.setMuid(uid);
		s.setFlag(flag);
		s.setInserttime(inserttime);
		s.setNewsUrl(server.baseUrl() + "/news?id=" + mId);
		db().save(s);
		return s;
	}

	/**
	 * A failed query and a missing row both end in AssertionError. With no row, s is null, and the
	 * resulting exception is caught and wrapped.
	 */
	private static int flag(String mId) {
		try {
			StoreEntity s = db().findFirst(Selector.from(StoreEntity.class).where("mId", "=", mId));
			return s.getFlag();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void favouritesListPagesFetchesDeletesAndFollowsDetails() throws Exception {
		signIn("10001");
		// Eleven synced rows (flag 0) for the user, with inserttime 1 to 11. A first page of ten
		// leaves one row for the next page.
		for (int i = 1; i <= 11; i++) {
			store("50" + i, "10001", 0, i);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ll_wo).performClick();
		main.findViewById(R.id.left_store_sv).performClick();
		StoreActivity list = build(StoreActivity.class, next(main, StoreActivity.class));
		// Only the first page of ten local rows is shown before the server's reply is handled.
		assertEquals(10, list.stores.size());
		advance(100);
		waitFor(() -> list.stores.size() == 12); // the server's 1001 and 1003 on top
		assertEquals("1001", list.stores.get(0).getMId());
		// Scrolling so that the last of the 12 rows is visible loads the next page. That page
		// brings in 501, the row with the smallest inserttime, at the end.
		list.onScroll(list.listView, 0, 12, 12);
		advance(100);
		assertEquals(13, list.stores.size());
		assertEquals("501", list.stores.get(12).getMId());

		// A row dragged to the left slides open on its delete area
		shadowOf(list.listView).populateItems();
		// The third child row is dragged left from near the right edge: six events 20 ms apart,
		// each 60 px further left, 300 px in all.
		View row = list.listView.getChildAt(2);
		float y = row.getTop() + row.getHeight() / 2f;
		float x = list.listView.getWidth() - 10;
		for (int i = 0; i <= 5; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.listView.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, action, x - i * 60, y, 0));
		}
		assertTrue(list.slidingOpen);
		row.findViewById(R.id.holder).performClick();
		advance(100); // the list binds its rows again, and the deleted row's view closes
		assertFalse(list.slidingOpen);
		assertEquals(12, list.stores.size());
		// Deletion keeps the row and sets flag 2, so the removal can be sent to the server later.
		assertEquals(2, flag("1003"));

		// Opened in the article screen, unfavourited there, then favourited again
		shadowOf(list.listView).performItemClick(1);
		// The article screen is started for a result, and its intent carries the favourite as a
		// NewsEntity under "news".
		ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
		NewsEntity news = (NewsEntity) open.intent.getSerializableExtra("news");
		assertEquals("1001", news.getMId());
		assertEquals(list.stores.get(0).getSource(), news.getSource());
		DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, open.intent).setup().get();
		CheckBox fav = details.findViewById(R.id.toolbar_left);
		assertTrue(fav.isChecked());
		// Unchecking sets the article screen's result. Handing that result to the list removes the
		// article, and after checking again the same delivery puts it back at the top.
		fav.setChecked(false);
		ShadowActivity result = shadowOf(details);
		shadowOf(list).receiveResult(open.intent, result.getResultCode(), result.getResultIntent());
		assertEquals(11, list.stores.size());
		assertFalse(list.stores.contains(news));
		fav.setChecked(true);
		shadowOf(list).receiveResult(open.intent, result.getResultCode(), result.getResultIntent());
		assertEquals(12, list.stores.size());
		assertEquals("1001", list.stores.get(0).getMId());
	}

	@Test
	public void signedInFavouritesReachTheServer() throws Exception {
		signIn("10001");
		store("1005", "10001", 1, 1);
		store("1001", "10001", 2, 2);
		store("1007", "", 1, 3); // made before signing in: not this user's
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> flag("1005") == 0);
		assertEquals(java.util.Arrays.asList("1003", "1005"), server.bookmarks("10001"));
		assertEquals(1, flag("1007"));
	}
}
