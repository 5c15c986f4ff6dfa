package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase Analytics (an outside analytics service, not rebuilt here). It records
 * the events and the user properties it is sent.
 */
public class FirebaseAnalytics {

	private static FirebaseAnalytics instance;

	/** Each as "name params". */
	public final List<String> events = new ArrayList<String>();
	public final Map<String, String> userProperties = new LinkedHashMap<String, String>();

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	public void logEvent(String name, Bundle params) {
		StringBuilder text = new StringBuilder(name);
		for (String key : params.keySet()) {
			text.append(' ').append(key).append('=').append(params.get(key));
		}
		events.add(text.toString());
	}

	public void setUserProperty(String name, String value) {
		userProperties.put(name, value);
	}
}
