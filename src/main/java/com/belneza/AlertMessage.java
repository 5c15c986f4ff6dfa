package com.belneza;

/**
 * A message the game shows in the lobby or in game. The callback is what the positive button does.
 */
public class AlertMessage {
	private String type, message, positiveButtonText, negativeButtonText;
	private AlertMessageCallback callback, negativeCallback;

	public AlertMessage(String type, String message, String positiveButtonText, String negativeButtonText, AlertMessageCallback negativeCallback, AlertMessageCallback callback) {
		this.type = type;
		this.message = message;
		this.positiveButtonText = positiveButtonText;
		this.negativeButtonText = negativeButtonText;
		this.negativeCallback = negativeCallback;
		this.callback = callback;
	}

	public String getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}

	public String getPositiveButtonText() {
		return positiveButtonText;
	}

	public String getNegativeButtonText() {
		return negativeButtonText;
	}

	public AlertMessageCallback getCallback() {
		return callback;
	}
}
