/*
 * Refuses a claim made before nextRetentionTime with a come-back-later message. Otherwise it
 * claims through complete and takes the new next_retention_time from a successful reply.
 */
package com.belneza;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays a bonus for coming back: it can be claimed again from the next time the server gives.
 */
public class RetentionOffer extends Offer {
	private int nextRetentionTime;

	public RetentionOffer(JSONObject wall) throws JSONException {
		super(wall);
		nextRetentionTime = wall.optInt("next_retention_time", 0);
	}

	public int getNextRetentionTime() {
		return nextRetentionTime;
	}

	@Override
	public void onClickInList(Activity activity) {
		// Both values are epoch seconds, and the default of 0 leaves the claim open.
		if (Util.getCurrentTimeStamp() < nextRetentionTime) {
			showMessage(activity, Language.show(R.string.alert_message_come_back_later, new String[] {BelnezaSdk.getUnit()}));
			return;
		}
		complete(activity, "offerwall_retention_claim", new JSONObject(), new Callback() {
			public void onFinished(Object... reply) {
				if (reply[0] != null) {
					// The old time is kept when the reply lacks the field.
					nextRetentionTime = ((JSONObject) reply[0]).optInt("next_retention_time", nextRetentionTime);
				}
			}
		});
	}
}
