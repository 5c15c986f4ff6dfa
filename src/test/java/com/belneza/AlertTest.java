/*
 * Checks the queue of alert prompts that a logged-in player is offered, using Robolectric. The
 * lobby popup is read by Unity as a string split by <sp>, and it is confirmed through
 * PluginActivity. Each alert kind has a wait time kept in default SharedPreferences. Every read
 * with GetLobbyPopupMessage(true) moves the queue on, so the order of calls in a test matters. A
 * confirm acts on the kind read most recently.
 */
package com.belneza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belneza.unityPlugin.PluginActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The lobby and in-game alert messages, their order, wait times and callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertTest {
	/**
	 * The rule holds the test activity and the fake server whose recorded requests the tests
	 * inspect; JUnit builds it anew for each test.
	 */
	@Rule
	public final TestSupport t = new TestSupport();

	@Before
	public void setUp() throws Exception {
		// Logging in first puts the offers and config in place that the alerts are chosen from.
		t.login();
	}

	/**
	 * Reads the next lobby popup and returns its fourth <sp>-separated field, the alert kind. For
	 * example, a message ending "<sp>Give up<sp>buffDownload" splits into four parts and yields
	 * buffDownload. Any other field count, such as the single part of an empty message when
	 * nothing is due, gives "".
	 */
	private String lobbyType() {
		String[] parts = PluginActivity.GetLobbyPopupMessage(true).split("<sp>");
		return parts.length == 4 ? parts[3] : "";
	}

	@Test
	public void unityLobbyPopupIsConfirmedThroughItsCallback() throws Exception {
		// The popup is the message, the confirm label, the cancel label and the kind, joined by
		// <sp>.
		assertEquals(Language.show(R.string.alert_message_ask_buff_download) + "<sp>Get it<sp>Give up<sp>buffDownload", PluginActivity.GetLobbyPopupMessage(true));
		PluginActivity.ConfirmLobbyPopupMessage();
		// The accept reaches the server asynchronously, so the test waits for it before checking
		// that it was flagged as a buff download.
		TestSupport.waitFor(() -> t.server.requests("offerwall_download_accept").size() == 1);
		assertEquals("true", t.server.requests("offerwall_download_accept").get(0).getJSONObject("data").getString("buff"));
		TestSupport.waitFor(() -> shadowOf(t.activity).peekNextStartedActivity() != null);
		assertTrue(shadowOf(t.activity).getNextStartedActivity().getDataString().startsWith("market://details?id=com.example.puzzleworld"));
	}

	@Test
	public void alertsComeInOrderAndWait() {
		// The six kinds come out in this fixed order, one per read.
		assertEquals("buffDownload", lobbyType());
		assertEquals("purchaseDiscount", lobbyType());
		assertEquals("likePage", lobbyType());
		assertEquals("newApp", lobbyType());
		// Confirming right after newApp was read opens the download offer screen for wall 1.
		PluginActivity.ConfirmLobbyPopupMessage();
		Intent download = shadowOf(t.activity).getNextStartedActivity();
		assertEquals(OfferWallDownloadOfferActivity.class.getName(), download.getComponent().getClassName());
		assertEquals(1, download.getIntExtra("wall_id", 0));
		assertEquals("contribution", lobbyType());
		assertEquals("watchVideo", lobbyType());
		// Confirming after watchVideo opens a screen marked for direct access.
		PluginActivity.ConfirmLobbyPopupMessage();
		assertTrue(shadowOf(t.activity).getNextStartedActivity().getBooleanExtra("isDirectAccess", false));
		// Once every kind has been shown, nothing is due until its wait time passes.
		assertEquals("", PluginActivity.GetLobbyPopupMessage(true));

		// Each kind waits 600 s, the buff download and the purchase discount 86400 s.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(t.activity);
		int now = Util.getCurrentTimeStamp();
		// 590 s ago is 10 s short of the 600 s wait, and 86390 s ago is 10 s short of 86400 s, so
		// neither kind is due yet.
		settings.edit().putInt("likePageAlertTime", now - 590).putInt("purchaseDiscountAlertTime", now - 86390).commit();
		assertNull(BelnezaSdk.getLobbyAlertMessage(t.activity, true));
		// At exactly 600 s and 86400 s both kinds become due, so the wait is met on equality.
		settings.edit().putInt("likePageAlertTime", now - 600).putInt("purchaseDiscountAlertTime", now - 86400).commit();
		// In game only offers are asked: the purchase discount is left out.
		assertEquals("likePage", BelnezaSdk.getInGameAlertMessage(t.activity).getType());
		// The lobby still offers purchaseDiscount, which the in-game call passed over.
		assertEquals("purchaseDiscount", lobbyType());
		// A lobby before the player has played asks nothing of offers.
		settings.edit().putInt("contributionAlertTime", 0).commit();
		// Contribution is made due by a zero time, yet the false argument still yields null.
		assertNull(BelnezaSdk.getLobbyAlertMessage(t.activity, false));
	}
}
