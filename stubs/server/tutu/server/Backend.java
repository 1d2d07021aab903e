/*
 * Stand-in server (stands in for the app's backend, its SMS service and its UpYun image store):
 * the state, kept in memory and started from seed.json, and every method the app posts, each
 * answering in the shape the app's handler reads. All methods run under this object's lock.
 */
package tutu.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import static tutu.server.Json.obj;

/**
 * Holds the whole server state in memory, filled once by the constructor from the seed resource,
 * and answers each posted method through call, which switches on the method name to one private
 * handler. Handlers read request fields only through str, num and list, so a missing or wrongly
 * typed field gives "", a default number or an empty list instead of an exception. Articles,
 * sources, users, subscriptions, bookmarks, comments, push switches and SMS codes are shared maps
 * that the handlers, the HTML page builders and the read accessors all use. Every package-level
 * method apart from the constructor and the static helpers is synchronized, so requests see and
 * change the state one at a time. Most handlers return maps, while the points and feedback
 * handlers return text already written as JSON, and getUserScore nests its payload as a second
 * JSON string.
 */
final class Backend {

	/**
	 * type goes to the app as recommend_type and into the cancel link; the seed's default is 1.
	 */
	static final class Source {
		String id, name, summary;
		int type;
	}

	/**
	 * ptime is milliseconds since the epoch, text holds one paragraph per entry, and cover and
	 * images are paths served under /img.
	 */
	static final class Article {
		String id, sourceId, title, cover = "";
		long ptime;
		List<String> text = new ArrayList<String>();
		List<String> images = new ArrayList<String>();
	}

	/**
	 * signDays is sorted, so last() is the latest sign-in day; shareDays holds days already given
	 * a share point; phone and pwd stay null for users made by platform login.
	 */
	static final class User {
		String uid, phone, pwd, name, icon;
		int score;
		TreeSet<LocalDate> signDays = new TreeSet<LocalDate>();
		Set<LocalDate> shareDays = new LinkedHashSet<LocalDate>();
	}

	/**
	 * uid may name no stored user; getComments then shows a default name and an empty icon.
	 */
	static final class Comment {
		String id, articleId, uid, content;
		long ctime;
	}

	/**
	 * btime comes from nextBtime, so bookmarks get distinct, increasing times that order the
	 * favourites list.
	 */
	static final class Bookmark {
		String articleId;
		long btime;
	}

	/**
	 * Kept after start-up because the boot image, app version and exchange list are read from it
	 * on each request.
	 */
	private final Map<String, Object> seed;
	private final Map<String, Source> sources = new LinkedHashMap<String, Source>();
	private final Map<String, Article> articles = new LinkedHashMap<String, Article>();
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	/** Third-party accounts: "source:id" to uid. */
	private final Map<String, String> platformUsers = new HashMap<String, String>();
	/** Subscriptions per owner: a uid, or "device:" + device id. */
	private final Map<String, LinkedHashSet<String>> subscriptions = new HashMap<String, LinkedHashSet<String>>();
	/** Push switch per owner and source: 0 on, 1 off. */
	private final Map<String, Integer> sourcePush = new HashMap<String, Integer>();
	/** Push switch per device: 0 on, 1 off. */
	private final Map<String, Integer> devicePush = new HashMap<String, Integer>();
	/** The newest ptime handed to each device by getpullpostlist_jx. */
	private final Map<String, Long> lastFetch = new HashMap<String, Long>();
	private final Map<String, List<Bookmark>> bookmarks = new HashMap<String, List<Bookmark>>();
	/**
	 * All comments in insertion order; readers filter them by article.
	 */
	private final List<Comment> comments = new ArrayList<Comment>();
	/**
	 * The last code sent to each phone; a new send replaces it, and a successful registration or
	 * password reset removes it.
	 */
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final List<Map<String, Object>> feedbacks = new ArrayList<Map<String, Object>>();
	/**
	 * Push registrations by udid; a later registration replaces the earlier one.
	 */
	private final Map<String, Map<String, Object>> jpush = new HashMap<String, Map<String, Object>>();
	private final Random random = new Random();
	/**
	 * The last value nextBtime gave out, which keeps bookmark times strictly increasing within one
	 * millisecond.
	 */
	private long lastBtime;
	/**
	 * The constructor raises this past the largest seeded uid, so seeded uids must be decimal
	 * integers or Integer.parseInt throws.
	 */
	private int nextUid = 10001;
	/**
	 * Comment ids are this counter as text, shared by seeded and posted comments, so ids never
	 * repeat.
	 */
	private int nextComment = 1;

