package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a Google Analytics tracker (part of the Google Analytics stand-in): it records the
 * events it is sent.
 */
public class Tracker {

	public final String trackingId;
	/** Each as "category/action/label/value". */
	public final List<String> events = new ArrayList<String>();

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void sendEvent(String category, String action, String label, Long value) {
		events.add(category + "/" + action + "/" + label + "/" + value);
	}
}
