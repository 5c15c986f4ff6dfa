package com.belneza;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays for rating the game: a tap opens the game's store page.
 */
public class RateOffer extends Offer {

	public RateOffer(JSONObject wall) throws JSONException {
		super(wall);
	}

	@Override
	public void onClickInList(Activity activity) {
		Util.openAppStore(activity, BelnezaSdk.packageName);
		complete(activity, "offerwall_rate_complete", new JSONObject(), null);
	}
}
