/*
 * A tap asks FacebookController for an invite with the message, which falls back to the offer
 * title. A failed or cancelled invite shows a connection error. A sent invite calls complete only
 * when the current timestamp has reached nextRewardedShareTime, and the reply can move that time
 * forward.
 */
package com.belneza;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays for inviting friends through Facebook, once per period: the server gives the next time an
 * invite pays.
 */
public class FacebookInviteFriendOffer extends Offer {
	private final String message;
	private int nextRewardedShareTime;

	public FacebookInviteFriendOffer(JSONObject wall) throws JSONException {
		super(wall);
		message = wall.optString("message", title);
		nextRewardedShareTime = wall.optInt("next_rewarded_share_time", 0);
	}

	public int getNextRewardedShareTime() {
		return nextRewardedShareTime;
	}

	@Override
	public void onClickInList(final Activity activity) {
		FacebookController.inviteFriend(activity, message, new Callback() {
			public void onFinished(Object... obj) {
				// obj[0] is the Boolean from inviteFriend; it is also false when Facebook was
				// never initialised.
				if (!(Boolean) obj[0]) {
					showMessage(activity, Language.show(R.string.alert_message_connection_error));
				} else if (Util.getCurrentTimeStamp() >= nextRewardedShareTime) {
					complete(activity, "offerwall_facebook_invite_complete", new JSONObject(), new Callback() {
						public void onFinished(Object... reply) {
							if (reply[0] != null) {
								// If the reply lacks the key, the old time is kept; with the
								// default 0, any later invite pays again.
								nextRewardedShareTime = ((JSONObject) reply[0]).optInt("next_rewarded_share_time", nextRewardedShareTime);
							}
						}
					});
				}
			}
		});
	}
}
