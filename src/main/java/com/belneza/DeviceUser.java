/*
 * Holds three strings that stay empty until load copies them from the default shared preferences
 * of BelnezaSdk.applicationContext, so that context must be set first. Each setter updates its
 * field and commits the same key at once, so a later load returns the new value. sync posts the
 * current fields as google_email, google_name and google_id.
 */
package com.belneza;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Google account seen on this device. It is kept in preferences and sent to the server with
 * device_user_info_update.
 */
public class DeviceUser {

	private String googleEmail = "", googleName = "", googleID = "";

	private SharedPreferences settings() {
		return PreferenceManager.getDefaultSharedPreferences(BelnezaSdk.applicationContext);
	}

	public void load() {
		SharedPreferences settings = settings();
		googleEmail = settings.getString("googleEmail", "");
		googleName = settings.getString("googleName", "");
		googleID = settings.getString("googleID", "");
	}

	public void setGoogleEmail(String googleEmail) {
		this.googleEmail = googleEmail;
		// commit writes synchronously; its boolean result is ignored here and in the other
		// setters.
		settings().edit().putString("googleEmail", googleEmail).commit();
	}

	public void setGoogleName(String googleName) {
		this.googleName = googleName;
		settings().edit().putString("googleName", googleName).commit();
	}

	public void setGoogleID(String googleID) {
		this.googleID = googleID;
		settings().edit().putString("googleID", googleID).commit();
	}

	public void sync() {
		try {
			JSONObject json = new JSONObject();
			json.put("google_email", googleEmail);
			json.put("google_name", googleName);
			json.put("google_id", googleID);
			// The reply is ignored, so a failed update is neither retried nor reported.
			new API().request("device_user_info_update", json, new APICallback() {
				public void onFinished(Object... object) {
				}
			});
		} catch (JSONException e) {
		}
	}
}
