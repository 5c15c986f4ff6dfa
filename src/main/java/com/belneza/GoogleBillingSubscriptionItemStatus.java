/*
 * Values are set once by the constructor and read through getters. GoogleBillingController builds
 * one per asked product, with isActive true exactly when secondsToExpiration is above 0.
 */
package com.belneza;

/**
 * The status of one subscription product.
 */
public class GoogleBillingSubscriptionItemStatus {
	private String productId;
	private boolean isActive;
	/**
	 * Whole seconds counted from the purchase's expiry; 0 when the product is inactive.
	 */
	private int secondsToExpiration;

	public GoogleBillingSubscriptionItemStatus(String productId, boolean isActive, int secondsToExpiration) {
		this.productId = productId;
		this.isActive = isActive;
		this.secondsToExpiration = secondsToExpiration;
	}

	public String getProductId() {
		return productId;
	}

	public boolean isActive() {
		return isActive;
	}

	public int getSecondsToExpiration() {
		return secondsToExpiration;
	}
}
