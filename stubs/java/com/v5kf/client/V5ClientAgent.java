package com.v5kf.client;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the V5 customer-service chat (an outside service, not rebuilt here). It keeps the
 * site, account and app id it was started with; opening a chat records the user and the
 * information given, and fails before it was started.
 */
public class V5ClientAgent {

	public static String site, account, appId;
	/** Each chat as "uid info". */
	public static final List<String> chats = new ArrayList<String>();

	public static void init(Context context, String site, String account, String appId) {
		V5ClientAgent.site = site;
		V5ClientAgent.account = account;
		V5ClientAgent.appId = appId;
	}

	public static boolean startChat(Activity activity, String uid, Map<String, String> info) {
		if (site == null || account == null || appId == null) {
			return false;
		}
		chats.add(uid + " " + info);
		return true;
	}
}
