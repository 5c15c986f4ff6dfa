package com.android.billingclient.api;

/**
 * Stand-in for a billing purchase (part of the Google Play billing stand-in). expiryTime is 0 for
 * a one-time product.
 */
public class Purchase {
	public final String orderId, productId, developerPayload;
	public final long purchaseTime, expiryTime;

	Purchase(String orderId, String productId, String developerPayload, long purchaseTime, long expiryTime) {
		this.orderId = orderId;
		this.productId = productId;
		this.developerPayload = developerPayload;
		this.purchaseTime = purchaseTime;
		this.expiryTime = expiryTime;
	}
}
