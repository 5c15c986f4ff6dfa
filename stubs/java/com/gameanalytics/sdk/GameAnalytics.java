package com.gameanalytics.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the GameAnalytics SDK (an outside analytics service, not rebuilt here). It records
 * its keys, the session state and the events it is sent.
 */
public class GameAnalytics {

	public static final int PROGRESSION_COMPLETE = 2;

	public static String gameKey, secretKey;
	public static boolean sessionActive = false;
	/** Each as "progression:status:name:score" or "design:eventId:value". */
	public static final List<String> events = new ArrayList<String>();

	public static void initializeWithGameKey(Activity activity, String gameKey, String secretKey) {
		GameAnalytics.gameKey = gameKey;
		GameAnalytics.secretKey = secretKey;
		sessionActive = true;
	}

	public static void addProgressionEvent(int status, String progression, int score) {
		events.add("progression:" + status + ":" + progression + ":" + score);
	}

	public static void addDesignEvent(String eventId, Double value) {
		events.add("design:" + eventId + ":" + value);
	}

	public static void onResume(Activity activity) {
		sessionActive = true;
	}

	public static void onPause(Activity activity) {
		sessionActive = false;
	}

	public static void onStop(Activity activity) {
		sessionActive = false;
	}
}