	@SuppressWarnings("unchecked")
	Backend() {
		seed = (Map<String, Object>) Json.parse(readSeed());
		// now and today are taken once, so every seeded time is relative to the same start:
		// minutes_ago 30 gives a ptime 1,800,000 ms before start-up.
		long now = System.currentTimeMillis();
		LocalDate today = LocalDate.now();
		for (Object o : (List<Object>) seed.get("sources")) {
			Map<String, Object> m = (Map<String, Object>) o;
			Source s = new Source();
			s.id = str(m, "id");
			s.name = str(m, "name");
			s.summary = str(m, "summary");
			s.type = (int) num(m, "type", 1);
			sources.put(s.id, s);
		}
		for (Object o : (List<Object>) seed.get("articles")) {
			Map<String, Object> m = (Map<String, Object>) o;
			Article a = new Article();
			a.id = str(m, "id");
			a.sourceId = str(m, "source");
			a.title = str(m, "title");
			a.ptime = now - num(m, "minutes_ago", 0) * 60000L;
			a.cover = str(m, "cover");
			for (Object t : list(m, "text")) {
				a.text.add((String) t);
			}
			for (Object t : list(m, "images")) {
				a.images.add((String) t);
			}
			articles.put(a.id, a);
		}
		for (Object o : (List<Object>) seed.get("users")) {
			Map<String, Object> m = (Map<String, Object>) o;
			User u = new User();
			u.uid = str(m, "uid");
			u.phone = str(m, "phone");
			u.pwd = str(m, "pwd");
			u.name = str(m, "name");
			u.icon = str(m, "icon");
			u.score = (int) num(m, "score", 0);
			for (Object d : list(m, "signed_days_ago")) {
				// Entries are day offsets: [0, 1, 2] means today, yesterday and the day before, a
				// streak of 3.
				u.signDays.add(today.minusDays(((Number) d).longValue()));
			}
			users.put(u.uid, u);
			nextUid = Math.max(nextUid, Integer.parseInt(u.uid) + 1);
			LinkedHashSet<String> subs = new LinkedHashSet<String>();
			for (Object s : list(m, "subscriptions")) {
				subs.add((String) s);
			}
			subscriptions.put(u.uid, subs);
			List<Bookmark> marks = new ArrayList<Bookmark>();
			for (Object id : list(m, "bookmarks")) {
				Bookmark b = new Bookmark();
				b.articleId = (String) id;
				// Seeded bookmarks get increasing btimes in list order, so the first listed is the
				// oldest and comes last in bookmarkList.
				b.btime = nextBtime();
				marks.add(b);
			}
			bookmarks.put(u.uid, marks);
		}
		for (Object o : (List<Object>) seed.get("comments")) {
			Map<String, Object> m = (Map<String, Object>) o;
			Comment c = new Comment();
			c.id = String.valueOf(nextComment++);
			c.articleId = str(m, "article");
			c.uid = str(m, "uid");
			c.content = str(m, "content");
			c.ctime = now - num(m, "minutes_ago", 0) * 60000L;
			comments.add(c);
		}
	}

