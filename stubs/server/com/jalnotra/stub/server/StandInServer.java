/*
 * Stand-in for the app's server, for tests and the start command.
 *
 * A small working replacement built on the JDK's com.sun.net.httpserver and Gson. It listens on the
 * address of the system property "xinkuai.server" (default http://127.0.0.1:8765) and answers every
 * call the app makes at HOST + "/api/" + the lower-case constant name, plus WeChat's token exchange
 * at /sns/oauth2/access_token. Replies are {ret, msg, data} with the app's bean field names; ret 0
 * is success. It ignores `sign`. Everything comes from its own state in memory, seeded once from
 * seed.json beside this file; no users are preset.
 *
 * Files: /img/<anything>.png is one generated placeholder PNG (a name ending in _<w>x<h>.png gives
 * that size; uploaded avatars and post pictures are served at their own /img/ paths);
 * /apk/<package>.apk is a real tiny APK per game (and one for the app's update), built with aapt at
 * start (a game with "apksize" carries that many more bytes), served with Content-Length and Range at
 * StandInHttp.RATE bytes a second. GET /test/code?mobile=... returns the last SMS code
 * SENDCODE issued for that mobile (tests read it there, or through lastCode(mobile)). GET
 * /test/streak?username=...&days=N records that the user signed in on each of the N days up to yesterday.
 */
package com.jalnotra.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.jalnotra.stub.server.StandInHttp.Req;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("unchecked")
public final class StandInServer {

	private static HttpServer http;
	private static ExecutorService pool;
	private static boolean started;
	private static volatile StandInServer current;
	/** JVM-wide: stops the running server, for stop() from any class loader. */
	private static final String OWNER = "xinkuai.server.stop";

	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private static final Gson READ = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
	private static final Pattern SIZE = Pattern.compile("_(\\d+)x(\\d+)\\.png$");

