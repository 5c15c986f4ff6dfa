package com.belneza;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays for installing another app. The player accepts it in OfferWallDownloadOfferActivity, which
 * opens the store; once the app is installed, a tap claims the prize.
 */
public class DownloadOffer extends Offer {
	private final String packageName;
	private final boolean isRecommend;
	private final int buffTime;

	public DownloadOffer(JSONObject wall) throws JSONException {
		super(wall);
		packageName = wall.getString("package_name");
		isRecommend = wall.optString("is_recommend").equals("true");
		buffTime = wall.optInt("buff_time", 0);
	}

	public String getPackageName() {
		return packageName;
	}

	public boolean isRecommend() {
		return isRecommend;
	}

	/**
	 * Whether the server doubles the prize for a while.
	 */
	public boolean hasBuffTime() {
		return buffTime > 0;
	}

	@Override
	public boolean canShowInList(Activity activity) {
		return status.equals("available") || status.equals("accepted");
	}

	@Override
	public void onClickInList(Activity activity) {
		if (status.equals("accepted") && Util.isAppInstalled(activity, packageName)) {
			complete(activity, "offerwall_download_complete", new JSONObject(), null);
		} else {
			Intent intent = new Intent(activity, OfferWallDownloadOfferActivity.class);
			intent.putExtra("wall_id", id);
			activity.startActivity(intent);
		}
	}
}
