/*
 * update enables the sign button only once the current time reaches the stored
 * nextSignAvailableTime. sign posts offerwall_contribution_sign through Offer.request, which
 * handles the progress dialog, the coin payout and the error message. A successful reply stores
 * its next_sign_time and refreshes the screen.
 */
package com.belneza;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * The daily sign-in bonus. Signing is open from the time stored under nextSignAvailableTime, which
 * the server gives with each bonus.
 * @exclude
 */
public class OfferWallContributionActivity extends BelnezaSdkBaseActivity {
	private TextView text;
	Button sign;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(Language.show(R.string.offer_wall_title));
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		text = new TextView(this);
		layout.addView(text);
		sign = new Button(this);
		sign.setText(Language.show(R.string.btn_sign));
		sign.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sign();
			}
		});
		layout.addView(sign);
		setContentView(layout);
		update();
	}

	private SharedPreferences settings() {
		return PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	}

	private void update() {
		// A missing key reads as 0, so signing is open the first time.
		boolean open = Util.getCurrentTimeStamp() >= settings().getInt("nextSignAvailableTime", 0);
		text.setText(Language.show(open ? R.string.contribution_message : R.string.alert_message_come_back_later, new String[] {BelnezaSdk.getUnit()}));
		sign.setEnabled(open);
	}

	void sign() {
		Offer.request(this, "offerwall_contribution_sign", new JSONObject(), new Callback() {
			public void onFinished(Object... reply) {
				if (reply[0] != null) {
					// A reply without next_sign_time stores 0, which leaves signing open. commit
					// writes synchronously, so the update call below reads the new value.
					settings().edit().putInt("nextSignAvailableTime", ((JSONObject) reply[0]).optInt("next_sign_time", 0)).commit();
					update();
				}
			}
		});
	}
}
