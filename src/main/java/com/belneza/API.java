package com.belneza;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Talks to the platform server. The server address is the host app's manifest meta-data
 * BELNEZA_API_URL; an action is posted to that address followed by the action name. The body is
 * JSON: the action's data under "data" with the common values beside it, signed with
 * BelnezaSdk.secret (HMAC-SHA256 of the body, in the X-Belneza-Sign header).
 */
public class API {

	static final String SIGN_HEADER = "X-Belneza-Sign";

	/**
	 * Posts off the main thread. The callback runs on the main thread with the reply, or with an
	 * empty JSONObject when the request or the reply fails, so callers take their retry paths.
	 */
	public void request(final String action, final JSONObject data, final APICallback callback) {
		final String body;
		try {
			JSONObject json = new JSONObject();
			json.put("action", action);
			json.put("app_key", BelnezaSdk.appKey);
			json.put("device_id", BelnezaSdk.deviceId);
			json.put("sdk_version", BelnezaSdk.version);
			json.put("app_version_code", BelnezaSdk.appVersionCode);
			json.put("package_name", BelnezaSdk.packageName);
			json.put("lang", BelnezaSdk.lang);
			json.put("token", BelnezaSdk.currentUser == null ? "" : BelnezaSdk.currentUser.getToken());
			json.put("time", Util.getCurrentTimeStamp());
			json.put("data", data);
			body = json.toString();
		} catch (Exception e) {
			callback.onFinished(new JSONObject());
			return;
		}
		final String address = getServerAddress();
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... params) {
				try {
					return new JSONObject(post(address + action, body));
				} catch (Exception e) {
					Log.v("API " + action + " failed: " + e);
					return new JSONObject();
				}
			}

			@Override
			protected void onPostExecute(JSONObject reply) {
				callback.onFinished(reply);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	static String getServerAddress() {
		try {
			ApplicationInfo app = BelnezaSdk.applicationContext.getPackageManager().getApplicationInfo(BelnezaSdk.applicationContext.getPackageName(), PackageManager.GET_META_DATA);
			String address = app.metaData.getString("BELNEZA_API_URL");
			return address.endsWith("/") ? address : address + "/";
		} catch (Exception e) {
			return "";
		}
	}

	static String sign(String body, String secret) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		StringBuilder hex = new StringBuilder();
		for (byte b : mac.doFinal(body.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	private static String post(String address, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		try {
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			connection.setRequestProperty(SIGN_HEADER, sign(body, BelnezaSdk.secret));
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes(StandardCharsets.UTF_8));
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				reply.write(buffer, 0, n);
			}
			in.close();
			return reply.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
