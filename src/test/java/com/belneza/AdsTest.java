/*
 * Robolectric tests that drive BelnezaSdk against the TestSupport fake server and the AdNetwork
 * stub. They read the stub's recorded appId, shown list and lifecycle calls to check that ads stay
 * off before login and config. They also check that is_ad_enable in the config, the per-user
 * shouldShowAd and isRewardedVideoAdEnable each turn off their matching ad calls.
 */
package com.belneza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adnetwork.AdNetwork;
import com.belneza.unityPlugin.PluginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Ads, started once a user is logged in and the config is loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	@Rule
	public final TestSupport t = new TestSupport();

	@Test
	public void adsShowAfterLoginAndConfigAndLoadAgain() {
		t.init();
		assertFalse(BelnezaSdk.hasInterstitialAd(t.activity));
		// Before login nothing is loaded, so the ad calls return false.
		assertFalse(BelnezaSdk.showAd(t.activity));
		t.login();
		assertEquals("ad-app-1", AdNetwork.appId);

		PluginActivity.ShowAd();
		assertTrue(BelnezaSdk.showInterstitialAd(t.activity));
		assertTrue(BelnezaSdk.showVideoAd(t.activity));
		final Boolean[] rewarded = new Boolean[1];
		assertTrue(BelnezaSdk.showRewardedVideoAd(t.activity, obj -> rewarded[0] = (Boolean) obj[0]));
		assertTrue(rewarded[0]);
		// The interstitial is listed twice, once from the plugin's ShowAd and once from
		// showInterstitialAd.
		assertEquals(Arrays.asList("interstitial-1", "interstitial-1", "video-1", "rewarded-1"), AdNetwork.shown);
		assertTrue(BelnezaSdk.hasInterstitialAd(t.activity));
		assertTrue(BelnezaSdk.hasRewardedVideoAd(t.activity));

		BelnezaSdk.onActivityPause(t.activity);
		BelnezaSdk.onActivityResume(t.activity);
		assertEquals(Arrays.asList("onPause", "onResume"), AdNetwork.lifecycle);
	}

	@Test
	public void configAndUserGateTheAds() throws Exception {
		t.server.config.put("is_ad_enable", "false");
		t.login();
		assertFalse(BelnezaSdk.showFullscreenAd(t.activity));
		// With ads turned off in the config, the rewarded video still shows.
		assertTrue(BelnezaSdk.showRewardedVideoAd(t.activity, obj -> {}));

		BelnezaSdk.isAdEnable = true;
		t.server.userByToken(BelnezaSdk.currentUser.getToken()).shouldShowAd = false;
		// Clearing the flag makes the next login fetch the user config again, and waitFor blocks
		// until it has.
		BelnezaSdk.isUserConfigFetch = false;
		BelnezaSdk.login(t.activity, new LoginCallback() {
			public void onLogin(BelnezaUser user) {
			}
		});
		TestSupport.waitFor(() -> BelnezaSdk.isUserConfigFetch);
		assertFalse(BelnezaSdk.userShouldShowAd);
		assertFalse(BelnezaSdk.showInterstitialAd(t.activity));
		assertFalse(BelnezaSdk.hasInterstitialAd(t.activity));

		BelnezaSdk.isRewardedVideoAdEnable = false;
		assertFalse(BelnezaSdk.hasRewardedVideoAd(t.activity));
		// Only the earlier rewarded video reached the stub; none of the later gated calls showed
		// anything.
		assertEquals(Arrays.asList("rewarded-1"), AdNetwork.shown);
	}
}
