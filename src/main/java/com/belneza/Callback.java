package com.belneza;

/**
 * This interface is the generic callback of the SDK.
 * The meaning of each value depends on the caller.
 */
public interface Callback {
	void onFinished(Object... object);
}
