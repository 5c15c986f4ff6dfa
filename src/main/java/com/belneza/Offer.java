package com.belneza;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One offer of the offer wall, built from one entry of offerwall_list's "wall" array. Each kind
 * does its offer in onClickInList; the server pays a completed offer, and the coins reach the game
 * through BelnezaSdk.listener.onAddCoin.
 */
public abstract class Offer {
	protected final int id;
	public String status;
	protected final String title, description;
	protected final int prize;

	public Offer(JSONObject wall) throws JSONException {
		id = wall.getInt("wall_id");
		status = wall.getString("status");
		title = wall.getString("title");
		description = wall.optString("description");
		prize = wall.getInt("prize");
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * The prize as shown to the player: the server's prize times the config's prize_ratio, with the
	 * unit of the current language.
	 */
	public String getPrizeText() {
		return Math.round(prize * BelnezaSdk.prizeRatio) + " " + BelnezaSdk.getUnit();
	}

	public boolean canShowInList(Activity activity) {
		return status.equals("available");
	}

	public abstract void onClickInList(Activity activity);

	/**
	 * Posts an offer action with this offer's wall_id and the given data. On success the offer takes
	 * the status the server gives. The callback gets the reply's data, or null on failure.
	 */
	protected void complete(Activity activity, String action, JSONObject data, final Callback callback) {
		try {
			data.put("wall_id", id);
		} catch (JSONException e) {
		}
		request(activity, action, data, new Callback() {
			public void onFinished(Object... reply) {
				if (reply[0] != null) {
					status = ((JSONObject) reply[0]).optString("status", status);
				}
				if (callback != null) {
					callback.onFinished(reply[0]);
				}
			}
		});
	}

	/**
	 * Posts an offer wall action behind a progress dialog. The coins the server pays go to the game
	 * through BelnezaSdk.listener.onAddCoin and are shown; a failure shows the connection error.
	 * The callback gets the reply's data, or null on failure.
	 */
	static void request(final Activity activity, String action, JSONObject data, final Callback callback) {
		final ProgressDialog progressDialog = ProgressDialog.show(activity, "", Language.show(R.string.dialog_message_processing), true, false);
		new API().request(action, data, new APICallback() {
			public void onFinished(Object... object) {
				progressDialog.dismiss();
				JSONObject json = (JSONObject) object[0];
				JSONObject reply = null;
				try {
					if (json.getBoolean("result")) {
						json.getString("resultCode");
						reply = json.getJSONObject("data");
					}
				} catch (JSONException e) {
				}
				if (reply == null) {
					showMessage(activity, Language.show(R.string.alert_message_connection_error));
				} else {
					int coin = reply.optInt("coin", 0);
					if (coin > 0) {
						BelnezaSdk.listener.onAddCoin(coin);
						showMessage(activity, Language.show(R.string.alert_message_offer_completed, new String[] {String.valueOf(coin), BelnezaSdk.getUnit()}));
					}
				}
				callback.onFinished(reply);
			}
		});
	}

	static void showMessage(Activity activity, String message) {
		if (!activity.isFinishing()) {
			new AlertDialog.Builder(activity)
				.setMessage(message)
				.setTitle(Language.show(R.string.alert_title_tips))
				.setPositiveButton(Language.show(R.string.btn_confirm), null)
				.setCancelable(false)
				.show();
		}
	}
}
