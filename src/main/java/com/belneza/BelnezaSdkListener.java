package com.belneza;

/**
 * This interface is the SDK listener.
 *
 */
public interface BelnezaSdkListener {

    /**
     * Callback executed when user gains coin.
     *
     * @param coin The coin count user gained.
     */
	void onAddCoin(int coin);
}