	/** Binds the address of "xinkuai.server" once per JVM; a port already bound (by an instance of another class loader) counts as started. */
	public static synchronized void ensureStarted() {
		if (started) {
			return;
		}
		String host = System.getProperty("xinkuai.server", "http://127.0.0.1:8765").replaceAll("/+$", "");
		URI uri = URI.create(host);
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? 80 : uri.getPort()), 0);
			StandInServer state;
			try {
				state = new StandInServer(host);
			} catch (Exception e) {
				s.stop(0);
				throw e;
			}
			state.mount(s);
			pool = Executors.newCachedThreadPool(new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "stand-in-server");
					t.setDaemon(true);
					return t;
				}
			});
			s.setExecutor(pool);
			s.start();
			http = s;
			current = state;
			System.getProperties().put(OWNER, new Runnable() {
				public void run() {
					stopHere();
				}
			});
		} catch (BindException e) {
			// another class loader's instance already serves this address
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server did not start", e);
		}
		started = true;
	}

	/**
	 * Stops the server at the address, whichever class loader started it (its connections break off);
	 * ensureStarted() starts a fresh one.
	 */
	public static synchronized void stop() {
		Object owner = System.getProperties().remove(OWNER);
		if (owner instanceof Runnable) {
			((Runnable) owner).run();
		}
		started = false;
	}

	private static synchronized void stopHere() {
		if (http != null) {
			http.stop(0);
			pool.shutdownNow();
			http = null;
			current = null;
		}
		started = false;
	}

	/** The last code SENDCODE issued for this mobile (only for the instance this class loader started). */
	public static String lastCode(String mobile) {
		StandInServer s = current;
		return s == null ? null : s.codes.get(mobile);
	}

	public static void main(String[] args) throws Exception {
		ensureStarted();
		System.out.println("stand-in server on " + System.getProperty("xinkuai.server", "http://127.0.0.1:8765"));
		new CountDownLatch(1).await();
	}

	// ------------------------------------------------------------------ state

	/** One registered person: the UserInfo fields in info, and what the server keeps for them. */
	private static final class User {
		final Map<String, Object> info = new LinkedHashMap<String, Object>();
		String password = "";
		final List<String> games = new ArrayList<String>(), strategies = new ArrayList<String>(),
				bulletins = new ArrayList<String>(), circles = new ArrayList<String>();
		final Map<String, String> cards = new LinkedHashMap<String, String>(); // snid -> card number
		final List<Map<String, Object>> gold = new ArrayList<Map<String, Object>>();
		final List<Map<String, Object>> addresses = new ArrayList<Map<String, Object>>();

		String id() {
			return (String) info.get("userid");
		}
	}

	private final String host;
	private final Map<String, Object> seed;
	private final Map<String, Object> app;
	private final List<Map<String, Object>> themes, types, games, slides, recs, circles, topics, replies, strategies, gifts, comments;
	private final Map<String, List<String>> positions;
	private final List<User> users = new ArrayList<User>();
	private final Map<String, User> sessions = new HashMap<String, User>();
	private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	private final Map<String, List<Long>> codeTimes = new HashMap<String, List<Long>>();
	private final Set<String> praised = new HashSet<String>(), stepped = new HashSet<String>();
	private final List<Map<String, Object>> feedback = new ArrayList<Map<String, Object>>();
	private final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, byte[]> pngs = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, File> apks = new ConcurrentHashMap<String, File>();
	private final Random random = new Random();
	private User lastUser;
	private int nextId = 10001;
	private int recommendFrom;

	private StandInServer(String host) throws Exception {
		this.host = host;
		InputStream in = StandInServer.class.getResourceAsStream("seed.json");
		String text = new String(StandInHttp.readAll(in), "UTF-8").replace("${host}", host);
		seed = READ.fromJson(text, new TypeToken<Map<String, Object>>() {}.getType());
		app = (Map<String, Object>) seed.get("app");
		themes = list("themes");
		types = list("types");
		games = list("games");
		slides = list("slides");
		recs = list("recs");
		circles = list("circles");
		topics = list("topics");
		replies = list("replies");
		strategies = list("strategies");
		gifts = list("gifts");
		comments = list("comments");
		positions = (Map<String, List<String>>) seed.get("positions");
		for (Map<String, Object> c : comments) {
			c.put("commentid", "c" + c.get("specialid"));
			c.put("floor", String.valueOf(count(comments, "commentid", s(c, "commentid"), c)));
		}
		for (Map<String, Object> r : replies) {
			r.put("floor", String.valueOf(count(replies, "did", s(r, "did"), r)));
		}
		buildApks();
	}

	private List<Map<String, Object>> list(String key) {
		return (List<Map<String, Object>>) seed.get(key);
	}

	/** How many records up to and including `upTo` share this value (the floor of a comment or reply). */
	private static int count(List<Map<String, Object>> all, String key, String value, Map<String, Object> upTo) {
		int n = 0;
		for (Map<String, Object> m : all) {
			if (value.equals(s(m, key))) {
				n++;
			}
			if (m == upTo) {
				break;
			}
		}
		return n;
	}

	private void buildApks() throws Exception {
		File dir = Files.createTempDirectory("standin-apk").toFile();
		dir.deleteOnExit();
		try {
			for (Map<String, Object> g : games) {
				String pkg = s(g, "package");
				apks.put(pkg, StandInHttp.apk(dir, pkg, s(g, "version"), s(g, "version").replace(".", ""), s(g, "title"),
						g.containsKey("apksize") ? ((Number) g.get("apksize")).longValue() : 0));
			}
			apks.put(s(app, "package"), StandInHttp.apk(dir, s(app, "package"), s(app, "appversion"), s(app, "versioncode"), s(app, "title"), 0));
		} catch (Exception e) {
			System.err.println("stand-in server: no APKs (" + e.getMessage() + ")");
		}
	}

	// ------------------------------------------------------------------ http

	private void mount(HttpServer s) {
		s.createContext("/api/", new HttpHandler() {
			public void handle(HttpExchange ex) {
				String name = ex.getRequestURI().getPath().substring(5).toLowerCase();
				try {
					Req r = StandInHttp.read(ex);
					Object reply;
					synchronized (StandInServer.this) {
						reply = call(name, r);
					}
					if (reply == null) {
						StandInHttp.send(ex, 404, "application/json; charset=utf-8",
								GSON.toJson(reply(404, "no such call: " + name, null)).getBytes("UTF-8"));
					} else {
						StandInHttp.send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes("UTF-8"));
					}
				} catch (Throwable e) {
					e.printStackTrace();
					ex.close();
				}
			}
		});
		s.createContext("/sns/oauth2/access_token", new HttpHandler() {
			public void handle(HttpExchange ex) {
				try {
					String code = StandInHttp.read(ex).get("code");
					Map<String, Object> m = new LinkedHashMap<String, Object>();
					if (code.isEmpty()) {
						m.put("errcode", 40029);
						m.put("errmsg", "invalid code");
					} else {
						m.put("access_token", "AT" + md5("access:" + code));
						m.put("expires_in", 7200);
						m.put("refresh_token", "RT" + md5("refresh:" + code));
						m.put("openid", "o" + md5("openid:" + code).substring(0, 27));
						m.put("scope", "snsapi_userinfo");
						m.put("unionid", "u" + md5("unionid:" + code).substring(0, 27));
					}
					StandInHttp.send(ex, 200, "application/json; charset=utf-8", GSON.toJson(m).getBytes("UTF-8"));
				} catch (Throwable e) {
					e.printStackTrace();
					ex.close();
				}
			}
		});
		s.createContext("/img/", new HttpHandler() {
			public void handle(HttpExchange ex) {
				try {
					String path = ex.getRequestURI().getPath();
					byte[] b = uploads.get(path);
					if (b == null) {
						Matcher m = SIZE.matcher(path);
						String size = m.find() ? m.group(1) + "x" + m.group(2) : "96x96";
						b = pngs.get(size);
						if (b == null) {
							String[] wh = size.split("x");
							b = StandInHttp.png(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]));
							pngs.put(size, b);
						}
					}
					boolean png = b.length > 3 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
					StandInHttp.send(ex, 200, png ? "image/png" : "image/jpeg", b);
				} catch (Throwable e) {
					e.printStackTrace();
					ex.close();
				}
			}
		});
		s.createContext("/apk/", new HttpHandler() {
			public void handle(HttpExchange ex) {
				try {
					String name = ex.getRequestURI().getPath().substring(5);
					File f = name.endsWith(".apk") ? apks.get(name.substring(0, name.length() - 4)) : null;
					if (f == null) {
						StandInHttp.send(ex, 404, "text/plain", "no such apk".getBytes("UTF-8"));
					} else {
						StandInHttp.file(ex, f, "application/vnd.android.package-archive");
					}
				} catch (Throwable e) {
					e.printStackTrace();
					ex.close();
				}
			}
		});
		s.createContext("/test/streak", new HttpHandler() {
			public void handle(HttpExchange ex) {
				try {
					// the user has signed in on each of the `days` days up to yesterday
					Req r = StandInHttp.read(ex);
					synchronized (StandInServer.this) {
						User who = findUser(r.get("username"));
						if (who != null) {
							who.info.put("signdays", String.valueOf(r.num("days", 0)));
							who.info.put("signdate", day(-1));
						}
						StandInHttp.send(ex, who == null ? 404 : 200, "text/plain; charset=utf-8", new byte[0]);
					}
				} catch (Throwable e) {
					e.printStackTrace();
					ex.close();
				}
			}
		});
		s.createContext("/test/code", new HttpHandler() {
			public void handle(HttpExchange ex) {
				try {
					String code = codes.get(StandInHttp.read(ex).get("mobile"));
					if (code == null) {
						StandInHttp.send(ex, 404, "text/plain; charset=utf-8", new byte[0]);
					} else {
						StandInHttp.send(ex, 200, "text/plain; charset=utf-8", code.getBytes("UTF-8"));
					}
				} catch (Throwable e) {
					e.printStackTrace();
					ex.close();
				}
			}
		});
	}

	// ------------------------------------------------------------------ calls

	private Object call(String name, Req r) throws Exception {
		User u = user(r);
		String id = r.get("id");
		Map<String, Object> rec;
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		switch (name) {
		// ---- accounts
		case "login": {
			String n = r.get("username");
			User who = findUser(n);
			if (n.isEmpty() || who == null || !who.password.equals(r.get("password"))) {
				return fail(1011, "用户名或密码错误");
			}
			return ok(login(who), "登录成功");
		}
		case "snslogin": {
			String field = snsField(r.get("from"));
			if (field == null || r.get("connectid").isEmpty()) {
				return fail(1001, "参数错误");
			}
			User who = byInfo(field, r.get("connectid"));
			return who == null ? ok(null, "该帐号尚未绑定，请先注册绑定") : ok(login(who), "登录成功");
		}
		case "registerbyusername": {
			String n = r.get("username");
			if (n.isEmpty() || r.get("password").isEmpty() || r.get("email").isEmpty()) {
				return fail(1001, "请填写完整的注册信息");
			}
			if (findUser(n) != null) {
				return fail(1021, "用户名已存在");
			}
			if (byInfo("email", r.get("email")) != null) {
				return fail(1022, "该邮箱已被使用");
			}
			if (snsTaken(r)) {
				return fail(1040, "该第三方帐号已被绑定");
			}
			User who = newUser(n, r.get("password"));
			who.info.put("email", r.get("email"));
			bindSns(who, r);
			return ok(null, "注册成功");
		}
		case "registerbymobile": {
			String m = r.get("mobile");
			if (m.isEmpty() || r.get("password").isEmpty()) {
				return fail(1001, "请填写完整的注册信息");
			}
			if (byInfo("mobile", m) != null || findUser(m) != null) {
				return fail(1039, "该手机号已经被绑定");
			}
			if (!codeOk(m, r.get("encrypt"))) {
				return fail(1031, "验证码错误");
			}
			if (snsTaken(r)) {
				return fail(1040, "该第三方帐号已被绑定");
			}
			User who = newUser(m, r.get("password"));
			who.info.put("mobile", m);
			bindSns(who, r);
			codes.remove(m);
			return ok(null, "注册成功");
		}
		case "sendcode": {
			String m = r.get("mobile");
			if (!m.matches("1\\d{10}")) {
				return fail(1001, "手机号格式不正确");
			}
			boolean bound = byInfo("mobile", m) != null;
			if (r.num("ischeck", 0) == 0 && bound) {
				return fail(1039, "该手机号已经被绑定");
			}
			if (r.num("ischeck", 0) == 1 && !bound) {
				return fail(1038, "该手机号尚未注册");
			}
			List<Long> times = codeTimes.get(m);
			if (times == null) {
				codeTimes.put(m, times = new ArrayList<Long>());
			}
			long now = System.currentTimeMillis();
			for (Iterator<Long> it = times.iterator(); it.hasNext();) {
				if (now - it.next() > 3600 * 1000L) {
					it.remove();
				}
			}
			if (times.size() >= 5) {
				return fail(1029, "验证码发送次数过多，请一小时后重试");
			}
			times.add(now);
			codes.put(m, String.format("%06d", random.nextInt(1000000)));
			return ok(null, "验证码发送成功");
		}
		case "forgetpwd": {
			String m = r.get("mobile");
			User who = byInfo("mobile", m);
			if (who == null) {
				return fail(1038, "该手机号尚未注册");
			}
			if (!codeOk(m, r.get("encrypt"))) {
				return fail(1031, "验证码错误");
			}
			if (r.get("password").isEmpty()) {
				return fail(1001, "请输入新密码");
			}
			who.password = r.get("password");
			codes.remove(m);
			return ok(null, "修改密码成功");
		}
		case "bindmobile": {
			// the app sends no sessionid here: the user is the one whose session was used last
			User who = u != null ? u : lastUser;
			String m = r.get("mobile");
			if (who == null) {
				return fail(1002, "请先登录");
			}
			if (byInfo("mobile", m) != null) {
				return fail(1039, "该手机号已经被绑定");
			}
			if (!codeOk(m, r.get("encrypt"))) {
				return fail(1031, "验证码错误");
			}
			who.info.put("mobile", m);
			codes.remove(m);
			return ok(null, "绑定成功");
		}
		case "bindsns": {
			String field = snsField(r.get("from"));
			if (u == null) {
				return fail(1002, "请先登录");
			}
			if (field == null || r.get("connectid").isEmpty()) {
				return fail(1001, "参数错误");
			}
			if (byInfo(field, r.get("connectid")) != null) {
				return fail(1040, "该帐号已被绑定");
			}
			u.info.put(field, r.get("connectid"));
			return ok(userView(u, r.get("sessionid")), "绑定成功");
		}
		case "modifypwd":
			if (u == null) {
				return fail(1002, "请先登录");
			}
			if (!u.password.equals(r.get("password"))) {
				return fail(1041, "原密码错误");
			}
			if (r.get("npassword").isEmpty()) {
				return fail(1001, "请输入新密码");
			}
			u.password = r.get("npassword");
			return ok(null, "修改密码成功");
		case "editnick": {
			String k = r.get("keyword");
			if (u == null) {
				return fail(1002, "请先登录");
			}
			if (r.num("op", 0) == 1 && !k.isEmpty()) {
				u.info.put("nickname", k);
			} else if (r.num("op", 0) == 2 && (k.equals("1") || k.equals("2"))) {
				u.info.put("sex", k);
			} else {
				return fail(1001, "参数错误");
			}
			return ok(null, "修改成功");
		}
		case "avatar":
			if (u == null) {
				return fail(1002, "请先登录");
			}
			if (r.files.get("avatar") == null) {
				return fail(1001, "请选择头像");
			}
			uploads.put("/img/avatar_" + u.id() + ".png", r.files.get("avatar"));
			return ok(null, "头像上传成功");
		case "dosign": {
			if (u == null) {
				return fail(1002, "请先登录");
			}
			String today = day(0);
			if (today.equals(u.info.get("signdate"))) {
				return reply(1105, "今天已经签到过了", sign(u));
			}
			int num = Integer.parseInt(signdays(u)) % 7 + 1;
			int reward = num == 7 ? 10 : 5;
			u.info.put("point", String.valueOf(Integer.parseInt((String) u.info.get("point")) + reward));
			u.info.put("signdays", String.valueOf(num));
			u.info.put("signdate", today);
			u.gold.add(0, map("addtime", String.valueOf(now()), "money", String.valueOf(reward), "payment", "每日签到"));
			return ok(sign(u), "签到成功");
		}
		case "goldrecord":
			return u == null ? fail(1002, "请先登录") : ok(page(u.gold, r, 10));
		case "feedback":
			if (u == null) {
				return fail(1037, "请登录后重试");
			}
			if (r.get("content").isEmpty()) {
				return fail(1001, "请填写反馈内容");
			}
			feedback.add(map("userid", u.id(), "type", r.get("type"), "content", r.get("content"), "contact", r.get("contact")));
			return ok(null, "提交成功，感谢您的反馈");
		// ---- addresses
		case "addresslist":
			return u == null ? fail(1002, "请先登录") : ok(addresses(u));
		case "defaultaddress":
		case "deleteaddress":
			if (u == null) {
				return fail(1002, "请先登录");
			}
			if ((rec = find(u.addresses, "id", id)) == null) {
				return fail(1301, "地址不存在");
			}
			if (name.equals("deleteaddress")) {
				u.addresses.remove(rec);
			} else {
				for (Map<String, Object> a : u.addresses) {
					a.put("defaultAddress", a == rec ? "1" : "0");
				}
			}
			return ok(addresses(u), "操作成功");
		case "addaddress":
			if (u == null) {
				return fail(1002, "请先登录");
			}
			if (r.get("name").isEmpty() || r.get("mobile").isEmpty() || r.get("address").isEmpty()) {
				return fail(1001, "请填写完整的地址信息");
			}
			if (id.isEmpty()) {
				u.addresses.add(rec = map("id", newId()));
			} else if ((rec = find(u.addresses, "id", id)) == null) {
				return fail(1301, "地址不存在");
			}
			for (String k : new String[] { "name", "mobile", "province", "city", "town", "address" }) {
				rec.put(k, r.get(k));
			}
			rec.put("defaultAddress", r.get("defaultAddress").equals("1") ? "1" : "0");
			if (r.get("defaultAddress").equals("1")) {
				for (Map<String, Object> a : u.addresses) {
					a.put("defaultAddress", a == rec ? "1" : "0");
				}
			}
			return ok(null, "保存成功");
		// ---- games
		case "index": {
			List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(games);
			Collections.sort(all, by("isrec"));
			List<Map<String, Object>> pg = page(games(all, u), r, 10);
			if (pg == null) {
				return ok(null);
			}
			if (r.num("page", 1) == 1) {
				for (Map<String, Object> c : recs) {
					out.add(banner(c));
				}
			}
			return ok(map("game", pg, "rec", out.isEmpty() ? null : out));
		}
		case "slide":
			for (Map<String, Object> c : slides) {
				out.add(banner(c));
			}
			return ok(out);
		case "fenlei":
			return ok(map("ticai", themes, "type", types));
		case "ticai":
		case "list": {
			String key = name.equals("ticai") ? "cateid" : "catid";
			for (Map<String, Object> g : games) {
				if (r.get(key).equals(s(g, key))) {
					out.add(g);
				}
			}
			// isrec picks the order: 1 newest, 2 recommended first, 3 most downloaded, 0 most commented
			int kind = r.num("isrec", 1);
			Collections.sort(out, by(kind == 1 ? "inputtime" : "hits"));
			if (kind == 2) {
				Collections.sort(out, by("isrec"));
			} else if (kind == 0) {
				Collections.sort(out, new Comparator<Map<String, Object>>() {
					public int compare(Map<String, Object> a, Map<String, Object> b) {
						return commentsOf("c" + s(b, "specialid")).size() - commentsOf("c" + s(a, "specialid")).size();
					}
				});
			}
			return ok(page(games(out, u), r, 10));
		}
		case "position": {
			List<String> ids = positions.get(r.get("posid"));
			if (ids != null) {
				for (String sid : ids) {
					out.add(find(games, "specialid", sid));
				}
			}
			return ok(page(games(out, u), r, 10));
		}
		case "search": {
			String k = r.get("keyword").toLowerCase();
			for (Map<String, Object> g : games) {
				if (!k.isEmpty() && (s(g, "title").toLowerCase().contains(k) || s(g, "package").toLowerCase().contains(k))) {
					out.add(g);
				}
			}
			return ok(page(games(out, u), r, 10));
		}
		case "gamedetail":
			rec = find(games, "specialid", r.get("specialid"));
			return rec == null ? fail(1301, "游戏不存在") : ok(game(rec, u));
		case "updategame": {
			List<Map<String, Object>> apps = r.get("appinfo").isEmpty() ? new ArrayList<Map<String, Object>>()
					: (List<Map<String, Object>>) READ.fromJson(r.get("appinfo"), new TypeToken<List<Map<String, Object>>>() {}.getType());
			for (Map<String, Object> g : games) {
				for (Map<String, Object> a : apps) {
					if ((s(g, "package").equalsIgnoreCase(String.valueOf(a.get("package")))
							|| s(g, "title").equalsIgnoreCase(String.valueOf(a.get("name")))) && !out.contains(g)) {
						out.add(g);
					}
				}
			}
			return ok(out.isEmpty() ? null : games(out, u));
		}
		case "updateapp":
			if (newer(s(app, "appversion"), r.get("version"))) {
				return ok(map("appversion", s(app, "appversion"), "filesize", filesize(s(app, "package")),
						"description", s(app, "description"), "url", apkUrl(s(app, "package"))));
			}
			return ok(null, "已经是最新版本");
		case "gamecomment": {
			List<Map<String, Object>> all = commentsOf(r.get("commentid"));
			if (all.isEmpty()) {
				return fail(1203, "暂无评论");
			}
			Collections.reverse(all);
			List<Map<String, Object>> pg = page(all, r, 10);
			if (pg != null) {
				for (Map<String, Object> c : pg) {
					out.add(comment(c));
				}
			}
			return ok(pg == null ? null : out);
		}
		case "addcomment":
			if (r.get("content").isEmpty() || r.get("commentid").isEmpty()) {
				return fail(1001, "评论内容不能为空");
			}
			comments.add(map("id", newId(), "commentid", r.get("commentid"), "nickname", u == null ? "新快网友" : nick(u),
					"avatar", u == null ? "" : u.info.get("avatar"), "inputtime", String.valueOf(now()), "support", "0",
					"content", r.get("content"), "replyto", find(comments, "id", id) == null ? null : id,
					"floor", String.valueOf(commentsOf(r.get("commentid")).size() + 1)));
			return ok(null, "评论成功");
		case "gamepraise":
			if ((rec = find(comments, "id", id)) == null) {
				return fail(1301, "评论不存在");
			}
			rec.put("support", String.valueOf(Integer.parseInt(s(rec, "support")) + 1));
			return ok(map("support", rec.get("support")), "点赞成功");
		case "strategy": {
			for (Map<String, Object> st : strategies) {
				if (r.get("specialid").equals(s(st, "specialid"))) {
					out.add(st);
				}
			}
			Collections.sort(out, by("inputtime"));
			return ok(page(strategyList(out), r, 10));
		}
		case "content":
			rec = find(strategies, "id", id);
			return rec == null ? ok(null, "文章不存在") : ok(strategy(rec, u));
		case "followgame":
		case "removewgame": {
			if (u == null) {
				return fail(1002, "请先登录");
			}
			int type = r.num("type", 0);
			List<String> mine = type == 1 ? u.games : type == 2 ? u.strategies : type == 3 ? u.bulletins : null;
			rec = type == 1 ? find(games, "specialid", id) : type == 2 ? find(strategies, "id", id) : type == 3 ? find(topics, "did", id) : null;
			if (mine == null || rec == null) {
				return fail(1301, "内容不存在");
			}
			boolean follow = name.equals("followgame");
			boolean changed = follow ? !mine.contains(id) && mine.add(id) : mine.remove(id);
			if (changed && type == 3) {
				rec.put("focusnum", String.valueOf(Integer.parseInt(s(rec, "focusnum")) + (follow ? 1 : -1)));
			}
			return ok(null, follow ? "收藏成功" : "取消收藏成功");
		}
		case "collect": {
			if (u == null) {
				return fail(1002, "请先登录");
			}
			int type = r.num("type", 0);
			List<String> mine = new ArrayList<String>(type == 1 ? u.games : type == 2 ? u.strategies : u.bulletins);
			Collections.reverse(mine);
			for (String k : mine) {
				out.add(type == 1 ? find(games, "specialid", k) : type == 2 ? find(strategies, "id", k) : find(topics, "did", k));
			}
			return ok(page(type == 1 ? games(out, u) : type == 2 ? strategyList(out) : topicList(out), r, 10));
		}
		// ---- gifts
		case "gift":
		case "gamedetailgift":
		case "mygift": {
			if (name.equals("mygift")) {
				if (u == null) {
					return fail(1002, "请先登录");
				}
				List<String> snids = new ArrayList<String>(u.cards.keySet());
				Collections.reverse(snids);
				for (String k : snids) {
					out.add(gift(find(gifts, "snid", k), u));
				}
			} else {
				for (Map<String, Object> g : gifts) {
					if (name.equals("gift") ? r.get("type").equals("4") || r.get("type").equals(s(g, "type"))
							: r.get("specialid").equals(s(g, "spid"))) {
						out.add(gift(g, u));
					}
				}
			}
			return ok(page(out, r, 10));
		}
		case "welfaredetail":
			rec = find(gifts, "snid", r.get("snid"));
			return rec == null ? ok(null, "礼包不存在") : ok(gift(rec, u));
		case "drawgift": {
			if (u == null) {
				return fail(1002, "请先登录");
			}
			if ((rec = find(gifts, "snid", r.get("snid"))) == null) {
				return fail(1301, "礼包不存在");
			}
			if (u.cards.containsKey(s(rec, "snid"))) {
				return reply(1601, "亲，您已经领过了~", gift(rec, u));
			}
			if (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s(rec, "timeend")).getTime() < System.currentTimeMillis()) {
				return fail(1602, "该礼包已过期");
			}
			List<String> pool = (List<String>) rec.get("cards");
			if (pool.isEmpty()) {
				return fail(1603, "礼包已领完");
			}
			u.cards.put(s(rec, "snid"), pool.remove(0));
			return ok(gift(rec, u), "领取成功");
		}
		// ---- circles and posts
		case "circlerecommend":
			for (int i = 0; i < Math.min(4, circles.size()); i++) {
				out.add(circle(circles.get((recommendFrom + i) % circles.size()), u));
			}
			recommendFrom = (recommendFrom + 4) % circles.size();
			return ok(out);
		case "circlefocus":
			if (u == null) {
				return fail(1002, "请先登录");
			}
			for (int i = u.circles.size() - 1; i >= 0; i--) {
				out.add(circle(find(circles, "qid", u.circles.get(i)), u));
			}
			return ok(out.isEmpty() ? null : out);
		case "circlelist":
			for (Map<String, Object> c : circles) {
				out.add(circle(c, u));
			}
			return ok(page(out, r, 10));
		case "followcircle":
		case "removecircle":
			if (u == null) {
				return fail(1002, "请先登录");
			}
			if (find(circles, "qid", r.get("qid")) == null) {
				return fail(1301, "圈子不存在");
			}
			u.circles.remove(r.get("qid"));
			if (name.equals("followcircle")) {
				u.circles.add(r.get("qid"));
			}
			return ok(null, name.equals("followcircle") ? "关注成功" : "取消关注成功");
		case "createcircle": {
			Map<String, Object> g = find(games, "specialid", id);
			rec = find(circles, "qid", r.get("qid"));
			if (rec == null && g == null) {
				return fail(1301, "游戏不存在");
			}
			if (rec == null && (rec = find(circles, "qid", s(g, "qid"))) == null) {
				String title = r.get("title").isEmpty() ? s(g, "title") : r.get("title");
				circles.add(rec = map("qid", newId(), "name", title, "type", "1", "thumb", g.get("thumb"), "introduce", title + "玩家交流圈"));
				g.put("qid", rec.get("qid"));
			}
			return ok(circle(rec, u));
		}
		case "topic": {
			Map<String, Object> c = find(circles, "qid", r.get("qid"));
			if (c == null) {
				return fail(1301, "圈子不存在");
			}
			for (Map<String, Object> t : topics) {
				if (s(c, "qid").equals(s(t, "qid")) && (!r.get("type").equals("2") || "2".equals(s(t, "type")))) {
					out.add(t);
				}
			}
			Collections.sort(out, by("inputtime"));
			return ok(map("quanzi", circle(c, u), "topic", page(topicList(out), r, 10)));
		}
		case "find":
			out.addAll(topics);
			Collections.sort(out, by("inputtime"));
			return ok(page(topicList(out), r, 10));
		case "addbulletin": {
			Map<String, Object> c = find(circles, "qid", r.get("qid"));
			if (u == null) {
				return fail(1002, "请先登录");
			}
			if (c == null) {
				return fail(1301, "圈子不存在");
			}
			if (r.get("content").isEmpty()) {
				return fail(1001, "内容不能为空");
			}
			topics.add(map("did", newId(), "qid", s(c, "qid"), "userid", u.id(), "username", u.info.get("username"), "nickname", nick(u),
					"avatar", u.info.get("avatar"), "type", "0", "inputtime", String.valueOf(now()), "support", "0", "cai", "0",
					"focusnum", "0", "title", r.get("title"), "content", r.get("content"), "pictureurls", pictures(r)));
			return ok(null, "发帖成功");
		}
		case "bulletinshow":
			rec = find(topics, "did", r.get("did"));
			return rec == null ? fail(1301, "帖子不存在") : ok(bulletin(rec, u));
		case "topicback": {
			Map<String, Object> t = find(topics, "did", r.get("did"));
			if (t == null) {
				return fail(1301, "帖子不存在");
			}
			for (Map<String, Object> rp : replies) {
				if (s(t, "did").equals(s(rp, "did")) && (r.num("self", 0) != 1 || s(t, "userid").equals(s(rp, "userid")))) {
					out.add(rp);
				}
			}
			if (r.num("order", 0) == 1) {
				Collections.reverse(out);
			}
			List<Map<String, Object>> pg = page(out, r, 10);
			if (pg == null) {
				return ok(null);
			}
			List<Map<String, Object>> views = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> rp : pg) {
				views.add(reply(rp));
			}
			return ok(views);
		}
		case "addtopicback": {
			Map<String, Object> t = find(topics, "did", r.get("did"));
			if (u == null) {
				return fail(1002, "请先登录");
			}
			if (t == null) {
				return fail(1301, "帖子不存在");
			}
			List<String> pics = pictures(r);
			if (r.get("content").isEmpty() && pics == null) {
				return fail(1001, "回复内容不能为空");
			}
			replies.add(map("bid", newId(), "did", s(t, "did"), "userid", u.id(), "nickname", nick(u), "avatar", u.info.get("avatar"),
					"inputtime", String.valueOf(now()), "content", r.get("content"), "pictureurls", pics,
					"replyto", find(replies, "bid", r.get("bid")) == null ? null : r.get("bid"),
					"floor", String.valueOf(repliesOf(s(t, "did")) + 1)));
			return ok(null, "发布成功");
		}
		case "praisebulletin":
		case "stepbulletin": {
			if ((rec = find(topics, "did", r.get("did"))) == null) {
				return fail(1301, "帖子不存在");
			}
			boolean up = name.equals("praisebulletin");
			String field = up ? "support" : "cai";
			if (!(up ? praised : stepped).add((u == null ? "guest" : u.id()) + "/" + s(rec, "did"))) {
				return fail(1501, up ? "您已经顶过了" : "您已经踩过了");
			}
			rec.put(field, String.valueOf(Integer.parseInt(s(rec, field)) + 1));
			return ok(map("did", s(rec, "did"), field, rec.get(field)), up ? "顶贴成功" : "踩贴成功");
		}
		default:
			return null;
		}
	}

	// ------------------------------------------------------------------ users

	private User user(Req r) {
		User u = sessions.get(r.get("sessionid"));
		if (u != null) {
			lastUser = u;
		}
		return u;
	}

	private User newUser(String username, String password) {
		User u = new User();
		String uid = newId();
		u.password = password;
		u.info.putAll(map("userid", uid, "username", username, "email", "", "mobile", "", "avatar", host + "/img/avatar_" + uid + ".png",
				"nickname", username, "point", "0", "signdays", "0", "signdate", "", "wx_connectid_xk", "", "qq_connectid_xk", "",
				"sina_connectid_xk", ""));
		users.add(u);
		return u;
	}

	/** A new session for this user; the UserInfo it is answered with. */
	private Map<String, Object> login(User u) throws Exception {
		String sid = md5(u.id() + ":" + System.nanoTime() + ":" + random.nextLong());
		sessions.put(sid, u);
		lastUser = u;
		return userView(u, sid);
	}

	private Map<String, Object> userView(User u, String sid) {
		Map<String, Object> v = new LinkedHashMap<String, Object>(u.info);
		v.put("sessionid", sid);
		v.put("signdays", signdays(u));
		return v;
	}

	/** The running streak: the stored one while it is unbroken (signed today or yesterday), else 0. */
	private static String signdays(User u) {
		String d = (String) u.info.get("signdate");
		return d.equals(day(0)) || d.equals(day(-1)) ? (String) u.info.get("signdays") : "0";
	}

	private static Map<String, Object> sign(User u) {
		return map("num", signdays(u), "point", u.info.get("point"));
	}

	private User findUser(String name) {
		for (User u : users) {
			if (name.equalsIgnoreCase((String) u.info.get("username")) || name.equals(u.info.get("mobile"))) {
				return u;
			}
		}
		return null;
	}

	private User byInfo(String field, String value) {
		for (User u : users) {
			if (!value.isEmpty() && value.equalsIgnoreCase((String) u.info.get(field))) {
				return u;
			}
		}
		return null;
	}

	private static String snsField(String from) {
		return from.equals("qq") || from.equals("wx") || from.equals("sina") ? from + "_connectid_xk" : null;
	}

	private boolean snsTaken(Req r) {
		String field = snsField(r.get("from"));
		return field != null && byInfo(field, r.get("connectid")) != null;
	}

	private static void bindSns(User u, Req r) {
		String field = snsField(r.get("from"));
		if (field != null && !r.get("connectid").isEmpty()) {
			u.info.put(field, r.get("connectid"));
		}
	}

	private boolean codeOk(String mobile, String code) {
		return !code.isEmpty() && code.equals(codes.get(mobile));
	}

	private static String nick(User u) {
		String n = (String) u.info.get("nickname");
		return n == null || n.isEmpty() ? (String) u.info.get("username") : n;
	}

	private static List<Map<String, Object>> addresses(User u) {
		List<Map<String, Object>> v = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : u.addresses) {
			v.add(new LinkedHashMap<String, Object>(a));
		}
		return v.isEmpty() ? null : v;
	}

	// ------------------------------------------------------------------ views (bean field names)

	private Map<String, Object> game(Map<String, Object> g, User u) {
		Map<String, Object> v = pick(g, "specialid", "title", "thumb", "brief", "description", "appdesc", "language", "qid", "pictureurls");
		v.put("id", s(g, "specialid"));
		v.put("type", "2");
		v.put("catname", s(find(types, "catid", s(g, "catid")), "catname"));
		v.put("filesize", filesize(s(g, "package")));
		v.put("apkurl", apkUrl(s(g, "package")));
		v.put("packageName", s(g, "package"));
		v.put("url", host + "/game/" + s(g, "specialid") + ".html");
		v.put("commentid", "c" + s(g, "specialid"));
		v.put("islike", u != null && u.games.contains(s(g, "specialid")) ? 1 : 0);
		return v;
	}

	private List<Map<String, Object>> games(List<Map<String, Object>> list, User u) {
		List<Map<String, Object>> v = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> g : list) {
			v.add(game(g, u));
		}
		return v;
	}

	/** A banner or a rec card: its target's fields (a game, an article's game, a gift's game) with the card's type, id and texts. */
	private Map<String, Object> banner(Map<String, Object> c) {
		String type = s(c, "type");
		String ref = s(c, "ref");
		Map<String, Object> target = type.equals("1") ? find(strategies, "id", ref) : type.equals("3") ? find(gifts, "snid", ref) : null;
		Map<String, Object> g = find(games, "specialid", type.equals("2") ? ref : s(target, type.equals("3") ? "spid" : "specialid"));
		Map<String, Object> v = g == null ? map("apkurl", "") : game(g, null);
		v.put("id", ref);
		v.put("type", type);
		if (target != null) {
			v.put("title", type.equals("3") ? s(g, "title") + s(target, "name") : s(target, "title"));
		}
		v.putAll(pick(c, "logo", "title", "description", "extra"));
		return v;
	}

	private Map<String, Object> strategy(Map<String, Object> st, User u) {
		Map<String, Object> v = pick(st, "id", "catid", "specialid", "title", "inputtime", "copyfrom", "content");
		v.put("url", host + "/article/" + s(st, "id") + ".html");
		v.put("islike", u != null && u.strategies.contains(s(st, "id")) ? 1 : 0);
		return v;
	}

	private static List<Map<String, Object>> strategyList(List<Map<String, Object>> list) {
		List<Map<String, Object>> v = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> st : list) {
			v.add(pick(st, "id", "catid", "title", "thumb", "inputtime"));
		}
		return v;
	}

	private Map<String, Object> gift(Map<String, Object> g, User u) {
		Map<String, Object> game = find(games, "specialid", s(g, "spid"));
		Map<String, Object> v = pick(g, "snid", "spid", "name", "description", "usemethod", "timestart", "timeend", "amount");
		v.put("title", s(game, "title"));
		v.put("thumb", s(game, "thumb"));
		v.put("unused", String.valueOf(((List<String>) g.get("cards")).size()));
		v.put("url", host + "/gift/" + s(g, "snid") + ".html");
		String card = u == null ? null : u.cards.get(s(g, "snid"));
		v.put("ishave", card == null ? 0 : 1);
		if (card != null) {
			v.put("cardnumber", card);
		}
		return v;
	}

	private static Map<String, Object> circle(Map<String, Object> c, User u) {
		Map<String, Object> v = pick(c, "qid", "name", "thumb", "introduce", "banzhu", "banzhuid", "type");
		v.put("isjoin", u != null && u.circles.contains(s(c, "qid")) ? "1" : "0");
		return v;
	}

	private Map<String, Object> topic(Map<String, Object> t) {
		Map<String, Object> v = pick(t, "did", "qid", "nickname", "avatar", "content", "inputtime", "type", "pictureurls");
		v.put("quanzi", s(find(circles, "qid", s(t, "qid")), "name"));
		v.put("commentview", String.valueOf(repliesOf(s(t, "did"))));
		return v;
	}

	private List<Map<String, Object>> topicList(List<Map<String, Object>> list) {
		List<Map<String, Object>> v = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : list) {
			v.add(topic(t));
		}
		return v;
	}

	private Map<String, Object> bulletin(Map<String, Object> t, User u) {
		Map<String, Object> v = topic(t);
		v.remove("type");
		v.putAll(pick(t, "userid", "username", "support", "cai", "focusnum"));
		v.put("islike", u != null && u.bulletins.contains(s(t, "did")) ? 1 : 0);
		return v;
	}

	private Map<String, Object> reply(Map<String, Object> rp) {
		Map<String, Object> v = pick(rp, "bid", "userid", "nickname", "avatar", "content", "floor", "inputtime", "pictureurls");
		Map<String, Object> to = find(replies, "bid", s(rp, "replyto"));
		if (to != null) {
			v.put("replycontent", pick(to, "avatar", "nickname", "inputtime", "content"));
		}
		return v;
	}

	private Map<String, Object> comment(Map<String, Object> c) {
		Map<String, Object> v = pick(c, "id", "commentid", "nickname", "avatar", "content", "floor", "support");
		v.put("format_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(s(c, "inputtime")) * 1000)));
		List<Map<String, Object>> chain = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> to = find(comments, "id", s(c, "replyto")); to != null; to = find(comments, "id", s(to, "replyto"))) {
			chain.add(0, map("name", to.get("nickname"), "content", to.get("content")));
		}
		v.put("reply", chain.isEmpty() ? "0" : "1");
		if (!chain.isEmpty()) {
			v.put("replycontent", chain);
		}
		return v;
	}

	private List<Map<String, Object>> commentsOf(String commentid) {
		List<Map<String, Object>> v = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : comments) {
			if (commentid.equals(s(c, "commentid"))) {
				v.add(c);
			}
		}
		return v;
	}

	private int repliesOf(String did) {
		int n = 0;
		for (Map<String, Object> rp : replies) {
			if (did.equals(s(rp, "did"))) {
				n++;
			}
		}
		return n;
	}

	/** Uploaded picture1..N files, kept and served under /img/; their URLs, or null when none. */
	private List<String> pictures(Req r) {
		List<String> urls = new ArrayList<String>();
		for (int i = 1; r.files.containsKey("picture" + i); i++) {
			String path = "/img/upload_" + newId() + ".png";
			uploads.put(path, r.files.get("picture" + i));
			urls.add(host + path);
		}
		return urls.isEmpty() ? null : urls;
	}

	private String apkUrl(String pkg) {
		return host + "/apk/" + pkg + ".apk";
	}

	private String filesize(String pkg) {
		File f = apks.get(pkg);
		long n = f == null ? 0 : f.length();
		return n < 1024 * 1024 ? String.format(Locale.US, "%.1fKB", n / 1024.0) : String.format(Locale.US, "%.1fMB", n / 1048576.0);
	}

	// ------------------------------------------------------------------ helpers

	private static Map<String, Object> reply(int ret, String msg, Object data) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("ret", ret);
		m.put("msg", msg);
		m.put("data", data);
		return m;
	}

	private static Map<String, Object> ok(Object data) {
		return reply(0, "成功", data);
	}

	private static Map<String, Object> ok(Object data, String msg) {
		return reply(0, msg, data);
	}

	private static Map<String, Object> fail(int ret, String msg) {
		return reply(ret, msg, null);
	}

	/** Page n (from 1) of `pagesize`/`size` (or def) rows; null past the last page, never an empty list. */
	private static List<Map<String, Object>> page(List<Map<String, Object>> all, Req r, int def) {
		int size = r.num("pagesize", r.num("size", def));
		int n = r.num("page", 1);
		int from = (n - 1) * size;
		if (n < 1 || size < 1 || from >= all.size()) {
			return null;
		}
		return new ArrayList<Map<String, Object>>(all.subList(from, Math.min(all.size(), from + size)));
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] != null) {
				m.put((String) kv[i], kv[i + 1]);
			}
		}
		return m;
	}

	private static Map<String, Object> pick(Map<String, Object> src, String... keys) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (String k : keys) {
			Object v = src.get(k);
			if (v instanceof List) {
				m.put(k, new ArrayList<Object>((List<Object>) v));
			} else if (v != null) {
				m.put(k, v);
			}
		}
		return m;
	}

	private static Map<String, Object> find(List<Map<String, Object>> list, String key, String value) {
		if (value != null) {
			for (Map<String, Object> m : list) {
				if (value.equals(s(m, key))) {
					return m;
				}
			}
		}
		return null;
	}

	private static String s(Map<String, Object> m, String key) {
		Object v = m == null ? null : m.get(key);
		return v == null ? null : String.valueOf(v);
	}

	/** Orders by a numeric text field, highest first (so isrec "1" before "0"); the sort is stable. */
	private static Comparator<Map<String, Object>> by(final String key) {
		return new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Long.compare(Long.parseLong(s(b, key)), Long.parseLong(s(a, key)));
			}
		};
	}

	private static boolean newer(String latest, String asked) {
		String[] a = latest.split("\\.");
		String[] b = asked.isEmpty() ? new String[0] : asked.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? num(a[i]) : 0;
			int y = i < b.length ? num(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.replaceAll("\\D.*", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private String newId() {
		return String.valueOf(nextId++);
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String day(int offset) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
	}

	private static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		StringBuilder b = new StringBuilder();
		for (byte x : d) {
			b.append(String.format("%02x", x & 0xff));
		}
		return b.toString();
	}
}
