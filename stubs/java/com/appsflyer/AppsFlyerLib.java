package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for AppsFlyer's attribution SDK (served, but it sends to its own servers as soon as it
 * starts, which these machines must not do). It records its start, the customer user id and the
 * events it is sent.
 */
public class AppsFlyerLib {

	private static AppsFlyerLib instance;

	public String devKey;
	public boolean started = false;
	public String customerUserId;
	/** Each as "name values". */
	public final List<String> events = new ArrayList<String>();

	public static synchronized AppsFlyerLib getInstance() {
		if (instance == null) {
			instance = new AppsFlyerLib();
		}
		return instance;
	}

	public void init(String devKey, Context context) {
		this.devKey = devKey;
	}

	public void start(Context context) {
		started = true;
	}

	public void setCustomerUserId(String id) {
		customerUserId = id;
	}

	public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
		events.add(eventName + " " + eventValues);
	}
}
