package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Analytics' install campaign receiver (part of the Google Analytics
 * stand-in): it records each install referrer it is handed.
 */
public class CampaignTrackingReceiver extends BroadcastReceiver {

	public static final List<String> referrers = new ArrayList<String>();

	@Override
	public void onReceive(Context context, Intent intent) {
		referrers.add(intent.getStringExtra("referrer"));
	}
}
