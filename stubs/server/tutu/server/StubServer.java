/*
 * Stand-in server (stands in for the app's backend, its SMS service and the UpYun image store):
 * one small HTTP program on this machine, on com.sun.net.httpserver. Tests start it in their JVM
 * with StubServer.start(0); a person starts it with
 *   java -cp <classes> tutu.server.StubServer [port]
 * and points the app at the address it prints (system property app.server).
 *
 * Paths: /api (form or query field post_data), /sms/send and /sms/verify, /upyun/<name>,
 * /news?id=, /client.php?id= and /?id= (a source's page), /cancelrecommend (its cancel link's request),
 * /qd/exchange, /qd/index, /img/<path>[!wh1|!wh120] (the images its data names),
 * /download/app.apk.
 */
package tutu.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static tutu.server.Json.obj;

public final class StubServer {

	private static byte[] apk;

	private final HttpServer http;
	private volatile Backend backend = new Backend();
	private final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();

	private StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		http.createContext("/", this::handle);
	}

	/** Starts a server on 127.0.0.1 at the given port (0 picks a free one), with fresh state. */
	public static StubServer start(int port) {
		if (System.getProperty("java.awt.headless") == null) {
			System.setProperty("java.awt.headless", "true");
		}
		try {
			StubServer server = new StubServer(port);
			server.http.start();
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(server.baseUrl());
		Thread.currentThread().join();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	/** Drops all state and starts again from the seed, as a new server would. */
	public void reset() {
		backend = new Backend();
	}

	/* ---- read accessors for tests ---- */

	/** The last code "sent" by SMS to that phone and not yet used, or null. */
	public String lastSmsCode(String phone) {
		return backend.lastSmsCode(phone);
	}

	/** Article ids a user has bookmarked on the server, in the order they were added. */
	public List<String> bookmarks(String uid) {
		return backend.bookmarkIds(uid);
	}

	/** Source ids subscribed by a user id, or by a device as "device:" + device id. */
	public List<String> subscriptions(String owner) {
		return backend.subscriptionIds(owner);
	}

	/** The texts of an article's comments, oldest first. */
	public List<String> comments(String articleId) {
		return backend.commentTexts(articleId);
	}

	/** The texts of the feedback received. */
	public List<String> feedbacks() {
		return backend.feedbackTexts();
	}

	/** The last registerJpush of a device (clientid, status, uid), or null. */
	public Map<String, Object> jpushRegistration(String deviceId) {
		return backend.jpushRegistration(deviceId);
	}

	/** A device's push switch: 0 on, 1 off. */
	public int pushSwitch(String deviceId) {
		return backend.pushSwitch(deviceId);
	}

	public int score(String uid) {
		return backend.score(uid);
	}

	public String userName(String uid) {
		return backend.userName(uid);
	}

	/** The bytes stored under that name by an avatar upload, or null. */
	public byte[] upload(String name) {
		return backend.upload(name);
	}

	/** Publishes a new article of a source now (the newest of all); returns its id. */
	public String addArticle(String sourceId, String title, String text) {
		return backend.addArticle(sourceId, title, text);
	}

	/* ---- HTTP ---- */

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = form(ex.getRequestURI().getRawQuery());
			String base = "http://" + (ex.getRequestHeaders().getFirst("Host") != null
					? ex.getRequestHeaders().getFirst("Host") : "127.0.0.1:" + port());
			if (path.startsWith("/upyun/")) {
				upyun(ex, path.substring("/upyun/".length()));
				return;
			}
			byte[] body = ex.getRequestBody().readAllBytes();
			if (isForm(ex)) {
				q.putAll(form(new String(body, StandardCharsets.UTF_8)));
			}
			switch (path) {
			case "/api":
				send(ex, 200, "application/json; charset=utf-8", Json.write(api(q.get("post_data"), base)));
				return;
			case "/sms/send": {
				String code = backend.sendSms(q.getOrDefault("phone", ""));
				new PrintStream(System.out, true, StandardCharsets.UTF_8)
						.println("SMS to " + q.get("phone") + ": 验证码 " + code);
				send(ex, 200, "application/json; charset=utf-8", Json.write(obj("code", 1)));
				return;
			}
			case "/sms/verify": {
				boolean ok = backend.checkSmsCode(q.getOrDefault("phone", ""), q.get("code"));
				send(ex, 200, "application/json; charset=utf-8", Json.write(obj("code", ok ? 1 : 0)));
				return;
			}
			case "/news":
				html(ex, backend.newsPage(q.getOrDefault("id", "")));
				return;
			case "/": // the browser's copy link: the source page at the site root
			case "/client.php":
				html(ex, backend.sourcePage(q.getOrDefault("id", ""), q.getOrDefault("cdid", ""),
						q.getOrDefault("cuid", "")));
				return;
			case "/cancelrecommend": // the page's script sends it as its cancel link is tapped
				html(ex, backend.cancelSubscription(q.getOrDefault("id", ""), q.getOrDefault("cdid", ""),
						q.getOrDefault("cuid", "")) ? "ok" : null);
				return;
			case "/qd/exchange":
				html(ex, backend.exchangePage(q.getOrDefault("uid", "")));
				return;
			case "/qd/index":
				html(ex, backend.sharePage(q.getOrDefault("cuid", "")));
				return;
			case "/download/app.apk":
				send(ex, 200, "application/vnd.android.package-archive", apk());
				return;
			default:
				String picture = path.startsWith("/img/") ? path.substring("/img".length()) : "";
				if (backend.namesImage(picture.replaceFirst("!.*", ""))) {
					send(ex, 200, "image/png", image(picture));
				} else {
					send(ex, 404, "text/plain; charset=utf-8", "not found");
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	/** {"code":1,"data":{method: answer, ...}} for every method named in post_data. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> api(String postData, String base) {
		Object request;
		try {
			request = postData == null ? null : Json.parse(postData);
		} catch (IllegalArgumentException e) {
			request = null;
		}
		if (!(request instanceof Map)) {
			return obj("code", 0, "msg", "post_data is not a JSON object");
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> e : ((Map<String, Object>) request).entrySet()) {
			Map<String, Object> params = e.getValue() instanceof Map ? (Map<String, Object>) e.getValue()
					: new LinkedHashMap<String, Object>();
			Object answer = backend.call(e.getKey(), params, base);
			if (answer == null) {
				return obj("code", 0, "msg", "unknown method " + e.getKey());
			}
			data.put(e.getKey(), answer);
		}
		return obj("code", 1, "data", data);
	}

	private void upyun(HttpExchange ex, String name) throws IOException {
		String method = ex.getRequestMethod();
		if ("POST".equals(method) || "PUT".equals(method)) {
			backend.putUpload(name, ex.getRequestBody().readAllBytes());
			send(ex, 200, "application/json; charset=utf-8", Json.write(obj("code", 1, "name", name)));
			return;
		}
		byte[] bytes = backend.upload(name);
		if (bytes == null) {
			send(ex, 404, "text/plain; charset=utf-8", "not found");
		} else {
			boolean png = bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
			send(ex, 200, png ? "image/png" : "image/jpeg", bytes);
		}
	}

	private static boolean isForm(HttpExchange ex) {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		return type != null && type.startsWith("application/x-www-form-urlencoded");
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (encoded == null || encoded.isEmpty()) {
			return map;
		}
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return map;
	}

	private static void html(HttpExchange ex, String page) throws IOException {
		if (page == null) {
			send(ex, 404, "text/html; charset=utf-8", "<html><body><p>页面不存在</p></body></html>");
		} else {
			send(ex, 200, "text/html; charset=utf-8", page);
		}
	}

	private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/**
	 * A PNG of one colour, picked from the path without its size suffix: "!wh1" is a list picture
	 * (300x200), "!wh120" a square of 120, no suffix a full picture (640x400, a boot image 480x800).
	 */
	private byte[] image(String pathWithSize) {
		return images.computeIfAbsent(pathWithSize, key -> {
			int bang = key.indexOf('!');
			String path = bang < 0 ? key : key.substring(0, bang);
			String size = bang < 0 ? "" : key.substring(bang + 1);
			int w = 640;
			int h = path.startsWith("/boot/") ? 800 : 400;
			if (size.equals("wh1")) {
				w = 300;
				h = 200;
			} else if (size.equals("wh120")) {
				w = 120;
				h = 120;
			} else if (path.startsWith("/boot/")) {
				w = 480;
			}
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(Color.getHSBColor((path.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f));
			g.fillRect(0, 0, w, h);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(img, "png", out);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return out.toByteArray();
		});
	}

	/** The update file: a zip archive of about 100 KB (so a download shows progress), made once. */
	static synchronized byte[] apk() {
		if (apk == null) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
				zip.putNextEntry(new ZipEntry("README.txt"));
				zip.write("Stand-in update package of the stand-in server.\n".getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
				byte[] payload = new byte[100 * 1024];
				new Random(1).nextBytes(payload);
				zip.putNextEntry(new ZipEntry("payload.bin"));
				zip.write(payload);
				zip.closeEntry();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			apk = bytes.toByteArray();
		}
		return apk;
	}
}
