package com.belneza;

import java.util.ArrayList;

/**
 * This class is the item details callback: result, then the details of the items asked (null on failure).
 */
public abstract class GetItemsDetailCallback implements Callback {

    @Override
    @SuppressWarnings("unchecked")
    public void onFinished(Object... object) {
        Boolean result = (Boolean) object[0];
        this.onGetItemsDetail(result ? (ArrayList<GoogleBillingItem>) object[1] : null);
    }

    public abstract void onGetItemsDetail(ArrayList<GoogleBillingItem> items);
}
