package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Analytics (an outside analytics service, not rebuilt here). It records what
 * it is sent: each hit of each tracker, and the activity starts and stops.
 */
public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	/** Each as "start ActivityName" or "stop ActivityName". */
	public final List<String> activityReports = new ArrayList<String>();
	public final List<Tracker> trackers = new ArrayList<Tracker>();

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		Tracker tracker = new Tracker(trackingId);
		trackers.add(tracker);
		return tracker;
	}

	public void reportActivityStart(Activity activity) {
		activityReports.add("start " + activity.getClass().getSimpleName());
	}

	public void reportActivityStop(Activity activity) {
		activityReports.add("stop " + activity.getClass().getSimpleName());
	}
}
