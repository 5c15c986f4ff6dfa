/*
 * Exercises BelnezaSdk.login and the Google Play Games calls against stubbed Google clients and
 * the fake server. The login path depends on the stored userToken and the Google connection. A
 * stored token logs in, a Google player with no account registers, and an unbound account is bound
 * once Google connects. The resulting token is stored back. A failure can end the login, show a
 * retry dialog, or still deliver an unbound user, depending on the step and on whether the
 * activity is finishing. The Games stub keeps achievements, scores and sign-outs in static fields
 * for the assertions.
 */
package com.belneza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.belneza.unityPlugin.PluginActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.unity3d.player.UnityPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Login through LoginController's flows, and Google Play Games.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Rule
	public final TestSupport t = new TestSupport();

	/**
	 * Starts a login and waits until the callback delivers a user. The one-element array lets the
	 * anonymous callback hand its result to the test thread.
	 */
	private BelnezaUser login() {
		final BelnezaUser[] user = new BelnezaUser[1];
		BelnezaSdk.login(t.activity, new LoginCallback() {
			public void onLogin(BelnezaUser u) {
				user[0] = u;
			}
		});
		TestSupport.waitFor(() -> user[0] != null);
		return user[0];
	}

	/**
	 * The token saved by the last login, or "" when none is stored.
	 */
	private String storedToken() {
		return PreferenceManager.getDefaultSharedPreferences(t.activity).getString("userToken", "");
	}

	/**
	 * Removing the token makes the next login find its account through Google alone.
	 */
	private void forgetStoredToken() {
		PreferenceManager.getDefaultSharedPreferences(t.activity).edit().remove("userToken").commit();
	}

	@Test
	public void unityLoginMakesANewGoogleBoundAccountThenFetchesUserConfigAndOffers() throws Exception {
		t.init();
		// Unity's login answers with a message of the tag and the access token joined by a comma.
		PluginActivity.LoginPlatform("GameManager", "OnLogin", "tag1");
		// The message, the offer list and the user config arrive separately, so the test waits for
		// all three.
		TestSupport.waitFor(() -> UnityPlayer.messages.size() == 1 && !BelnezaSdk.offerList.isEmpty() && BelnezaSdk.isUserConfigFetch);

		BelnezaUser user = BelnezaSdk.currentUser;
		assertEquals("tag1," + user.getAccessToken(), UnityPlayer.messages.get(0)[2]);
		assertTrue(user.isLogined() && user.isBinded());
		assertEquals(user.getToken(), storedToken());
		// The new account is bound to the Google player id the stub reports.
		assertEquals("g-1001", t.server.userByToken(user.getToken()).googlePlayerId);
		// The same Google id is sent in the device user info update.
		assertEquals("g-1001", t.server.requests("device_user_info_update").get(0).getJSONObject("data").getString("google_id"));
		assertEquals(1, t.server.requests("config_user_get").size());
		// The offer list is fetched with the new user's token.
		assertEquals(user.getToken(), t.server.requests("offerwall_list").get(0).getString("token"));
	}

	@Test
	public void storedAndGoogleAccountsAreFoundAgain() {
		t.init();
		BelnezaUser first = login();

		// Stored token of a bound account: the same account again.
		assertEquals(first.getUid(), login().getUid());
		// Another device of the same Google player: its account.
		forgetStoredToken();
		assertEquals(first.getUid(), login().getUid());
		// Both logins reach the one account, so the server holds a single user.
		assertEquals(1, t.server.userCount());
	}

	@Test
	public void storedUnboundAccountIsLinkedToGoogle() {
		t.init();
		// Google sign-in fails, so login starts the resolve activity instead of binding.
		GoogleApiClient.failConnectionWith(new ConnectionResult(ConnectionResult.SIGN_IN_FAILED));
		BelnezaSdk.login(t.activity, new LoginCallback() {
			public void onLogin(BelnezaUser u) {
			}
		});
		TestSupport.waitFor(() -> shadowOf(t.activity).peekNextStartedActivity() != null);
		// Running the resolve screen ends the Google attempt. Login then completes without Google
		// and yields an unbound account.
		Robolectric.buildActivity(GoogleGameResolveErrorActivity.class, shadowOf(t.activity).getNextStartedActivity()).setup();
		TestSupport.waitFor(() -> BelnezaSdk.currentUser != null);
		BelnezaUser unbound = BelnezaSdk.currentUser;
		assertFalse(unbound.isBinded());
		assertNull(t.server.userByToken(unbound.getToken()).googlePlayerId);

		// Null clears the forced failure, so Google connects again.
		GoogleApiClient.failConnectionWith(null);
		BelnezaUser linked = login();
		// The stored account is reused rather than replaced, and it is now bound.
		assertEquals(unbound.getUid(), linked.getUid());
		assertTrue(linked.isBinded());
		assertEquals("g-1001", t.server.userByToken(linked.getToken()).googlePlayerId);
	}

	@Test
	public void rejectedStoredTokenLeadsToANewAccountAndBindFailureStillDeliversTheUser() {
		t.init();
		// A stored token that the server rejects.
		PreferenceManager.getDefaultSharedPreferences(t.activity).edit().putString("userToken", "revoked").commit();
		// The bind of the replacement account fails once.
		t.server.failNext("user_bind", 1);
		BelnezaUser user = login();
		// The rejected token is replaced by a new account's token. The bind failure leaves that
		// account unbound, but the user is still delivered logged in.
		assertNotEquals("revoked", user.getToken());
		assertEquals(user.getToken(), storedToken());
		assertFalse(user.isBinded());
		assertTrue(user.isLogined());
	}

	@Test
	public void otherLoginFailureShowsTheRetryDialog() {
		t.init();
		// A user_login failure other than a rejected token brings up the retry dialog.
		t.server.failNext("user_login", 1);
		final BelnezaUser[] user = new BelnezaUser[1];
		BelnezaSdk.login(t.activity, new LoginCallback() {
			public void onLogin(BelnezaUser u) {
				user[0] = u;
			}
		});
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Language.show(R.string.alert_message_login_connection_error_try_again), shadowOf(dialog).getMessage().toString());
		// The positive button retries. The second attempt succeeds and delivers a bound user.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> user[0] != null);
		assertTrue(user[0].isBinded());
	}

	@Test
	public void failuresWhileTheActivityIsFinishingEndTheLoginSoALaterOneRuns() {
		t.init();
		// A finishing activity cannot show the retry dialog, so each failure below must end the
		// login on its own.
		t.activity.finish();
		LoginCallback ignored = new LoginCallback() {
			public void onLogin(BelnezaUser u) {
			}
		};
		// Registration of the new Google player fails, and no retry dialog can show.
		t.server.failNext("user_register", 1);
		BelnezaSdk.login(t.activity, ignored);
		TestSupport.waitFor(() -> t.server.requests("user_register").size() == 1);
		// Lets the failed login wind down before the next one starts.
		TestSupport.settle();
		// The stored token's login fails with another code, and no retry dialog can show.
		PreferenceManager.getDefaultSharedPreferences(t.activity).edit().putString("userToken", "stored").commit();
		t.server.failNext("user_login", 1);
		BelnezaSdk.login(t.activity, ignored);
		TestSupport.waitFor(() -> t.server.requests("user_login").size() == 2);
		TestSupport.settle();
		forgetStoredToken();
		// A further login still runs and succeeds, so neither failure left a login stuck in
		// progress.
		assertTrue(login().isLogined());
	}

	@Test
	public void googlePlayGames() {
		// This login also connects Google Play Games.
		t.login();
		assertTrue(BelnezaSdk.isGoogleGameConnected(t.activity));

		PluginActivity.ReportProgress("ach_1");
		PluginActivity.ReportScore("board_1", 12.9);
		assertEquals("ach_1", Games.unlockedAchievements.get(0));
		// A score of 12.9 is submitted as 12, so the fraction is dropped.
		assertEquals("board_1=12", Games.submittedScores.get(0));

		BelnezaSdk.showGoogleGameLeaderboard(t.activity);
		assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", shadowOf(t.activity).getNextStartedActivity().getAction());
		BelnezaSdk.showGoogleGameAchievement(t.activity);
		assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", shadowOf(t.activity).getNextStartedActivity().getAction());
		PluginActivity.QueryFriends("GameManager", "OnFriends", "t");
		// With no friends, the answer is the tag and the separator with nothing after.
		assertEquals("t<tgsp>", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1)[2]);

		BelnezaSdk.logoutGoogleGame(t.activity);
		assertFalse(BelnezaSdk.isGoogleGameConnected(t.activity));
		// Logout disconnects and signs out exactly once.
		assertEquals(1, Games.signOutCount);
		// Friends while not connected: the list is null, and Unity still gets its answer.
		PluginActivity.QueryFriends("GameManager", "OnFriends", "u");
		assertEquals("u<tgsp>", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1)[2]);

		final Boolean[] result = new Boolean[1];
		BelnezaSdk.loginGoogleGame(t.activity, new GoogleGameLoginCallback() {
			public void onLogin(boolean ok, String id, String name, String url, String token) {
				// Success needs the stub's player id and a token beginning with that id and a dot.
				result[0] = ok && id.equals("g-1001") && token.startsWith("g-1001.");
			}
		});
		TestSupport.waitFor(() -> result[0] != null);
		assertTrue(result[0]);
	}

	@Test
	public void googleLoginWhileConnectedWithNoPlayerEndsAsAFailure() {
		t.login();
		// Connected, but the stub has no current player to report.
		Games.player = null;
		final Boolean[] result = new Boolean[1];
		BelnezaSdk.loginGoogleGame(t.activity, new GoogleGameLoginCallback() {
			public void onLogin(boolean ok, String id, String name, String url, String token) {
				result[0] = ok;
			}
		});
		TestSupport.waitFor(() -> result[0] != null);
		assertFalse(result[0]);
	}

	@Test
	public void failedConnectionOpensTheResolveActivityAndEndsTheLogin() {
		t.init();
		GoogleApiClient.failConnectionWith(new ConnectionResult(ConnectionResult.SIGN_IN_FAILED));
		final Boolean[] result = new Boolean[1];
		BelnezaSdk.loginGoogleGame(t.activity, new GoogleGameLoginCallback() {
			public void onLogin(boolean ok, String id, String name, String url, String token) {
				// Records true on any sign of success, so false means ok is false and both the id
				// and the token are empty.
				result[0] = ok || !id.equals("") || !token.equals("");
			}
		});
		// Lets the failed connection start the resolve activity.
		TestSupport.waitFor(() -> true);
		Intent resolve = shadowOf(t.activity).getNextStartedActivity();
		assertEquals(GoogleGameResolveErrorActivity.class.getName(), resolve.getComponent().getClassName());
		Robolectric.buildActivity(GoogleGameResolveErrorActivity.class, resolve).setup();
		// Running the resolve screen ends the login, so by now the callback has reported failure
		// with empty values.
		assertFalse(result[0]);
	}

	@Test
	public void googleLoginWithAnEmptyTokenIsAFailure() {
		// The game's meta-data has no Games client id.
		shadowOf(t.activity.getPackageManager()).getInternalMutablePackageInfo(t.activity.getPackageName()).applicationInfo.metaData
				.remove("com.google.android.gms.games.CLIENT_ID");
		// Init runs only after the client id is gone from the meta-data.
		t.init();
		final Boolean[] result = new Boolean[1];
		BelnezaSdk.loginGoogleGame(t.activity, new GoogleGameLoginCallback() {
			public void onLogin(boolean ok, String id, String name, String url, String token) {
				result[0] = ok || !id.equals("") || !token.equals("");
			}
		});
		TestSupport.waitFor(() -> result[0] != null);
		// Without a client id the token comes back empty, and the login is reported as failed.
		assertFalse(result[0]);
	}
}
