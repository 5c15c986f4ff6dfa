package com.belneza;

import java.util.ArrayList;

/**
 * This class is the subscription status callback: one status per item asked (null on failure).
 */
public abstract class GetSubscriptionItemsStatusCallback implements Callback {

    @Override
    @SuppressWarnings("unchecked")
    public void onFinished(Object... object) {
        this.onGetSubscriptionItemsStatus((ArrayList<GoogleBillingSubscriptionItemStatus>) object[0]);
    }

    public abstract void onGetSubscriptionItemsStatus(ArrayList<GoogleBillingSubscriptionItemStatus> infos);
}
