package com.belneza;

/**
 * Callback of an API request. It runs on the main thread with the reply
 * {result, resultCode, data}, or an empty JSONObject when the request fails.
 */
public interface APICallback extends Callback {
}
