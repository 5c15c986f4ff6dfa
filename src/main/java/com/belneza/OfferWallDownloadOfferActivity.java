/*
 * Finds the DownloadOffer whose id matches the wall_id extra and shows its description, its prize
 * and an accept button; when nothing matches, the screen closes at once. Accepting posts
 * offerwall_download_accept. Only after a successful reply does it mark the offer accepted, open
 * the store page with a referrer that carries the app key, and close.
 */
package com.belneza;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One download offer (extra wall_id). Accepting it tells the server and opens the store.
 * @exclude
 */
public class OfferWallDownloadOfferActivity extends BelnezaSdkBaseActivity {
	DownloadOffer offer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra reads as 0, which matches only an offer whose wall_id is 0.
		int wallId = getIntent().getIntExtra("wall_id", 0);
		for (Offer o : BelnezaSdk.offerList) {
			// The loop does not break, so when ids repeat, the last match wins.
			if (o instanceof DownloadOffer && o.getId() == wallId) {
				offer = (DownloadOffer) o;
			}
		}
		if (offer == null) {
			finish();
			return;
		}
		setTitle(offer.getTitle());
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(this);
		text.setText(offer.getDescription() + "\n+" + offer.getPrizeText());
		layout.addView(text);
		Button accept = new Button(this);
		accept.setText(Language.show(R.string.btn_download_offer_accept));
		accept.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				accept();
			}
		});
		layout.addView(accept);
		setContentView(layout);
	}

	void accept() {
		try {
			Offer.request(this, "offerwall_download_accept", new JSONObject().put("wall_id", offer.getId()), new Callback() {
				public void onFinished(Object... reply) {
					if (reply[0] != null) {
						// The status is set here locally, not taken from the reply.
						offer.status = "accepted";
						Util.openAppStore(OfferWallDownloadOfferActivity.this, offer.getPackageName(), "utm_source=lavamob&utm_medium=offerwall&utm_campaign=" + BelnezaSdk.appKey);
						finish();
					}
				}
			});
		} catch (JSONException e) {
		}
	}
}
