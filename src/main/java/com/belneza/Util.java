/*
 * Static helpers that read device and app facts and open store pages. Lookups that can fail return
 * "" or 0 instead of throwing, so callers always get a value.
 */
package com.belneza;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * Device, application and store helpers.
 */
public class Util {

	/**
	 * Returns "" when the device id can't be read (no permission, or no phone).
	 */
	public static String getIMEI(Context context) {
		try {
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// A null id becomes "", the same as on the failure path.
			String imei = manager.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getAndroidID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static boolean isUUIDValid(String uuid) {
		if (uuid == null) {
			return false;
		}
		try {
			// The string goes through a round trip. fromString accepts short groups such as
			// "1-2-3-4-5", but their canonical form differs, so only full 8-4-4-4-12 hex strings
			// pass, in either letter case.
			return UUID.fromString(uuid).toString().equals(uuid.toLowerCase());
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/**
	 * Seconds since the epoch.
	 */
	public static int getCurrentTimeStamp() {
		// The division truncates to whole seconds, and the result fits in an int only while epoch
		// seconds stay under 2^31 - 1.
		return (int) (System.currentTimeMillis() / 1000);
	}

	public static String getDeviceModel(Context context) {
		// For example, manufacturer "Acme" and model "X1" give "Acme X1".
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static String getDeviceProductName(Context context) {
		return Build.PRODUCT;
	}

	public static int getAPILevel(Context context) {
		return Build.VERSION.SDK_INT;
	}

	public static String getAndroidVersion(Context context) {
		return Build.VERSION.RELEASE;
	}

	public static String getApplicationName(Context context) {
		// loadLabel resolves the manifest label, so a string resource becomes its text.
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/**
	 * Returns 0 when the package lookup fails.
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * Returns "" when the package lookup fails.
	 */
	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Only whether the package exists is tested; flag 0 asks for no extra package data.
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void openAppStore(Activity activity, String packageName) {
		openAppStore(activity, packageName, null);
	}

	/**
	 * Opens the store app on the package's page, or the store's web page when no store app is
	 * there. The referrer, when given, goes with the link.
	 */
	public static void openAppStore(Activity activity, String packageName, String referrer) {
		// The referrer is URI-encoded so its & and = stay inside one parameter: "a=b&c" becomes
		// "&referrer=a%3Db%26c".
		String query = "?id=" + packageName + (referrer == null ? "" : "&referrer=" + Uri.encode(referrer));
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details" + query)));
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details" + query)));
		}
	}
}
