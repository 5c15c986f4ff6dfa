/*
 * Each method forwards to GameAnalytics only after init has set the static flag, and init runs the
 * GameAnalytics setup once with the game and secret keys. The lifecycle hooks pass resume, pause
 * and stop straight through. addProgressionEnd records a completed progression with its score, and
 * sendEvent records a design event with its value.
 */
package com.belneza;

import android.app.Activity;

import com.gameanalytics.sdk.GameAnalytics;

/**
 * Sends progression and design events and the session state to GameAnalytics. Does nothing
 * before init.
 */
public class GameAnalyticsController {
	private static boolean isInit = false;

	public static void init(Activity activity, String gameKey, String secretKey) {
		if (!isInit) {
			isInit = true;
			GameAnalytics.initializeWithGameKey(activity, gameKey, secretKey);
		}
	}

	public static void onResume(Activity activity) {
		if (isInit) {
			GameAnalytics.onResume(activity);
		}
	}

	public static void onPause(Activity activity) {
		if (isInit) {
			GameAnalytics.onPause(activity);
		}
	}

	public static void onStop(Activity activity) {
		if (isInit) {
			GameAnalytics.onStop(activity);
		}
	}

	public static void addProgressionEnd(Activity activity, String progression, int score) {
		if (isInit) {
			GameAnalytics.addProgressionEvent(GameAnalytics.PROGRESSION_COMPLETE, progression, score);
		}
	}

	public static void sendEvent(Activity activity, String eventId, Double value) {
		if (isInit) {
			GameAnalytics.addDesignEvent(eventId, value);
		}
	}
}
