package com.belneza;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.GamesActivityResultCodes;

/**
 * Utility methods for resolving Google Play Games connection failures
 * and building error dialogs.
 */
public class GoogleGameBaseGameUtils {

    /**
     * Shows an alert dialog with the given text.
     */
    public static void showAlert(Activity activity, String message) {
        (new AlertDialog.Builder(activity)).setMessage(message)
                .setTitle(Language.show(R.string.alert_title_tips))
                .setNeutralButton(R.string.btn_confirm, null).create().show();
    }

    /**
     * Resolves a connection failure from
     * {@link GoogleApiClient.OnConnectionFailedListener#onConnectionFailed}
     *
     * @param activity        The Activity to resolve from.
     * @param client          The {@link GoogleApiClient} Object.
     * @param result          The {@link ConnectionResult} provided to
     *                        onConnectionFailed
     * @param requestCode     A unique request code to differentiate connection failure
     *                        requests
     * @param fallbackErrorMessage Fallback error message (not used)
     * @return true if a resolution was started.
     */
    public static boolean resolveConnectionFailure(Activity activity,
                                                   GoogleApiClient client, ConnectionResult result, int requestCode,
                                                   String fallbackErrorMessage) {

        // If there's a resolution, and we have a place to start it from:
        if (result.hasResolution()) {
            try {
                Log.v("has resolution");
                // The resolution result comes back to this activity's onActivityResult with
                // requestCode. Returning true tells the caller to wait for that result instead of
                // ending the login.
                result.startResolutionForResult(activity, requestCode);
                return true;
            } catch (IntentSender.SendIntentException e) {
                Log.v("has resolution catch");
                // False means nothing was launched, so the caller has to end the login itself.
                return false;
            }
        } else {
            // no resolution; the error dialog is created but not shown
            Log.v("no resolution");
            // The fallback message is never used on either branch.
            int errorCode = result.getErrorCode();
            GooglePlayServicesUtil.getErrorDialog(errorCode, activity, requestCode);
            return false;
        }
    }


    /**
     * Helper method for error dialogs when handling onActivityResult()
     */
    public static void showActivityResultError(Activity activity,
                                               int requestCode, int actResp, int errorDescription) {

        // A dialog needs an Activity as its context, so without one nothing can be shown.
        if (activity == null) {
            Log.v("*** No Activity. Can't show failure dialog!");
            return;
        }

        Log.v("showActivityResultError");

        Dialog errorDialog = null;

        // Only these three Games result codes get SDK text. Every other code falls through to the
        // Play services status dialog.
        switch (actResp) {
            case GamesActivityResultCodes.RESULT_APP_MISCONFIGURED:
                errorDialog = makeSimpleDialog(activity,
                        Language.show(R.string.google_game_app_misconfigured));
                break;
            case GamesActivityResultCodes.RESULT_SIGN_IN_FAILED:
                errorDialog = makeSimpleDialog(activity,
                        Language.show(R.string.google_game_sign_in_failed));
                break;
            case GamesActivityResultCodes.RESULT_LICENSE_FAILED:
                errorDialog = makeSimpleDialog(activity,
                        Language.show(R.string.google_game_license_failed));
                break;
            default:
                // No meaningful Activity response code, so generate default
                // Google
                // Play services dialog
                int errorCode = GooglePlayServicesUtil
                        .isGooglePlayServicesAvailable(activity);
                // The dialog reflects the device's current Play services status, not actResp.
                errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode,
                        activity, requestCode, null);

                // getErrorDialog gives null when Play services has no dialog for the status, for
                // example when services are available.
                if (errorDialog == null) {
                    // get fallback dialog
                    Log.v("No standard error dialog available. Making fallback dialog.");
                    // errorDescription is a string resource id, resolved in the SDK language.
                    errorDialog = makeSimpleDialog(activity, Language.show(errorDescription));
                }
                break;
        }

        if (errorDialog != null) {
            errorDialog.show();
        }
    }

    /**
     * Create a simple dialog with a message and 'ok'
     *
     * @return The new Dialog
     */
    public static Dialog makeSimpleDialog(Activity activity, String text) {
        // The dialog is only created. The caller decides when to call show().
        return (new AlertDialog.Builder(activity)).setMessage(text)
                .setNeutralButton(R.string.btn_confirm, null).create();

    }

    /**
     * Create a simple dialog with a title, message and 'ok'
     *
     * @return the new Dialog
     */
    public static Dialog makeSimpleDialog(Activity activity, String title,
                                          String text) {
        return (new AlertDialog.Builder(activity)).setTitle(title)
                .setMessage(text).setNeutralButton(R.string.btn_confirm, null)
                .create();
    }
}
