package com.belneza;

import android.app.Activity;

import com.adnetwork.AdNetwork;
import com.adnetwork.FullscreenAd;

import org.json.JSONObject;

/**
 * Shows the ad network's interstitial, video and rewarded video ads, with the ad units that the
 * config's ads_config names. The interstitial, video and full-screen ads need the config's
 * is_ad_enable and the user's should_show_ad; the rewarded video needs is_rewarded_video_ad_enable.
 * Before init every call answers false and does nothing.
 */
public class AdController {
	private static boolean isInit = false;
	private static FullscreenAd interstitialAd, videoAd, rewardedVideoAd;

	public static void init(Activity activity, JSONObject adsConfig) {
		if (!isInit) {
			isInit = true;
			AdNetwork.initialize(activity, adsConfig.optString("app_id"));
			interstitialAd = loadAd(adsConfig.optString("interstitial_unit"), false);
			videoAd = loadAd(adsConfig.optString("video_unit"), false);
			rewardedVideoAd = loadAd(adsConfig.optString("rewarded_video_unit"), true);
		}
	}

	private static FullscreenAd loadAd(String unitId, boolean rewarded) {
		FullscreenAd ad = new FullscreenAd(unitId, rewarded);
		ad.load();
		return ad;
	}

	private static boolean canShowAd() {
		return isInit && BelnezaSdk.isAdEnable && BelnezaSdk.userShouldShowAd;
	}

	public static boolean hasInterstitialAd(Activity activity) {
		return canShowAd() && interstitialAd.isLoaded();
	}

	public static boolean hasRewardedVideoAd(Activity activity) {
		return isInit && BelnezaSdk.isRewardedVideoAdEnable && rewardedVideoAd.isLoaded();
	}

	public static boolean showInterstitialAd(Activity activity) {
		return canShowAd() && show(activity, interstitialAd, null);
	}

	public static boolean showVideoAd(Activity activity) {
		return canShowAd() && show(activity, videoAd, null);
	}

	/**
	 * Shows the interstitial if it is ready, else the video.
	 */
	public static boolean showFullscreenAd(Activity activity) {
		return showInterstitialAd(activity) || showVideoAd(activity);
	}

	/**
	 * The callback hears whether the reward was earned.
	 */
	public static boolean showRewardedVideoAd(Activity activity, Callback callback) {
		return hasRewardedVideoAd(activity) && show(activity, rewardedVideoAd, callback);
	}

	/**
	 * Each shown ad is loaded again once it closes.
	 */
	private static boolean show(Activity activity, final FullscreenAd ad, final Callback callback) {
		if (!ad.isLoaded()) {
			return false;
		}
		ad.show(activity, new FullscreenAd.Listener() {
			public void onClosed(boolean rewarded) {
				ad.load();
				if (callback != null) {
					callback.onFinished(rewarded);
				}
			}
		});
		return true;
	}

	public static void onStart(Activity activity) {
		if (isInit) {
			AdNetwork.onLifecycle(activity, "onStart");
		}
	}

	public static void onStop(Activity activity) {
		if (isInit) {
			AdNetwork.onLifecycle(activity, "onStop");
		}
	}

	public static void onPause(Activity activity) {
		if (isInit) {
			AdNetwork.onLifecycle(activity, "onPause");
		}
	}

	public static void onResume(Activity activity) {
		if (isInit) {
			AdNetwork.onLifecycle(activity, "onResume");
		}
	}

	public static void onDestroy(Activity activity) {
		if (isInit) {
			AdNetwork.onLifecycle(activity, "onDestroy");
		}
	}
}
