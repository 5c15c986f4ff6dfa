/*
 * Keeps one FirebaseAnalytics instance in a static field, set by the first init; later init calls
 * are ignored. logEvent and setUserProperty pass straight to that instance. updateToken posts the
 * messaging token as push_token with action device_push_token_update.
 */
package com.belneza;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends events and user properties to Firebase Analytics, and the push token to the platform
 * server. Does nothing before init.
 */
public class FirebaseController {
	private static boolean isInit = false;
	private static FirebaseAnalytics analytics;

	public static void init(Activity activity) {
		if (!isInit) {
			isInit = true;
			analytics = FirebaseAnalytics.getInstance(activity.getApplicationContext());
		}
	}

	public static void logEvent(String name, Bundle params) {
		if (isInit) {
			analytics.logEvent(name, params);
		}
	}

	public static void setUserProperty(String name, String value) {
		if (isInit) {
			analytics.setUserProperty(name, value);
		}
	}

	public static void updateToken() {
		if (isInit) {
			try {
				JSONObject json = new JSONObject();
				json.put("push_token", FirebaseMessaging.getInstance().getToken());
				new API().request("device_push_token_update", json, new APICallback() {
					// The reply is ignored, so a failed post is dropped without a retry.
					public void onFinished(Object... object) {
					}
				});
			} catch (JSONException e) {
			}
		}
	}
}
