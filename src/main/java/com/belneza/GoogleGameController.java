/*
 * Wraps one static GoogleApiClient for Play Games sign-in, achievements and leaderboards. init
 * builds the client once and attaches two listeners. The success listener reads the current
 * player, fetches a server auth code on a background task and records the player on
 * BelnezaSdk.deviceUser. The failure listener hands the ConnectionResult to
 * GoogleGameResolveErrorActivity. login stores the caller's activity and callback in static
 * fields, then either reuses a connected client or calls connect(); outcomes reach the caller
 * through finishLogin, which normalizes the values and fires the stored callback. If init has not
 * run first, login reports failure at once.
 */
package com.belneza;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is the core of the Google Game part.
 * <p>
 * All of its methods are static.
 * <p>
 * The class handles all of the Google Game login, logout,
 * achievement, leaderboard functionalities processes.
 *
 */
public class GoogleGameController {

    /**
     * Guards init so the client and listeners are built only once per process.
     */
    private static boolean isInit = false;
    /**
     * Set by login and cleared only in finishLogin; while it is true, further login calls are
     * ignored and their callbacks are not called.
     */
    private static boolean isLoggingIn = false;
    /**
     * Reset to true by each login; only the first connection failure within a login starts a
     * resolution, and later failures start none.
     */
    private static boolean loginFirstTrial = true;

    /**
     * Passes the failed result from onConnectionFailed to GoogleGameResolveErrorActivity, which
     * reads it in onCreate, because an Intent cannot carry it here.
     */
    static ConnectionResult failConnectionResult;

    /**
     * Activity from the latest login; the failure listener starts the resolve activity from it,
     * and sign-in error dialogs are shown on it.
     */
    static Activity loginActivity;

    /**
     * Set by login, then called and cleared by finishLogin, so a stored callback fires at most
     * once.
     */
    private static GoogleGameLoginCallback loginCallback;

    private static GoogleApiClient.OnConnectionFailedListener onGoogleConnectFailCallback;

    private static GoogleApiClient.ConnectionCallbacks onGoogleConnectSuccessCallback;

    /**
     * True while GoogleGameResolveErrorActivity is handling a failure; that activity clears it
     * when resolution ends or cannot start.
     */
    static boolean isResolvingConnectionFail = false;

    /**
     * Null until init runs; built with the activity passed to init.
     */
    static GoogleApiClient mGoogleApiClient;

    /**
     * Request codes that tell activity results apart; GoogleGameResolveErrorActivity checks
     * RC_SIGN_IN in onActivityResult.
     */
    static int RC_SIGN_IN = 9001;
    static int RC_ACHIEVEMENT = 9002;
    static int RC_LEADERBOARD = 9003;

    /**
     * Read from manifest meta-data; when it is empty, GetTokenTask requests no auth code and
     * returns "", so login ends as failed.
     */
    static String clientID = "";

