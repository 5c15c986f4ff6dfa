/*
 * Owns one BillingClient in a static field; init creates and connects it, and onDestroy ends it
 * and clears the flag so a later init builds a new client. Every purchase and query first checks
 * the flag, and without a client each answers its callback at once with a failure. Purchases and
 * subscriptions both go through launchBillingFlow and report synchronously.
 */
package com.belneza;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Product;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;

/**
 * Purchases, subscriptions, subscription status and item details through Google Play billing.
 */
public class GoogleBillingController {
	private static boolean isInit = false;
	private static BillingClient billingClient;

	public static void init(Activity activity) {
		if (!isInit) {
			isInit = true;
			billingClient = new BillingClient(activity.getApplicationContext());
			billingClient.startConnection();
		}
	}

	public static void onDestroy(Activity activity) {
		if (isInit) {
			billingClient.endConnection();
			isInit = false;
		}
	}

	/**
	 * Ends in callback (result, orderId, productId); custom goes with the purchase.
	 */
	public static void purchase(Activity activity, String productId, String custom, PurchaseCallback callback) {
		// A null purchase counts as failed or cancelled, and the callback then gets a null orderId
		// with the requested productId.
		Purchase purchase = isInit ? billingClient.launchBillingFlow(activity, productId, custom) : null;
		if (purchase == null) {
			callback.onFinished(false, null, productId);
		} else {
			callback.onFinished(true, purchase.orderId, purchase.productId);
		}
	}

	/**
	 * Ends in callback (result, secondsToExpiration, orderId, productId).
	 */
	public static void subscribe(Activity activity, String productId, String custom, SubscribeCallback callback) {
		// Same failure path as purchase, with null seconds and orderId.
		Purchase purchase = isInit ? billingClient.launchBillingFlow(activity, productId, custom) : null;
		if (purchase == null) {
			callback.onFinished(false, null, null, productId);
		} else {
			callback.onFinished(true, secondsToExpiration(purchase), purchase.orderId, purchase.productId);
		}
	}

	/**
	 * One status per item asked: active with its seconds to expiration while a sold subscription
	 * runs, else inactive with 0.
	 */
	public static void getSubscriptionItemsStatus(Activity activity, ArrayList<String> items, GetSubscriptionItemsStatusCallback callback) {
		if (!isInit) {
			// The cast makes null a single varargs element, so the callback sees object[0] as null
			// rather than a null array.
			callback.onFinished((ArrayList) null);
			return;
		}
		ArrayList<GoogleBillingSubscriptionItemStatus> result = new ArrayList<GoogleBillingSubscriptionItemStatus>();
		for (String item : items) {
			int seconds = 0;
			// queryPurchases runs again for each item and the longest remaining time wins;
			// purchases with 100 and 3600 seconds left give 3600.
			for (Purchase purchase : billingClient.queryPurchases()) {
				if (purchase.productId.equals(item)) {
					seconds = Math.max(seconds, secondsToExpiration(purchase));
				}
			}
			// An item with no purchase, or only expired ones, ends with 0 seconds and isActive
			// false.
			result.add(new GoogleBillingSubscriptionItemStatus(item, seconds > 0, seconds));
		}
		callback.onFinished(result);
	}

	/**
	 * The details of the items asked that the store knows.
	 */
	public static void getItemsDetail(Activity activity, ArrayList<String> items, GetItemsDetailCallback callback) {
		if (!isInit) {
			// GetItemsDetailCallback reads false from object[0] and passes null, so the other
			// values are never used.
			callback.onFinished(false, null, null);
			return;
		}
		ArrayList<GoogleBillingItem> result = new ArrayList<GoogleBillingItem>();
		// Unknown products are simply absent, and the order follows what queryProducts returns.
		for (Product p : billingClient.queryProducts(items)) {
			result.add(new GoogleBillingItem(p.productId, p.type, p.price, p.priceAmountMicros, p.priceCurrencyCode, p.title, p.description));
		}
		callback.onFinished(true, result);
	}

	private static int secondsToExpiration(Purchase purchase) {
		// Integer division truncates, so an expiry 90,500 ms away gives 90 and a past expiry gives
		// 0; the long is narrowed to int only after clamping.
		return (int) Math.max(0, (purchase.expiryTime - System.currentTimeMillis()) / 1000);
	}
}
