package com.mireto.sdk;

/** The Authorization header of the SDK's backend calls: the client key the SDK was initialised with. */
public final class AuthToken {
    private AuthToken() {
    }

    /**
     * The key is read at each call, so a later initialize with another key takes effect here.
     */
    public static String getToken() {
        return "Bearer " + SdkCore.getInstance().clientKey;
    }
}
