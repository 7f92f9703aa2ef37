package com.mireto.sdk;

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
    private static final String logTag = StatsDispatchTask.class.getSimpleName();
    private JSONArray requests;
    private String clientKey;
    private String appVersion;
    private boolean passthru;
    private boolean tlsWarmup;
    private String clientIp;
    private int spareConn;
    private String deviceId;
    private String model;
    private int osVersion;

    public StatsDispatchTask(JSONArray requestArray, String ck, String av, String deviceId, String model, int osVersion, String clientIp, boolean passthru, boolean tlsWarmup, int spareConn) {
        requests = requestArray;
        clientKey = ck;
        appVersion = av;

        this.clientIp = clientIp;
        this.deviceId = deviceId;
        this.model = model;
        this.osVersion = osVersion;
        this.passthru = passthru;
        this.tlsWarmup = tlsWarmup;
        this.spareConn = spareConn;
    }

    @Override
    public void run() {
        if (requests != null) {
            int length = requests.length();
            if (length != 0) {
                new StringBuilder("Number of stats: ").append(length);
                JSONObject bodyObj = new JSONObject();
                try {
                    bodyObj.put("requests", requests);
                    bodyObj.put("clientkey", clientKey);
                    ApiConfig.getInstance();
                    bodyObj.put("os", ApiConfig.getOs());
                    bodyObj.put("os_ver", Integer.toString(osVersion));
                    bodyObj.put("model", URLEncoder.encode(model, "UTF-8"));
                    bodyObj.put("app_ver", appVersion);
                    bodyObj.put("sdk_ver", "2.1.0");
                    bodyObj.put("device_id", deviceId);
                    bodyObj.put("clientip", clientIp);
                    bodyObj.put("passthru", !passthru);
                    bodyObj.put("tls_warmup", tlsWarmup);
                    bodyObj.put("spare_conn", spareConn);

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

                        ApiConfig.getInstance();
                        URL url = new URL(ApiConfig.getStatsEndpoint());
                        String auth = AuthToken.getAuthorizationHeader();
                        httpsURLConnection = (HttpsURLConnection) url.openConnection();
                        httpsURLConnection.setUseCaches(false);
                        httpsURLConnection.setRequestProperty("Authorization", auth);
                        httpsURLConnection.setRequestProperty("Content-Type", "application/json");
                        httpsURLConnection.setRequestProperty("Content-Encoding", "gzip");
                        httpsURLConnection.setRequestMethod("POST");
                        httpsURLConnection.setDoOutput(true);
                        os = httpsURLConnection.getOutputStream();
                        gzipOutputStream = new GZIPOutputStream(os);
                        gzipOutputStream.write(bodyObj.toString().getBytes());
                        gzipOutputStream.close();
                        os.close();
                        int responseCode = httpsURLConnection.getResponseCode();
                        if (responseCode != 200 && responseCode != 204) {
                            new StringBuilder("Unknown error. Response code: ").append(responseCode).append(", msg: ").append(httpsURLConnection.getResponseMessage());
                        }
                        new StringBuilder("Sent ").append(requests.length()).append(" stats and received response code: ").append(responseCode);
                    } catch (IOException ioe) {
                        new StringBuilder("IOException (NMRequestStatsDispatchTask): ").append(ioe.getMessage());
                    } catch (Exception e) {
                        (new Throwable[1])[0] = e;
                        SdkCore.getInstance().reportError(this.getClass(), e);
                    }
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
