package com.belneza;

/**
 * This class is the share callback: whether the share sheet opened.
 */
public abstract class ShareCallback implements Callback {

    @Override
    public void onFinished(Object... object) {
        this.onShare((Boolean) object[0]);
    }

    public abstract void onShare(boolean result);
}
