package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for Google Play billing (a billing service, not rebuilt here). Its products come from
 * products.json beside it. It answers unpaid: a purchase or a subscription ends with no order,
 * unless a test's own call to setPaying(true) makes it pay. A subscription it sold keeps its
 * expiry, its product's period_seconds after the sale.
 */
public class BillingClient {

	public static final String INAPP = "inapp", SUBS = "subs";

	private static boolean paying = false;
	private static final List<Purchase> purchases = new ArrayList<Purchase>();

	private boolean ready = false;

	/** Test hook: whether purchases are paid. */
	public static void setPaying(boolean paying) {
		BillingClient.paying = paying;
	}

	public BillingClient(Context context) {
	}

	public void startConnection() {
		ready = true;
	}

	public void endConnection() {
		ready = false;
	}

	public boolean isReady() {
		return ready;
	}

	/**
	 * The products of the catalogue among productIds, in the catalogue's order.
	 */
	public List<Product> queryProducts(List<String> productIds) {
		List<Product> result = new ArrayList<Product>();
		for (Product product : catalogue()) {
			if (productIds.contains(product.productId)) {
				result.add(product);
			}
		}
		return result;
	}

	/**
	 * Returns the purchase, or null when it isn't paid or the product is unknown.
	 */
	public Purchase launchBillingFlow(Activity activity, String productId, String developerPayload) {
		if (!ready || !paying) {
			return null;
		}
		for (Product product : catalogue()) {
			if (product.productId.equals(productId)) {
				long now = System.currentTimeMillis();
				long expiry = product.type.equals(SUBS) ? now + product.periodSeconds * 1000L : 0;
				Purchase purchase = new Purchase("GPA." + UUID.randomUUID(), productId, developerPayload, now, expiry);
				synchronized (purchases) {
					purchases.add(purchase);
				}
				return purchase;
			}
		}
		return null;
	}

	public List<Purchase> queryPurchases() {
		synchronized (purchases) {
			return new ArrayList<Purchase>(purchases);
		}
	}

	private static List<Product> catalogue() {
		List<Product> products = new ArrayList<Product>();
		try {
			InputStream in = BillingClient.class.getResourceAsStream("products.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			in.close();
			JSONArray array = new JSONArray(out.toString("UTF-8"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject p = array.getJSONObject(i);
				products.add(new Product(p.getString("productId"), p.getString("type"), p.getString("price"), p.getLong("price_amount_micros"),
						p.getString("price_currency_code"), p.getString("title"), p.getString("description"), p.optInt("period_seconds", 0)));
			}
		} catch (Exception e) {
			throw new IllegalStateException("products.json unreadable", e);
		}
		return products;
	}
}
