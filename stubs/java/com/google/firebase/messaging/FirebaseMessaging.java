package com.google.firebase.messaging;

import java.util.UUID;

/**
 * Stand-in for Firebase Cloud Messaging (an outside push service, not rebuilt here): it gives this
 * app install one push token.
 */
public class FirebaseMessaging {

	private static FirebaseMessaging instance;
	private final String token = "fcm-" + UUID.randomUUID();

	public static synchronized FirebaseMessaging getInstance() {
		if (instance == null) {
			instance = new FirebaseMessaging();
		}
		return instance;
	}

	public String getToken() {
		return token;
	}
}
