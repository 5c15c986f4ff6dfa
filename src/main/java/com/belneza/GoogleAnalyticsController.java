/*
 * Creates one tracker from the tracking id on the first init and reuses it; later init calls
 * change nothing. onStart and onStop report the activity to the GoogleAnalytics instance for that
 * activity. sendEvent passes category, action, label and value to the tracker.
 */
package com.belneza;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Sends events and activity starts and stops to Google Analytics. Does nothing before init.
 */
public class GoogleAnalyticsController {
	private static boolean isInit = false;
	private static Tracker tracker;

	public static void init(Activity activity, String trackingId) {
		if (!isInit) {
			isInit = true;
			tracker = GoogleAnalytics.getInstance(activity).newTracker(trackingId);
		}
	}

	public static void onStart(Activity activity) {
		if (isInit) {
			GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
		}
	}

	public static void onStop(Activity activity) {
		if (isInit) {
			GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
		}
	}

	public static void sendEvent(Activity activity, String category, String action, String label, Long value) {
		if (isInit) {
			tracker.sendEvent(category, action, label, value);
		}
	}
}
