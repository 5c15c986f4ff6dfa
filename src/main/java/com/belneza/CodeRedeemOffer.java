package com.belneza;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays for a code the game gave out: a tap asks for the code, and an empty code is refused
 * without asking the server.
 */
public class CodeRedeemOffer extends Offer {

	public CodeRedeemOffer(JSONObject wall) throws JSONException {
		super(wall);
	}

	@Override
	public void onClickInList(final Activity activity) {
		final EditText input = new EditText(activity);
		new AlertDialog.Builder(activity)
			.setTitle(Language.show(R.string.dialog_title_redeem_code))
			.setView(input)
			.setPositiveButton(Language.show(R.string.btn_confirm), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					redeem(activity, input.getText().toString().trim());
				}
			})
			.setNegativeButton(Language.show(R.string.btn_cancel), null)
			.show();
	}

	void redeem(Activity activity, String code) {
		if (code.equals("")) {
			showMessage(activity, Language.show(R.string.alert_message_enter_code));
			return;
		}
		try {
			complete(activity, "offerwall_code_redeem", new JSONObject().put("code", code), null);
		} catch (JSONException e) {
		}
	}
}