	/**
	 * Reads seed.json from this class's package as UTF-8; a missing resource or a read error stops
	 * construction with IllegalStateException.
	 */
	private static String readSeed() {
		try (InputStream in = Backend.class.getResourceAsStream("seed.json")) {
			if (in == null) {
				throw new IllegalStateException("tutu/server/seed.json is not on the class path");
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString(StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Answers one method of a post_data object; base is the server's address as the client sees
	 * it. Returns null for a method this server does not know.
	 */
	synchronized Object call(String method, Map<String, Object> p, String base) {
		// Every known method returns a non-null answer, so the null from default marks only an
		// unknown method.
		switch (method) {
		case "get_newest_appbootimg":
			return bootImage(base);
		case "get_newest_app":
			return newestApp(base);
		case "getpullpostlist_jx":
			return pullPosts(p);
		case "getrecommendnum_jx":
			return newerCount(p);
		case "getrecommendbyid":
			return sourceArticles(p);
		case "get_comment":
			return getComments(p, base);
		case "comment":
			return addComment(p);
		case "getrecommendlist_n":
			return sourceList(p);
		case "search_source":
			return searchSources(p);
		case "recommend_n":
			return subscribe(p);
		case "jpush_switch_status":
			return sourcePushStatus(p);
		case "recommend_jpush_switch":
			return setSourcePush(p);
		case "synchronousbookmark":
			return syncBookmarks(p);
		case "getbookmarklist":
			return bookmarkList(p);
		case "loginandregister":
			return platformLogin(p, base);
		case "loginAndRegByPhone":
			return phoneLogin(p, base);
		case "resetPwd":
			return resetPwd(p, base);
		case "update_user_info":
			return updateUser(p);
		case "registerJpush":
			return registerJpush(p);
		case "getUserScore":
			return userScore(p);
		case "changeUserScore":
			return changeScore(p);
		case "recoverySigned":
			return recoverSigned(p);
		case "removeSigned":
			return removeSigned(p);
		case "check_jpush_switch":
			// A device that never set the switch reads 0, on.
			return obj("check_jpush_switch", obj("status", devicePushOf(str(p, "device_id"))));
		case "jpush_switch":
			// A missing or non-numeric switch stores 0, which turns push on.
			devicePush.put(str(p, "device_id"), (int) num(p, "switch", 0));
			return obj("jpush_switch", obj("code", 1));
		case "feedback":
			return feedback(p);
		default:
			return null;
		}
	}

	/* ---------------- start-up ---------------- */

	@SuppressWarnings("unchecked")
	private Object bootImage(String base) {
		// The seeded img path is served under base + "/img", and link opens the client page of the
		// seeded source id.
		Map<String, Object> boot = (Map<String, Object>) seed.get("boot");
		return obj("img", base + "/img" + str(boot, "img"),
				"link", base + "/client.php?id=" + str(boot, "source"));
	}

	@SuppressWarnings("unchecked")
	private Object newestApp(String base) {
		// size is the APK length in MiB to two decimals: 5,242,880 bytes gives "5.00M"; is_update
		// is 1 when the seed omits it.
		Map<String, Object> app = (Map<String, Object>) seed.get("app");
		return obj("version", str(app, "version"),
				"description", str(app, "description"),
				"is_update", num(app, "is_update", 1),
				"size", String.format("%.2fM", StubServer.apk().length / 1048576.0),
				"url", base + "/download/app.apk");
	}

	/* ---------------- articles ---------------- */

	private List<Article> newestFirst() {
		// Sorts a copy by ptime descending, ties by id descending as text, so "9" comes before
		// "10".
		List<Article> list = new ArrayList<Article>(articles.values());
		list.sort((a, b) -> a.ptime != b.ptime ? Long.compare(b.ptime, a.ptime) : b.id.compareTo(a.id));
		return list;
	}

	private Object pullPosts(Map<String, Object> p) {
		String did = str(p, "did");
		// Example: with articles at t=300, 200, 100, a first call with num 2 returns 300 and 200
		// and sets the mark to 300; the next call returns nothing until a newer article appears,
		// and 100 is never handed out.
		long since = lastFetch.getOrDefault(did, 0L);
		long num = num(p, "num", 10);
		List<Object> result = new ArrayList<Object>();
		for (Article a : newestFirst()) {
			// Stopping at the first article not newer than since works only because the list is
			// newest first.
			if (result.size() >= num || a.ptime <= since) {
				break;
			}
			result.add(articleJson(a));
			// The first article added is the newest, so the mark ends at its ptime.
			lastFetch.put(did, Math.max(lastFetch.getOrDefault(did, 0L), a.ptime));
		}
		return obj("getpullpostlist_jx", result);
	}

	private Object newerCount(Map<String, Object> p) {
		// Counts without moving the mark and returns the bare number; a device that never pulled
		// counts every article.
		long since = lastFetch.getOrDefault(str(p, "did"), 0L);
		long count = 0;
		for (Article a : articles.values()) {
			if (a.ptime > since) {
				count++;
			}
		}
		return count;
	}

	private Object sourceArticles(Map<String, Object> p) {
		String sysid = str(p, "sysid");
		// time is an exclusive upper bound: passing the ptime of the last article shown gives the
		// next older page; it defaults to now.
		long time = num(p, "time", System.currentTimeMillis());
		long limit = num(p, "limit", 10);
		List<Object> result = new ArrayList<Object>();
		for (Article a : newestFirst()) {
			// limit counts only articles of this source, since others are skipped without being
			// added.
			if (result.size() >= limit) {
				break;
			}
			if (a.sourceId.equals(sysid) && a.ptime < time) {
				result.add(articleJson(a));
			}
		}
		return obj("getrecommendbyid", result);
	}

	private Map<String, Object> articleJson(Article a) {
		return obj("id", a.id, "title", a.title, "method", "news", "ptime", a.ptime,
				"source", sourceName(a.sourceId), "imagegallerytoolpart", gallery(a));
	}

	/** The gallery as the JSON string the app parses a second time. */
	private static String gallery(Article a) {
		// Writes {coverimagepath, images:[{publicurl}]} into a string, so the field is JSON text
		// inside the JSON answer.
		List<Object> images = new ArrayList<Object>();
		for (String path : a.images) {
			images.add(obj("publicurl", path));
		}
		return Json.write(obj("coverimagepath", a.cover, "images", images));
	}

	private String sourceName(String id) {
		Source s = sources.get(id);
		// A missing source gives an empty name rather than an exception.
		return s == null ? "" : s.name;
	}

	/** Comments of an article, newest first, 10 (or "limit") a page; "page" counts from 0. */
	private Object getComments(Map<String, Object> p, String base) {
		String pid = str(p, "pid");
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : comments) {
			if (c.articleId.equals(pid)) {
				list.add(c);
			}
		}
		// An article with no comments answers an empty object, not a get_comment with total 0.
		if (list.isEmpty()) {
			return obj();
		}
		list.sort((a, b) -> Long.compare(b.ctime, a.ctime));
		long size = num(p, "limit", 10);
		// Example: limit 10 and page 2 start at index 20, the 21st comment; a page past the end
		// gives an empty result with the real total.
		long from = num(p, "page", 0) * size;
		List<Object> result = new ArrayList<Object>();
		// Formats ctime in the JVM's default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (long i = from; i < from + size && i < list.size(); i++) {
			Comment c = list.get((int) i);
			User u = users.get(c.uid);
			result.add(obj("id", c.id, "user_id", c.uid,
					"icon", u == null ? "" : icon(u, base),
					"name", u == null ? "吐吐网友" : u.name,
					"content", c.content, "ctime", format.format(new Date(c.ctime))));
		}
		return obj("get_comment", obj("total", list.size(), "result", result));
	}

	private Object addComment(Map<String, Object> p) {
		// A missing content is "" through str, so trim never sees null; blank content is refused.
		String content = str(p, "content").trim();
		if (!articles.containsKey(str(p, "pid")) || content.isEmpty()) {
			return obj("code", 0, "msg", "comment failed");
		}
		Comment c = new Comment();
		c.id = String.valueOf(nextComment++);
		c.articleId = str(p, "pid");
		// uid is stored as sent, without a check against the users.
		c.uid = str(p, "uid");
		c.content = content;
		c.ctime = System.currentTimeMillis();
		comments.add(c);
		return obj("code", 1, "id", c.id);
	}

	/* ---------------- sources ---------------- */

	private static String owner(Map<String, Object> p, String deviceKey) {
		// A non-empty uid wins; otherwise the device id under deviceKey is prefixed with
		// "device:", so a uid and a device id with the same text stay apart.
		String uid = str(p, "uid");
		return !uid.isEmpty() ? uid : "device:" + str(p, deviceKey);
	}

	private Map<String, Object> sourceJson(Source s) {
		// Takes the first match in the sorted list as the newest article; a source with no
		// articles gets an empty title and ptime 0. Its icon is a bare path, which user icons are
		// not.
		Article latest = null;
		for (Article a : newestFirst()) {
			if (a.sourceId.equals(s.id)) {
				latest = a;
				break;
			}
		}
		return obj("source_id", s.id, "source", s.name, "summary", s.summary,
				"icon", "/source/" + s.id + ".png", "recommend_type", s.type,
				"title", latest == null ? "" : latest.title,
				"ptime", latest == null ? 0L : latest.ptime);
	}

	/** With neither uid nor did: every source; else the sources that user or device subscribed. */
	private Object sourceList(Map<String, Object> p) {
		List<Object> result = new ArrayList<Object>();
		if (str(p, "uid").isEmpty() && str(p, "did").isEmpty()) {
			for (Source s : sources.values()) {
				result.add(sourceJson(s));
			}
		} else {
			// Ids of sources that no longer exist are skipped; an owner with no set gets an empty
			// list.
			for (String id : subscriptions.getOrDefault(owner(p, "did"), new LinkedHashSet<String>())) {
				if (sources.containsKey(id)) {
					result.add(sourceJson(sources.get(id)));
				}
			}
		}
		return obj("getrecommendlist_n", result);
	}

	private Object searchSources(Map<String, Object> p) {
		// Case-insensitive substring match on name or summary; a blank keyword matches nothing.
		String keyword = str(p, "keyword").trim().toLowerCase();
		List<Object> result = new ArrayList<Object>();
		for (Source s : sources.values()) {
			if (!keyword.isEmpty() && (s.name.toLowerCase().contains(keyword)
					|| s.summary.toLowerCase().contains(keyword))) {
				result.add(sourceJson(s));
			}
		}
		return obj("search_source", result);
	}

	private Object subscribe(Map<String, Object> p) {
		// The set is made on first use; rem adds only known sources, and unrem runs after every
		// add, so a source in both lists ends unsubscribed.
		LinkedHashSet<String> subs = subscriptions.computeIfAbsent(owner(p, "device_id"),
				k -> new LinkedHashSet<String>());
		for (Object o : list(p, "rem")) {
			String id = idOf(o);
			if (sources.containsKey(id)) {
				subs.add(id);
			}
		}
		for (Object o : list(p, "unrem")) {
			subs.remove(idOf(o));
		}
		return obj("code", 1);
	}

	@SuppressWarnings("unchecked")
	private static String idOf(Object item) {
		// Items are objects with an id; any other item gives "", which matches no source.
		return item instanceof Map ? str((Map<String, Object>) item, "id") : "";
	}

	private Object sourcePushStatus(Map<String, Object> p) {
		List<Object> rem = list(p, "rem");
		// Only the first source in rem is reported; an owner and source pair that was never set
		// reads 0, on.
		String id = rem.isEmpty() ? "" : idOf(rem.get(0));
		return obj("jpush_switch_status", obj("jpush_switch",
				sourcePush.getOrDefault(owner(p, "device_id") + "/" + id, 0)));
	}

	private Object setSourcePush(Map<String, Object> p) {
		for (Object o : list(p, "rem")) {
			// Every source in rem gets the same switch value, keyed by owner, "/" and source id.
			sourcePush.put(owner(p, "device_id") + "/" + idOf(o), (int) num(p, "switch", 0));
		}
		return obj("code", 1);
	}

	private int devicePushOf(String deviceId) {
		return devicePush.getOrDefault(deviceId, 0);
	}

	/* ---------------- favourites ---------------- */

	private long nextBtime() {
		// Example: three calls in the millisecond 1000 give 1000, 1001 and 1002.
		lastBtime = Math.max(System.currentTimeMillis(), lastBtime + 1);
		return lastBtime;
	}

	private Object syncBookmarks(Map<String, Object> p) {
		String uid = str(p, "uid");
		// An unknown user is refused before anything changes.
		if (!users.containsKey(uid)) {
			return obj("code", 0, "msg", "user not found");
		}
		List<Bookmark> marks = bookmarks.computeIfAbsent(uid, k -> new ArrayList<Bookmark>());
		// Removals run before additions, so an id in both unfav and fav ends bookmarked again with
		// a new btime.
		for (Object o : list(p, "unfav")) {
			marks.removeIf(b -> b.articleId.equals(String.valueOf(o)));
		}
		for (Object o : list(p, "fav")) {
			String id = String.valueOf(o);
			// Only existing articles not yet bookmarked are added, so a duplicate in fav adds
			// once.
			if (articles.containsKey(id) && marks.stream().noneMatch(b -> b.articleId.equals(id))) {
				Bookmark b = new Bookmark();
				b.articleId = id;
				b.btime = nextBtime();
				marks.add(b);
			}
		}
		return obj("code", 1);
	}

	private Object bookmarkList(Map<String, Object> p) {
		// time is an exclusive upper bound on btime, defaulting to now; sorting a copy leaves the
		// stored list as it was.
		long time = num(p, "time", System.currentTimeMillis());
		long limit = num(p, "limit", 10);
		List<Bookmark> marks = new ArrayList<Bookmark>(bookmarks.getOrDefault(str(p, "uid"),
				new ArrayList<Bookmark>()));
		marks.sort((a, b) -> Long.compare(b.btime, a.btime));
		List<Object> result = new ArrayList<Object>();
		for (Bookmark b : marks) {
			Article a = articles.get(b.articleId);
			// Bookmarks of missing articles are skipped without counting toward limit; once the
			// page is full the loop goes on but adds nothing.
			if (result.size() < limit && b.btime < time && a != null) {
				Map<String, Object> item = articleJson(a);
				// ptime gives way to btime and utime, both the bookmark time, which the next
				// request can pass back as time.
				item.remove("ptime");
				item.put("btime", b.btime);
				item.put("utime", b.btime);
				result.add(item);
			}
		}
		return obj("getbookmarklist", result);
	}

	/* ---------------- accounts ---------------- */

	private User newUser(String name, String icon) {
		// Takes the next uid and stores the user; an empty icon becomes a path under /avatar that
		// icon() later prefixes.
		User u = new User();
		u.uid = String.valueOf(nextUid++);
		u.name = name;
		u.icon = icon == null || icon.isEmpty() ? "/avatar/" + u.uid + ".png" : icon;
		users.put(u.uid, u);
		return u;
	}

	/** A stored icon starting with "/" is an image of this server. */
	private static String icon(User u, String base) {
		// Example: "/avatar/10001.png" becomes base + "/img/avatar/10001.png"; an icon not
		// starting with "/", such as a full URL, is returned as stored.
		return u.icon.startsWith("/") ? base + "/img" + u.icon : u.icon;
	}

	private Map<String, Object> userJson(User u, String base) {
		// recommend is the number of sources the user subscribes.
		return obj("uid", u.uid, "name", u.name, "icon", icon(u, base),
				"recommend", subscriptions.getOrDefault(u.uid, new LinkedHashSet<String>()).size());
	}

	private User byPhone(String phone) {
		// Linear scan where the first match wins; calling equals on the given phone copes with
		// users whose phone is null.
		for (User u : users.values()) {
			if (phone.equals(u.phone)) {
				return u;
			}
		}
		return null;
	}

	private Object platformLogin(Map<String, Object> p, String base) {
		// Keyed by platform and platform id; the first login makes a user from nick_name and icon,
		// and later logins return that user unchanged.
		String key = str(p, "source") + ":" + str(p, "id");
		User u = users.get(platformUsers.get(key));
		if (u == null) {
			u = newUser(str(p, "nick_name"), str(p, "icon"));
			platformUsers.put(key, u.uid);
		}
		return obj("loginandregister", userJson(u, base));
	}

	/** With "code" it registers the phone, without it signs in. */
	private Object phoneLogin(Map<String, Object> p, String base) {
		String phone = str(p, "phone");
		User u = byPhone(phone);
		// The code must match before the phone is checked as new; it is removed only after the
		// account is made, so a refused attempt can be retried with the same code.
		if (p.containsKey("code")) {
			if (!checkSmsCode(phone, str(p, "code"))) {
				return obj("code", 0, "msg", "verify code error");
			}
			if (u != null) {
				return obj("code", 0, "msg", "phone is registered");
			}
			smsCodes.remove(phone);
			// The default name ends with the phone's last four digits, or with the whole phone
			// when it is shorter.
			u = newUser("手机用户" + phone.substring(Math.max(0, phone.length() - 4)), null);
			u.phone = phone;
			u.pwd = str(p, "pwd");
		} else if (u == null) {
			return obj("code", 0, "msg", "phone is not registered");
		} else if (!u.pwd.equals(str(p, "pwd"))) {
			return obj("code", 0, "msg", "login failed");
		}
		return obj("code", 1, "regByPhone", userJson(u, base));
	}

	private Object resetPwd(Map<String, Object> p, String base) {
		String phone = str(p, "phone");
		// The code is checked before the lookup and removed only once the password has changed.
		if (!checkSmsCode(phone, str(p, "code"))) {
			return obj("code", 0, "msg", "verify code error");
		}
		User u = byPhone(phone);
		if (u == null) {
			return obj("code", 0, "msg", "phone is not registered");
		}
		smsCodes.remove(phone);
		u.pwd = str(p, "new_pwd");
		return obj("code", 1, "resetPwd", userJson(u, base));
	}

	private Object updateUser(Map<String, Object> p) {
		User u = users.get(str(p, "uid"));
		String name = str(p, "name").trim();
		if (u == null) {
			return obj("code", 0, "msg", "user not found");
		}
		// The name must differ from every other user's; the user's own name passes. Both name and
		// icon are replaced, so a request without icon sets it to "".
		for (User other : users.values()) {
			if (other != u && other.name.equals(name)) {
				return obj("code", 0, "msg", "name already exists");
			}
		}
		u.name = name;
		u.icon = str(p, "icon");
		return obj("code", 1);
	}

	private Object registerJpush(Map<String, Object> p) {
		// Keyed by udid, so a device's later registration replaces its earlier one.
		jpush.put(str(p, "udid"), obj("clientid", str(p, "clientid"), "status", num(p, "status", 0),
				"uid", str(p, "uid")));
		return obj("code", 1);
	}

	/* ---------------- points ---------------- */

	/** Signed on some day, but neither yesterday nor today. */
	private static boolean streakBroken(User u) {
		// Example: with today the 10th, a last sign-in on the 8th is broken, while the 9th or 10th
		// is not; a user who never signed is not broken.
		LocalDate today = LocalDate.now();
		return !u.signDays.isEmpty() && u.signDays.last().isBefore(today.minusDays(1));
	}

	/** Length of the run of days ending at the last day signed. */
	private static int streak(User u) {
		// Counts back from the last day while each day is present: days {5, 7, 8} give 2. A run
		// that ended days ago still reports its length.
		if (u.signDays.isEmpty()) {
			return 0;
		}
		int n = 0;
		for (LocalDate d = u.signDays.last(); u.signDays.contains(d); d = d.minusDays(1)) {
			n++;
		}
		return n;
	}

	private Object userScore(Map<String, Object> p) {
		User u = users.get(str(p, "uid"));
		if (u == null) {
			// Answers from here on are JSON text, not maps.
			return Json.write(obj("code", 0, "msg", "user not found"));
		}
		LocalDate today = LocalDate.now();
		// inner is JSON text placed in getUserScore, so the app parses twice; each flag is 1 or 0.
		String inner = Json.write(obj("yesterday", u.signDays.contains(today.minusDays(1)) ? 1 : 0,
				"today", u.signDays.contains(today) ? 1 : 0,
				"times", streak(u),
				"sum_score", u.score,
				"today_share", u.shareDays.contains(today) ? 1 : 0));
		return Json.write(obj("code", 1, "getUserScore", inner));
	}

	/** Type 1 signs in today, type 4 adds the day's share point; code 0 when already done. */
	private Object changeScore(Map<String, Object> p) {
		User u = users.get(str(p, "uid"));
		if (u == null) {
			return Json.write(obj("code", 0, "msg", "user not found"));
		}
		LocalDate today = LocalDate.now();
		int code = 0;
		String type = str(p, "type");
		// Counts once a day; after a broken streak the days and points are cleared first, so a
		// return after missed days starts at 1 point.
		if ("1".equals(type) && !u.signDays.contains(today)) {
			// A missed day clears the points, as the sign-in rules say.
			if (streakBroken(u)) {
				u.signDays.clear();
				u.score = 0;
			}
			u.signDays.add(today);
			u.score++;
			code = 1;
		} else if ("4".equals(type) && !u.shareDays.contains(today)) {
			u.shareDays.add(today);
			u.score++;
			code = 1;
		}
		return Json.write(obj("code", code, "changeUserScore", u.score));
	}

	/** Fills the missed days and signs in today, keeping the points. */
	private Object recoverSigned(Map<String, Object> p) {
		User u = users.get(str(p, "uid"));
		// Only a broken streak can be recovered; otherwise code 0 with the current score, or 0 for
		// an unknown user.
		if (u == null || !streakBroken(u)) {
			return Json.write(obj("code", 0, "recoverySigned", u == null ? 0 : u.score));
		}
		LocalDate today = LocalDate.now();
		// Example: last sign-in on the 5th and today the 8th adds the 6th, 7th and 8th, so the run
		// is whole again, for one point.
		for (LocalDate d = u.signDays.last().plusDays(1); !d.isAfter(today); d = d.plusDays(1)) {
			u.signDays.add(d);
		}
		u.score++;
		return Json.write(obj("code", 1, "recoverySigned", u.score));
	}

	/** Gives up the broken streak: the points and the days signed are cleared. */
	private Object removeSigned(Map<String, Object> p) {
		User u = users.get(str(p, "uid"));
		if (u == null) {
			return Json.write(obj("code", 0, "removeSigned", 0));
		}
		// Clears without checking streakBroken; an unknown user gets code 0 and nothing changes.
		u.signDays.clear();
		u.score = 0;
		return Json.write(obj("code", 1, "removeSigned", 0));
	}

	private Object feedback(Map<String, Object> p) {
		// Blank content is refused; accepted content is stored untrimmed.
		if (str(p, "content").trim().isEmpty()) {
			return Json.write(obj("code", 0));
		}
		feedbacks.add(obj("uid", str(p, "uid"), "device_id", str(p, "device_id"), "content", str(p, "content")));
		return Json.write(obj("code", 1));
	}

	/* ---------------- SMS and image store ---------------- */

	synchronized String sendSms(String phone) {
		// Four zero-padded digits from 0000 to 9999; a new code replaces the phone's previous one.
		String code = String.format("%04d", random.nextInt(10000));
		smsCodes.put(phone, code);
		return code;
	}

	synchronized boolean checkSmsCode(String phone, String code) {
		// False for a null code or a phone with no pending code; codes stay valid until used or
		// replaced.
		return code != null && code.equals(smsCodes.get(phone));
	}

	synchronized void putUpload(String name, byte[] bytes) {
		uploads.put(name, bytes);
	}

	synchronized byte[] upload(String name) {
		return uploads.get(name);
	}

	/* ---------------- pages ---------------- */

	synchronized String newsPage(String id) {
		// Unknown ids give null; every seeded text is escaped before it goes into the HTML, and
		// image paths are served under /img.
		Article a = articles.get(id);
		if (a == null) {
			return null;
		}
		StringBuilder body = new StringBuilder();
		body.append("<h1>").append(esc(a.title)).append("</h1>\n<p class=\"meta\">")
				.append(esc(sourceName(a.sourceId))).append(" · ")
				.append(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(a.ptime))).append("</p>\n");
		if (!a.cover.isEmpty()) {
			body.append("<img src=\"/img").append(esc(a.cover)).append("\">\n");
		}
		for (String t : a.text) {
			body.append("<p>").append(esc(t)).append("</p>\n");
		}
		for (String img : a.images) {
			body.append("<img src=\"/img").append(esc(img)).append("\">\n");
		}
		return page(a.title, body.toString());
	}

	/** A source's page, with the share and cancel-subscription links the in-app browser catches. */
	synchronized String sourcePage(String id, String cdid, String cuid) {
		// Lists the source's articles newest first as links to the news page; the cancel link
		// carries the source type and id, and its onclick also calls /cancelrecommend with the
		// page's device and user ids.
		Source s = sources.get(id);
		if (s == null) {
			return null;
		}
		StringBuilder body = new StringBuilder();
		body.append("<img class=\"icon\" src=\"/img/source/").append(esc(s.id)).append(".png\">\n<h1>")
				.append(esc(s.name)).append("</h1>\n<p class=\"meta\">").append(esc(s.summary)).append("</p>\n<ul>\n");
		for (Article a : newestFirst()) {
			if (a.sourceId.equals(s.id)) {
				body.append("<li><a href=\"/news?id=").append(esc(a.id)).append("\">").append(esc(a.title))
						.append("</a></li>\n");
			}
		}
		body.append("</ul>\n<p><a href=\"http://mobileshare.app.example/\">分享</a> · ")
				.append("<a href=\"http://cancelrecommend.app.example/#type=").append(s.type).append("#id=")
				.append(esc(s.id)).append("\" onclick=\"fetch('/cancelrecommend?id=").append(esc(s.id))
				.append("&amp;cdid=").append(esc(cdid)).append("&amp;cuid=").append(esc(cuid))
				.append("')\">取消订阅</a></p>\n");
		return page(s.name, body.toString());
	}

	/**
	 * The page's cancel request: removes the source from the subscriptions of the page's user (cuid) or
	 * else device (cdid); false for no such source.
	 */
	synchronized boolean cancelSubscription(String id, String cdid, String cuid) {
		// An owner with no set removes from a new empty set and still gets true.
		if (!sources.containsKey(id)) {
			return false;
		}
		subscriptions.getOrDefault(owner(obj("uid", cuid, "did", cdid), "did"), new LinkedHashSet<String>()).remove(id);
		return true;
	}

	/** Whether the data names the image (a boot image, source icon, cover, article image or avatar). */
	@SuppressWarnings("unchecked")
	synchronized boolean namesImage(String path) {
		// Paths must equal a stored one exactly, leading slash included.
		if (path.equals(str((Map<String, Object>) seed.get("boot"), "img"))) {
			return true;
		}
		for (Source s : sources.values()) {
			if (path.equals("/source/" + s.id + ".png")) {
				return true;
			}
		}
		for (Article a : articles.values()) {
			if (path.equals(a.cover) || a.images.contains(path)) {
				return true;
			}
		}
		for (User u : users.values()) {
			if (path.equals(u.icon)) {
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	synchronized String exchangePage(String uid) {
		// Without a known user the page shows a login prompt instead of a score; the items and
		// their point costs come from the seed's exchange list.
		User u = users.get(uid);
		StringBuilder body = new StringBuilder("<h1>积分兑换</h1>\n<p class=\"meta\">");
		body.append(u == null ? "登录后可查看积分" : esc(u.name) + " 的积分：" + u.score).append("</p>\n<ul>\n");
		for (Object o : (List<Object>) seed.get("exchange")) {
			Map<String, Object> item = (Map<String, Object>) o;
			body.append("<li>").append(esc(str(item, "name"))).append(" — ").append(num(item, "score", 0))
					.append(" 积分</li>\n");
		}
		return page("积分兑换", body.append("</ul>\n").toString());
	}

	synchronized String sharePage(String uid) {
		User u = users.get(uid);
		// Only the name is escaped; the score is a number.
		String line = u == null ? "每天签到领积分" : esc(u.name) + " 已经攒了 " + u.score + " 积分";
		return page("每日签到", "<h1>每日签到</h1>\n<p>" + line + "</p>\n<p>坚持每天签到，每天都能领到1积分，攒够积分就能兑换礼品。</p>\n");
	}

	/**
	 * Only the title is escaped here, so callers must escape what they put in body.
	 */
	private static String page(String title, String body) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
				+ "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:12px}"
				+ "img{max-width:100%}.icon{width:64px}.meta{color:#888}</style></head>\n<body>\n"
				+ body + "</body></html>\n";
	}

	private static String esc(String s) {
		// & is replaced first so the entities added after it are not escaped again.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/* ---------------- read accessors for tests ---------------- */

	synchronized String lastSmsCode(String phone) {
		// The code a phone would have received, or null once it was used.
		return smsCodes.get(phone);
	}

	synchronized List<String> bookmarkIds(String uid) {
		List<String> ids = new ArrayList<String>();
		for (Bookmark b : bookmarks.getOrDefault(uid, new ArrayList<Bookmark>())) {
			ids.add(b.articleId);
		}
		return ids;
	}

	synchronized List<String> subscriptionIds(String owner) {
		// Returns a copy; owner follows owner(): a uid, or "device:" and a device id.
		return new ArrayList<String>(subscriptions.getOrDefault(owner, new LinkedHashSet<String>()));
	}

	synchronized List<String> commentTexts(String articleId) {
		List<String> texts = new ArrayList<String>();
		for (Comment c : comments) {
			if (c.articleId.equals(articleId)) {
				texts.add(c.content);
			}
		}
		return texts;
	}

	synchronized List<String> feedbackTexts() {
		List<String> texts = new ArrayList<String>();
		for (Map<String, Object> f : feedbacks) {
			texts.add(str(f, "content"));
		}
		return texts;
	}

	synchronized Map<String, Object> jpushRegistration(String deviceId) {
		return jpush.get(deviceId);
	}

	synchronized int score(String uid) {
		User u = users.get(uid);
		return u == null ? 0 : u.score;
	}

	synchronized String userName(String uid) {
		User u = users.get(uid);
		return u == null ? null : u.name;
	}

	synchronized int pushSwitch(String deviceId) {
		return devicePushOf(deviceId);
	}

	/** Publishes a new article of a source now, as the newest one; returns its id. */
	synchronized String addArticle(String sourceId, String title, String text) {
		// Takes the next id after the largest and a ptime at least 1 ms past the newest, so it
		// sorts first and pullPosts gives it out even if the clock has not moved; every id must
		// parse as a long. It has no cover and no images.
		Article a = new Article();
		long maxId = 0;
		long maxTime = 0;
		for (Article o : articles.values()) {
			maxId = Math.max(maxId, Long.parseLong(o.id));
			maxTime = Math.max(maxTime, o.ptime);
		}
		a.id = String.valueOf(maxId + 1);
		a.sourceId = sourceId;
		a.title = title;
		a.text.add(text);
		a.ptime = Math.max(System.currentTimeMillis(), maxTime + 1);
		articles.put(a.id, a);
		return a.id;
	}

	/* ---------------- values ---------------- */

	/** The value as text; "" when missing or null. */
	static String str(Map<String, Object> m, String key) {
		// Any other value is its toString, so a Long 5 gives "5".
		Object v = m.get(key);
		return v == null ? "" : v.toString();
	}

	/** The value as a number, from a number or a numeric string; def otherwise. */
	static long num(Map<String, Object> m, String key, long def) {
		// Example: 7, "7" and " 7 " give 7; "7.5", "abc" and a missing key give def; a Number such
		// as 7.9 is cut by longValue to 7.
		Object v = m.get(key);
		if (v instanceof Number) {
			return ((Number) v).longValue();
		}
		try {
			return v == null ? def : Long.parseLong(v.toString().trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	@SuppressWarnings("unchecked")
	static List<Object> list(Map<String, Object> m, String key) {
		Object v = m.get(key);
		// Anything that is not a list, a missing key included, reads as an empty list, so loops
		// over it do nothing; that empty list cannot be changed.
		return v instanceof List ? (List<Object>) v : Collections.emptyList();
	}
}
