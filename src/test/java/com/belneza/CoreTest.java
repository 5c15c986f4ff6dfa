/*
 * Covers SDK startup and the general calls: init with its device report and remote config, config
 * fallback and retries, device-report retries, language switching, the heartbeat session, and
 * small Unity bridge queries. The TestSupport rule supplies the activity and a fake server. The
 * server records requests by name and can fail the next N requests of a name. TestSupport.advance
 * moves scheduled work forward, so retries and beats run. Results are read from static BelnezaSdk
 * fields and default SharedPreferences.
 */
package com.belneza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import com.belneza.unityPlugin.PluginActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Init, language, heartbeat and the small calls.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
	@Rule
	public final TestSupport t = new TestSupport();

	/**
	 * Returns "" when the key was never stored, so an empty string means nothing was cached.
	 */
	private String prefs(String key) {
		return PreferenceManager.getDefaultSharedPreferences(t.activity).getString(key, "");
	}

	@Test
	public void initKeepsDeviceReportsAndAppliesConfig() throws Exception {
		// Unity's entry point into init, using the test key and secret.
		PluginActivity.InitializePlatform(TestSupport.APP_KEY, TestSupport.SECRET);
		// Config loading and the device report finish asynchronously, so the test waits for both.
		TestSupport.waitFor(() -> BelnezaSdk.isConfigLoad && t.server.requests("device_report").size() == 1);

		assertEquals(prefs("deviceId"), BelnezaSdk.getDeviceId(t.activity));
		// The first launch counts openCount as 1, and the same count is sent to config_get as
		// open_count.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(t.activity).getInt("openCount", 0));
		JSONObject report = t.server.requests("device_report").get(0);
		assertEquals(BelnezaSdk.deviceId, report.getString("device_id"));
		assertTrue(report.getJSONObject("data").has("androidID"));
		assertEquals(1, t.server.requests("config_get").get(0).getJSONObject("data").getInt("open_count"));
		assertEquals("coins", BelnezaSdk.unitEn);
		// The prize ratio of 1.5 comes from the served config.
		assertEquals(1.5, BelnezaSdk.prizeRatio, 0);
		// The accepted config is cached as a JSON string under "config".
		assertEquals("coins", new JSONObject(prefs("config")).getString("unit_en"));
		// Init installs its own default uncaught exception handler.
		assertEquals("CustomExceptionHandler", Thread.getDefaultUncaughtExceptionHandler().getClass().getSimpleName());
		// A second init on the same activity returns false.
		assertFalse(BelnezaSdk.init(t.activity, TestSupport.APP_KEY, TestSupport.SECRET, "en", coin -> {}));
	}

	@Test
	public void failedConfigFallsBackToTheCachedCopy() throws Exception {
		// Parsing the string makes a copy, so changing unit_en leaves the config the server serves
		// unchanged.
		JSONObject cached = new JSONObject(t.server.config.toString()).put("unit_en", "gems");
		PreferenceManager.getDefaultSharedPreferences(t.activity).edit().putString("config", cached.toString()).commit();
		// The only config fetch fails, so init falls back to the cached copy and reports gems.
		t.server.failNext("config_get", 1);
		t.init();
		assertEquals("gems", BelnezaSdk.unitEn);
	}

	@Test
	public void configMissingAKeyIsRefusedNotCachedAndRetried() {
		// A config without is_v5_enable must be refused.
		t.server.config.remove("is_v5_enable");
		BelnezaSdk.init(t.activity, TestSupport.APP_KEY, TestSupport.SECRET, "en", coin -> {});
		TestSupport.waitFor(() -> t.server.requests("config_get").size() == 1);
		// fetchConfigRetryTime doubles with each refused fetch: 2 after the first, 4 after the
		// second.
		TestSupport.waitFor(() -> BelnezaSdk.fetchConfigRetryTime == 2);
		assertFalse(BelnezaSdk.isConfigLoad);
		// A refused config is never written to the cache.
		assertEquals("", prefs("config"));

		TestSupport.advance(1);
		TestSupport.waitFor(() -> t.server.requests("config_get").size() == 2);
		TestSupport.waitFor(() -> BelnezaSdk.fetchConfigRetryTime == 4);
		assertFalse(BelnezaSdk.isConfigLoad);
	}

	@Test
	public void deviceReportIsRetriedUntilTheServerTakesIt() {
		// The first two reports fail and the third is accepted.
		t.server.failNext("device_report", 2);
		t.init();
		TestSupport.waitFor(() -> t.server.requests("device_report").size() == 1);
		// Each advance brings one resend. Two failures and one success make three requests, and
		// the later 30 s advance sends no more.
		TestSupport.advance(10);
		TestSupport.waitFor(() -> t.server.requests("device_report").size() == 2);
		TestSupport.advance(10);
		TestSupport.waitFor(() -> t.server.requests("device_report").size() == 3);
		TestSupport.advance(30);
		// Gives any report queued by the last advance a chance to run before the count is checked.
		TestSupport.waitFor(() -> true);
		assertEquals(3, t.server.requests("device_report").size());
	}

	@Test
	public void languageSwitchesStringsAndFillsPlaceholders() {
		t.init();
		// The placeholder is filled with the config's unit.
		assertEquals("Want some free coins?", Language.show(R.string.alert_message_ask_get_free_bonus, new String[] {BelnezaSdk.getUnit()}));

		// zh_tw is stored as the language code zh.
		PluginActivity.SetUsingLanguage("zh_tw");
		assertEquals("zh", BelnezaSdk.lang);
		assertEquals("想要免費的金幣嗎？", Language.show(R.string.alert_message_ask_get_free_bonus, new String[] {BelnezaSdk.getUnit()}));
		// Configurations built for the activity carry the chosen language.
		assertEquals("zh", BelnezaSdk.getNewConfiguration(t.activity, new Configuration()).locale.getLanguage());

		// An unsupported language is refused, and Chinese strings stay in use.
		assertFalse(BelnezaSdk.setLang(t.activity, "fr"));
		assertEquals("取消", Language.show(R.string.btn_cancel));
	}

	@Test
	public void heartbeatKeepsItsSessionAndPausesWithTheGame() throws Exception {
		t.init();
		TestSupport.waitFor(() -> t.server.requests("heartbeat_beat").size() == 1);
		// The first beat has no session yet; the server's reply supplies one that the second beat
		// carries.
		assertEquals("", t.server.requests("heartbeat_beat").get(0).getJSONObject("data").getString("session_id"));
		TestSupport.advance(60);
		TestSupport.waitFor(() -> t.server.requests("heartbeat_beat").size() == 2);
		String session = t.server.requests("heartbeat_beat").get(1).getJSONObject("data").getString("session_id");
		assertNotEquals("", session);

		// While paused no beats are sent, even across 180 s.
		BelnezaSdk.onActivityPause(t.activity);
		TestSupport.advance(180);
		assertEquals(2, t.server.requests("heartbeat_beat").size());
		BelnezaSdk.onActivityResume(t.activity);
		TestSupport.waitFor(() -> t.server.requests("heartbeat_beat").size() == 3);
		// The server counts three beats under the one session, so resuming keeps it rather than
		// starting another.
		TestSupport.waitFor(() -> t.server.sessionBeats(session) == 3);
	}

	@Test
	public void smallCallsAndUnityQueries() {
		t.init();
		BelnezaSdk.showToast(t.activity, "hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());

		// Opens the store details page of the given package.
		BelnezaSdk.openAppStore(t.activity, "com.example.other");
		Intent store = shadowOf(t.activity).getNextStartedActivity();
		assertEquals("market://details?id=com.example.other", store.getDataString());

		// Setting the listener after init returns true.
		assertTrue(BelnezaSdk.setBelnezaSdkListener(t.activity, coin -> {}));
		assertEquals(prefs("deviceId"), PluginActivity.GetDeviceID());
		assertEquals("com.belneza", PluginActivity.GetPackageName());
		assertEquals("Belneza", PluginActivity.GetAppName());
		// Version code and name come from the test package.
		assertEquals(26, PluginActivity.GetVersionCode());
		assertEquals("26", PluginActivity.GetVersionName());
		assertTrue(PluginActivity.IsAppInstalled("com.belneza"));
		// A package not installed on the device reports false.
		assertFalse(PluginActivity.IsAppInstalled("com.example.other"));
		PluginActivity.ToastMessage("from unity", false);
		assertEquals("from unity", ShadowToast.getTextOfLatestToast());
		// UnityPlayer.currentActivity points at the game's activity.
		assertEquals(t.activity, UnityPlayer.currentActivity);
	}
}
