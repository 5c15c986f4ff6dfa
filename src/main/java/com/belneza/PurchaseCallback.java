package com.belneza;

/**
 * This class is the purchase callback: result, order id, product id.
 */
public abstract class PurchaseCallback implements Callback {

    @Override
    public void onFinished(Object... object) {
        this.onPurchase((Boolean) object[0], (String) object[1], (String) object[2]);
    }

    public abstract void onPurchase(Boolean result, String orderId, String productId);
}
