package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for Google Play Games (a sign-in service, not rebuilt here). One player is signed in
 * on the device; a test may put another, or null, in its place. Unlocked achievements and
 * submitted scores are recorded. A server auth code is the player id, a dot and a random part, so
 * the platform server stand-in can tell whose it is.
 */
public final class Games {

	public static final Object API = new Object();

	/** The device's signed-in player and account. */
	public static Player player = new Player("g-1001", "Google Player", "https://example.invalid/avatar.png");
	public static String accountName = "player@example.invalid";

	public static final List<String> unlockedAchievements = new ArrayList<String>();
	/** Each as "leaderboardId=score". */
	public static final List<String> submittedScores = new ArrayList<String>();
	public static int signOutCount = 0;

	public interface GetServerAuthCodeResult extends Result {
		String getCode();
	}

	public static final PlayersApi Players = new PlayersApi();
	public static final AchievementsApi Achievements = new AchievementsApi();
	public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();

	public static class PlayersApi {
		public Player getCurrentPlayer(GoogleApiClient client) {
			return client.isConnected() ? player : null;
		}
	}

	public static class AchievementsApi {
		public void unlock(GoogleApiClient client, String achievementId) {
			checkConnected(client);
			unlockedAchievements.add(achievementId);
		}

		public Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
		}
	}

	public static class LeaderboardsApi {
		public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			checkConnected(client);
			submittedScores.add(leaderboardId + "=" + score);
		}

		public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
		}
	}

	public static void signOut(GoogleApiClient client) {
		checkConnected(client);
		signOutCount++;
	}

	public static String getCurrentAccountName(GoogleApiClient client) {
		checkConnected(client);
		return accountName;
	}

	public static PendingResult<GetServerAuthCodeResult> getGamesServerAuthCode(GoogleApiClient client, String serverClientId) {
		final String code = client.isConnected() && player != null ? player.getPlayerId() + "." + UUID.randomUUID() : "";
		return new PendingResult<GetServerAuthCodeResult>(new GetServerAuthCodeResult() {
			public String getCode() {
				return code;
			}

			public Status getStatus() {
				return code.equals("") ? Status.RESULT_INTERNAL_ERROR : Status.RESULT_SUCCESS;
			}
		});
	}

	private static void checkConnected(GoogleApiClient client) {
		if (!client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
	}
}