    /**
     * Initializing Google Game function.
     *
     * @param activity The parent activity that initializes the Google Game.
     * @return true if initialized by this call, false if already initialized.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static boolean init(Activity activity) {
        if (!isInit) {
            Log.v("INIT google game service");

            // Set before the meta-data lookup, so a repeated init returns false even if this one
            // hit an exception.
            isInit = true;

            // Any exception here, including a null metaData bundle when the manifest has none,
            // leaves clientID empty.
            try {
                ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = ai.metaData;
                clientID = bundle.getString("com.google.android.gms.games.CLIENT_ID", "");
            }
            catch(Exception e) {
                clientID = "";
            }


            onGoogleConnectSuccessCallback = new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(Bundle connectionHint) {
                    Log.v("Google Game Login Connected");

                    // With no current player, the login is finished as failed without starting a
                    // token fetch.
                    Player p = Games.Players
                            .getCurrentPlayer(mGoogleApiClient);
                    if (p != null) {
                        final String playerID = p.getPlayerId();
                        final String playerName = p.getDisplayName();
                        String tmpPlayerAvatarUrl = "";
                        if(p.hasIconImage()) {
                            tmpPlayerAvatarUrl = p.getIconImageUrl();
                        }
                        final String playerAvatarURL = tmpPlayerAvatarUrl;
                        // onPostExecute delivers the auth code on the main thread; a null or empty
                        // code fails the login, otherwise the captured player values are reported.
                        GetTokenTask tokenTask = new GetTokenTask(new Callback() {
                            public void onFinished(Object... obj) {
                                String token = (String) obj[0];
                                Log.v("Google Play Token: " + token);
                                if (token == null || token.equals("")) {
                                    finishLogin(false, null, null, null, null);
                                } else {
                                    finishLogin(true, playerID, playerName, playerAvatarURL, token);
                                }
                            }
                        });

                        String accountName = "";
                        // The account name is read only when GET_ACCOUNTS is granted; otherwise it
                        // stays "" and no email is stored.
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
                            accountName = Games.getCurrentAccountName(mGoogleApiClient);
                        }
                        Log.v("Google Play playerID: " + playerID);
                        Log.v("Google Play AccountName: " + accountName);
                        // From Honeycomb on, plain execute() runs tasks one at a time, so the
                        // thread pool keeps the blocking auth-code wait from queueing behind other
                        // AsyncTasks.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            tokenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            tokenTask.execute();
                        }

                        // The device user is updated right after the task starts, without waiting
                        // for the code, so the player is recorded even if the code fetch fails.
                        if (!accountName.equals("")) {
                            BelnezaSdk.deviceUser.setGoogleEmail(accountName);
                        }
                        BelnezaSdk.deviceUser.setGoogleName(playerName);
                        BelnezaSdk.deviceUser.setGoogleID(playerID);
                        BelnezaSdk.deviceUser.sync();

                    } else {
                        finishLogin(false, null, null, null, null);
                    }
                }

                @Override
                public void onConnectionSuspended(int cause) {
                    Log.v("Google Game Login Suspended");
                }
            };

            onGoogleConnectFailCallback = new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(ConnectionResult result) {
                    Log.v("Google Game Login Failed");
                    // A resolution starts only on the first failure of a login and only when none
                    // is already running.
                    if (!isResolvingConnectionFail && loginFirstTrial) {
                        loginFirstTrial = false;
                        isResolvingConnectionFail = true;
                        failConnectionResult = result;
                        // Relies on loginActivity from login; connect() is called only from login
                        // and the resolve activity, so it is set by then.
                        Intent intent = new Intent(loginActivity,
                                GoogleGameResolveErrorActivity.class);
                        loginActivity.startActivity(intent);
                    }
                }
            };

            mGoogleApiClient = new GoogleApiClient.Builder(activity)
                    .addConnectionCallbacks(onGoogleConnectSuccessCallback)
                    .addOnConnectionFailedListener(onGoogleConnectFailCallback)
                    .addApi(Games.API).build();

            return true;
        }
        return false;
    }

    /**
     * Finish the Google Game login process and notify the login callback.
     */
    static void finishLogin(boolean result, String playerID,
                            String playerName, String playerAvaterURL, String playerToken) {
        // Cleared before the callback runs, so a new login can start from inside it.
        isLoggingIn = false;
        if (result) {
            // A success without an ID or token is turned into a failure with all strings empty;
            // for example true, "abc", "n", "", "" becomes false, "", "", "", "".
            if (playerID == null || playerID.equals("") || playerToken == null || playerToken.equals("")) {
                playerID = "";
                playerName = "";
                playerAvaterURL = "";
                playerToken = "";
                result = false;
            } else {
                // A null name or avatar on a valid success becomes "", so the callback never gets
                // null for these on success.
                if (playerName == null) {
                    playerName = "";
                }
                if (playerAvaterURL == null) {
                    playerAvaterURL = "";
                }
            }
        } else {
            playerID = "";
            playerName = "";
            playerAvaterURL = "";
            playerToken = "";
        }

        Log.v("Finish Login");

        // A second finishLogin with no new login in between finds the callback cleared and only
        // logs.
        if (loginCallback != null) {
            loginCallback.onFinished(result, playerID, playerName, playerAvaterURL, playerToken);
            loginCallback = null;
        }
    }

