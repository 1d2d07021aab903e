/*
 * Checks BaseTools.SynchronizeList and BaseTools.getParam against the server held by AppTest. Each
 * test seeds favourite (StoreEntity) and subscription (SubscribeBean) rows with chosen flag and
 * muid values, starts a sync, and waits for it to finish. It then compares the server's lists for
 * each user and the rows left in the local database. The rows helper flattens a table into
 * key:flag:muid strings, so a whole table can be checked in one assertion.
 */
package com.hs.tutu_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.provider.Settings;

import com.hs.tutu_android.app.AppSettings;
import com.hs.tutu_android.bean.StoreEntity;
import com.hs.tutu_android.bean.SubscribeBean;
import com.hs.tutu_android.tool.BaseTools;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.table.DbModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** BaseTools' sync of favourites and subscriptions with the stand-in server. */
public class BaseToolsSyncTest extends AppTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * One handle serves the seeding helpers, rows() and SynchronizeList, so the sync reads exactly
	 * the rows the test saved.
	 */
	private final DbUtils db = db();

	/** key:flag:muid of every stored row of the type. */
	private List<String> rows(Class<?> type, String key) throws Exception {
		// Only the key, flag and muid columns are read, in table order. For example, mId 1002,
		// flag 0, muid 10001 becomes "1002:0:10001", and an empty muid leaves a trailing colon, as
		// in "104:1:".
		List<String> rows = new ArrayList<String>();
		for (DbModel m : db.findDbModelAll(Selector.from(type).select(key, "flag", "muid"))) {
			rows.add(m.getString(key) + ":" + m.getString("flag") + ":" + m.getString("muid"));
		}
		return rows;
	}

	private void store(String mId, int flag, String muid) throws Exception {
		StoreEntity e = new StoreEntity();
		e.setMId(mId);
		e.setFlag(flag);
		e.setMuid(muid);
		db.save(e);
	}

	private void subscribe(String sourceId, int flag, String muid) throws Exception {
		SubscribeBean b = new SubscribeBean();
		b.setSource_id(sourceId);
		b.setFlag(flag);
		b.setMuid(muid);
		b.setSystype(2);
		db.save(b);
	}

	@Test
	public void syncSendsTheUsersFlaggedRowsAndClearsThemOnSuccess() throws Exception {
		// Only rows whose muid matches this id are synced. The 10002 favourite and the empty-muid
		// subscription are controls that must come back unchanged.
		AppSettings.userId = "10001";
		store("1002", 1, "10001");
		store("1001", 2, "10001");
		store("1004", 1, "10002");
		subscribe("103", 1, "10001");
		subscribe("101", 2, "10001");
		subscribe("104", 1, "");

		// SynchronizeList returns before the server has answered. The test therefore polls until
		// the flag-1 favourite 1002 has been reset to 0, which shows that the reply was handled.
		BaseTools.SynchronizeList(db, app);
		waitFor(() -> {
			try {
				return rows(StoreEntity.class, "mId").contains("1002:0:10001");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		// Before the sync, user 10001 had 1001 and 1003 on the server. The flag-2 row 1001 was
		// removed there and the flag-1 row 1002 was added, while the local 1001 row keeps flag 2.
		assertEquals("[1003, 1002]", server.bookmarks("10001").toString());
		assertEquals("[102, 103]", server.subscriptions("10001").toString());
		assertEquals("[1002:0:10001, 1001:2:10001, 1004:1:10002]", rows(StoreEntity.class, "mId").toString());
		// Subscription 103 (flag 1) is cleared to 0, 101 (flag 2) is gone from the table, and 104
		// with an empty muid stays at flag 1.
		assertEquals("[103:0:10001, 104:1:]", rows(SubscribeBean.class, "source_id").toString());
	}

	@Test
	public void anonymousSyncGoesByDeviceWithoutUid() throws Exception {
		// A fixed ANDROID_ID puts the anonymous subscriptions on the server under the key
		// device:a1b2c3.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		store("1002", 1, "");
		subscribe("104", 1, "");
		subscribe("105", 2, "");
		subscribe("103", 1, "10001");
		// With an empty user id, getParam builds a body whose synchronousbookmark and recommend_n
		// parts have no uid field at all.
		JSONObject body = new JSONObject(BaseTools.getParam("", new JSONArray(), new JSONArray(),
				new JSONArray(), new JSONArray(), app));
		assertFalse(body.getJSONObject("synchronousbookmark").has("uid"));
		assertFalse(body.getJSONObject("recommend_n").has("uid"));

		BaseTools.SynchronizeList(db, app);
		waitFor(() -> server.subscriptions("device:a1b2c3").contains("104"));
		assertEquals("[104]", server.subscriptions("device:a1b2c3").toString());
		// 10001's bookmarks still hold their initial 1001 and 1003, so the anonymous sync did not
		// touch that user.
		assertEquals("[1001, 1003]", server.bookmarks("10001").toString());
		waitFor(() -> {
			try {
				// End state: 104 was sent and cleared to 0, 105 (flag 2) was deleted, and 103,
				// which belongs to user 10001, is left at flag 1.
				return rows(SubscribeBean.class, "source_id").toString().equals("[104:0:, 103:1:10001]");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}
}
