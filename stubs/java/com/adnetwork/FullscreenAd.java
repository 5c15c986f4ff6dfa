package com.adnetwork;

import android.app.Activity;

/**
 * Stand-in for an ad network's full-screen ad (part of the ad network stand-in). An ad for a
 * unit loads at once; showing it records it and reports it closed, and a rewarded one reports it
 * completed. A shown ad must be loaded again.
 */
public class FullscreenAd {

	public interface Listener {
		void onClosed(boolean rewarded);
	}

	private final String unitId;
	private final boolean rewarded;
	private boolean loaded = false;

	public FullscreenAd(String unitId, boolean rewarded) {
		this.unitId = unitId;
		this.rewarded = rewarded;
	}

	public void load() {
		loaded = AdNetwork.appId != null && unitId != null && !unitId.equals("");
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show(Activity activity, Listener listener) {
		if (!loaded) {
			return;
		}
		loaded = false;
		AdNetwork.shown.add(unitId);
		listener.onClosed(rewarded);
	}
}
