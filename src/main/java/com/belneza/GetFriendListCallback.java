package com.belneza;

import java.util.ArrayList;

/**
 * This class is the Google Game friend list callback (null when not connected).
 */
public abstract class GetFriendListCallback implements Callback {

    @Override
    @SuppressWarnings("unchecked")
    public void onFinished(Object... object) {
        this.onGetFriendList((ArrayList<GoogleUser>) object[0]);
    }

    public abstract void onGetFriendList(ArrayList<GoogleUser> friendList);
}
