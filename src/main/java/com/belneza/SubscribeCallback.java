package com.belneza;

/**
 * This class is the subscribe callback: result, seconds to expiration, order id, product id.
 */
public abstract class SubscribeCallback implements Callback {

    @Override
    public void onFinished(Object... object) {
        Integer secondsToExpiration = object[1] == null ? null : ((Number) object[1]).intValue();
        this.onSubscribe((Boolean) object[0], secondsToExpiration, (String) object[2], (String) object[3]);
    }

    public abstract void onSubscribe(Boolean result, Integer secondsToExpiration, String orderID, String productID);
}
