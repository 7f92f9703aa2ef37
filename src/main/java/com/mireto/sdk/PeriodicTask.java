/*
 * Each round fetches every URL in turn and sleeps probeDelayBetweenRequests after each one,
 * including the last. probeRepeatWaitDuration is slept only between rounds. A failing probe is
 * logged and the loop goes on. Interruption ends all rounds and restores the flag, and any other
 * exception, such as a malformed URL, ends the run and goes to sdk.reportError.
 */
package com.mireto.sdk;

import android.content.Context;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Runs the configured probes: each probe URL is fetched probeRepeatCount times, measured like the app's
 * own requests but under probeClientKey, with the configured waits and timeouts.
 */
public class PeriodicTask implements Runnable {
    private static final int PROBE_REQUEST = 4;
    private final SdkConfig2 config;
    private final Context context;
    private final SdkCore sdk;

    public PeriodicTask(SdkConfig2 config, Context context, SdkCore sdk) {
        this.config = config;
        this.context = context;
        this.sdk = sdk;
    }

    @Override
    public void run() {
        try {
            for (int repeat = 0; repeat < config.probeRepeatCount; repeat++) {
                if (repeat > 0) {
                    Thread.sleep(config.probeRepeatWaitDuration);
                }
                for (String probeUrl : config.probeUrls) {
                    probe(new URL(probeUrl));
                    Thread.sleep(config.probeDelayBetweenRequests);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            sdk.reportError(getClass(), e);
        }
    }

    private void probe(URL url) {
        HttpURLConnection conn = null;
        try {
            HttpURLConnection plain = (HttpURLConnection) url.openConnection();
            // HTTPS URLs get the proxied wrapper and plain HTTP gets the metrics wrapper, both
            // tagged as probes under probeClientKey.
            conn = plain instanceof HttpsURLConnection
                    ? new ProxiedHttpsUrlConnection(url, (HttpsURLConnection) plain, sdk, PROBE_REQUEST, config.probeClientKey)
                    : new MetricsHttpURLConnection(url, plain, sdk, PROBE_REQUEST, config.probeClientKey);
            conn.setConnectTimeout((int) config.probeRepeatTimeout);
            conn.setReadTimeout((int) config.probeRepeatTimeout);
            // Sends the request. The error stream is read instead of the input stream when it is
            // present, and the body is read to its end and dropped.
            conn.getResponseCode();
            InputStream in = conn.getErrorStream() != null ? conn.getErrorStream() : conn.getInputStream();
            NetworkUtils.readStream(in);
            in.close();
        } catch (Exception e) {
            Logger.warn(PeriodicTask.class.getSimpleName(), "Probe failed: " + url, e);
        } finally {
            if (conn != null) {
                // Runs on success and on failure alike, for each connection a wrapper was created
                // for.
                conn.disconnect();
            }
        }
    }
}
