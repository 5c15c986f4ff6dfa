package com.appsflyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AppsFlyer's install referrer receiver (part of the AppsFlyer stand-in): it records
 * each install referrer it is handed.
 */
public class SingleInstallBroadcastReceiver extends BroadcastReceiver {

	public static final List<String> referrers = new ArrayList<String>();

	@Override
	public void onReceive(Context context, Intent intent) {
		referrers.add(intent.getStringExtra("referrer"));
	}
}
