/*
 * Stand-in (stubs/server) for the Garbevan game server and the outside services the SDK calls:
 * the HTTP API under /api (the table below), the dashboard UI manifest and files, Twitter REST v1 and
 * the Facebook Graph. The TCP back channel, the UDP NAT check / pairing and the second player
 * live in Backchannel. JDK only, in-memory state, bound to a loopback address only. It answers
 * from what it is sent; master data comes from garbevan-data.json beside this folder.
 *
 *   path (HTTP, GET or POST)            keys read                        reply keys
 *   /api/session/create                 udid, time, verifier             session{id,public_id,created_at,userkey,user,game,splashes}
 *   (every session create: the game key in the User-Agent must be the game's, else code invalid_game)
 *   /api/session/create_by_userkey      userkey (empty: new guest)       session
 *   /api/session/create_by_password     account, password                session
 *   /api/session/create_by_social       network, token                   session (unknown account: code not_found)
 *   /api/session/verify|touch|delete    session                          -
 *   /api/userkey/generate               time, verifier                   userkey (of a new user)
 *   /api/game/revision                  -                                revisions{achievements,...}
 *   /api/game/achievements|leaderboards|items|categories|merchandises|grades|lobbies   revision_number, <kind>
 *   /api/game/show|find_random          game                             game (+followees) / games
 *   /api/leaderboard/post               leaderboard, score, delta        rank
 *   /api/leaderboard/scores             leaderboard, period, among, offset, limit, user   scores
 *   /api/leaderboard/ranks|latests      leaderboards, user, period       ranks / scores
 *   /api/achievement/unlock|unlocks     achievements / user              achievements
 *   /api/item/ownerships|acquire|consume  items, quantities              ownerships
 *   /api/purchase/register|history      signed_data, signatures          ownerships / purchases
 *   /api/user/show|search|followers|followees|blockees|friends|find_by_social   user, query, network, ids   user, games / users
 *   /api/user/follow|unfollow|block|unblock|update|secure|push|track_funnel     user, username, email, password, step   user / step
 *   /api/social/tokens|link|unlink      network, token, token_secret     tokens{twitter,facebook{id,token,secret}} / user
 *   /api/facebook/import_graph          -                                -
 *   /api/room/create|find|show|join|memberships|leave|delete|lock|unlock|remove   room, name, max_members, is_public, lobby_id, user   room / rooms / memberships
 *   /api/match/start|finish             room, results                    match
 *   /api/agreement/show, /api/device/transfer, /api/splash/ack
 *   /api/introspection/report           session, text, level             - (kept: reports())
 *   /api/splash/ping                    session, id, targets             - (counted: splashPings(id, target))
 *   errors: HTTP 200 {"status":"error","code":..,"subcode":..,"message":..}; maintenance: status "maintenance"
 *   /ui/manifests/<theme>.manifest      lines path?md5 of the UI files; /ui/<path> the files
 *   /img/<name>.png                     a small generated picture (icons, background, splash)
 *   /twitter/oauth/access_token         x_auth_username, x_auth_password  oauth_token=..&oauth_token_secret=..&user_id=..&screen_name=..
 *   /twitter/1/account/verify_credentials.json, /1/friends/ids.json, /1/statuses/update.json, /1/users/show.json
 *                                       oauth_token (Authorization header or parameter), status, user_id/screen_name
 *   /graph/<id or me>[/friends|/feed|/picture]   access_token, message
 *
 * Start: java -cp <classes> garbevan.standin.GarbevanServer [--host 127.0.0.2] [--peer-host 127.0.0.3]
 *        [--http N] [--tcp N] [--udp N] [--data garbevan-data.json] [--ui <zip or folder>]   (0 = ephemeral)
 */
package garbevan.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Serves the /api calls, UI manifests and files, generated PNG pictures and Twitter- and
 * Graph-style endpoints from one in-memory state. Master data is read from a JSON file, and the
 * TCP and UDP side is handed to Backchannel. Each request goes through handle, which picks a
 * branch by path prefix. The api, twitter and graph branches run while holding the server's lock,
 * so the user, session, room and score maps change for one request at a time. An ApiError from the
 * api branch becomes an HTTP 200 reply with status error, and any other runtime failure becomes
 * HTTP 500.
 */
public final class GarbevanServer {

	static final class User {
		int id;
		String username, email, fullname, country, password, userkey, iconUsed = "default";
		boolean guest = true;
		String twitterId, twitterName, twitterToken, twitterSecret;
		String facebookId, facebookName, facebookToken;
		int gradePoint;
		final Set<Integer> follows = new HashSet<Integer>(), blocks = new HashSet<Integer>();
		final Set<Integer> achievements = new HashSet<Integer>();
		final Map<String, Long> items = new TreeMap<String, Long>();
		final List<Object> purchases = new ArrayList<Object>();
	}

	static final class Session {
		String id, publicId, createdAt;
		User user;
		boolean alive = true;
		String udpHost, statedEndpoint, nat = "";
		int udpPort;
		Room room;
	}

	static final class Room {
		String id, name, gradeRange;
		int maxMembers, lobbyId;
		boolean isPublic, locked;
		final List<Session> members = new ArrayList<Session>();
		Map<String, Object> match;
	}

