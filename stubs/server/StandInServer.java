/*
 * Stand-in for the app's servers, which can't be had here: the pictures API (BusinessHelper.BASE_URL),
 * the apps/promotion API (generate/save), the host of the pictures, the avatar hosts and the QR code
 * service. Test code only: in-process com.sun.net.httpserver on 127.0.0.1, state in memory, seeded from
 * seed.json and the images beside it (folder = system property stub.dir, default "stubs/server").
 * - /api/<model>/<method>.json and /apps/<model>/<method>.json: form or multipart POST, JSON reply with
 *   int status (1 = ok) and msg otherwise. An empty list is status 0 + msg "暂时没有数据", which the
 *   screens show as their "暂时没有数据！" panel.
 * - /img/<file>: the pictures handed out (img URLs point here); "!middle.jpg" or any "!..." is ignored.
 * - As an HTTP proxy (http.proxyHost points here, requests carry absolute URIs): http://avatar.<any>/<photo>
 *   and http://qr.liantu.com/api.php?...&text=... (a QR PNG of text, drawn with zxing).
 * Run standalone: java -cp <test classpath> server.StandInServer  (-Dstub.port=N for a fixed port).
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class StandInServer {
	/** An unaudited picture with this many likes counts as audited (leaves the audit queue, enters the feed). */
	static final int AUDIT_LIKES = 5;
	private static StandInServer instance;
	private final HttpServer http;
	private final File dir = new File(System.getProperty("stub.dir", "stubs/server"));
	private JSONObject app;
	private List<JSONObject> users, pics, comments, favorites, clicks;
	private Set<String> bound;
	private final Map<String, String> tokens = new HashMap<>(); // token -> user id
	private final Map<String, byte[]> images = new HashMap<>(); // file name -> bytes (seed + uploads)
	private final List<String> calls = new ArrayList<>();
	private final Map<String, Map<String, String>> lastParams = new HashMap<>();
	private final Set<String> broken = new HashSet<>();
	private int nextId;

	/** Starts the server once per class loader and points the app's settings and the JVM proxy at it. */
	public static synchronized StandInServer start() {
		try {
			if (instance == null) instance = new StandInServer();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		String base = "http://127.0.0.1:" + instance.port();
		System.setProperty("wuliaotu.api.url", base + "/api/");
		System.setProperty("wuliaotu.apps.url", base + "/apps/");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + instance.port());
		return instance;
	}

	public static void main(String[] args) throws Exception {
		StandInServer s = start();
		System.out.println("stand-in server: -Dwuliaotu.api.url=" + System.getProperty("wuliaotu.api.url")
				+ " -Dwuliaotu.apps.url=" + System.getProperty("wuliaotu.apps.url")
				+ " -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port());
		Thread.currentThread().join();
	}

	private StandInServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("stub.port", 0)), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in");
			t.setDaemon(true);
			return t;
		}));
		reset();
		http.start();
	}

	// ---- API for tests ----
	public int port() { return http.getAddress().getPort(); }

	public File file(String name) { return new File(dir, name); }

	/** Reloads seed.json and its images; forgets tokens, uploads and the call log. */
	public synchronized void reset() {
		try {
			JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(file("seed.json").toPath()), StandardCharsets.UTF_8));
			app = seed.getJSONObject("app");
			users = list(seed, "users"); pics = list(seed, "pics"); comments = list(seed, "comments");
			favorites = list(seed, "favorites"); clicks = list(seed, "clicks");
			bound = new HashSet<>(seed.getJSONArray("bound").toJavaList(String.class));
			images.clear(); tokens.clear(); calls.clear(); lastParams.clear(); broken.clear();
			for (JSONObject u : users) images.put(u.getString("photo"), Files.readAllBytes(file(u.getString("photo")).toPath()));
			nextId = 1;
			for (JSONObject p : pics) {
				byte[] b = Files.readAllBytes(file(p.getString("file")).toPath());
				images.put(p.getString("file"), b);
				p.putAll(measure(b));
				p.put("bytes", b.length);
				nextId = Math.max(nextId, p.getIntValue("id") + 1);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Logs the user in as user/login does and returns the new token. */
	public synchronized String token(String username) {
		JSONObject u = one(users, x -> x.getString("username").equals(username));
		String t = UUID.randomUUID().toString();
		tokens.put(t, u.getString("id"));
		return t;
	}

	/** The picture as pic/view serves it to nobody (isfavorite "0"), plus "audit"; null if unknown. */
	public synchronized JSONObject pic(String id) {
		JSONObject p = byId(pics, id);
		return p == null ? null : picJson(p, null).fluentPut("audit", p.getBooleanValue("audit"));
	}

	public synchronized String lastPicId() { return "" + (nextId - 1); }

	public synchronized int unaudited() { return (int) pics.stream().filter(p -> !p.getBooleanValue("audit")).count(); }

	/** Adds n audited copies of picture 1, older than the seed (the feed's end), to fill more pages. */
	public synchronized void addPics(int n) {
		for (int i = 0; i < n; i++)
			pics.add(new JSONObject(new HashMap<>(byId(pics, "1"))).fluentPut("id", "" + nextId++).fluentPut("addTime", "2024-04-30 12:00:00"));
	}

	public synchronized boolean favorite(String userId, String picId) { return fav(userId, picId) != null; }

	/** All comments of a picture, enabled or not, oldest first, as served. */
	public synchronized JSONArray comments(String picId) {
		return new JSONArray(comments.stream().filter(c -> c.getString("pic").equals(picId)).map(c -> commentJson(c, null)).collect(Collectors.toList()));
	}

	public synchronized boolean bound(String email) { return bound.contains(email); }

	/** Until reset, these calls ("pic/search", ...) answer HTTP 500, as a failing server does. */
	public synchronized void breakCalls(String... names) { broken.addAll(Arrays.asList(names)); }

	/** Requests since reset: "pic/search" (api and apps calls), "img/p1.png!middle.jpg", "qr.liantu.com/api.php", ... */
	public synchronized List<String> calls() { return new ArrayList<>(calls); }

	public synchronized int count(String call) { return Collections.frequency(calls, call); }

	/** Parameters of the last request to that call (a multipart file field maps to its file name). */
	public synchronized Map<String, String> lastParams(String call) { return lastParams.get(call); }

	// ---- HTTP ----
	private void handle(HttpExchange ex) throws IOException {
		try {
			URI u = ex.getRequestURI();
			String host = u.getHost(), path = u.getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> p = form(u.getRawQuery());
			Map<String, byte[]> files = new HashMap<>();
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("multipart/form-data")) multipart(body, ct.substring(ct.indexOf("boundary=") + 9), p, files);
			else p.putAll(form(new String(body, StandardCharsets.ISO_8859_1)));
			boolean proxied = host != null && !host.equals("127.0.0.1") && !host.equals("localhost");
			String name = proxied ? host + path : path.replaceFirst("^/(api|apps)/(.*)\\.json$", "$2").substring(path.startsWith("/img/") ? 1 : 0);
			JSONObject reply;
			byte[] img = null;
			boolean down;
			synchronized (this) {
				down = broken.contains(name);
				calls.add(name);
				lastParams.put(name, p);
				if (proxied && host.startsWith("avatar.")) img = images.get(path.substring(path.lastIndexOf('/') + 1));
				else if (proxied && host.equals("qr.liantu.com") && p.containsKey("text")) img = qr(p);
				else if (!proxied && path.startsWith("/img/")) img = images.get(path.substring(5).replaceFirst("!.*", ""));
				reply = down || proxied || img != null ? null : path.startsWith("/api/") ? api(name, p, files) : path.startsWith("/apps/") ? apps(name, p) : null;
			}
			if (img != null && !down) send(ex, 200, type(img), img);
			else if (reply != null) send(ex, 200, "application/json; charset=UTF-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
			else send(ex, down ? 500 : 404, "text/plain", ((down ? "down: " : "not found: ") + u).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", ("" + e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	private static String type(byte[] b) {
		return b[0] == 'G' ? "image/gif" : b[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new LinkedHashMap<>();
		if (s != null && !s.isEmpty()) for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			m.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
		}
		return m;
	}

	private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

	private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
		String s = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + boundary.replace("\"", "");
		for (int at = s.indexOf(delim); at >= 0; ) {
			int headStart = at + delim.length() + 2, next = s.indexOf("\r\n" + delim, headStart);
			if (next < 0 || s.startsWith("--", at + delim.length())) break;
			int headEnd = s.indexOf("\r\n\r\n", headStart);
			String head = s.substring(headStart, headEnd);
			String name = head.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
			byte[] value = Arrays.copyOfRange(body, headEnd + 4, next);
			if (head.contains("filename=\"")) {
				files.put(name, value);
				p.put(name, head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
			} else p.put(name, new String(value, StandardCharsets.UTF_8));
			at = next + 2;
		}
	}

	private byte[] qr(Map<String, String> p) throws Exception {
		int w = Integer.parseInt(p.getOrDefault("w", "200"));
		int fg = 0xff000000 | Integer.parseInt(p.getOrDefault("fg", "000000"), 16), bg = 0xff000000 | Integer.parseInt(p.getOrDefault("bg", "ffffff"), 16);
		BitMatrix m = new QRCodeWriter().encode(p.get("text"), BarcodeFormat.QR_CODE, w, w, Map.of(EncodeHintType.MARGIN, 1));
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < m.getHeight(); y++) for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? fg : bg);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** width, height and ext of an image read from its header; null when it is no image. */
	private static JSONObject measure(byte[] b) {
		try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(b))) {
			Iterator<ImageReader> it = ImageIO.getImageReaders(in);
			if (!it.hasNext()) return null;
			ImageReader r = it.next();
			r.setInput(in);
			String f = r.getFormatName().toLowerCase();
			return new JSONObject().fluentPut("width", r.getWidth(0)).fluentPut("height", r.getHeight(0)).fluentPut("ext", f.equals("jpeg") ? "jpg" : f);
		} catch (Exception e) {
			return null;
		}
	}

	// ---- the pictures API ----
	private JSONObject api(String call, Map<String, String> p, Map<String, byte[]> files) {
		String viewer = tokens.get(p.get("accessToken")); // null when missing or unknown
		switch (call) {
		case "user/login": {
			String name = p.getOrDefault("username", ""), pw = p.getOrDefault("password", "");
			if (name.isEmpty() || pw.isEmpty()) return fail("用户名和密码不能为空");
			JSONObject u = one(users, x -> x.getString("username").equals(name) && x.getString("password").equals(pw));
			if (u == null) return fail("用户名或密码错误");
			return ok().fluentPut("accessToken", token(name)).fluentPut("user", userJson(u.getString("id")));
		}
		case "user/view":
			return byId(users, p.get("id")) == null ? fail("用户不存在") : ok().fluentPut("user", userJson(p.get("id")));
		case "pic/search": {
			boolean audited = !"false".equals(p.get("query.audit")); // absent or "true": the published feed
			String from = p.getOrDefault("query.startAddTime", ""), to = p.getOrDefault("query.endAddTime", "");
			String to2 = to.length() == 10 ? to + " 23:59:59" : to;
			List<JSONObject> l = sorted(pics, x -> x.getBooleanValue("audit") == audited
					&& x.getString("addTime").compareTo(from) >= 0 && (to.isEmpty() || x.getString("addTime").compareTo(to2) <= 0),
					"true".equals(p.get("query.desc")));
			int size = num(p.get("query.pagesize"), 20), page = Math.max(1, num(p.get("query.begin"), 1));
			size = size < 1 ? 20 : size;
			List<JSONObject> slice = l.subList(Math.min(l.size(), (page - 1) * size), Math.min(l.size(), page * size));
			return list("pics", slice.stream().map(x -> picJson(x, viewer))).fluentPut("totalPage", (l.size() + size - 1) / size);
		}
		case "pic/view": {
			JSONObject pic = byId(pics, p.get("id"));
			return pic == null ? fail("图片不存在") : ok().fluentPut("pic", picJson(pic, viewer));
		}
		case "download/search": {
			String from = p.getOrDefault("startDate", ""), to = p.getOrDefault("endDate", "");
			Map<String, List<JSONObject>> days = new TreeMap<>(Comparator.reverseOrder());
			for (JSONObject x : sorted(pics, x -> x.getBooleanValue("audit"), true)) {
				String day = x.getString("addTime").substring(0, 10);
				if ((from.isEmpty() || day.compareTo(day(from)) >= 0) && (to.isEmpty() || day.compareTo(day(to)) <= 0))
					days.computeIfAbsent(day, k -> new ArrayList<>()).add(x);
			}
			return list("downloads", days.entrySet().stream().map(e -> new JSONObject(true)
					.fluentPut("id", e.getKey().replace("-", "")).fluentPut("date", e.getKey() + " 00:00:00")
					.fluentPut("byteSize", e.getValue().stream().mapToInt(x -> x.getIntValue("bytes")).sum())
					.fluentPut("picSize", e.getValue().size()).fluentPut("img", img(e.getValue().get(0))).fluentPut("downloaded", "0")));
		}
		case "comment/search": {
			String picId = p.get("query.picId"), userId = p.get("query.userId");
			boolean enabledOnly = "true".equals(p.get("query.enabled"));
			List<JSONObject> l = comments.stream().filter(c -> (picId == null || c.getString("pic").equals(picId))
					&& (userId == null || c.getString("user").equals(userId)) && (!enabledOnly || c.getBooleanValue("enabled")))
					.collect(Collectors.toList());
			if (picId == null) Collections.reverse(l); // a user's comments newest first, a picture's oldest first (floors)
			return list("comments", l.stream().map(c -> commentJson(c, viewer)));
		}
		case "favorite/search": {
			String userId = p.getOrDefault("query.userId", "");
			return list("pics", favPics(userId).map(x -> picJson(x, viewer)));
		}
		}
		if (!Arrays.asList("pic/like", "pic/dislike", "pic/mine", "pic/save", "comment/mine", "comment/save",
				"favorite/save", "favorite/delete", "favorite/mine").contains(call)) return null;
		if (viewer == null) return fail(p.getOrDefault("accessToken", "").isEmpty() ? "请先登录" : "登录已失效，请重新登录");
		switch (call) {
		case "pic/mine":
			return list("pics", sorted(pics, x -> x.getString("user").equals(viewer), true).stream().map(x -> picJson(x, viewer)));
		case "favorite/mine":
			return list("pics", favPics(viewer).map(x -> picJson(x, viewer)));
		case "comment/mine": {
			List<JSONObject> l = comments.stream().filter(c -> c.getString("user").equals(viewer)).collect(Collectors.toList());
			Collections.reverse(l);
			return list("pics", l.stream().map(c -> commentJson(c, viewer)));
		}
		case "pic/save": {
			byte[] b = files.get("file");
			JSONObject m = b == null ? null : measure(b);
			if (b == null) return fail("请选择要上传的图片");
			if (m == null) return fail("图片格式不对");
			String id = "" + nextId++, file = "u" + id + "." + m.remove("ext");
			images.put(file, b);
			JSONObject pic = new JSONObject().fluentPut("id", id).fluentPut("user", viewer).fluentPut("file", file)
					.fluentPut("content", p.getOrDefault("pic.content", "")).fluentPut("addTime", now()).fluentPut("audit", false)
					.fluentPut("likeSize", 0).fluentPut("dislikeSize", 0).fluentPut("bytes", b.length);
			pic.putAll(m);
			pics.add(pic);
			return ok().fluentPut("msg", "上传成功，等待审核").fluentPut("pic", picJson(pic, viewer));
		}
		}
		String picId = call.startsWith("pic/") ? p.get("id") : call.startsWith("favorite/") ? p.get("favorite.pic.id") : p.get("comment.pic.id");
		JSONObject pic = byId(pics, picId);
		if (pic == null) return fail("图片不存在");
		switch (call) {
		case "pic/like":
		case "pic/dislike": {
			// Votes are not limited per user. A vote on an unaudited picture (PicAuditActivity) only counts;
			// once it has AUDIT_LIKES likes it is published. The queue is not shortened otherwise, because
			// that screen moves to the next page (query.begin + 1) after each vote.
			String key = call.equals("pic/like") ? "likeSize" : "dislikeSize";
			pic.put(key, pic.getIntValue(key) + 1);
			if (pic.getIntValue("likeSize") >= AUDIT_LIKES) pic.put("audit", true);
			return ok();
		}
		case "favorite/save":
			if (fav(viewer, picId) != null) return fail("已经收藏过了");
			favorites.add(new JSONObject().fluentPut("user", viewer).fluentPut("pic", picId));
			return ok();
		case "favorite/delete":
			if (fav(viewer, picId) == null) return fail("还没有收藏这张图");
			favorites.remove(fav(viewer, picId));
			return ok();
		default: { // comment/save
			String text = p.getOrDefault("comment.content", "").trim();
			if (text.isEmpty()) return fail("评论内容不能为空");
			comments.add(new JSONObject().fluentPut("id", "" + (comments.size() + 1)).fluentPut("pic", picId).fluentPut("user", viewer)
					.fluentPut("content", text).fluentPut("addTime", now()).fluentPut("enabled", true));
			return ok();
		}
		}
	}

	// ---- the apps (promotion) API ----
	private JSONObject apps(String call, Map<String, String> p) {
		if (!Arrays.asList("click/app", "summary/app", "bind/app").contains(call)) return null;
		if (!app.getString("appKey").equals(p.get("appKey")) || !app.getString("appSecret").equals(p.get("appSecret")))
			return fail("appKey或appSecret不正确");
		String user = p.getOrDefault("username", "");
		if (call.equals("bind/app")) {
			if (!user.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("邮箱格式不正确");
			bound.add(user);
			return ok().fluentPut("msg", "绑定成功");
		}
		if (!bound.contains(user)) return fail("该邮箱还没有绑定");
		List<JSONObject> l = clicks.stream().filter(c -> c.getString("username").equals(user)).collect(Collectors.toList());
		Collections.reverse(l);
		if (call.equals("click/app")) return list("clicks", l.stream().map(c -> {
			JSONObject j = new JSONObject(true);
			for (String k : new String[] { "id", "model", "addTime", "activateTime" }) j.put(k, c.getString(k));
			return j;
		}));
		long act = l.stream().filter(c -> !c.getString("activateTime").isEmpty()).count();
		return ok().fluentPut("summary", new JSONObject(true).fluentPut("price", String.format("%.2f", act * app.getDoubleValue("pricePerActivate")))
				.fluentPut("click", l.size()).fluentPut("activate", act));
	}

	// ---- helpers ----
	private static JSONObject ok() { return new JSONObject(true).fluentPut("status", 1).fluentPut("msg", "成功"); }

	private static JSONObject fail(String msg) { return new JSONObject(true).fluentPut("status", 0).fluentPut("msg", msg); }

	/** A list reply; an empty list is status 0 with "暂时没有数据" (and the empty array). */
	private static JSONObject list(String key, java.util.stream.Stream<JSONObject> items) {
		JSONArray a = new JSONArray(items.collect(Collectors.toList()));
		return (a.isEmpty() ? fail("暂时没有数据") : ok()).fluentPut(key, a);
	}

	private static List<JSONObject> list(JSONObject seed, String key) {
		return seed.getJSONArray(key).stream().map(o -> (JSONObject) o).collect(Collectors.toCollection(ArrayList::new));
	}

	private static JSONObject one(List<JSONObject> l, Predicate<JSONObject> f) { return l.stream().filter(f).findFirst().orElse(null); }

	private static JSONObject byId(List<JSONObject> l, String id) { return one(l, x -> x.getString("id").equals(id)); }

	private static int num(String s, int def) {
		try { return Integer.parseInt(s); } catch (NumberFormatException e) { return def; }
	}

	private static String day(String s) { return s.length() > 10 ? s.substring(0, 10) : s; }

	private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

	private static List<JSONObject> sorted(List<JSONObject> l, Predicate<JSONObject> f, boolean desc) {
		Comparator<JSONObject> c = Comparator.comparing((JSONObject x) -> x.getString("addTime")).thenComparingInt(x -> x.getIntValue("id"));
		return l.stream().filter(f).sorted(desc ? c.reversed() : c).collect(Collectors.toList());
	}

	private JSONObject fav(String userId, String picId) {
		return one(favorites, f -> f.getString("user").equals(userId) && f.getString("pic").equals(picId));
	}

	/** A user's favourite pictures, the latest favourite first. */
	private java.util.stream.Stream<JSONObject> favPics(String userId) {
		List<JSONObject> l = favorites.stream().filter(f -> f.getString("user").equals(userId)).map(f -> byId(pics, f.getString("pic"))).collect(Collectors.toList());
		Collections.reverse(l);
		return l.stream();
	}

	private String img(JSONObject pic) { return "http://127.0.0.1:" + port() + "/img/" + pic.getString("file"); }

	private JSONObject userJson(String id) {
		JSONObject u = byId(users, id);
		return new JSONObject(true).fluentPut("id", id).fluentPut("nickname", u.getString("nickname")).fluentPut("photo", u.getString("photo"));
	}

	private JSONObject picJson(JSONObject p, String viewer) {
		String id = p.getString("id");
		return new JSONObject(true).fluentPut("id", id).fluentPut("content", p.getString("content"))
				.fluentPut("commentSize", comments.stream().filter(c -> c.getString("pic").equals(id) && c.getBooleanValue("enabled")).count())
				.fluentPut("favoriteSize", favorites.stream().filter(f -> f.getString("pic").equals(id)).count())
				.fluentPut("likeSize", p.getIntValue("likeSize")).fluentPut("dislikeSize", p.getIntValue("dislikeSize"))
				.fluentPut("addTime", p.getString("addTime")).fluentPut("user", userJson(p.getString("user")))
				.fluentPut("width", p.getIntValue("width")).fluentPut("height", p.getIntValue("height"))
				.fluentPut("img", img(p)).fluentPut("isfavorite", viewer != null && fav(viewer, id) != null ? "1" : "0");
	}

	private JSONObject commentJson(JSONObject c, String viewer) {
		return new JSONObject(true).fluentPut("id", c.getString("id")).fluentPut("content", c.getString("content"))
				.fluentPut("addTime", c.getString("addTime")).fluentPut("enabled", c.getBooleanValue("enabled"))
				.fluentPut("user", userJson(c.getString("user"))).fluentPut("pic", picJson(byId(pics, c.getString("pic")), viewer));
	}
}
