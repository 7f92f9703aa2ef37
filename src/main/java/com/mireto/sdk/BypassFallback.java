/*
 * Runnable that, when run, turns acceleration off through the SdkCore singleton by calling
 * setAccelerated(false, false).
 */
package com.mireto.sdk;

import android.util.Log;

import java.io.Serializable;

final class BypassFallback implements Serializable, Runnable {

    public static final String TAG = AlertFallback.class.getSimpleName();

    BypassFallback() {}

    /** Turn acceleration off **/
    public final void run() {
        Log.d(TAG, "SDK is turning off acceleration.");
        SdkCore.getInstance().setAccelerated(false, false);
    }
}