	static final class ApiError extends RuntimeException {
		final String code;
		ApiError(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	static final class TwitterAccount {
		long id;
		String screenName, password, token, secret;
		final List<Object> tweets = new ArrayList<Object>();
	}

	public final String host;
	public final int httpPort;
	public int tcpPort, udpPort;
	/** Test switches: every session create answers maintenance / need_update while set. */
	public volatile boolean maintenance;
	public volatile String minVersion;

	/** Test switch: the server lets the session expire, as it does with an idle one (no event). */
	public synchronized void expire(String sessionId) {
		mSessions.get(sessionId).alive = false;
	}

	final Map<String, Object> mData;
	final Map<String, Object> mGame;
	final String mSecret;
	final Map<Integer, User> mUsers = new LinkedHashMap<Integer, User>();
	final Map<String, Session> mSessions = new HashMap<String, Session>();
	final Map<String, Room> mRooms = new LinkedHashMap<String, Room>();
	final Map<String, String> mDevices = new HashMap<String, String>();
	final Map<Integer, Map<Integer, long[]>> mScores = new HashMap<Integer, Map<Integer, long[]>>();
	final Map<String, TwitterAccount> mTwitter = new LinkedHashMap<String, TwitterAccount>();
	final Map<String, List<Object>> mFacebookFeeds = new HashMap<String, List<Object>>();
	final Set<String> mOrders = new HashSet<String>();
	final Map<String, Integer> mSplashPings = new HashMap<String, Integer>();
	final List<String> mReports = new ArrayList<String>();
	final List<String> mFunnelSteps = new ArrayList<String>();
	final Map<String, byte[]> mUiFiles = new TreeMap<String, byte[]>();
	final SecureRandom mRandom = new SecureRandom();
	final HttpServer mHttp;
	final Backchannel mBack;
	int mNextUserId = 1, mNextRoomId = 1;

	private GarbevanServer(String host, int httpPort, int tcpPort, int udpPort, String peerHost, File data, File ui) throws IOException {
		InetAddress address = InetAddress.getByName(host);
		if (!address.isLoopbackAddress() || !InetAddress.getByName(peerHost).isLoopbackAddress()) {
			throw new IllegalArgumentException("the stand-in binds loopback addresses only: " + host + ", " + peerHost);
		}
		mData = Json.cast(Json.parse(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)));
		mGame = Json.cast(mData.get("game"));
		mSecret = (String) mGame.get("secret");
		minVersion = (String) mGame.get("min_version");
		if (ui != null && ui.exists()) {
			loadUi(ui);
		}
		this.host = host;
		mHttp = HttpServer.create(new InetSocketAddress(address, httpPort), 0);
		mHttp.setExecutor(Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "standin-http");
			t.setDaemon(true);
			return t;
		}));
		mHttp.createContext("/", this::handle);
		mHttp.start();
		this.httpPort = mHttp.getAddress().getPort();
		mBack = new Backchannel(this, address, tcpPort, udpPort, InetAddress.getByName(peerHost));
		this.tcpPort = mBack.tcpPort();
		this.udpPort = mBack.udpPort();
	}

	/** Starts the stand-in; a port of 0 takes an ephemeral one (read the public port fields). */
	public static GarbevanServer start(String host, int httpPort, int tcpPort, int udpPort, String peerHost, File data, File ui) throws IOException {
		return new GarbevanServer(host, httpPort, tcpPort, udpPort, peerHost, data, ui);
	}

	public String baseUrl() {
		return "http://" + host + ":" + httpPort;
	}

	/** The value for InternalSettings.mEndpointBase. */
	public String endpointBase() {
		return baseUrl() + "/api";
	}

	/** The value for InternalSettings.mTwitterApiBase (paths such as /1/... follow it). */
	public String twitterBase() {
		return baseUrl() + "/twitter";
	}

	/** The Graph base the Facebook paths follow (FacebookManager's FB_GRAPH_URL). */
	public String graphBase() {
		return baseUrl() + "/graph/";
	}

	/** What the SDK sent: introspection reports ("level text"), funnel steps ("user step") in order. */
	public synchronized List<String> reports() {
		return new ArrayList<String>(mReports);
	}

	public synchronized List<String> funnelSteps() {
		return new ArrayList<String>(mFunnelSteps);
	}

	/** How many pings of one target (displayed, visited, alert_accepted) a splash got. */
	public synchronized int splashPings(int id, String target) {
		return mSplashPings.getOrDefault(id + " " + target, 0);
	}

	/** Test switch: the server drops every TCP back channel connection. */
	public synchronized void dropBackChannels() {
		mBack.dropConnections();
	}

	public void stop() {
		mHttp.stop(0);
		mBack.stop();
	}

	public static void main(String[] args) throws IOException {
		System.setProperty("java.awt.headless", "true");
		Map<String, String> a = new HashMap<String, String>();
		for (int i = 0; i + 1 < args.length; i += 2) {
			a.put(args[i], args[i + 1]);
		}
		String ui = a.getOrDefault("--ui", "src/main/webui");
		GarbevanServer s = start(a.getOrDefault("--host", "127.0.0.2"), Integer.parseInt(a.getOrDefault("--http", "0")),
				Integer.parseInt(a.getOrDefault("--tcp", "0")), Integer.parseInt(a.getOrDefault("--udp", "0")),
				a.getOrDefault("--peer-host", "127.0.0.3"), new File(a.getOrDefault("--data", "stubs/server/garbevan-data.json")),
				new File(ui));
		System.out.println("GarbevanServer endpoint=" + s.endpointBase() + " tcp=" + s.tcpPort + " udp=" + s.udpPort
				+ " twitter=" + s.twitterBase() + " graph=" + s.graphBase() + " ui-files=" + s.mUiFiles.size());
	}

	// ---------------------------------------------------------------- HTTP plumbing

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = params(ex);
			if (path.startsWith("/api/")) {
				Object reply;
				synchronized (this) {
					try {
						reply = api(path.substring(4), p, ex);
					} catch (ApiError e) {
						reply = Json.obj("status", "error", "code", e.code, "subcode", e.code, "message", e.getMessage());
					}
				}
				send(ex, 200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/twitter/")) {
				synchronized (this) {
					twitter(path.substring(8), p, ex);
				}
			} else if (path.startsWith("/graph/")) {
				synchronized (this) {
					graph(path.substring(6), p, ex);
				}
			} else if (path.startsWith("/ui/")) {
				ui(path.substring(4), ex);
			} else if (path.startsWith("/img/")) {
				send(ex, 200, "image/png", png(path));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes());
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<String, String>();
		parseForm(ex.getRequestURI().getRawQuery(), p);
		InputStream in = ex.getRequestBody();
		String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null || type.contains("form-urlencoded")) {
			parseForm(body, p);
		}
		return p;
	}

	private static void parseForm(String s, Map<String, String> p) {
		if (s == null || s.length() == 0) return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = dec(eq < 0 ? pair : pair.substring(0, eq));
			String v = eq < 0 ? "" : dec(pair.substring(eq + 1));
			String old = p.get(k);
			if (old == null || old.length() == 0) p.put(k, v);
		}
	}

	private static String dec(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	// ---------------------------------------------------------------- Garbevan API

	private static String s(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null || v.length() == 0 ? null : v;
	}

	private static int i(Map<String, String> p, String k, int def) {
		try {
			return s(p, k) == null ? def : Integer.parseInt(s(p, k));
		} catch (NumberFormatException e) {
			throw new ApiError("invalid_parameter", "invalid parameter: " + k);
		}
	}

	private static String need(Map<String, String> p, String k) {
		String v = s(p, k);
		if (v == null) throw new ApiError("invalid_parameter", "invalid parameter: " + k);
		return v;
	}

	Session me(Map<String, String> p) {
		Session s = mSessions.get(s(p, "session"));
		if (s == null || !s.alive) throw new ApiError("invalid_session", "invalid session");
		return s;
	}

	private static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = Json.obj(kv);
		m.put("status", "ok");
		return m;
	}

	@SuppressWarnings("unchecked")
	List<Map<String, Object>> list(String kind) {
		Object l = mData.get(kind);
		return l == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) l;
	}

	private Object api(String path, Map<String, String> p, HttpExchange ex) {
		switch (path) {
		case "/session/create":
		case "/session/create_by_userkey":
		case "/session/create_by_password":
		case "/session/create_by_social":
			return createSession(path.substring(15), p, ex);
		case "/session/verify":
		case "/session/touch":
			me(p);
			return ok();
		case "/session/delete": {
			Session s = me(p);
			s.alive = false;
			leaveRoom(s);
			mBack.push(s, "/session/" + s.id + "/delete", Json.obj());
			return ok();
		}
		case "/userkey/generate":
			if (!sha1(mSecret + need(p, "time")).equals(s(p, "verifier"))) throw new ApiError("invalid_verifier", "wrong verifier");
			return ok("userkey", encrypt(newUser().userkey));
		case "/game/revision": {
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			for (String k : new String[] {"achievements", "leaderboards", "items", "categories", "merchandises", "lobbies", "grades"}) {
				r.put(k, 1);
			}
			me(p);
			return ok("revisions", r);
		}
		case "/game/achievements":
		case "/game/leaderboards":
		case "/game/items":
		case "/game/categories":
		case "/game/merchandises":
		case "/game/grades":
		case "/game/lobbies": {
			me(p);
			String kind = path.substring(6);
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> m : list(kind)) {
				Map<String, Object> c = new LinkedHashMap<String, Object>(m);
				if ("achievements".equals(kind)) c.put("icon_url", baseUrl() + "/img/achievement_" + m.get("id") + ".png");
				out.add(c);
			}
			return ok("revision_number", 1, kind, out);
		}
		case "/game/show": {
			Session s = me(p);
			Map<String, Object> g = game();
			g.put("followees", users(followees(s.user), s.user));
			return ok("game", g);
		}
		case "/game/find_random":
			me(p);
			return ok("games", Collections.singletonList(game()));
		case "/leaderboard/post":
			return ok("rank", post(me(p).user, i(p, "leaderboard", 0), Long.parseLong(need(p, "score")), "true".equals(p.get("delta"))));
		case "/leaderboard/scores":
			return ok("scores", scores(me(p), i(p, "leaderboard", 0), p));
		case "/leaderboard/ranks":
		case "/leaderboard/latests": {
			Session s = me(p);
			User u = "/leaderboard/ranks".equals(path) ? user(p, s) : s.user;
			List<Object> out = new ArrayList<Object>();
			for (String id : csv(s(p, "leaderboards") != null ? s(p, "leaderboards") : need(p, "leaderboard"))) {
				int board = Integer.parseInt(id);
				// ranks has an entry for every board asked (rank 0 when no score); latests only the posted ones
				if ("/leaderboard/ranks".equals(path) || mScores.getOrDefault(board, Collections.emptyMap()).containsKey(u.id)) {
					out.add(rank(board, u, s.user, p));
				}
			}
			return "/leaderboard/ranks".equals(path) ? ok("ranks", out) : ok("scores", out);
		}
		case "/achievement/unlock": {
			User u = me(p).user;
			for (String id : csv(need(p, "achievements"))) {
				if (find("achievements", id) == null) throw new ApiError("not_found", "no such achievement: " + id);
				u.achievements.add(Integer.valueOf(id));
			}
			return ok("achievements", achievements(u));
		}
		case "/achievement/unlocks":
			return ok("achievements", achievements(user(p, me(p))));
		case "/item/ownerships":
			return ok("ownerships", ownerships(me(p).user, null));
		case "/item/acquire":
		case "/item/consume":
			return ok("ownerships", changeItems(me(p).user, p, "/item/consume".equals(path) ? -1 : 1));
		case "/purchase/register":
			return ok("ownerships", register(me(p).user, need(p, "signed_data"), need(p, "signatures")));
		case "/purchase/history":
			return ok("purchases", me(p).user.purchases);
		case "/user/show": {
			Session s = me(p);
			return ok("user", user(user(p, s), s.user), "games", Collections.singletonList(game()));
		}
		case "/user/search": {
			Session s = me(p);
			List<User> found = new ArrayList<User>();
			String q = s(p, "query");
			for (User u : mUsers.values()) {
				if (u.username != null && (q == null || u.username.contains(q) || (u.fullname != null && u.fullname.contains(q)))
						&& (s(p, "country") == null || s(p, "country").equals(u.country))) {
					found.add(u);
				}
			}
			return ok("users", users(page(found, p), s.user));
		}
		case "/user/followers": {
			Session s = me(p);
			User u = user(p, s);
			List<User> l = new ArrayList<User>();
			for (User o : mUsers.values()) if (o.follows.contains(u.id)) l.add(o);
			return ok("users", users(page(l, p), s.user));
		}
		case "/user/followees": {
			Session s = me(p);
			return ok("users", users(page(followees(user(p, s)), p), s.user));
		}
		case "/user/friends": {
			Session s = me(p);
			List<User> l = new ArrayList<User>();
			for (User o : followees(user(p, s))) if (o.follows.contains(s.user.id)) l.add(o);
			return ok("users", users(l, s.user));
		}
		case "/user/blockees": {
			Session s = me(p);
			List<User> l = new ArrayList<User>();
			for (int id : s.user.blocks) l.add(mUsers.get(id));
			return ok("users", users(page(l, p), s.user));
		}
		case "/user/find_by_social": {
			Session s = me(p);
			List<User> l = new ArrayList<User>();
			Set<String> ids = new HashSet<String>(csv(need(p, "ids")));
			boolean twitter = "twitter".equals(need(p, "network"));
			for (User o : mUsers.values()) {
				if (ids.contains(twitter ? o.twitterId : o.facebookId)) l.add(o);
			}
			return ok("users", users(l, s.user));
		}
		case "/user/follow":
		case "/user/unfollow":
		case "/user/block":
		case "/user/unblock": {
			Session s = me(p);
			User u = user(p, null);
			if (u == s.user) throw new ApiError("invalid_parameter", "invalid parameter: user");
			Set<Integer> set = path.endsWith("block") ? s.user.blocks : s.user.follows;
			if (path.startsWith("/user/un")) set.remove(u.id);
			else set.add(u.id);
			return ok("user", user(u, s.user));
		}
		case "/user/update":
		case "/user/secure": {
			Session s = me(p);
			User u = s.user;
			String name = s(p, "username");
			if (name != null && !name.equals(u.username)) {
				if (byName(name) != null) throw new ApiError("already_exists", "username has already been taken");
				u.username = name;
			}
			u.email = p.containsKey("email") ? s(p, "email") : u.email;
			u.fullname = p.containsKey("fullname") ? s(p, "fullname") : u.fullname;
			u.country = p.containsKey("country") ? s(p, "country") : u.country;
			u.iconUsed = s(p, "icon_used") != null ? s(p, "icon_used") : u.iconUsed;
			// An updated user is no longer a guest, as the SDK takes it (UserUpdateForwarder).
			u.guest = false;
			if ("/user/secure".equals(path)) {
				u.password = need(p, "password");
			}
			return ok("user", user(u, u));
		}
		case "/user/push":
			me(p);
			return ok();
		case "/user/track_funnel": {
			Session s = me(p);
			String step = s(p, "step");
			if (step == null || !step.matches("[A-Za-z0-9_.\\-]{1,64}")) throw new ApiError("invalid_parameter", "invalid parameter: step");
			mFunnelSteps.add(s.user.id + " " + step);
			return ok("step", step);
		}
		case "/social/tokens": {
			User u = me(p).user;
			Map<String, Object> t = new LinkedHashMap<String, Object>();
			if (u.twitterId != null) t.put("twitter", Json.obj("id", u.twitterId, "token", u.twitterToken, "secret", u.twitterSecret));
			if (u.facebookId != null) t.put("facebook", Json.obj("id", u.facebookId, "token", u.facebookToken, "secret", ""));
			return ok("tokens", t);
		}
		case "/social/link": {
			User u = me(p).user;
			String network = need(p, "network");
			User other = bySocial(network, need(p, "token"));
			if (other != null && other != u) throw new ApiError("already_linked", "the account is linked to another user");
			if ("twitter".equals(network)) {
				TwitterAccount t = twitterByToken(need(p, "token"));
				u.twitterId = String.valueOf(t.id);
				u.twitterName = t.screenName;
				u.twitterToken = t.token;
				u.twitterSecret = t.secret;
				if ("true".equals(p.get("import"))) importTwitter(u);
			} else {
				u.facebookId = facebookId(need(p, "token"));
				u.facebookName = "Facebook User " + u.facebookId;
				u.facebookToken = need(p, "token");
			}
			return ok("user", user(u, u));
		}
		case "/social/unlink": {
			User u = me(p).user;
			if ("twitter".equals(need(p, "network"))) {
				u.twitterId = u.twitterName = u.twitterToken = u.twitterSecret = null;
			} else {
				u.facebookId = u.facebookName = u.facebookToken = null;
			}
			if (need(p, "network").equals(u.iconUsed)) u.iconUsed = "default";
			return ok("user", user(u, u));
		}
		case "/facebook/import_graph": {
			User u = me(p).user;
			if (u.facebookId == null) throw new ApiError("not_linked", "not linked with Facebook");
			for (User o : mUsers.values()) if (o != u && o.facebookId != null) u.follows.add(o.id);
			return ok();
		}
		case "/agreement/show":
			return ok("agreement", Json.obj("created_at", mData.get("agreement_created_at")));
		case "/device/transfer": {
			Session s = me(p);
			mDevices.put(need(p, "udid"), s.user.userkey);
			return ok();
		}
		case "/introspection/report":
			mReports.add(s(p, "level") + " " + s(p, "text"));
			return ok();
		case "/splash/ping": {
			me(p);
			int id = i(p, "id", 0);
			if (find("splashes", String.valueOf(id)) == null) throw new ApiError("not_found", "no such splash: " + id);
			String target = need(p, "targets");
			if (!target.matches("displayed|visited|alert_accepted")) throw new ApiError("invalid_parameter", "invalid parameter: targets");
			mSplashPings.merge(id + " " + target, 1, Integer::sum);
			return ok();
		}
		case "/splash/ack":
			return ok();
		default:
			if (path.startsWith("/room/") || path.startsWith("/match/")) {
				return room(path, p, ex);
			}
			throw new ApiError("not_found", "no such api: " + path);
		}
	}

	private Object createSession(String how, Map<String, String> p, HttpExchange ex) {
		if (maintenance) return Json.obj("status", "maintenance", "code", "maintenance", "message", "under maintenance");
		String ua = ex.getRequestHeaders().getFirst("User-Agent");
		String[] agent = ua == null ? new String[0] : ua.split(" ");
		if (minVersion != null && minVersion.length() > 0 && agent.length > 3 && version(agent[3]) < version(minVersion)) {
			throw new ApiError("need_update", "this version is no longer supported");
		}
		if (agent.length < 5 || !agent[4].equals(mGame.get("key"))) throw new ApiError("invalid_game", "unknown game key");
		User u;
		if ("".equals(how)) {
			String udid = need(p, "udid");
			if (!sha1(udid + mSecret + need(p, "time")).equals(s(p, "verifier"))) throw new ApiError("invalid_verifier", "wrong verifier");
			u = byKey(mDevices.get(udid));
			if (u == null) {
				u = newUser();
				mDevices.put(udid, u.userkey);
			}
		} else if ("_by_userkey".equals(how)) {
			String key = s(p, "userkey");
			u = key == null ? newUser() : byKey(key);
			if (u == null) throw new ApiError("invalid_userkey", "unknown userkey");
		} else if ("_by_password".equals(how)) {
			String account = need(p, "account");
			u = null;
			for (User o : mUsers.values()) {
				if (account.equals(o.username) || account.equals(o.email)) u = o;
			}
			if (u == null || u.password == null || !u.password.equals(s(p, "password"))) {
				throw new ApiError("invalid_password", "account or password is wrong");
			}
		} else {
			u = bySocial(need(p, "network"), need(p, "token"));
			if (u == null) throw new ApiError("not_found", "no user is linked with the account");
		}
		Session s = newSession(u);
		List<Object> splashes = new ArrayList<Object>();
		for (Map<String, Object> m : list("splashes")) {
			Map<String, Object> c = new LinkedHashMap<String, Object>(m);
			c.put("image_url", url((String) m.get("image_url")));
			splashes.add(c);
		}
		return ok("session", Json.obj("id", s.id, "public_id", s.publicId, "created_at", s.createdAt, "userkey", encrypt(u.userkey),
				"user", user(u, u), "game", game(), "splashes", splashes));
	}

	private static int version(String v) {
		int r = 0;
		for (String part : (v + ".0.0").split("\\.", 4)) {
			r = r * 100 + (part.matches("\\d+") ? Integer.parseInt(part) : 0);
			if (r > 1000000) break;
		}
		return r;
	}

	User newUser() {
		User u = new User();
		u.id = mNextUserId++;
		u.userkey = hex(16);
		u.username = "Guest" + u.id;
		mUsers.put(u.id, u);
		return u;
	}

	Session newSession(User u) {
		Session s = new Session();
		s.id = hex(16);
		s.publicId = hex(8);
		s.user = u;
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		s.createdAt = f.format(new Date());
		mSessions.put(s.id, s);
		return s;
	}

	String hex(int bytes) {
		byte[] b = new byte[bytes];
		mRandom.nextBytes(b);
		StringBuilder h = new StringBuilder();
		for (byte x : b) h.append(String.format("%02x", x));
		return h.toString();
	}

	static String sha1(String text) {
		try {
			StringBuilder h = new StringBuilder();
			for (byte x : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) h.append(String.format("%02x", x));
			return h.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** AES/CBC/PKCS5Padding, key SHA-256(secret), random IV before the cipher text, Base64. */
	String encrypt(String plain) {
		try {
			byte[] key = MessageDigest.getInstance("SHA-256").digest(mSecret.getBytes(StandardCharsets.UTF_8));
			byte[] iv = new byte[16];
			mRandom.nextBytes(iv);
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			byte[] enc = c.doFinal(plain.getBytes(StandardCharsets.UTF_8));
			byte[] all = new byte[16 + enc.length];
			System.arraycopy(iv, 0, all, 0, 16);
			System.arraycopy(enc, 0, all, 16, enc.length);
			return Base64.getEncoder().encodeToString(all);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private User byKey(String key) {
		for (User u : mUsers.values()) if (u.userkey.equals(key)) return u;
		return null;
	}

	private User byName(String name) {
		for (User u : mUsers.values()) if (name.equals(u.username)) return u;
		return null;
	}

	private User bySocial(String network, String token) {
		String id = "twitter".equals(network) ? String.valueOf(twitterByToken(token).id) : facebookId(token);
		for (User u : mUsers.values()) {
			if (id.equals("twitter".equals(network) ? u.twitterId : u.facebookId)) return u;
		}
		return null;
	}

	/** The user named by "user" (id or username), else the session's own user. */
	private User user(Map<String, String> p, Session s) {
		String v = s(p, "user");
		if (v == null && s != null) return s.user;
		User u = v == null ? null : v.matches("\\d+") ? mUsers.get(Integer.valueOf(v)) : byName(v);
		if (u == null) throw new ApiError("not_found", "no such user: " + v);
		return u;
	}

	private List<User> followees(User u) {
		List<User> l = new ArrayList<User>();
		for (int id : u.follows) l.add(mUsers.get(id));
		return l;
	}

	private static List<User> page(List<User> l, Map<String, String> p) {
		int offset = Math.max(0, i(p, "offset", 0));
		int limit = i(p, "limit", 0);
		int end = limit > 0 ? Math.min(l.size(), offset + limit) : l.size();
		return offset >= end ? new ArrayList<User>() : l.subList(offset, end);
	}

	private static List<String> csv(String s) {
		List<String> l = new ArrayList<String>();
		for (String x : s.split(",")) if (x.trim().length() > 0) l.add(x.trim());
		return l;
	}

	Map<String, Object> find(String kind, String id) {
		for (Map<String, Object> m : list(kind)) if (String.valueOf(m.get("id")).equals(id)) return m;
		return null;
	}

	String url(String u) {
		return u != null && u.startsWith("/") ? baseUrl() + u : u;
	}

	Map<String, Object> game() {
		List<Object> features = new ArrayList<Object>();
		for (Object f : (List<?>) mGame.get("features")) features.add(Json.obj("key", f));
		return Json.obj("id", mGame.get("id"), "name", mGame.get("name"), "title", mGame.get("name"), "icon_url", url((String) mGame.get("icon_url")),
				"background_image_url", url((String) mGame.get("background_image_url")),
				"manifest_url", baseUrl() + "/ui/manifests/" + mGame.get("theme") + ".manifest",
				"market_url", mGame.get("market_url"), "version", mGame.get("version"), "features", features);
	}

	List<Object> users(List<User> l, User viewer) {
		List<Object> out = new ArrayList<Object>();
		for (User u : l) out.add(user(u, viewer));
		return out;
	}

	Map<String, Object> user(User u, User viewer) {
		Map<String, Object> m = Json.obj("id", u.id, "username", u.username, "friends_count", u.follows.size(), "icon_used", u.iconUsed,
				"icon_url", baseUrl() + "/img/user_" + u.id + "_" + u.iconUsed + ".png", "is_guest", u.guest, "is_secured", u.password != null,
				"is_following", viewer != null && viewer.follows.contains(u.id), "is_followed", viewer != null && u.follows.contains(viewer.id),
				"is_blocking", viewer != null && viewer.blocks.contains(u.id));
		if (u.email != null) m.put("email", u.email);
		if (u.fullname != null) m.put("fullname", u.fullname);
		if (u.country != null) m.put("country", u.country);
		if (u.twitterId != null) m.put("twitter", Json.obj("id", Long.valueOf(u.twitterId), "screen_name", u.twitterName));
		if (u.facebookId != null) m.put("facebook", Json.obj("id", u.facebookId, "name", u.facebookName));
		Map<String, Object> enrollment = enrollment(u);
		m.put("enrollment", enrollment);
		m.put("enrollments", Collections.singletonList(enrollment));
		m.put("enrollments_count", 1);
		return m;
	}

	private Map<String, Object> enrollment(User u) {
		int point = 0, total = 0;
		for (Map<String, Object> a : list("achievements")) {
			int value = ((Number) a.get("value")).intValue();
			total += value;
			if (u.achievements.contains(((Number) a.get("id")).intValue())) point += value;
		}
		Map<String, Object> grade = null;
		for (Map<String, Object> g : list("grades")) {
			if (((Number) g.get("point")).intValue() <= u.gradePoint) grade = g;
		}
		Map<String, Object> e = Json.obj("game", Json.obj("id", mGame.get("id"), "name", mGame.get("name"), "icon_url", url((String) mGame.get("icon_url"))),
				"achievement_status", Json.obj("achievement_point", point, "achievement_total", total));
		if (grade != null) e.put("grade_status", Json.obj("grade_point", u.gradePoint, "grade", grade));
		String coin = coinItem();
		if (coin != null) e.put("coin_ownership", Json.obj("item_id", coin, "quantity", u.items.getOrDefault(coin, 0L)));
		return e;
	}

	String coinItem() {
		for (Map<String, Object> it : list("items")) if (Boolean.TRUE.equals(it.get("is_coin"))) return String.valueOf(it.get("id"));
		return null;
	}

	private List<Object> achievements(User u) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> a : list("achievements")) {
			if (u.achievements.contains(((Number) a.get("id")).intValue())) {
				Map<String, Object> c = new LinkedHashMap<String, Object>(a);
				c.put("icon_url", baseUrl() + "/img/achievement_" + a.get("id") + ".png");
				out.add(c);
			}
		}
		return out;
	}

	// ---------------------------------------------------------------- scores

	private Map<String, Object> board(int id) {
		Map<String, Object> b = find("leaderboards", String.valueOf(id));
		if (b == null) throw new ApiError("not_found", "no such leaderboard: " + id);
		return b;
	}

	private Map<String, Object> post(User u, int id, long score, boolean delta) {
		String sortBy = (String) board(id).get("sort_by");
		Map<Integer, long[]> m = mScores.computeIfAbsent(id, k -> new HashMap<Integer, long[]>());
		long[] old = m.get(u.id);
		long value = score;
		if (old != null) {
			if (delta || !"max".equals(sortBy) && !"min".equals(sortBy) && !"latest".equals(sortBy)) value = old[0] + score;
			else if ("max".equals(sortBy)) value = Math.max(old[0], score);
			else if ("min".equals(sortBy)) value = Math.min(old[0], score);
		}
		m.put(u.id, new long[] {value, System.currentTimeMillis()});
		return rank(id, u, u, new HashMap<String, String>());
	}

	private List<User> ranked(int id, Session viewer, Map<String, String> p) {
		final boolean asc = "min".equals(board(id).get("sort_by"));
		final Map<Integer, long[]> m = mScores.getOrDefault(id, new HashMap<Integer, long[]>());
		String period = s(p, "period");
		long since = "daily".equals(period) ? 86400000L : "weekly".equals(period) ? 7 * 86400000L : "monthly".equals(period) ? 30 * 86400000L : 0;
		List<User> l = new ArrayList<User>();
		for (Map.Entry<Integer, long[]> e : m.entrySet()) {
			User u = mUsers.get(e.getKey());
			boolean among = s(p, "among") == null || "all".equals(s(p, "among")) || u == viewer.user || viewer.user.follows.contains(u.id);
			if (among && (since == 0 || e.getValue()[1] >= System.currentTimeMillis() - since)) l.add(u);
		}
		l.sort((a, b) -> asc ? Long.compare(m.get(a.id)[0], m.get(b.id)[0]) : Long.compare(m.get(b.id)[0], m.get(a.id)[0]));
		return l;
	}

	private Map<String, Object> rank(int id, User u, User viewer, Map<String, String> p) {
		Session view = new Session();
		view.user = viewer;
		List<User> l = ranked(id, view, p);
		long[] v = mScores.getOrDefault(id, new HashMap<Integer, long[]>()).get(u.id);
		int rank = 0;
		if (v != null && l.contains(u)) {
			rank = 1;
			for (User o : l) if (mScores.get(id).get(o.id)[0] != v[0] && l.indexOf(o) < l.indexOf(u)) rank++;
		}
		return Json.obj("leaderboard_id", id, "value", v == null ? 0 : v[0], "score", v == null ? 0 : v[0], "rank", rank, "user", user(u, viewer));
	}

	private List<Object> scores(Session s, int id, Map<String, String> p) {
		List<Object> out = new ArrayList<Object>();
		List<User> l = ranked(id, s, p);
		if (s(p, "user") != null) {
			User u = user(p, s);
			int at = Math.max(0, l.indexOf(u) - i(p, "limit", 10) / 2);
			l = l.subList(Math.min(at, l.size()), l.size());
		}
		for (User u : page(l, p)) out.add(rank(id, u, s.user, p));
		return out;
	}

	// ---------------------------------------------------------------- items and purchase

	private List<Object> ownerships(User u, Set<String> only) {
		List<Object> out = new ArrayList<Object>();
		for (Map.Entry<String, Long> e : u.items.entrySet()) {
			if (only == null || only.contains(e.getKey())) out.add(Json.obj("item_id", e.getKey(), "quantity", e.getValue()));
		}
		return out;
	}

	private List<Object> changeItems(User u, Map<String, String> p, int sign) {
		List<String> ids = csv(s(p, "items") != null ? s(p, "items") : s(p, "item_ids") != null ? s(p, "item_ids") : need(p, "item"));
		List<String> qs = csv(s(p, "quantities") != null ? s(p, "quantities") : need(p, "quantity"));
		if (ids.size() != qs.size()) throw new ApiError("invalid_parameter", "invalid parameter: quantities");
		Map<String, Long> next = new HashMap<String, Long>();
		for (int k = 0; k < ids.size(); k++) {
			String id = ids.get(k);
			Map<String, Object> item = find("items", id);
			if (item == null) throw new ApiError("not_found", "no such item: " + id);
			long q = next.getOrDefault(id, u.items.getOrDefault(id, 0L)) + sign * Long.parseLong(qs.get(k));
			long max = ((Number) item.get("max_quantity")).longValue();
			if (q < 0) throw new ApiError("insufficient_quantity", "not enough items: " + id);
			if (max > 0 && q > max) throw new ApiError("exceeds_max_quantity", "too many items: " + id);
			next.put(id, q);
		}
		u.items.putAll(next);
		return ownerships(u, next.keySet());
	}

	private List<Object> register(User u, String signedData, String signatures) {
		Map<String, Object> data = Json.object(signedData);
		if (data == null || !(data.get("orders") instanceof List)) throw new ApiError("invalid_parameter", "invalid parameter: signed_data");
		Set<String> changed = new HashSet<String>();
		for (Object o : (List<?>) data.get("orders")) {
			Map<String, Object> order = Json.cast(o);
			String orderId = String.valueOf(order.containsKey("orderId") ? order.get("orderId") : order.get("notificationId"));
			if (order.get("purchaseState") != null && ((Number) order.get("purchaseState")).intValue() != 0) continue;
			if (mOrders.contains(orderId)) throw new ApiError("already_exists", "the order is already registered");
			Map<String, Object> m = find("merchandises", String.valueOf(order.get("productId")));
			if (m == null) throw new ApiError("not_found", "no such merchandise: " + order.get("productId"));
			String item = String.valueOf(m.get("item_id"));
			mOrders.add(orderId);
			u.items.merge(item, ((Number) m.get("multiple")).longValue(), Long::sum);
			u.purchases.add(Json.obj("order_id", orderId, "merchandise_id", m.get("id"), "item_id", item, "quantity", m.get("multiple")));
			changed.add(item);
		}
		if (changed.isEmpty()) throw new ApiError("not_purchased", "no purchased order");
		return ownerships(u, changed);
	}

	// ---------------------------------------------------------------- rooms and match

	Map<String, Object> membership(Session s) {
		return Json.obj("id", s.publicId, "ip", s.udpHost != null ? s.udpHost : host, "nat", s.nat, "user", user(s.user, null));
	}

	List<Object> memberships(Room r) {
		List<Object> l = new ArrayList<Object>();
		for (Session s : r.members) l.add(membership(s));
		return l;
	}

	Map<String, Object> roomJson(Room r) {
		return Json.obj("id", r.id, "name", r.name, "max_members", r.maxMembers, "is_public", r.isPublic, "is_pairing_requested", false,
				"is_locked", r.locked, "lobby_id", r.lobbyId, "grade_range", r.gradeRange, "memberships", memberships(r));
	}

	Room newRoom(Session owner, String name, int max, boolean isPublic, int lobby, String gradeRange) {
		leaveRoom(owner);
		Room r = new Room();
		r.id = String.valueOf(mNextRoomId++);
		r.name = name;
		r.maxMembers = max;
		r.isPublic = isPublic;
		r.lobbyId = lobby;
		r.gradeRange = gradeRange;
		r.members.add(owner);
		owner.room = r;
		mRooms.put(r.id, r);
		return r;
	}

	/** Adds s to r and pushes the join event to every member. */
	void join(Room r, Session s) {
		if (r.members.contains(s)) return;
		if (r.locked) throw new ApiError("room_locked", "the room is locked");
		if (r.members.size() >= r.maxMembers) throw new ApiError("room_full", "the room is full");
		leaveRoom(s);
		r.members.add(s);
		s.room = r;
		Map<String, Object> data = Json.obj("membership", membership(s), "maxed_out", r.members.size() >= r.maxMembers);
		for (Session m : new ArrayList<Session>(r.members)) mBack.push(m, "/room/" + r.id + "/join", data);
	}

	void leaveRoom(Session s) {
		Room r = s.room;
		if (r == null) return;
		s.room = null;
		r.members.remove(s);
		for (Session m : new ArrayList<Session>(r.members)) mBack.push(m, "/room/" + r.id + "/leave", Json.obj("membership", membership(s)));
		if (r.members.isEmpty()) mRooms.remove(r.id);
	}

	Map<String, Object> startMatch(Room r) {
		List<Object> users = new ArrayList<Object>();
		for (Session m : r.members) users.add(user(m.user, null));
		r.match = Json.obj("id", r.id + "-" + hex(4), "room", r.id, "users", users);
		r.locked = true;
		for (Session m : new ArrayList<Session>(r.members)) mBack.push(m, "/room/" + r.id + "/match_start", Json.obj("match", r.match));
		return r.match;
	}

	private Object room(String path, Map<String, String> p, HttpExchange ex) {
		Session s = me(p);
		if (s.udpHost == null) s.udpHost = ex.getRemoteAddress().getAddress().getHostAddress();
		if ("/room/create".equals(path)) {
			Room r = newRoom(s, s(p, "name"), i(p, "max_members", 2), !"false".equals(p.get("is_public")), i(p, "lobby_id", 0),
					s(p, "grade_range") == null ? "all" : s(p, "grade_range"));
			mBack.roomChanged();
			return ok("room", roomJson(r));
		}
		if ("/room/find".equals(path)) {
			List<Object> out = new ArrayList<Object>();
			int lobby = i(p, "lobby_id", 0);
			for (int pass = 0; pass < 2 && out.isEmpty(); pass++) {
				for (Room r : mRooms.values()) {
					if (r.isPublic && !r.locked && r.members.size() < r.maxMembers && !r.members.contains(s) && !r.id.equals(s(p, "except"))
							&& (lobby <= 0 || r.lobbyId == lobby)) out.add(roomJson(r));
				}
				if (out.isEmpty()) mBack.secondPlayerOpensRoom(lobby);
			}
			int offset = Math.max(0, i(p, "offset", 0)), limit = i(p, "limit", 0);
			return ok("rooms", out.subList(Math.min(offset, out.size()), limit > 0 ? Math.min(out.size(), offset + limit) : out.size()));
		}
		Room r = mRooms.get(need(p, "room"));
		if (r == null) throw new ApiError("not_found", "no such room");
		switch (path) {
		case "/room/show":
			return ok("room", roomJson(r));
		case "/room/join":
			join(r, s);
			return ok("memberships", memberships(r));
		case "/room/memberships":
			return ok("memberships", memberships(r));
		case "/room/leave":
			leaveRoom(s);
			return ok("memberships", memberships(r));
		case "/room/delete":
			for (Session m : new ArrayList<Session>(r.members)) leaveRoom(m);
			mRooms.remove(r.id);
			return ok();
		case "/room/lock":
		case "/room/unlock":
			r.locked = "/room/lock".equals(path);
			return ok();
		case "/room/remove": {
			User u = user(p, null);
			for (Session m : new ArrayList<Session>(r.members)) {
				if (m.user == u) {
					mBack.push(m, "/room/" + r.id + "/remove", Json.obj());
					leaveRoom(m);
				}
			}
			return ok();
		}
		case "/match/start":
			return ok("match", startMatch(r));
		case "/match/finish":
			return ok("match", finishMatch(r, s(p, "results")));
		default:
			throw new ApiError("not_found", "no such api: " + path);
		}
	}

	private Map<String, Object> finishMatch(Room r, String results) {
		if (r.match == null) throw new ApiError("not_started", "the match has not started");
		if (r.match.containsKey("finished")) return r.match;
		Map<String, Object> points = Json.object(results);
		if (points == null) {
			points = new HashMap<String, Object>();
			for (String pair : results == null ? new String[0] : results.split("[,&]")) {
				String[] kv = pair.split("[=:]");
				if (kv.length == 2 && kv[1].trim().matches("-?\\d+")) points.put(kv[0].trim(), Long.valueOf(kv[1].trim()));
			}
		}
		List<Object> users = new ArrayList<Object>();
		String coin = coinItem();
		for (Session m : r.members) {
			Object delta = points.get(m.user.username);
			if (delta instanceof Number) m.user.gradePoint = Math.max(0, m.user.gradePoint + ((Number) delta).intValue());
			if (coin != null && m.user.items.getOrDefault(coin, 0L) > 0) m.user.items.merge(coin, -1L, Long::sum);
			users.add(user(m.user, null));
		}
		r.match.put("users", users);
		r.match.put("finished", true);
		for (Session m : new ArrayList<Session>(r.members)) mBack.push(m, "/room/" + r.id + "/match_finish", Json.obj("match", r.match));
		r.locked = false;
		return r.match;
	}

	// ---------------------------------------------------------------- Twitter REST v1 and xAuth

	private TwitterAccount twitterByToken(String token) {
		for (TwitterAccount t : mTwitter.values()) if (t.token.equals(token)) return t;
		throw new ApiError("invalid_token", "unknown twitter token");
	}

	private void importTwitter(User u) {
		for (User o : mUsers.values()) if (o != u && o.twitterId != null) u.follows.add(o.id);
	}

	private static String oauthToken(HttpExchange ex, Map<String, String> p) {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null) {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("oauth_token=\"([^\"]*)\"").matcher(auth);
			if (m.find()) return dec(m.group(1));
		}
		return s(p, "oauth_token");
	}

	private Map<String, Object> tweeter(TwitterAccount t) {
		return Json.obj("id", t.id, "id_str", String.valueOf(t.id), "screen_name", t.screenName, "name", t.screenName,
				"profile_image_url", baseUrl() + "/img/twitter_" + t.id + ".png");
	}

	private void twitter(String path, Map<String, String> p, HttpExchange ex) throws IOException {
		byte[] unauthorized = Json.write(Json.obj("error", "Could not authenticate you.")).getBytes(StandardCharsets.UTF_8);
		// Any unknown x_auth_username that comes with a password gets a new account here, and the
		// first password sent becomes its password. Twitter's xAuth exchange instead issues a
		// token only for an existing account whose credentials match.
		if ("/oauth/access_token".equals(path)) {
			String name = s(p, "x_auth_username"), password = s(p, "x_auth_password");
			TwitterAccount t = name == null ? null : mTwitter.get(name);
			if (name != null && password != null && t == null) {
				t = new TwitterAccount();
				t.id = 1000 + mTwitter.size();
				t.screenName = name;
				t.password = password;
				t.token = t.id + "-" + hex(12);
				t.secret = hex(16);
				mTwitter.put(name, t);
			}
			if (t == null || !t.password.equals(password)) {
				send(ex, 401, "application/json", unauthorized);
				return;
			}
			String body = "oauth_token=" + t.token + "&oauth_token_secret=" + t.secret + "&user_id=" + t.id + "&screen_name=" + t.screenName;
			send(ex, 200, "text/plain", body.getBytes(StandardCharsets.UTF_8));
			return;
		}
		if ("/1/users/show.json".equals(path)) {
			for (TwitterAccount t : mTwitter.values()) {
				if (String.valueOf(t.id).equals(s(p, "user_id")) || t.screenName.equals(s(p, "screen_name"))) {
					send(ex, 200, "application/json", Json.write(tweeter(t)).getBytes(StandardCharsets.UTF_8));
					return;
				}
			}
			send(ex, 404, "application/json", Json.write(Json.obj("error", "Not found")).getBytes(StandardCharsets.UTF_8));
			return;
		}
		TwitterAccount me;
		try {
			// Only oauth_token is read, from the Authorization header or a parameter; the OAuth
			// 1.0a signature, nonce and timestamp are never checked. Twitter rejects a request
			// that is unsigned or wrongly signed.
			me = twitterByToken(oauthToken(ex, p));
		} catch (ApiError e) {
			send(ex, 401, "application/json", unauthorized);
			return;
		}
		Object reply;
		if ("/1/account/verify_credentials.json".equals(path)) {
			// Gives back only id, id_str, screen_name, name (a copy of the screen name) and
			// profile_image_url. Twitter's verify_credentials returns the account's own display
			// name and many more fields.
			reply = tweeter(me);
		} else if ("/1/friends/ids.json".equals(path)) {
			List<Object> ids = new ArrayList<Object>();
			// Lists every other account known here, whether or not this one follows it, while
			// Twitter returns only the accounts the authenticating user follows. All ids come in
			// one page, so both cursors are 0, which Twitter uses to mean there are no further
			// pages.
			for (TwitterAccount t : mTwitter.values()) if (t != me) ids.add(t.id);
			reply = Json.obj("ids", ids, "next_cursor", 0, "previous_cursor", 0);
		} else if ("/1/statuses/update.json".equals(path)) {
			String status = s(p, "status");
			if (status == null || status.length() > 140) {
				send(ex, 403, "application/json", Json.write(Json.obj("error", "Status is invalid.")).getBytes(StandardCharsets.UTF_8));
				return;
			}
			// created_at comes from Date.toString, which uses the JVM's default time zone and its
			// abbreviation. Twitter writes this field in UTC with a +0000 offset. The id is taken
			// from System.nanoTime rather than from any tweet id scheme.
			Map<String, Object> tweet = Json.obj("id", System.nanoTime(), "text", status, "created_at", new Date().toString(),
					"user", Json.obj("id", me.id));
			tweet.put("id_str", String.valueOf(tweet.get("id")));
			me.tweets.add(tweet);
			reply = tweet;
		} else {
			send(ex, 404, "application/json", Json.write(Json.obj("error", "Not found")).getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, "application/json", Json.write(reply).getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- Facebook Graph

	/** The account id inside a token made by the Facebook SDK stand-in (com.facebook.android.Facebook): fbstandin.<id>.<nonce>. */
	static String facebookId(String token) {
		if (token == null || !token.matches("fbstandin\\.\\d+\\.[0-9a-f]+")) throw new ApiError("invalid_token", "unknown facebook token");
		return token.split("\\.")[1];
	}

	private Map<String, Object> facebookProfile(String id) {
		return Json.obj("id", id, "name", "Facebook User " + id, "first_name", "Facebook", "last_name", "User " + id,
				"link", graphBase() + id, "picture", graphBase() + id + "/picture");
	}

	private void graph(String path, Map<String, String> p, HttpExchange ex) throws IOException {
		String[] parts = path.split("/");
		// The picture is sent directly as a 200 PNG with no token check. The Graph API answers
		// /picture with a redirect to the image by default.
		if (parts.length == 3 && "picture".equals(parts[2])) {
			send(ex, 200, "image/png", png("facebook_" + parts[1]));
			return;
		}
		String me;
		try {
			me = facebookId(s(p, "access_token"));
		} catch (ApiError e) {
			byte[] err = Json.write(Json.obj("error", Json.obj("type", "OAuthException", "message", "Invalid OAuth access token."))).getBytes(StandardCharsets.UTF_8);
			send(ex, 400, "application/json", err);
			return;
		}
		String id = parts.length > 1 && !"me".equals(parts[1]) ? parts[1] : me;
		Object reply;
		if (parts.length == 3 && "feed".equals(parts[2])) {
			List<Object> feed = mFacebookFeeds.computeIfAbsent(id, k -> new ArrayList<Object>());
			// A message parameter turns any feed request into a post, because params merges the
			// query and the body and the method is never checked. The Graph API only reads the
			// feed on a GET and publishes only on a POST.
			if (s(p, "message") != null) {
				Map<String, Object> post = Json.obj("id", id + "_" + (feed.size() + 1), "from", facebookProfile(me), "message", s(p, "message"));
				feed.add(post);
				reply = Json.obj("id", post.get("id"));
			} else {
				reply = Json.obj("data", feed);
			}
		} else if (parts.length == 3 && "friends".equals(parts[2])) {
			List<Object> friends = new ArrayList<Object>();
			// Lists every user here with a linked Facebook account, other than the requested id,
			// rather than that account's actual friends, which is what the Graph friends edge
			// returns.
			for (User u : mUsers.values()) if (u.facebookId != null && !u.facebookId.equals(id)) friends.add(Json.obj("id", u.facebookId, "name", u.facebookName));
			reply = Json.obj("data", friends);
		} else {
			// Any id, known or not, gets a made-up profile named after the id. The Graph API
			// answers an id that does not exist with an error.
			reply = facebookProfile(id);
		}
		send(ex, 200, "application/json", Json.write(reply).getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- UI files and pictures

	private void loadUi(File ui) throws IOException {
		Map<String, byte[]> files = new TreeMap<String, byte[]>();
		if (ui.isDirectory()) {
			for (File f : Files.walk(ui.toPath()).map(java.nio.file.Path::toFile).toArray(File[]::new)) {
				if (f.isFile()) files.put(ui.toPath().relativize(f.toPath()).toString().replace('\\', '/'), Files.readAllBytes(f.toPath()));
			}
		} else {
			try (ZipInputStream zip = new ZipInputStream(new FileInputStream(ui))) {
				for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
					if (!e.isDirectory()) files.put(e.getName(), zip.readAllBytes());
				}
			}
		}
		String root = null;
		for (String name : files.keySet()) {
			String dir = name.substring(0, name.lastIndexOf('/') + 1);
			while (root != null && !dir.startsWith(root)) root = root.substring(0, root.lastIndexOf('/', root.length() - 2) + 1);
			if (root == null) root = dir;
		}
		for (Map.Entry<String, byte[]> e : files.entrySet()) mUiFiles.put(e.getKey().substring(root.length()), e.getValue());
	}

	private void ui(String path, HttpExchange ex) throws IOException {
		if (path.startsWith("manifests/") && path.endsWith(".manifest")) {
			StringBuilder b = new StringBuilder();
			for (Map.Entry<String, byte[]> e : mUiFiles.entrySet()) {
				if (e.getKey().startsWith("manifests/")) continue;
				try {
					b.append(e.getKey()).append('?').append(String.format("%032x", new java.math.BigInteger(1,
							MessageDigest.getInstance("MD5").digest(e.getValue())))).append('\n');
				} catch (java.security.NoSuchAlgorithmException x) {
					throw new IllegalStateException(x);
				}
			}
			send(ex, 200, "text/plain", b.toString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] file = mUiFiles.get(path);
		if (file == null) {
			send(ex, 404, "application/xml", ("<Error><Code>NoSuchKey</Code><Message>The specified key does not exist.</Message></Error>").getBytes());
		} else {
			send(ex, 200, path.endsWith(".html") ? "text/html" : "application/octet-stream", file);
		}
	}

	/** A 32x32 picture (a splash 150x100) whose colour follows the name, so each icon differs. */
	static byte[] png(String name) throws IOException {
		int w = name.contains("splash") ? 150 : 32, h = name.contains("splash") ? 100 : 32;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
		for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, (x / 8 + y / 8) % 2 == 0 ? rgb : 0xffffff);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
