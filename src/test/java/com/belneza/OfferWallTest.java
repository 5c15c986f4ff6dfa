/*
 * Runs the offer wall end to end for a logged-in user, with the fake server's seven offers. It
 * covers the wall screen and its list, the click action of each offer kind, the offer count, and
 * failures. Coins paid by the server reach Unity as messages once
 * PluginActivity.SetOfferWallListener names a receiver. They are also collected in t.coins. Each
 * screen is opened from the intent the previous step started.
 */
package com.belneza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belneza.unityPlugin.PluginActivity;
import com.facebook.FacebookSdk;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The offer wall, its screens, and the coins the server pays.
 */
@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {
	@Rule
	public final TestSupport t = new TestSupport();

	/**
	 * Linear search of the loaded offers by wall id; a missing id fails the test.
	 */
	private Offer offer(int wallId) {
		for (Offer o : BelnezaSdk.offerList) {
			if (o.getId() == wallId) {
				return o;
			}
		}
		throw new AssertionError("no offer " + wallId);
	}

	/**
	 * Takes the next started intent, checks that it targets the expected screen, then creates and
	 * sets up that activity with it.
	 */
	private <A extends Activity> A open(Class<A> screen) {
		Intent intent = shadowOf(t.activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Waits until exactly count payments have been recorded.
	 */
	private void waitForCoins(int count) {
		TestSupport.waitFor(() -> t.coins.size() == count);
	}

	/**
	 * Message text of the latest alert dialog; this throws if none was shown.
	 */
	private String lastMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void tappedOfferThatTheServerPaysReachesTheGame() {
		t.login();
		// Paid coins are sent to GameManager.OnAddCoin in Unity.
		PluginActivity.SetOfferWallListener("GameManager", "OnAddCoin");
		PluginActivity.ShowOfferWall();
		OfferWallActivity wall = open(OfferWallActivity.class);
		// The offer list is the first child of the screen's content view.
		ListView list = (ListView) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(7, list.getCount());
		// Each item reads as title, two spaces, then the reward with the unit.
		assertEquals("Rate this game  +45 coins", list.getAdapter().getItem(1));

		// Position 1 is the offer with wall id 2.
		list.performItemClick(null, 1, 1);
		TestSupport.waitFor(() -> UnityPlayer.messages.size() == 1);
		// The payload is the reward amount alone.
		assertEquals("45", UnityPlayer.messages.get(0)[2]);
		assertEquals("completed", offer(2).status);
		// The rate offer opens this game's store page.
		assertEquals("market://details?id=com.belneza", shadowOf(wall).getNextStartedActivity().getDataString());
	}

	@Test
	public void eachOfferKindDoesItsAction() {
		t.login();
		// Download: accepted in its screen, which opens the store; paid once installed.
		offer(1).onClickInList(t.activity);
		OfferWallDownloadOfferActivity download = open(OfferWallDownloadOfferActivity.class);
		download.accept();
		TestSupport.waitFor(() -> offer(1).status.equals("accepted"));
		// Accepting opens the store page of the offered package with a referrer.
		assertTrue(shadowOf(download).getNextStartedActivity().getDataString().startsWith("market://details?id=com.example.puzzleworld&referrer="));
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.puzzleworld";
		// Once the package is installed, a second click gets the download paid, 150 coins.
		shadowOf(t.activity.getPackageManager()).installPackage(installed);
		offer(1).onClickInList(t.activity);
		waitForCoins(1);
		assertEquals(150, (int) t.coins.get(0));

		// Rewarded video: its screen shows the video, and the reward is paid.
		offer(3).onClickInList(t.activity);
		open(OfferWallRewardedVideoAdOfferActivity.class).watch();
		waitForCoins(2);
		assertEquals(15, (int) t.coins.get(1));

		// Code redeem: an empty code is refused without asking the server.
		CodeRedeemOffer code = (CodeRedeemOffer) offer(4);
		// An empty code shows a prompt instead of a request.
		code.redeem(t.activity, "");
		assertEquals(Language.show(R.string.alert_message_enter_code), lastMessage());
		assertEquals(0, t.server.requests("offerwall_code_redeem").size());
		code.redeem(t.activity, "WELCOME50");
		waitForCoins(3);
		assertEquals(75, (int) t.coins.get(2));

		// Facebook invite, through FacebookController.
		offer(5).onClickInList(t.activity);
		waitForCoins(4);
		// The invite is sent through the Facebook stub with this text.
		assertEquals("Come and play with me!", FacebookSdk.requests.get(0));
		assertEquals(60, (int) t.coins.get(3));

		// Retention: paid once, then held until its next time.
		offer(6).onClickInList(t.activity);
		waitForCoins(5);
		offer(6).onClickInList(t.activity);
		// A second click before the next time shows the come-back-later message with the unit.
		assertEquals(Language.show(R.string.alert_message_come_back_later, new String[] {"coins"}), lastMessage());

		// Like page: opens the page.
		offer(7).onClickInList(t.activity);
		assertEquals("https://example.invalid/fanpage", shadowOf(t.activity).getNextStartedActivity().getDataString());
		waitForCoins(6);
		assertEquals(38, (int) t.coins.get(5));

		// Contribution: the daily sign-in, stored under nextSignAvailableTime.
		assertTrue(BelnezaSdk.showContribtuion(t.activity));
		// The contribution screen is opened by the call above.
		OfferWallContributionActivity contribution = open(OfferWallContributionActivity.class);
		contribution.sign();
		waitForCoins(7);
		assertEquals(30, (int) t.coins.get(6));
		// After signing in, the button is disabled until the stored next time.
		TestSupport.waitFor(() -> !contribution.sign.isEnabled());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(t.activity).getInt("nextSignAvailableTime", 0) > Util.getCurrentTimeStamp());
	}

	@Test
	public void offerCountCountsItsKinds() {
		t.login();
		// download (recommended, not installed), rewarded video (a video is ready), invite, retention, like page.
		assertEquals(5, BelnezaSdk.getOfferCount(t.activity));
		// Turning rewarded video off drops the count from 5 to 4.
		BelnezaSdk.isRewardedVideoAdEnable = false;
		assertEquals(4, BelnezaSdk.getOfferCount(t.activity));
	}

	@Test
	public void failedRefreshKeepsTheListAndUnavailableWallShowsTheError() throws Exception {
		t.login();
		// The next offer-list refresh fails.
		t.server.failNext("offerwall_list", 1);
		BelnezaSdk.cacheOfferList(t.activity);
		// The failure sets the retry time to 2 and leaves the seven loaded offers in place.
		TestSupport.waitFor(() -> BelnezaSdk.cacheOfferListRetryTime == 2);
		assertEquals(7, BelnezaSdk.offerList.size());

		BelnezaSdk.isOfferWallEnable = false;
		// With the wall disabled, the call returns false and shows the connection error.
		assertFalse(BelnezaSdk.showOfferWall(t.activity));
		assertEquals(Language.show(R.string.alert_message_connection_error), lastMessage());
	}
}
