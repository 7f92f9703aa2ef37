package com.mireto.sdk;

/**
 * The SDK backend: the configuration API, the stats upload and the diagnostics upload, on one HTTPS host.
 */
public final class ApiConfig {
    /**
     * All three endpoints share this host, so changing it moves configuration, stats and
     * diagnostics together.
     */
    private static final String BASE_URL = "https://sdk-api.cloudflarebolt.com";

    private ApiConfig() {
    }

    public static String getApiUrl() {
        return BASE_URL + "/v1/config";
    }

    public static String getStatsEndpoint() {
        return BASE_URL + "/v1/stats";
    }

    public static String getMetricsUrl() {
        return BASE_URL + "/v1/metrics";
    }

    /**
     * Timeouts are in milliseconds: 15 s to read and 10 s to connect.
     */
    public static int getReadTimeout() {
        return 15000;
    }

    public static int getConnectTimeout() {
        return 10000;
    }

    public static String getPlatform() {
        return "Android";
    }

    public static String getOs() {
        return "android";
    }
}
