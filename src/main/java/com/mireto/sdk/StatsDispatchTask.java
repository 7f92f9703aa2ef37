/*
 * Sends one batch of request metrics to the stats endpoint as a gzip-compressed JSON POST. The
 * constructor only stores the batch and the device and app details. run builds the body and adds
 * an extra key field when the SDK's current client key differs from the one given. It then writes
 * the body through a gzip stream and reads the response code to complete the exchange. Nothing is
 * sent for a null or empty batch, and a failure while building the body is reported and ends the
 * run.
 */
package com.mireto.sdk;

import com.mireto.api.CFMobile;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsDispatchTask implements Runnable {
    private static final String TAG = StatsDispatchTask.class.getSimpleName();
    private JSONArray requests;
    private String clientKey;
    private String appVersion;
    private boolean accelerated;
    private boolean tlsWarmup;
    private String clientIp;
    private int spareConn;
    private String deviceId;
    private String model;
    private int osVersion;

    /**
     * The JSON array is stored by reference, so changes made to it before run finishes end up in
     * the body that is sent.
     */
    public StatsDispatchTask(JSONArray requestArray, String clientKey, String appVersion, String deviceId, String model, int osVersion, String clientIp, boolean accelerated, boolean tlsWarmup, int spareConn) {
        requests = requestArray;
        this.clientKey = clientKey;
        this.appVersion = appVersion;

        this.clientIp = clientIp;
        this.deviceId = deviceId;
        this.model = model;
        this.osVersion = osVersion;
        this.accelerated = accelerated;
        this.tlsWarmup = tlsWarmup;
        this.spareConn = spareConn;
    }

    @Override
    public void run() {
        if (requests != null) {
            int length = requests.length();
            if (length != 0) {
                JSONObject bodyObj = new JSONObject();
                try {
                    bodyObj.put("requests", requests);
                    bodyObj.put("clientkey", clientKey);
                    bodyObj.put("os", ApiConfig.getOs());
                    bodyObj.put("os_ver", Integer.toString(osVersion));
                    // The model string is URL-encoded as UTF-8 before it goes into the body.
                    bodyObj.put("model", URLEncoder.encode(model, "UTF-8"));
                    bodyObj.put("app_ver", appVersion);
                    bodyObj.put("sdk_ver", CFMobile.VERSION);
                    bodyObj.put("device_id", deviceId);
                    bodyObj.put("clientip", clientIp);
                    // passthru is sent as the negation of accelerated.
                    bodyObj.put("passthru", !accelerated);
                    bodyObj.put("tls_warmup", tlsWarmup);
                    bodyObj.put("spare_conn", spareConn);

                    // When the SDK's current key differs from the key this task was built with,
                    // both are sent: clientkey carries the task's key and actualClientKey the
                    // current one.
                    if (!clientKey.equals(SdkCore.getInstance().clientKey)) {
                        bodyObj.put("actualClientKey", SdkCore.getInstance().clientKey);
                    }

                } catch (JSONException | UnsupportedEncodingException e) {
                    SdkCore.getInstance().reportError(getClass(), e);
                    return;
                }
                HttpsURLConnection httpsURLConnection = null;
                try {
                    try {
                        OutputStream os;
                        GZIPOutputStream gzipOutputStream;

                        URL url = new URL(ApiConfig.getStatsEndpoint());
                        // The token is set as the Authorization header exactly as returned, with
                        // no prefix added here.
                        String auth = AuthToken.getToken();
                        httpsURLConnection = (HttpsURLConnection) url.openConnection();
                        httpsURLConnection.setUseCaches(false);
                        httpsURLConnection.setRequestProperty("Authorization", auth);
                        httpsURLConnection.setRequestProperty("Content-Type", "application/json");
                        httpsURLConnection.setRequestProperty("Content-Encoding", "gzip");
                        httpsURLConnection.setRequestMethod("POST");
                        httpsURLConnection.setDoOutput(true);
                        os = httpsURLConnection.getOutputStream();
                        // Closing the gzip stream writes the compressed trailer; this must happen
                        // before the response is requested, or the server receives a truncated
                        // body.
                        gzipOutputStream = new GZIPOutputStream(os);
                        gzipOutputStream.write(bodyObj.toString().getBytes());
                        gzipOutputStream.close();
                        os.close();
                        // Reading the response code makes the connection finish the request; the
                        // code itself is discarded, so a server error goes unnoticed here.
                        httpsURLConnection.getResponseCode();
                    } catch (IOException ioe) {
                    } catch (Exception e) {
                        // Network failures land in the IOException catch above and are dropped
                        // silently; only other exceptions reach the SDK's error reporter.
                        SdkCore.getInstance().reportError(this.getClass(), e);
                    }
                    // Runs after normal completion and after caught exceptions; the outer catch
                    // handles anything that escapes these catches by disconnecting and then
                    // rethrowing.
                    if (httpsURLConnection != null) {
                        httpsURLConnection.disconnect();
                    }
                } catch (Throwable th) {
                    if (httpsURLConnection != null) {
                        httpsURLConnection.disconnect();
                    }
                    throw th;
                }
            }
        }
    }
}
