package com.android.billingclient.api;

/**
 * Stand-in for a billing product's details (part of the Google Play billing stand-in).
 */
public class Product {
	public final String productId, type, price, priceCurrencyCode, title, description;
	public final long priceAmountMicros;
	public final int periodSeconds;

	Product(String productId, String type, String price, long priceAmountMicros, String priceCurrencyCode, String title, String description, int periodSeconds) {
		this.productId = productId;
		this.type = type;
		this.price = price;
		this.priceAmountMicros = priceAmountMicros;
		this.priceCurrencyCode = priceCurrencyCode;
		this.title = title;
		this.description = description;
		this.periodSeconds = periodSeconds;
	}
}
