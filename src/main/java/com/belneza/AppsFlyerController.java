/*
 * Every method checks the static isInit flag, so events sent before init are dropped and repeated
 * init calls are ignored. init sets the flag, then initialises and starts the AppsFlyer instance
 * with the application context. onLogin ties the user id to that instance before logging af_login
 * with no values.
 */
package com.belneza;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts AppsFlyer's attribution and sends it the login and level events. Does nothing before
 * init.
 */
public class AppsFlyerController {
	private static boolean isInit = false;

	public static void init(Activity activity, String devKey) {
		if (!isInit) {
			isInit = true;
			AppsFlyerLib.getInstance().init(devKey, activity.getApplicationContext());
			AppsFlyerLib.getInstance().start(activity.getApplicationContext());
		}
	}

	public static void onLogin(Activity activity, String uid) {
		if (isInit) {
			AppsFlyerLib.getInstance().setCustomerUserId(uid);
			AppsFlyerLib.getInstance().logEvent(activity, "af_login", new HashMap<String, Object>());
		}
	}

	public static void addProgressionEnd(Activity activity, String level, int score) {
		if (isInit) {
			Map<String, Object> values = new HashMap<String, Object>();
			values.put("af_level", level);
			values.put("af_score", score);
			AppsFlyerLib.getInstance().logEvent(activity, "af_level_achieved", values);
		}
	}
}