    /**
     * Log in to Google Play Games and process the callback.
     *
     * @param activity      The parent activity that requests the login.
     * @param loginCallback Represents the callback for the login process.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void login(Activity activity,
                             GoogleGameLoginCallback loginCallback) {
        // Without init, only the callback is told of failure; isLoggingIn is left unchanged.
        if (isInit) {
            if (!isLoggingIn) {
                Log.v("GoogleGameController, run login function");
                isLoggingIn = true;
                loginActivity = activity;
                GoogleGameController.loginCallback = loginCallback;
                // Resets retry state so this login can start its own resolution after an earlier
                // one used it up.
                loginFirstTrial = true;
                isResolvingConnectionFail = false;

                // Reuses a live connection. This mirrors onConnected, except that the account data
                // goes to the server through the device_user_info_update request instead of
                // deviceUser.sync.
                if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                    Log.v("Google connected. Try fetch player!");
                    Player p = Games.Players
                            .getCurrentPlayer(mGoogleApiClient);
                    if (p != null) {
                        Log.v("Google connected and player find. Finish login");
                        final String playerID = p.getPlayerId();
                        final String playerName = p.getDisplayName();
                        String tmpPlayerAvatarUrl = "";
                        if(p.hasIconImage()) {
                            tmpPlayerAvatarUrl = p.getIconImageUrl();
                        }
                        final String playerAvatarURL = tmpPlayerAvatarUrl;
                        GetTokenTask tokenTask = new GetTokenTask(new Callback() {
                            public void onFinished(Object... obj) {
                                String token = (String) obj[0];
                                Log.v("Google Play Token: " + token);
                                if (token == null || token.equals("")) {
                                    finishLogin(false, null, null, null, null);
                                } else {
                                    finishLogin(true, playerID, playerName, playerAvatarURL, token);
                                }
                            }
                        });

                        String accountName = "";
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
                            accountName = Games.getCurrentAccountName(mGoogleApiClient);
                        }

                        Log.v("Google Play playerID: " + playerID);
                        Log.v("Google Play AccountName: " + accountName);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            tokenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            tokenTask.execute();
                        }


                        // The request's response is ignored, and a JSONException skips the update
                        // without affecting the login.
                        try {
                            JSONObject json = new JSONObject();
                            json.put("google_email", accountName);
                            json.put("google_name", playerName);
                            json.put("google_id", playerID);
                            (new API()).request("device_user_info_update", json, new APICallback() {

                                @Override
                                public void onFinished(Object... response) {}
                            });
                        }
                        catch (JSONException e) {}

                    } else {
                        Log.v("Google connected but not player find. Login again!");
                        // connect() on a connected client reports nothing, so the client is
                        // disconnected first. It reports back through onConnected or
                        // onConnectionFailed from init.
                        mGoogleApiClient.disconnect();
                        mGoogleApiClient.connect();
                    }
                } else {
                    Log.v("Google not connected. Login now!");
                    // The outcome arrives through the listeners built in init.
                    mGoogleApiClient.connect();
                }
            }
        } else {
            if (loginCallback != null) {
                loginCallback.onFinished(false, null, null, null, null);
            }
        }
    }

    /**
     * Logout from Google server. Will disconnect from the Google Play Game API Client.
     */
    public static void logout(Activity activity) {
        // isInit ensures the client exists; after sign-out the client stays built, so a later
        // login can connect again.
        if (isInit && mGoogleApiClient.isConnected()) {
            Games.signOut(mGoogleApiClient);
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Unlock a certain achievement.
     *
     * @param activity      The parent activity that requests to unlock the achievement.
     * @param achievementID The ID of the achievement.
     */
    public static void unlockAchievements(Activity activity, String achievementID) {
        // Skipped when not connected, and any exception from the unlock is swallowed, so the
        // caller gets no feedback.
        if (isConnected(activity)) {
            try {
                Games.Achievements.unlock(mGoogleApiClient, achievementID);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Submits a certain score to a leaderboard.
     *
     * @param activity      The parent activity that requests to submit a score.
     * @param leaderboardID The ID of the leaderboard.
     * @param score         The score requested to be submitted.
     */
    public static void submitScore(Activity activity, String leaderboardID, double score) {
        if (isConnected(activity)) {
            try {
                // The cast drops the fraction toward zero: 12.9 is sent as 12 and -3.7 as -3.
                Games.Leaderboards.submitScore(mGoogleApiClient, leaderboardID,
                        (long) score);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shows the achievement page.
     *
     * @param activity The parent activity that requests to show the achievement page.
     */
    public static void showAchievement(Activity activity) {
        if (isConnected(activity)) {
            // The result returns to the caller's onActivityResult with RC_ACHIEVEMENT.
            activity.startActivityForResult(Games.Achievements
                    .getAchievementsIntent(mGoogleApiClient), RC_ACHIEVEMENT);
        }
    }

    /**
     * Shows the leaderboard page.
     *
     * @param activity The parent activity that requests to show the leaderboard page.
     */
    public static void showLeaderboard(Activity activity) {
        if (isConnected(activity)) {
            // The result returns to the caller's onActivityResult with RC_LEADERBOARD.
            activity.startActivityForResult(Games.Leaderboards
                    .getAllLeaderboardsIntent(mGoogleApiClient), RC_LEADERBOARD);
        }
    }

    /**
     * The callback receives an empty list when connected and null when not, so callers must check
     * for null.
     */
    public static void getFriendList(Activity activity, GetFriendListCallback callback) {
        if (isConnected(activity)) {
            ArrayList<GoogleUser> resultList = new ArrayList<GoogleUser>();
            callback.onFinished(resultList);
        } else {
            callback.onFinished((ArrayList<GoogleUser>) null);
        }
    }

    /**
     * Only the static client's state is checked; the activity argument is not used.
     */
    public static boolean isConnected(Activity activity) {
        return (mGoogleApiClient != null && mGoogleApiClient.isConnected());
    }

    /**
     * Runs the blocking await() for the server auth code off the main thread and hands the code to
     * the callback on the main thread.
     */
    static class GetTokenTask extends AsyncTask<Object, Integer, String> {
        Callback callback;

        public GetTokenTask(Callback callback) {
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Object... params) {
            Log.v("Google Play Game doInBackground");
            String token = "";
            // With no client ID, the request is skipped and "" is returned.
            if(!GoogleGameController.clientID.equals("")) {
                try {
                    // An exception leaves the token as ""; a null code is passed on as null, and
                    // the callback treats both as failure.
                    token = Games.getGamesServerAuthCode(GoogleGameController.mGoogleApiClient, GoogleGameController.clientID).await().getCode();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.v("GoogleGameAuthCode: " + token);
            }
            return token;
        }

        @Override
        protected void onPostExecute(String token) {
            Log.v("Google Play Game onPostExecute");
            callback.onFinished(token);
        }
    }
}
