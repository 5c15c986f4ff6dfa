/*
 * Values are set once by the constructor and only read through getters; GoogleBillingController
 * builds one per product that the store's query returns.
 */
package com.belneza;

/**
 * The details of a Google Play billing product.
 */
public class GoogleBillingItem {
	private String productId, type, price, priceCurrencyCode, title, description;
	/**
	 * Micro-units as Play billing reports them: 1,990,000 for a price of 1.99.
	 */
	private long priceAmountMicros;

	public GoogleBillingItem(String productId, String type, String price, long priceAmountMicros, String priceCurrencyCode, String title, String description) {
		this.productId = productId;
		this.type = type;
		this.price = price;
		this.priceAmountMicros = priceAmountMicros;
		this.priceCurrencyCode = priceCurrencyCode;
		this.title = title;
		this.description = description;
	}

	public String getProductId() {
		return productId;
	}

	public String getType() {
		return type;
	}

	public String getPrice() {
		return price;
	}

	public long getPriceAmountMicros() {
		return priceAmountMicros;
	}

	public String getPriceCurrencyCode() {
		return priceCurrencyCode;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
}
