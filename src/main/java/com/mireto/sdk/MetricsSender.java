/*
 * Uploads one metric payload: it stamps the payload with common device and SDK fields and the
 * metric type code, then POSTs it as gzip-compressed JSON to the metrics URL with an auth token.
 * The outcome goes to two optional callbacks run on the same thread: success for HTTP 200 or 204,
 * and failure for any other status, an I/O error or a field that can't be added. The caller uses
 * them to decide whether to keep or drop the data.
 */
package com.mireto.sdk;

import com.mireto.api.CFMobile;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class MetricsSender implements Runnable {

    private static final String TAG = MetricsSender.class.getSimpleName();

    private JSONObject payload;
    private final String clientKey;
    private final MetricType type;
    private Runnable onSuccess;
    private Runnable onFailure;

    /* Metric types and their codes */
    public enum MetricType {
        /**
         * The code is sent in the "st" field; e.g. EXCEPTION goes out as 1.
         */
        EXCEPTION(1),
        RESP_TIME(2),
        ALERT(3),
        INIT_FAILURE(4);

        final int code;

        MetricType(int code) {
            this.code = code;
        }
    }

    public MetricsSender(final MetricType type, String clientKey, JSONObject payload, Runnable success, Runnable failure) {
        this.type = type;
        this.clientKey = clientKey;
        this.payload = payload;
        this.onSuccess = success;
        this.onFailure = failure;
    }

    @Override
    public void run() {
        // A null payload still yields a request carrying only the common fields; a non-null one is
        // changed in place.
        JSONObject json = this.payload != null ? this.payload : new JSONObject();
        try {
            json.put("timestamp", TimeUtil.now(true));
            json.put("clientkey", clientKey);
            json.put("os", ApiConfig.getOs());
            json.put("os_ver", Integer.toString(DeviceInfo.getSdkVersion()));
            json.put("sdk_ver", CFMobile.VERSION);
            // The model string is URL-encoded as UTF-8 before it goes into the JSON.
            json.put("model", URLEncoder.encode(DeviceInfo.getModel(), "UTF-8"));
            json.put("device_id", DeviceInfo.getDeviceId());
            json.put("st", type.code);
        } catch (Exception e) {
            if (this.onFailure != null) {
                this.onFailure.run();
            }
            return;
        }

        HttpsURLConnection urlConnection = null;
        try {
            String url = ApiConfig.getMetricsUrl();
            URL urlToRequest = new URL(url);
            String authToken = AuthToken.getToken();
            urlConnection = (HttpsURLConnection) urlToRequest.openConnection();
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("Authorization", authToken);
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Content-Encoding", "gzip");
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            OutputStream outputStream = urlConnection.getOutputStream();
            GZIPOutputStream zos = new GZIPOutputStream(outputStream);
            zos.write(json.toString().getBytes());
            // Closing the gzip stream writes its trailer; the body is incomplete before this.
            zos.close();
            outputStream.close();

            // Reading the response code completes the request; only 200 and 204 count as
            // delivered.
            int response = urlConnection.getResponseCode();
            if (response == HttpsURLConnection.HTTP_OK || response == HttpsURLConnection.HTTP_NO_CONTENT) {
                if (this.onSuccess != null) {
                    this.onSuccess.run();
                }
            } else {
                if (this.onFailure != null) {
                    this.onFailure.run();
                }
            }
        } catch (IOException e) {
            if (this.onFailure != null) {
                this.onFailure.run();
            }
        } finally {
            if (urlConnection != null) {
                // Runs on every path once a connection exists, failures included.
                urlConnection.disconnect();
            }
        }
    }
}
