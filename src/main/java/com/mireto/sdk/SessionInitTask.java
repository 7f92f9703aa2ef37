/*
 * Calls the SDK API once to fetch the session configuration. It POSTs a form-encoded query of user
 * init properties plus app, device and network details over HTTPS, with an auth token header, and
 * parses the JSON reply into SdkConfig2. User properties come first, and any key matching a
 * reserved name is skipped, ignoring case. The task returns null for an invalid init property, a
 * non-200 status, unparseable JSON or a config that did not load. It returns the parsed config
 * when the SDK is disabled or the request succeeds. The connection is always disconnected at the
 * end.
 */
package com.mireto.sdk;

import android.net.Uri;

import com.mireto.api.CFMobile;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Session init task executed at init.
 */
public class SessionInitTask implements Callable {

    public static final String TAG = SessionInitTask.class.getSimpleName();

    /**
     * Uses case-insensitive ordering, so a user key "appversion" or "APPVERSION" is also filtered
     * out.
     */
    private static Set<String> reservedKeys;

    // The initialization properties map
    private JSONObject initProperties;

    private NetworkUtils.NetworkType networkType;
    private NetworkUtils.NetworkSubType networkSubType;

    private String networkOperator, appVersion, packageName, platform, clientKey, deviceId, model, clientIp;

    /**
     * Parameterized Constructor
     *
     * @param initProperties The initialization properties map
     */
    public SessionInitTask(JSONObject initProperties, String clientKey, String appVersion,
                           String packageName, String platform, String deviceId,
                           String model, int osVersion, NetworkUtils.NetworkType networkType,
                           NetworkUtils.NetworkSubType networkSubType, String operator, String clientIp) {
        super();
        this.initProperties = initProperties;
        this.clientKey = clientKey;
        this.appVersion = appVersion;
        this.packageName = packageName;
        this.platform = platform;
        this.deviceId = deviceId;
        this.model = model;
        this.osVersion = osVersion;
        this.networkType = networkType;
        this.networkSubType = networkSubType;
        this.networkOperator = operator;
        this.clientIp = clientIp;
    }

    // Callback that fires when the SDK is enabled
    private final Runnable callback = null;

    private int osVersion;
    private boolean enabled = true;

    /**
     * Holds the parsed config, which is what call() returns at the end; it stays null until a
     * reply is parsed.
     */
    private SdkConfig2 result;

    static {
        // Names that the task sets itself; a user-supplied property with any of these names is
        // dropped.
        reservedKeys = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        reservedKeys.add("AppVersion");
        reservedKeys.add("PackageName");
        reservedKeys.add("Platform");
        reservedKeys.add("ClientKey");
        reservedKeys.add("DeviceID");
        reservedKeys.add("Model");
        reservedKeys.add("OSVersion");
        reservedKeys.add("NetworkType");
        reservedKeys.add("NetworkSubType");
        reservedKeys.add("NetworkOperator");
        reservedKeys.add("SDKVersion");
        reservedKeys.add("IsFastNetwork");
        reservedKeys.add("ClientLocalIP");
    }

