package com.facebook;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK (a sign-in and sharing service, not rebuilt here). It keeps the
 * app id it was started with, and an app request (an invite) opens nothing: it is recorded and
 * reported sent, with a request id of its own.
 */
public class FacebookSdk {

	public interface RequestCallback {
		void onSuccess(String requestId);

		void onCancel();
	}

	private static String applicationId;
	/** Each invite's message, oldest first. */
	public static final List<String> requests = new ArrayList<String>();

	public static void sdkInitialize(Context context, String appId) {
		applicationId = appId;
	}

	public static boolean isInitialized() {
		return applicationId != null;
	}

	public static void showAppRequest(Activity activity, String message, RequestCallback callback) {
		if (!isInitialized()) {
			callback.onCancel();
			return;
		}
		requests.add(message);
		callback.onSuccess("request-" + requests.size());
	}
}
