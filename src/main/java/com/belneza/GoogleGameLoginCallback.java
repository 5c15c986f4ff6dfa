package com.belneza;

/**
 * This class is the Google Game login callback.
 * It is used when the process of Google Game login ends.
 */
public abstract class GoogleGameLoginCallback implements Callback {

    @Override
    public void onFinished(Object... object) {
        // The index order has to match the finishLogin arguments: result, ID, name, avatar URL,
        // token. A null in object[0] throws on unboxing, but finishLogin always passes a boolean.
        Boolean result = (Boolean) object[0];
        String playerID = (String) object[1];
        String playerName = (String) object[2];
        String playerAvaterURL = (String) object[3];
        String playerToken = (String) object[4];
        this.onLogin(result, playerID, playerName, playerAvaterURL, playerToken);
    }

    /**
     * This function is wrapped inside the onFinished function. It should be overridden
     * and used instead of onFinished.
     * <p>
     * Actions when Google Game login ends.
     */
    public abstract void onLogin(boolean result, String playerID, String playerName,
                                 String playerAvaterURL, String playerToken);
}
