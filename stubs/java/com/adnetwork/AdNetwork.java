package com.adnetwork;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for an ad network's SDK (an ad service, not rebuilt here). It records the app id it
 * was started with, the lifecycle calls it gets and each ad shown.
 */
public class AdNetwork {

	public static String appId;
	/** Each as "unitId" for an ad shown. */
	public static final List<String> shown = new ArrayList<String>();
	/** Each as "onResume", "onPause", ... */
	public static final List<String> lifecycle = new ArrayList<String>();

	public static void initialize(Activity activity, String appId) {
		AdNetwork.appId = appId;
	}

	public static void onLifecycle(Activity activity, String event) {
		lifecycle.add(event);
	}
}
