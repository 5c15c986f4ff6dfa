package com.belneza;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

/**
 * Opens the system share sheet.
 */
public class ShareController {
	private static boolean isInit = false;

	public static void init() {
		isInit = true;
	}

	/**
	 * The image link goes in the text. The callback hears whether the share sheet opened.
	 */
	public static void shareMessage(Activity activity, String subject, String message, String imageUrl, ShareCallback callback) {
		if (!isInit) {
			callback.onFinished(false);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		String text = message;
		if (imageUrl != null && !imageUrl.equals("")) {
			text = message + "\n" + imageUrl;
		}
		intent.putExtra(Intent.EXTRA_TEXT, text);
		try {
			activity.startActivityForResult(Intent.createChooser(intent, subject), BelnezaSdk.SHARE_RC);
			callback.onFinished(true);
		} catch (ActivityNotFoundException e) {
			callback.onFinished(false);
		}
	}
}
