/*
 * Runs the resolution for a Play Games connection failure stored by GoogleGameController and
 * reports the result back to it. onCreate starts the resolution with RC_SIGN_IN. If none can
 * start, it clears the resolving flag, finishes the login as failed and closes. onActivityResult
 * reconnects the client on RESULT_OK, or else shows an error dialog on the login activity and
 * fails the login.
 */
package com.belneza;

import android.content.Intent;
import android.os.Bundle;

/**
 * Activity class to resolve Google Game errors.
 * @exclude
 */
public class GoogleGameResolveErrorActivity extends BelnezaSdkBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without SDK init, the activity closes and leaves the login state untouched.
		if (!BelnezaSdk.isInit) {
			finish();
		} else {
			Log.v("GoogleGameResolveErrorActivity");
			if (!GoogleGameBaseGameUtils.resolveConnectionFailure(this,
					GoogleGameController.mGoogleApiClient,
					GoogleGameController.failConnectionResult,
					GoogleGameController.RC_SIGN_IN,
					Language.show(R.string.google_game_unknown_error))) {
				Log.v("Cannot resolve");
				// The flag is cleared first, so a later login can start a new resolution.
				GoogleGameController.isResolvingConnectionFail = false;
				GoogleGameController.finishLogin(false, null, null, null, null);
				this.finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		Log.v("GoogleGameResolveErrorActivity onActivityResult");

		if (requestCode == GoogleGameController.RC_SIGN_IN) {
			GoogleGameController.isResolvingConnectionFail = false;
			if (resultCode == RESULT_OK) {
				Log.v("GoogleGameResolveErrorActivity connect again");

				GoogleGameController.mGoogleApiClient.connect();
			} else {
				Log.v("GoogleGameResolveErrorActivity real error");

				GoogleGameBaseGameUtils.showActivityResultError(
						GoogleGameController.loginActivity, requestCode,
						resultCode, R.string.google_game_sign_in_failed);

				GoogleGameController.finishLogin(false, null, null, null, null);
			}

		}
		// The activity closes for every request code, so it lives only for one resolution round.
		this.finish();
	}
}
