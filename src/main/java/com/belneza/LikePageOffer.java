/*
 * page_url is required from the wall JSON, so a wall without it makes the constructor throw. A tap
 * completes the offer as soon as the view intent starts, without checking the like. Only a missing
 * viewer stops it, with a connection error message.
 */
package com.belneza;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays for liking a page: a tap opens the page it names.
 */
public class LikePageOffer extends Offer {
	private final String pageUrl;

	public LikePageOffer(JSONObject wall) throws JSONException {
		super(wall);
		pageUrl = wall.getString("page_url");
	}

	@Override
	public void onClickInList(Activity activity) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl)));
		} catch (ActivityNotFoundException e) {
			showMessage(activity, Language.show(R.string.alert_message_connection_error));
			return;
		}
		complete(activity, "offerwall_like_page_complete", new JSONObject(), null);
	}
}
