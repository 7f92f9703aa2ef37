package com.mireto.sdk;

import android.content.Context;

import com.mireto.cproxy.CProxyJNI;

/** Prepares what the native engine calls back into: the CProxy instance that receives its metrics. */
public final class AppInitializer {
    private AppInitializer() {
    }

    public static void initialize(Context context) {
        if (CProxyJNI.getInstance() == null) {
            CProxyJNI.setInstance(SdkCore.getInstance().cproxy);
        }
    }
}
