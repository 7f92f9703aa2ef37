package com.mireto.api;

import android.content.Context;

import com.mireto.sdk.Logger;
import com.mireto.sdk.LegacyHttpClientFactory;
import com.mireto.sdk.OkHttp3ClientFactory;
import com.mireto.sdk.RetrofitFactory;
import com.mireto.sdk.SdkCore;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

import retrofit2.Retrofit;

/**
 * Entry point for the SDK. The SDK is set up through the static initialize method.
 * Usage below:
 * <pre>
 *  {@code
 *    CFMobile.initialize(this, "---key----");
 *  }
 * </pre>
 */
@SuppressWarnings("unused")
public class CFMobile {
    public final static String VERSION = "2.1.0";
    public final static String TAG = CFMobile.class.getSimpleName();
    public final static String PUBLIC_TAG = "Initialization";

    public static final int LOG_DETAIL = 2;
    public static final int LOG_WARNING = 3;
    public static final int LOG_ERROR = 5;
    public static final int LOG_NONE = 15;

    /**
     * OkHttp3 helper method that returns an OkHttpClient
     *
     * Usage:
     * <pre>
     * {@code
     *   OkHttpClient client = CFMobile.createOkHttp3Client();
     *   Request request = new Request.Builder().url(HELLO_ENDPOINT).get().build();
     *   ResponseBody response = client.newCall(request).execute().body();
     * }
     * </pre>
     */
    public static OkHttpClient createOkHttp3Client() {
        return OkHttp3ClientFactory.createClient();
    }

    /**
     * OkHttp3 helper method that builds an OkHttpClient from the given builder
     *
     * Usage:
     * <pre>
     * {@code
     *   OkHttpClient client = CFMobile.createOkHttp3Client(new OkHttpClient.Builder());
     *   Request request = new Request.Builder().url(HELLO_ENDPOINT).get().build();
     *   ResponseBody response = client.newCall(request).execute().body();
     * }
     * </pre>
     */
    public static OkHttpClient createOkHttp3Client(OkHttpClient.Builder builder) {
        return OkHttp3ClientFactory.createClient(builder);
    }

    /**
     * Legacy OkHttp (com.squareup.okhttp) helper method that returns an OkHttpClient
     */
    public static com.squareup.okhttp.OkHttpClient createOkHttpClient() {
        return LegacyHttpClientFactory.createClient();
    }

    public static Retrofit createRetrofit(String baseURL) {
        // Retrofit throws here on a null or malformed base URL, before the factory runs.
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(baseURL);
        return RetrofitFactory.create(builder);
    }

    public static Retrofit createRetrofit(Retrofit.Builder builder) {
        return RetrofitFactory.create(builder);
    }

    /**
     * Maps any Logger level onto the nearest public constant at or above it. For example, 1 gives
     * LOG_DETAIL, 4 gives LOG_ERROR, and anything above 5 gives LOG_NONE.
     */
    public static int getLogLevel() {
        final int logLevel = Logger.getLevel();
        if (logLevel <= LOG_DETAIL) {
            return LOG_DETAIL;
        } else if (logLevel <= LOG_WARNING) {
            return LOG_WARNING;
        } else if (logLevel <= LOG_ERROR){
            return LOG_ERROR;
        } else {
            return LOG_NONE;
        }
    }

    /**
     * Every initialize overload delegates to the four-argument form, passing null for whatever was
     * omitted.
     */
    public static void initialize(Context context, String clientId) {
        initialize(context, clientId, null, null);
    }

    public static void initialize(Context context, String clientId, Runnable callback) {
        initialize(context, clientId, null, callback);
    }

    /**
     * Set configuration information and initialize the SDK
     * @param clientId The client id
     * @param config the JSONObject holding the configuration information
     */
    public static void initialize(Context context, String clientId, JSONObject config) {
        initialize(context, clientId, config, null);
    }

    public static void initialize(Context context, String clientId, JSONObject config, Runnable callback) {
        // Logger is set up first so that the argument errors below can be logged.
        Logger.init();

        Logger.info(PUBLIC_TAG, "Initializing CFMobile");

        // A null client id is always rejected. The 16-character length is only enforced when no
        // config is supplied.
        if (clientId == null || (clientId.length() != 16 && config == null)) {
            Logger.error(PUBLIC_TAG, "Please call initialize with a valid client key");
            throw new IllegalArgumentException("Please call initialize with a valid client key");
        }

        // Both checks throw before SdkCore is reached, so invalid arguments never get passed on to
        // it.
        if (context == null) {
            Logger.error(PUBLIC_TAG, "Invalid context object for CFMobile");
            throw new IllegalArgumentException("Invalid context object for CFMobile");
        }

        SdkCore.getInstance().initialize(context, clientId, config, callback);
    }

    /**
     * Return true if the SdkCore has been initialized.
     */
    public static boolean isInitialized() {
        return SdkCore.getInstance().initialized;
    }

    /**
     * Return true if the SdkCore is authenticated.
     */
    public static boolean isAuthenticated() {
        return SdkCore.getInstance().authenticated;
    }

    /**
     * Report KPI metrics. If no CPX session is present, does nothing.
     *
     * @param metric Name of the metric to report
     * @param param Value of the metric to report
     *
     */
    public static void reportKPIMetrics(String metric, String param) {
        SdkCore sdk = SdkCore.getInstance();
        // Without a CPX session the metric is silently dropped.
        if (sdk.cpxSession != null) {
            sdk.cpxSession.reportKpi(metric, param);
        }
    }

    public static boolean isAccelerated() {
        return SdkCore.getInstance().isAccelerated();
    }

    public static void setAcceleration(boolean enable) {
        SdkCore.getInstance().setAccelerated(enable, true);
    }

    public static void setLogLevel(int level) {
        Logger.setLevel(level);
    }
}
