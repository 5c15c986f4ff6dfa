package com.belneza;

import android.app.Activity;

import com.facebook.FacebookSdk;

/**
 * Starts Facebook with the config's app id, and sends app invites. Does nothing before init.
 */
public class FacebookController {
	private static boolean isInit = false;

	public static void init(Activity activity, String appId) {
		if (!isInit) {
			isInit = true;
			FacebookSdk.sdkInitialize(activity.getApplicationContext(), appId);
		}
	}

	/**
	 * The callback hears whether the invite was sent.
	 */
	public static void inviteFriend(Activity activity, String message, final Callback callback) {
		if (!isInit) {
			callback.onFinished(false);
			return;
		}
		FacebookSdk.showAppRequest(activity, message, new FacebookSdk.RequestCallback() {
			public void onSuccess(String requestId) {
				Log.v("Facebook invite sent: " + requestId);
				callback.onFinished(true);
			}

			public void onCancel() {
				callback.onFinished(false);
			}
		});
	}
}
