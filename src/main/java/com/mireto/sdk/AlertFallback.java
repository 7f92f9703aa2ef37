/*
 * Runnable that, when run, sends the JSON object it was built with as an ALERT metric through
 * MetricsSender, using the client key held by the SdkCore singleton.
 */
package com.mireto.sdk;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

class AlertFallback implements Serializable, Runnable {

    public static final String TAG = AlertFallback.class.getSimpleName();

    private JSONObject json;

    AlertFallback(JSONObject alertJson) {
        this.json = alertJson;
    }

    public void run() {
        // A null alert JSON makes run a no-op, so nothing is logged or sent.
        if (this.json == null) return;

        Log.d(TAG, "Executing alert fallback for: "+json.toString());

        // send Alert
        MetricsSender am = new MetricsSender(MetricsSender.MetricType.ALERT, SdkCore.getInstance().clientKey, this.json, null, null);
        am.run();
    }
}
