package com.belneza;

/**
 * This class is the callback of an alert message: what its positive button does.
 */
public abstract class AlertMessageCallback implements Callback {
}