    @Override
    public Object call() {
        if (!enabled) {
            return null;
        }

        // Make an http request to the SDK server
        HttpsURLConnection urlConnection = null;

        try {
            // The token travels as the Authorization header of the POST.
            String token = AuthToken.getToken();
            URL url = new URL(ApiConfig.getApiUrl());
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("Authorization", token);
            urlConnection.setReadTimeout(ApiConfig.getReadTimeout());
            urlConnection.setConnectTimeout(ApiConfig.getConnectTimeout());
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            // Output must be enabled before getOutputStream can supply the request body.
            urlConnection.setDoOutput(true);

            // Build the Uri.
            Uri.Builder builder = new Uri.Builder();

            // Make sure we are still enabled.
            if (!enabled) {
                return null;
            }

            // Add all of the custom parameters provided by the user.
            if (initProperties != null) {
                // A value that getString rejects aborts the whole task with null, not just that
                // key.
                for (Iterator<String> iter = initProperties.keys(); iter.hasNext(); ) {
                    String key = iter.next();
                    try {
                        String value = initProperties.getString(key);
                        if (!reservedKeys.contains(key)) {
                            builder.appendQueryParameter(key, value);
                        }
                    } catch (JSONException e) {
                        Logger.error(TAG, "Invalid init property: " + key);
                        return null;
                    }
                }
            }

            // The task's own parameters are appended after the user ones, so they always reach the
            // query.
            builder.appendQueryParameter("appVersion", appVersion)
                    .appendQueryParameter("packageName", packageName)
                    .appendQueryParameter("platform", platform);

            // Add all of the reserved parameters.
            builder.appendQueryParameter("clientKey", clientKey)
                    .appendQueryParameter("deviceID", deviceId)
                    .appendQueryParameter("model", model)
                    .appendQueryParameter("osVersion", Integer.toString(osVersion))
                    .appendQueryParameter("networkType", networkType.toString())
                    .appendQueryParameter("networkSubType",
                            networkType == NetworkUtils.NetworkType.WIFI ?
                                    "WIFI" : networkSubType.toString())
                    .appendQueryParameter("networkOperator", networkOperator)
                    .appendQueryParameter("sdkVersion", CFMobile.VERSION);
            // Sent only when non-null; SessionTaskRunner defaults clientIp to "", so the parameter
            // is normally present.
            if (clientIp != null)
                builder.appendQueryParameter("clientIP", clientIp);

            // Build the query.
            String query = builder.build().getEncodedQuery();

            // Write the query to the server.
            OutputStream os = urlConnection.getOutputStream();
            // Closing the writer also closes the wrapped stream before the response code is read.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();

            // Check to see if we\'ve got an acceptable response.
            int responseCode = urlConnection.getResponseCode();
            // Any status other than 200, including other 2xx codes, is reported and ends the task
            // with null.
            if (responseCode != HttpsURLConnection.HTTP_OK) {
                SdkCore.getInstance().reportEvent("Invalid API response code: " + responseCode,
                        InitMetrics.InitErrorType.API_FETCH_FAILURE);
                return null;
            }
            // Read the text response from the server and dispose of the reader.
            InputStream is = urlConnection.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            String result = NetworkUtils.readStream(bis);
            try {
                JSONObject object = new JSONObject(result);
                // Make sure we are still enabled.
                if (!enabled) {
                    return null;
                }
                // If we are enabled, then parse the response and create the initialization result.
                else {
                    // A config that reports it did not load is discarded, so callers see null
                    // rather than a partial object.
                    this.result = new SdkConfig2(object);

                    if (!(this.result.configLoaded)) {
                        this.result = null;
                        return null;
                    }

                    // A disabled SDK still returns its config, so the caller can see it was
                    // switched off.
                    if (!this.result.sdkEnabled) {
                        return this.result;
                    }
                }
            } catch (JSONException e) {
                SdkCore.getInstance().reportEvent("Invalid JSON for API response: " + e.getMessage(),
                        InitMetrics.InitErrorType.API_FETCH_FAILURE);
                return null;
            }
            // Closed only on the success path; the early returns above leave it to disconnect in
            // the finally block.
            bis.close();
        } catch (IOException e) {
            // Reported as a fetch failure; execution then falls through and returns whatever
            // result holds.
            SdkCore.getInstance().reportEvent("IOException getting API response: " + e.getMessage(),
                    InitMetrics.InitErrorType.API_FETCH_FAILURE);
        } catch (Exception e) {
            SdkCore.getInstance().reportError(this.getClass(), e);
        } finally {
            if (urlConnection != null) {
                // Runs on every exit path, including the early returns.
                urlConnection.disconnect();
            }
        }
        if (!enabled) {
            return null;
        }

        // If the user has registered a callback, notify it.
        if (callback != null) {
            callback.run();
        }

        return this.result;
    }
}
