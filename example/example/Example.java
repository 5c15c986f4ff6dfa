/*
 * Runs the plug-in end to end under Robolectric. main runs this class through JUnit, prints each
 * failure trace and exits with 0 or 1. The single test starts a PlatformServer and writes the
 * server URL and other keys into the package meta-data. It then builds PluginActivity and calls
 * the static bridge methods in a game's order, pumping the main looper so posted callbacks run. It
 * ends by printing how many exception_log requests the server received, then stops the server.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.belneza.unityPlugin.PluginActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platform.PlatformServer;

/**
 * Does Unity's part, and no more: starts the platform stand-in on 127.0.0.1, launches the
 * plug-in's activity (under Robolectric) as Unity would, and calls the bridge in the order a game
 * does. What the plug-in sends back to the game shows as "UnitySendMessage ..." lines.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Example.class);
		for (Failure failure : result.getFailures()) {
			System.out.println("Example failed: " + failure.getTrace());
		}
		System.out.println(result.wasSuccessful() ? "Example done." : "Example failed.");
		// Android's worker threads never end by themselves.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void runAsAGame() throws Exception {
		PlatformServer server = new PlatformServer("demo-app-key", "demo-secret").start();
		// The host app's manifest meta-data.
		Bundle metaData = new Bundle();
		// API.getServerAddress reads this key on every request and adds a trailing slash when it
		// is missing.
		metaData.putString("BELNEZA_API_URL", server.getUrl());
		metaData.putString("com.google.android.gms.games.CLIENT_ID", "demo-client.apps.example");
		metaData.putString("V5_SITE", "demo-site");
		metaData.putString("V5_ACCOUNT", "demo-account");
		metaData.putString("V5_APPID", "demo-v5-app");
		// API looks up meta-data under the application's own package name, so this record is read
		// only when that name is com.belneza.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.belneza").applicationInfo.metaData = metaData;

		// setup drives the activity through creation to resume before any static bridge call is
		// made.
		Robolectric.buildActivity(PluginActivity.class).setup();
		System.out.println("App " + PluginActivity.GetAppName() + " " + PluginActivity.GetVersionName() + " (" + PluginActivity.GetVersionCode() + ")");

		PluginActivity.SetUsingLanguage("en_us");
		PluginActivity.InitializePlatform("demo-app-key", "demo-secret");
		System.out.println("Device id " + PluginActivity.GetDeviceID());
		// Login answers asynchronously, so the test waits until UnityPlayer.messages holds at
		// least one entry.
		PluginActivity.LoginPlatform("GameManager", "OnLogin", "login");
		waitForMessages(1);
		pause(1000);

		PluginActivity.SetOfferWallListener("GameManager", "OnAddCoin");
		System.out.println("Lobby popup: " + PluginActivity.GetLobbyPopupMessage(true));
		PluginActivity.ShowAd();
		PluginActivity.ReportProgress("achievement_first_win");
		PluginActivity.ReportScore("leaderboard_high_score", 1200);
		PluginActivity.QueryFriends("GameManager", "OnFriends", "friends");
		PluginActivity.QueryIAB("GameManager", "OnItems", "items", new String[] {"coins_100", "vip_month"});
		PluginActivity.IABPurchase("GameManager", "OnPurchase", "buy", "coins_100", "order-1");
		PluginActivity.Subscribe("GameManager", "OnSubscribe", "sub", "vip_month", "order-2");
		PluginActivity.QuerySubscriptionStatus("GameManager", "OnSubscriptionStatus", "status", new String[] {"vip_month"});
		PluginActivity.RegisterNotification("daily", "ic_notify", "Daily bonus", "Your bonus is waiting", 3600, 0);
		PluginActivity.CancelNotification("daily");
		PluginActivity.Share("Belneza", "Come and play", "https://example.invalid/share.png");
		PluginActivity.Support("Player", "100", "5");
		PluginActivity.AddLog("Game", "level 3 started");
		PluginActivity.ReportCrash("NullReferenceException", "at Game.Update()");
		// Gives the crash report's background post time to reach the server before its requests
		// are counted.
		pause(1000);
		System.out.println("Platform server got " + server.requests("exception_log").size() + " crash report(s)");
		server.stop();
	}

	/**
	 * Polls up to 1000 times at about 10 ms each, roughly 10 seconds, then returns without failing
	 * if the count was never reached.
	 */
	private static void waitForMessages(int count) {
		for (int i = 0; i < 1000 && UnityPlayer.messages.size() < count; i++) {
			pause(10);
		}
	}

	/**
	 * Tasks posted to the main looper, such as API callbacks from onPostExecute, run only when it
	 * is idled here. The loop count is millis / 10 rounded down, so pause(25) idles twice and
	 * anything below 10 does nothing.
	 */
	private static void pause(int millis) {
		for (int i = 0; i < millis / 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// The interruption is rethrown unchecked so that the test fails.
				throw new RuntimeException(e);
			}
		}
	}
}
