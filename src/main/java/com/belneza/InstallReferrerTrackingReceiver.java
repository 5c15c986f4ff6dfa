/*
 * Handles the install-referrer broadcast. It first passes the intent to the Google Analytics and
 * AppsFlyer receivers. It then URL-decodes the "referrer" extra and stores it in the default
 * shared preferences under "referrer". When the SDK is initialized, it also asks BelnezaSdk to log
 * it.
 */
package com.belneza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.appsflyer.SingleInstallBroadcastReceiver;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * This class will receive the referrer on the install of the application.
 * @exclude
 */
public class InstallReferrerTrackingReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v("InstallReferrerTrackingReceiver onReceive");

		// Google Analytics
		CampaignTrackingReceiver googleTracker = new CampaignTrackingReceiver();
		// Both tracking receivers get the intent before this class's own checks, so they run even
		// when the referrer extra is missing.
		googleTracker.onReceive(context, intent);

		// AppsFlyer
		SingleInstallBroadcastReceiver appsFlyerReceiver = new SingleInstallBroadcastReceiver();
		appsFlyerReceiver.onReceive(context, intent);

		String stringExtra = intent.getStringExtra("referrer");
		// Without the extra, nothing is stored and no log request is made.
		if (stringExtra == null) {
			return;
		}
        String referrer;
        try {
            // Percent-escapes are decoded, for example "utm_source%3Dads" becomes
            // "utm_source=ads", and "+" becomes a space.
            referrer = URLDecoder.decode(stringExtra, "UTF-8");
        }
        catch(UnsupportedEncodingException e) {
            Log.v("Referrer: Unsupported Encoding!");
            return;
        }
        catch(IllegalArgumentException e) {
            // A malformed percent-escape can't be decoded, so the referrer is kept as it arrived.
            referrer = stringExtra;
        }
        Log.v("Referrer: " + referrer);

		// An empty referrer is neither stored nor logged.
		if (referrer != null && !referrer.equals("")) {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(context.getApplicationContext());
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("referrer", referrer);
			// commit writes synchronously, so the value is stored before logReferrer is called.
			editor.commit();

			// Before SDK init, only the stored preference remains and no log request is made here.
			if (BelnezaSdk.isInit) {
				BelnezaSdk.logReferrer();
			}
		}
	}
}
