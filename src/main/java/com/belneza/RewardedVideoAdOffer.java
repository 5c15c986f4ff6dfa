package com.belneza;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays for watching a rewarded video, in OfferWallRewardedVideoAdOfferActivity.
 */
public class RewardedVideoAdOffer extends Offer {

	public RewardedVideoAdOffer(JSONObject wall) throws JSONException {
		super(wall);
	}

	@Override
	public void onClickInList(Activity activity) {
		activity.startActivity(new Intent(activity, OfferWallRewardedVideoAdOfferActivity.class));
	}

	/**
	 * Claims the prize of a video watched to its end.
	 */
	void onRewarded(Activity activity, Callback callback) {
		complete(activity, "offerwall_rewarded_video_complete", new JSONObject(), callback);
	}
}
