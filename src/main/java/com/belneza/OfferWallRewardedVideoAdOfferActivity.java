package com.belneza;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Shows a rewarded video; a video watched to its end pays the rewarded video offer. With the extra
 * isDirectAccess the video starts at once and the screen closes after it.
 * @exclude
 */
public class OfferWallRewardedVideoAdOfferActivity extends BelnezaSdkBaseActivity {
	boolean isDirectAccess;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isDirectAccess = getIntent().getBooleanExtra("isDirectAccess", false);
		Button watch = new Button(this);
		watch.setText(Language.show(R.string.btn_watch_video));
		watch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				watch();
			}
		});
		setContentView(watch);
		if (isDirectAccess) {
			watch();
		}
	}

	void watch() {
		boolean shown = BelnezaSdk.showRewardedVideoAd(this, new Callback() {
			public void onFinished(Object... obj) {
				RewardedVideoAdOffer offer = null;
				for (Offer o : BelnezaSdk.offerList) {
					if (o instanceof RewardedVideoAdOffer && o.canShowInList(OfferWallRewardedVideoAdOfferActivity.this)) {
						offer = (RewardedVideoAdOffer) o;
					}
				}
				if ((Boolean) obj[0] && offer != null) {
					offer.onRewarded(OfferWallRewardedVideoAdOfferActivity.this, new Callback() {
						public void onFinished(Object... reply) {
							closeIfDirect();
						}
					});
				} else {
					closeIfDirect();
				}
			}
		});
		if (!shown) {
			Offer.showMessage(this, Language.show(R.string.alert_message_no_video));
			closeIfDirect();
		}
	}

	private void closeIfDirect() {
		if (isDirectAccess) {
			finish();
		}
	}
}
