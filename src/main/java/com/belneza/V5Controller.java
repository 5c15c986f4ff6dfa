package com.belneza;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.v5kf.client.V5ClientAgent;

import java.util.Map;

/**
 * Opens the V5 customer-service chat. It starts with the host app's meta-data V5_SITE, V5_ACCOUNT
 * and V5_APPID.
 */
public class V5Controller {
	private static boolean isInit = false;

	public static void init(Activity activity) {
		if (!isInit) {
			try {
				Bundle bundle = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
				V5ClientAgent.init(activity.getApplicationContext(), "" + bundle.get("V5_SITE"), "" + bundle.get("V5_ACCOUNT"), "" + bundle.get("V5_APPID"));
				isInit = true;
			} catch (Exception e) {
				Log.v("V5 init fail: " + e);
			}
		}
	}

	/**
	 * Returns false when the chat can't open, so the caller mails instead.
	 */
	public static boolean contactCS(Activity activity, Map<String, String> additionalInfo) {
		if (!isInit) {
			return false;
		}
		String uid = BelnezaSdk.currentUser == null ? "" : BelnezaSdk.currentUser.getUid();
		return V5ClientAgent.startChat(activity, uid, additionalInfo);
	}
}
