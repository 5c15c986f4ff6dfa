package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the Belneza platform server (a game's server, not rebuilt here), for the tests and
 * the example. It listens on 127.0.0.1, takes each action at /ACTION, checks the HMAC-SHA256
 * signature of the body (header X-Belneza-Sign) with the app's secret, and answers
 * {result, resultCode, data}. Users, Google bindings, heartbeat sessions and offer progress are
 * kept in memory; the config and the offers come from config.json and offers.json beside it.
 * Every request it was sent is recorded.
 */
public class PlatformServer {

	private static final int DAY = 86400;

	private final String appKey, secret;
	private HttpServer server;

	/** The config that config_get serves; a test may change it. */
	public final JSONObject config;
	private final JSONObject offers;

	private final List<JSONObject> requests = new ArrayList<JSONObject>();
	private final Map<String, Integer> failures = new HashMap<String, Integer>();

	private final Map<String, User> usersByToken = new HashMap<String, User>();
	private final Map<String, User> usersByGooglePlayer = new HashMap<String, User>();
	private final Map<String, Integer> sessions = new HashMap<String, Integer>();

	/** An account of the platform. */
	public static class User {
		public String uid, token, name, accessToken, googlePlayerId;
		public int purchaseCount = 0;
		public boolean shouldShowAd = true;
		public int coins = 0, nextSignTime = 0;
		final Map<Integer, String> offerStatus = new HashMap<Integer, String>();
		final Map<Integer, Integer> nextOfferTime = new HashMap<Integer, Integer>();
		final List<String> redeemedCodes = new ArrayList<String>();
	}

	public PlatformServer(String appKey, String secret) {
		this.appKey = appKey;
		this.secret = secret;
		try {
			config = new JSONObject(resource("config.json"));
			offers = new JSONObject(resource("offers.json"));
		} catch (Exception e) {
			throw new IllegalStateException("data files unreadable", e);
		}
	}

	public PlatformServer start() throws java.io.IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/** The address for the host app's BELNEZA_API_URL. */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** Test hook: the next count requests of this action are answered with a false result. */
	public synchronized void failNext(String action, int count) {
		failures.put(action, count);
	}

	/** The bodies of the requests of this action received so far, oldest first. */
	public synchronized List<JSONObject> requests(String action) {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject request : requests) {
			if (request.optString("action").equals(action)) {
				result.add(request);
			}
		}
		return result;
	}

	public synchronized User userByToken(String token) {
		return usersByToken.get(token);
	}

	public synchronized int userCount() {
		return usersByToken.size();
	}

	public synchronized int sessionBeats(String sessionId) {
		Integer beats = sessions.get(sessionId);
		return beats == null ? 0 : beats;
	}

	private void handle(HttpExchange exchange) throws java.io.IOException {
		String action = exchange.getRequestURI().getPath().substring(1);
		String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
		String reply;
		try {
			reply = answer(action, body, exchange.getRequestHeaders().getFirst("X-Belneza-Sign")).toString();
		} catch (Exception e) {
			reply = "{\"result\":false,\"resultCode\":\"server_error\",\"data\":{}}";
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private synchronized JSONObject answer(String action, String body, String sign) throws Exception {
		JSONObject request = new JSONObject(body);
		requests.add(request);
		if (!appKey.equals(request.optString("app_key")) || sign == null || !sign.equals(hmac(body))) {
			return fail("sign_error");
		}
		Integer failing = failures.get(action);
		if (failing != null && failing > 0) {
			failures.put(action, failing - 1);
			return fail(action + "_fail");
		}
		JSONObject data = request.getJSONObject("data");
		User user = usersByToken.get(request.optString("token"));
		switch (action) {
			case "device_report":
			case "device_user_info_update":
			case "device_push_token_update":
			case "referrer_log":
			case "exception_log":
				return ok(new JSONObject());
			case "config_get":
				return ok(config);
			case "user_register":
				return ok(userJson(register()));
			case "user_login":
				return login(data);
			case "user_bind":
				return bind(data);
			case "heartbeat_beat":
				return beat(data);
			case "config_user_get":
				if (user == null) {
					return fail("config_user_get_1");
				}
				return ok(new JSONObject().put("purchase_count", user.purchaseCount).put("should_show_ad", String.valueOf(user.shouldShowAd)));
			default:
				if (action.startsWith("offerwall_")) {
					return user == null ? fail(action + "_1") : offerAction(action, user, data);
				}
				return fail("unknown_action");
		}
	}

	private User register() {
		User user = new User();
		user.uid = String.valueOf(100000 + usersByToken.size() + 1);
		user.token = UUID.randomUUID().toString();
		user.accessToken = UUID.randomUUID().toString();
		user.name = "Player" + user.uid;
		usersByToken.put(user.token, user);
		return user;
	}

	private static JSONObject userJson(User user) throws JSONException {
		return new JSONObject().put("uid", user.uid).put("token", user.token).put("name", user.name)
				.put("access_token", user.accessToken).put("is_binded", user.googlePlayerId != null);
	}

	/**
	 * A Google player token is the stand-in Games' server auth code: the player id, a dot, and a
	 * random part.
	 */
	private static String googlePlayerId(String googlePlayerToken) {
		int dot = googlePlayerToken.indexOf('.');
		return dot > 0 ? googlePlayerToken.substring(0, dot) : "";
	}

	private JSONObject login(JSONObject data) throws JSONException {
		String value = data.getString("value");
		if (data.getString("type").equals("token")) {
			User user = usersByToken.get(value);
			return user == null ? fail("user_login_1") : ok(userJson(user));
		}
		if (data.getString("type").equals("googlePlayerToken")) {
			User user = usersByGooglePlayer.get(googlePlayerId(value));
			return user == null ? fail("user_login_2") : ok(userJson(user));
		}
		return fail("user_login_3");
	}

	private JSONObject bind(JSONObject data) throws JSONException {
		User user = usersByToken.get(data.getString("token"));
		String playerId = googlePlayerId(data.getString("googlePlayerToken"));
		if (user == null) {
			return fail("user_bind_1");
		}
		if (playerId.equals("") || usersByGooglePlayer.containsKey(playerId) || user.googlePlayerId != null) {
			return fail("user_bind_2");
		}
		user.googlePlayerId = playerId;
		usersByGooglePlayer.put(playerId, user);
		return ok(new JSONObject().put("name", user.name));
	}

	private JSONObject beat(JSONObject data) throws JSONException {
		String sessionId = data.optString("session_id");
		if (!sessions.containsKey(sessionId)) {
			sessionId = UUID.randomUUID().toString();
			sessions.put(sessionId, 0);
		}
		sessions.put(sessionId, sessions.get(sessionId) + 1);
		return ok(new JSONObject().put("session_id", sessionId));
	}

	private JSONObject offerAction(String action, User user, JSONObject data) throws JSONException {
		int now = (int) (System.currentTimeMillis() / 1000);
		if (action.equals("offerwall_list")) {
			JSONArray wall = new JSONArray();
			JSONArray all = offers.getJSONArray("wall");
			for (int i = 0; i < all.length(); i++) {
				JSONObject offer = new JSONObject(all.getJSONObject(i).toString());
				int id = offer.getInt("wall_id");
				offer.remove("codes");
				offer.put("status", status(user, id));
				offer.put("next_rewarded_share_time", nextTime(user, id));
				offer.put("next_retention_time", nextTime(user, id));
				wall.put(offer);
			}
			return ok(new JSONObject().put("wall", wall));
		}
		if (action.equals("offerwall_contribution_sign")) {
			if (now < user.nextSignTime) {
				return fail("offerwall_contribution_sign_1");
			}
			user.nextSignTime = now + DAY;
			return ok(pay(user, offers.getInt("contribution_prize")).put("next_sign_time", user.nextSignTime));
		}
		JSONObject offer = offer(data.optInt("wall_id"));
		if (offer == null) {
			return fail(action + "_2");
		}
		int id = offer.getInt("wall_id");
		String type = offer.getString("type");
		String status = status(user, id);
		switch (action) {
			case "offerwall_download_accept":
				if (!type.equals("download") || status.equals("completed")) {
					return fail(action + "_3");
				}
				user.offerStatus.put(id, "accepted");
				return ok(new JSONObject().put("status", "accepted"));
			case "offerwall_download_complete":
				return type.equals("download") && status.equals("accepted") ? complete(user, offer) : fail(action + "_3");
			case "offerwall_rate_complete":
				return type.equals("rate") && status.equals("available") ? complete(user, offer) : fail(action + "_3");
			case "offerwall_like_page_complete":
				return type.equals("like_page") && status.equals("available") ? complete(user, offer) : fail(action + "_3");
			case "offerwall_rewarded_video_complete":
				return type.equals("rewarded_video_ad") ? ok(pay(user, offer.getInt("prize")).put("status", "available")) : fail(action + "_3");
			case "offerwall_code_redeem":
				String code = data.optString("code");
				JSONArray codes = offer.optJSONArray("codes");
				boolean known = false;
				for (int i = 0; codes != null && i < codes.length(); i++) {
					known |= codes.getString(i).equals(code);
				}
				if (!type.equals("code_redeem") || !known || user.redeemedCodes.contains(code)) {
					return fail(action + "_3");
				}
				user.redeemedCodes.add(code);
				return ok(pay(user, offer.getInt("prize")).put("status", "available"));
			case "offerwall_facebook_invite_complete":
			case "offerwall_retention_claim":
				boolean kind = action.equals("offerwall_retention_claim") ? type.equals("retention") : type.equals("facebook_invite_friend");
				if (!kind || now < nextTime(user, id)) {
					return fail(action + "_3");
				}
				user.nextOfferTime.put(id, now + DAY);
				return ok(pay(user, offer.getInt("prize")).put("status", "available")
						.put("next_rewarded_share_time", now + DAY).put("next_retention_time", now + DAY));
			default:
				return fail("unknown_action");
		}
	}

	private JSONObject complete(User user, JSONObject offer) throws JSONException {
		user.offerStatus.put(offer.getInt("wall_id"), "completed");
		return ok(pay(user, offer.getInt("prize")).put("status", "completed"));
	}

	/** Pays the prize as the player sees it: prize times the config's prize_ratio. */
	private JSONObject pay(User user, int prize) throws JSONException {
		int coin = (int) Math.round(prize * config.getDouble("prize_ratio"));
		user.coins += coin;
		return new JSONObject().put("coin", coin);
	}

	private JSONObject offer(int wallId) throws JSONException {
		JSONArray all = offers.getJSONArray("wall");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getInt("wall_id") == wallId) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	private static String status(User user, int id) {
		String status = user.offerStatus.get(id);
		return status == null ? "available" : status;
	}

	private static int nextTime(User user, int id) {
		Integer time = user.nextOfferTime.get(id);
		return time == null ? 0 : time;
	}

	private static JSONObject ok(JSONObject data) throws JSONException {
		return new JSONObject().put("result", true).put("resultCode", "ok").put("data", data);
	}

	private static JSONObject fail(String resultCode) throws JSONException {
		return new JSONObject().put("result", false).put("resultCode", resultCode).put("data", new JSONObject());
	}

	private String hmac(String body) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		StringBuilder hex = new StringBuilder();
		for (byte b : mac.doFinal(body.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static String resource(String name) throws java.io.IOException {
		return new String(readAll(PlatformServer.class.getResourceAsStream(name)), StandardCharsets.UTF_8);
	}
}
