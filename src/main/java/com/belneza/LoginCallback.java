package com.belneza;

/**
 * This class is the login callback. BelnezaSdk.login calls it with the logged-in user.
 */
public abstract class LoginCallback implements Callback {

    @Override
    public void onFinished(Object... object) {
        this.onLogin((BelnezaUser) object[0]);
    }

    /**
     * Actions when the login ends, with the logged-in user.
     */
    public abstract void onLogin(BelnezaUser user);
}
