package com.belneza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.SingleInstallBroadcastReceiver;
import com.belneza.unityPlugin.PluginActivity;
import com.gameanalytics.sdk.GameAnalytics;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Crash and log reports with the captured logcat, analytics and attribution.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsAnalyticsTest {
	@Rule
	public final TestSupport t = new TestSupport();

	/**
	 * Stops the logcat capture that the tests turn on, through remote debug or the remote logging
	 * config flag.
	 */
	@After
	public void tearDown() {
		LogcatController.stopCapture();
	}

	@Test
	public void crashReportCarriesTheLogAndTheCapturedLogcat() throws Exception {
		t.login();
		// The test expects that, with debug and remote debug on, an AddLog line reaches
		// LogcatController's captured text. Waiting for it ensures the crash reported next can
		// carry it.
		PluginActivity.SetDebug(true);
		PluginActivity.SetRemoteDebug(true);
		PluginActivity.AddLog("Game", "level 3 started");
		TestSupport.waitFor(() -> LogcatController.getLogCatDetails().contains("Game: level 3 started"));

		PluginActivity.ReportCrash("NullReferenceException", "at Game.Update()");
		TestSupport.waitFor(() -> t.server.requests("exception_log").size() == 1);
		JSONObject report = t.server.requests("exception_log").get(0).getJSONObject("data");
		assertEquals("NullReferenceException", report.getString("name"));
		assertEquals("at Game.Update()", report.getString("message"));
		assertEquals("Unity", report.getString("tag"));
		assertEquals(35, report.getInt("os_ver"));
		// custom_log holds the AddLog lines, while log holds the captured logcat with its priority
		// prefix, here V for verbose.
		assertTrue(report.getString("custom_log").contains("Game: level 3 started"));
		assertTrue(report.getString("log").contains("V/Game: level 3 started"));
		// Reporting the crash leaves the capture without the line already sent.
		assertFalse(LogcatController.getLogCatDetails().contains("level 3 started"));
		PluginActivity.SetRemoteDebug(false);
	}

	@Test
	public void uncaughtExceptionIsReportedAndHandedOnAndConfigStartsRemoteLogging() throws Exception {
		final List<Throwable> handedOn = new ArrayList<Throwable>();
		// This handler is installed before init, so it stands for whatever handler the app had.
		// The SDK must pass each crash on to it.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
		// Remote logging is switched on here by the server config rather than by SetRemoteDebug.
		t.server.config.put("is_remote_logging_enable", "true");
		t.init();
		// Log resolves to the class in this package, since android.util.Log is not imported.
		Log.v("Test", "config applied");
		TestSupport.waitFor(() -> LogcatController.getLogCatDetails().contains("Test: config applied"));

		IllegalStateException crash = new IllegalStateException("boom");
		// After init, the default handler is the SDK's. It must report the crash and then hand the
		// same Throwable on exactly once.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertEquals(Arrays.asList(crash), handedOn);
		TestSupport.waitFor(() -> t.server.requests("exception_log").size() == 1);
		JSONObject report = t.server.requests("exception_log").get(0).getJSONObject("data");
		assertEquals("IllegalStateException", report.getString("name"));
		// The tag tells an uncaught exception (BelnezaSdk) from one reported by Unity through
		// ReportCrash.
		assertEquals("BelnezaSdk", report.getString("tag"));
		assertTrue(report.getString("message").contains("boom"));
	}

	@Test
	public void analyticsGetZonesLoginsAndTheLifecycle() {
		BelnezaUser user = t.login();
		String uid = user.getUid();
		// Score 12.5 reaches Google Analytics, GameAnalytics and AppsFlyer as 13, rounded half up
		// rather than truncated to 12, but reaches Firebase unchanged as 12.5.
		BelnezaSdk.completeZone(t.activity, 3, 12.5);
		BelnezaSdk.onActivityStart(t.activity);
		BelnezaSdk.onActivityPause(t.activity);
		// Pausing ends the GameAnalytics session; resuming opens it again until the stop below.
		assertFalse(GameAnalytics.sessionActive);
		BelnezaSdk.onActivityResume(t.activity);
		BelnezaSdk.onActivityStop(t.activity);

		GoogleAnalytics ga = GoogleAnalytics.getInstance(t.activity);
		assertEquals("UA-0000-1", ga.trackers.get(0).trackingId);
		assertEquals(Arrays.asList("account/login/" + uid + "/null", "zone_3/complete/null/13"), ga.trackers.get(0).events);
		// Only start and stop are reported to Google Analytics; pause and resume add nothing.
		assertEquals(Arrays.asList("start PluginActivity", "stop PluginActivity"), ga.activityReports);
		assertEquals(Arrays.asList("design:account:login:" + uid + ":null", "progression:2:zone_3:13"), GameAnalytics.events);
		assertFalse(GameAnalytics.sessionActive);
		assertEquals(uid, AppsFlyerLib.getInstance().customerUserId);
		// Index 1 skips the one AppsFlyer event logged before the level.
		String level = AppsFlyerLib.getInstance().events.get(1);
		assertTrue(level.startsWith("af_level_achieved ") && level.contains("af_level=zone_3") && level.contains("af_score=13"));
		FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(t.activity);
		assertEquals(Arrays.asList("LOGIN UID=" + uid, "COMPLETE_ZONE LEVEL=zone_3 SCORE=12.5"), firebase.events);
		assertEquals(uid, firebase.userProperties.get("UID"));
		// The test also expects the login to send one device_push_token_update request.
		TestSupport.waitFor(() -> t.server.requests("device_push_token_update").size() == 1);
	}

	@Test
	public void installReferrerIsHandedOnAndSentOnce() throws Exception {
		t.init();
		Intent install = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Dabc");
		new InstallReferrerTrackingReceiver().onReceive(t.activity, install);
		// Both receivers get the referrer exactly as it arrived, still percent-encoded.
		assertEquals(Arrays.asList("utm_source%3Dabc"), CampaignTrackingReceiver.referrers);
		assertEquals(Arrays.asList("utm_source%3Dabc"), SingleInstallBroadcastReceiver.referrers);
		TestSupport.waitFor(() -> t.server.requests("referrer_log").size() == 1);
		// The server gets it decoded: %3D becomes =.
		assertEquals("utm_source=abc", t.server.requests("referrer_log").get(0).getJSONObject("data").getString("referrer"));
		// A referrer already sent is not sent again; settle gives any stray request time to arrive
		// before the count is checked.
		BelnezaSdk.logReferrer();
		TestSupport.settle();
		assertEquals(1, t.server.requests("referrer_log").size());
		// A truncated escape can't be decoded: the referrer is kept as it arrived.
		new InstallReferrerTrackingReceiver().onReceive(t.activity, install.putExtra("referrer", "utm_source%3"));
		// A different referrer is sent as a new request.
		TestSupport.waitFor(() -> t.server.requests("referrer_log").size() == 2);
		assertEquals("utm_source%3", t.server.requests("referrer_log").get(1).getJSONObject("data").getString("referrer"));
	}

	@Test
	public void servicesWithEmptyKeysStayOff() throws Exception {
		// Empty keys for Google Analytics, GameAnalytics and AppsFlyer must leave those services
		// unstarted.
		t.server.config.put("google_analytics_tracking_id", "").put("game_analytics_secret_key", "").put("apps_flyer_dev_key", "");
		t.login();
		BelnezaSdk.completeZone(t.activity, 1, 2);
		assertTrue(GoogleAnalytics.getInstance(t.activity).trackers.isEmpty());
		assertTrue(GameAnalytics.events.isEmpty());
		assertTrue(AppsFlyerLib.getInstance().events.isEmpty());
		// Firebase needs no key here and still records both the login and the zone.
		assertEquals(2, FirebaseAnalytics.getInstance(t.activity).events.size());
	}
}
