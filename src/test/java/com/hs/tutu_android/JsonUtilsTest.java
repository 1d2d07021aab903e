/*
 * Exercises JsonUtils' parsers on replies from the server held by AppTest. api() posts one method
 * and returns that method's entry from the reply's data object; each test edits or extends that
 * entry before parsing it. Results are checked both in the returned lists and in the rows left in
 * the database. The tests also set or read AppSettings' static userId, deviceId and lastSyncTime,
 * since the parsers read and write these.
 */
package com.hs.tutu_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.hs.tutu_android.app.AppSettings;
import com.hs.tutu_android.bean.CommentBean;
import com.hs.tutu_android.bean.NewsEntity;
import com.hs.tutu_android.bean.StoreEntity;
import com.hs.tutu_android.bean.SubscribeBean;
import com.hs.tutu_android.tool.JsonUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.table.DbModel;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** JsonUtils' parsers, fed with what the stand-in server answers. */
public class JsonUtilsTest extends AppTest {

	private final DbUtils db = db();

	/** The server's answer to one method, as the app's handlers get it under data. */
	private static Object api(String method, String params) throws Exception {
		// The body is post_data set to the URL-encoded JSON {method: params}. For example,
		// getbookmarklist with {"uid":"10001"} sends {"getbookmarklist":{"uid":"10001"}}.
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(("post_data=" + URLEncoder.encode("{\"" + method + "\":" + params + "}", "UTF-8"))
					.getBytes(StandardCharsets.UTF_8));
		}
		String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The reply's data object is keyed by the same method name, so the value may be an object
		// or an array; callers cast it to suit the method.
		return new JSONObject(body).getJSONObject("data").get(method);
	}

	/** source_id:flag:muid of every stored subscription. */
	private List<String> subscriptionRows() throws Exception {
		List<String> rows = new ArrayList<String>();
		// An empty muid shows as a trailing colon, for example "101:1:".
		for (DbModel m : db.findDbModelAll(Selector.from(SubscribeBean.class).select("source_id", "flag", "muid"))) {
			rows.add(m.getString("source_id") + ":" + m.getString("flag") + ":" + m.getString("muid"));
		}
		return rows;
	}

	@Test
	public void articlesTakeCoverGalleryAndSource() throws Exception {
		// deviceId is written into each article's newsUrl as cdid, so it is fixed before parsing.
		AppSettings.deviceId = "dev1";
		JSONArray posts = ((JSONObject) api("getpullpostlist_jx", "{\"did\":\"dev1\",\"num\":3}"))
				.getJSONArray("getpullpostlist_jx");
		// Two extra posts without images. One has a nickName, which becomes its source; the other
		// has none and gets the default source.
		posts.put(new JSONObject().put("id", "9").put("nickName", "小编").put("ptime", 5));
		posts.put(new JSONObject().put("id", "8").put("ptime", 7));
		String img = server.baseUrl() + "/img/news/";

		// PullPostsHandler's form stores the list and hands it back in reverse, oldest first.
		List<NewsEntity> list = JsonUtils.json2NewsEntitys(posts, db);
		// All five posts are saved: the three from the server plus the two added here.
		assertEquals(5, db.findAll(Selector.from(NewsEntity.class)).size());
		assertEquals("8", list.get(0).getMId());
		assertEquals("吐吐精选", list.get(0).getSource());
		assertEquals("小编", list.get(1).getSource());
		// After the reversal, indexes 3 and 4 hold the server's second and first posts, 1002 and
		// 1001. One uses a three-picture gallery and the other a single cover.
		NewsEntity gallery = list.get(3), cover = list.get(4);
		assertEquals("1001", cover.getMId());
		// Image URLs follow the server's /img/news/<id>/ path plus the file name and a "!wh1"
		// suffix. A cover fills only img; a gallery fills img1 to img3.
		assertEquals(img + "1001/cover.jpg!wh1", cover.getImg());
		assertNull(cover.getImg1());
		assertEquals("科技前沿", cover.getSource());
		// cuid stays empty here because userId is not set in this test.
		assertEquals(server.baseUrl() + "/news?id=1001&cdid=dev1&cuid=", cover.getNewsUrl());
		assertNull(gallery.getImg());
		assertEquals(img + "1002/a.jpg!wh1", gallery.getImg1());
		assertEquals(img + "1002/b.jpg!wh1", gallery.getImg2());
		assertEquals(img + "1002/c.jpg!wh1", gallery.getImg3());
		assertNull(JsonUtils.json2NewsEntitys(null, db)); // a reply without the list
	}

	@Test
	public void favouritesSkipStoredOnesAndKeepTheSyncPoint() throws Exception {
		AppSettings.userId = "10001";
		// The reply holds two marks for user 10001.
		JSONArray marks = ((JSONObject) api("getbookmarklist", "{\"uid\":\"10001\",\"time\":4102444800000}")).getJSONArray("getbookmarklist");
		assertEquals(2, marks.length());
		JSONObject last = marks.getJSONObject(1);
		// 7300 s before now is 2 h 1 min 40 s, which falls in getTime's hours range and is shown
		// as whole hours, 2.
		marks.getJSONObject(0).put("btime", System.currentTimeMillis() - 7300 * 1000L); // liked two hours ago
		// The second mark is already stored for 10001, so it is skipped. The first mark is stored
		// only under 10002, which does not count, because the check is per user.
		StoreEntity stored = new StoreEntity();
		stored.setMId(last.getString("id"));
		stored.setMuid("10001");
		db.save(stored);
		StoreEntity otherUsers = new StoreEntity();
		otherUsers.setMId(marks.getJSONObject(0).getString("id"));
		otherUsers.setMuid("10002");
		db.save(otherUsers);

		List<StoreEntity> list = JsonUtils.json2StoreEntitys(marks, db);
		// Only the first mark is new for 10001.
		assertEquals(1, list.size());
		StoreEntity added = list.get(0);
		assertEquals(marks.getJSONObject(0).getString("id"), added.getMId());
		assertEquals("10001", added.getMuid());
		// Marks read from the server are stored as already synced, with flag 0.
		assertEquals(0, added.getFlag());
		assertEquals(marks.getJSONObject(0).getLong("btime"), added.getBtime());
		assertEquals("2小时前", added.getTime());
		assertEquals(server.baseUrl() + "/news?id=" + added.getMId(), added.getNewsUrl());
		// The skipped last item still sets the sync point, so paging goes on past it.
		assertEquals(last.getLong("btime"), AppSettings.lastSyncTime);
		// The pre-stored row plus the added one: the parser saves the marks it returns.
		assertEquals(2, db.findAll(Selector.from(StoreEntity.class).where("muid", "=", "10001")).size());
	}

	@Test
	public void subscriptionsByClientClickAndBySaveFlag() throws Exception {
		String icons = server.baseUrl() + "/img/source/";
		AppSettings.userId = "10001";
		// Source 101 is known for this user with flag 1 before the parse.
		SubscribeBean known = new SubscribeBean();
		known.setSource_id("101");
		known.setMuid("10001");
		known.setFlag(1);
		db.save(known);
		JSONArray mine = ((JSONObject) api("getrecommendlist_n", "{\"uid\":\"10001\"}")).getJSONArray("getrecommendlist_n");

		// With a client: a known source goes back to flag 0, a new one is saved and returned.
		List<SubscribeBean> list = JsonUtils.json2SubscribeBeans(mine, db, "10001", false);
		// The reply for 10001 holds 101 and 102. Only the newly stored 102 is returned, and its
		// icon is built from the server's /img/source/<id>.png path.
		assertEquals(1, list.size());
		assertEquals("102", list.get(0).getSource_id());
		assertEquals(icons + "102.png", list.get(0).getIcon());
		assertEquals("[101:0:10001, 102:0:10001]", subscriptionRows().toString());

		// Anonymous, no client: saveList decides the storing; new sources get flag 1.
		AppSettings.userId = "";
		JSONArray every = ((JSONObject) api("getrecommendlist_n", "{}")).getJSONArray("getrecommendlist_n");
		// An icon that is already a full URL is kept as it is; this is checked on 105 at the end.
		every.getJSONObject(4).put("icon", "http://icons/105.png");
		// All five sources are returned, yet no row is added: the table still holds the two rows
		// from above.
		assertEquals(5, JsonUtils.json2SubscribeBeans(every, db, "", false).size());
		assertEquals(2, subscriptionRows().size());
		// With the flag true, the five are saved and returned. Repeating the parse finds all five
		// already stored for the empty user and returns none.
		assertEquals(5, JsonUtils.json2SubscribeBeans(every, db, "", true).size());
		List<SubscribeBean> again = JsonUtils.json2SubscribeBeans(every, db, "", true);
		assertEquals(0, again.size());
		List<String> rows = subscriptionRows();
		// Two rows for 10001 plus five with an empty muid. The anonymous copy of 101 is a separate
		// row with flag 1.
		assertEquals(7, rows.size());
		assertEquals("101:1:", rows.get(2));
		assertEquals("http://icons/105.png", db.<SubscribeBean>findFirst(Selector.from(SubscribeBean.class)
				.where("source_id", "=", "105")).getIcon());
	}

	@Test
	public void searchCommentsAndTime() throws Exception {
		JSONArray found = ((JSONObject) api("search_source", "{\"keyword\":\"生活\"}")).getJSONArray("search_source");
		// An added result whose summary is the string "null" checks that such a summary becomes an
		// empty string.
		found.put(new JSONObject().put("source_id", "7").put("summary", "null"));
		List<SubscribeBean> beans = JsonUtils.json2SearchSubscribeBeans(found);
		assertEquals(2, beans.size());
		assertEquals("102", beans.get(0).getSource_id());
		assertEquals("城市生活", beans.get(0).getSource());
		assertEquals("吃喝玩乐与身边的新鲜事", beans.get(0).getSummary());
		// Search results are marked with systype 1.
		assertEquals(1, beans.get(0).getSystype());
		assertEquals("", beans.get(1).getSummary());

		JSONArray comments = ((JSONObject) api("get_comment", "{\"pid\":\"1001\"}"))
				.getJSONObject("get_comment").getJSONArray("result");
		List<CommentBean> list = JsonUtils.json2CommentBeans(comments);
		assertEquals(2, list.size());
		assertEquals("期待更轻的折叠屏", list.get(0).getContent());
		assertEquals("阿图", list.get(0).getName());
		// Avatars follow the server's /img/avatar/ path.
		assertEquals(server.baseUrl() + "/img/avatar/10002.png", list.get(0).getIcon());
		assertEquals(comments.getJSONObject(0).getString("ctime"), list.get(0).getCtime());

		// getTime takes seconds. Under 60 gives "刚刚", under 3600 gives whole minutes (3599 gives
		// 59), then whole hours, then whole days up to 604799 (6 days). From 604800 on it gives an
		// empty string.
		assertEquals("刚刚", JsonUtils.getTime(59L));
		assertEquals("1分钟前", JsonUtils.getTime(60L));
		assertEquals("59分钟前", JsonUtils.getTime(3599L));
		assertEquals("2小时前", JsonUtils.getTime(7200L));
		assertEquals("6天前", JsonUtils.getTime(604799L));
		assertEquals("", JsonUtils.getTime(604800L));
	}
}
