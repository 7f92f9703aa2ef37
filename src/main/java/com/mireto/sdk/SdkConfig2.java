/*
 * Holds the SDK's runtime settings, built from one JSON configuration object. Field initializers
 * act as defaults. The constructor reads enableSDK, enableAcceleration and epochTime with throwing
 * get* calls, and most other keys with opt* calls that fall back to the field's current value, so
 * absent keys keep their defaults. A JSONException that escapes stops parsing at that key, reports
 * an error and an INVALID_CONFIGURATION event, and leaves configLoaded false. Fields already
 * assigned before the failure keep their new values. ListMode and ProbeRunMode are int-constant
 * holders, and ThirdPartyRequestSettings is parsed from its own sub-object.
 */
package com.mireto.sdk;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkConfig2 implements Serializable {
    public static final String LOG_TAG = SdkConfig2.class.getSimpleName();

    /**
     * Set to true only as the last step of the constructor, so it is false whenever a
     * JSONException cut parsing short.
     */
    public boolean configLoaded;

    // Flag that allows the SDK to be turned on/off
    public boolean sdkEnabled = false;

    // Flag that enables acceleration by using CPX when routing the HTTP requests
    public boolean accelerationEnabled;

    // Flag that controls if HTTP 1.1 keep alive optimizations should be applied
    public boolean keepAliveEnabled = true;

    // Flag that controls if DNS response caching optimizations should be applied
    public boolean dnsCachingEnabled = true;

    // Flag that enables metrics from CPX proxy. If it's false all metrics from CPX will be ignored.
    public boolean clientProxyMetricsEnabled = true;

    // Flag that enables NP2 fast connect to avoid a roundtrip time to CPX
    public boolean np2StreamFastConnectEnabled = true;

    // True if the acceleration has to be paused (hibernate) when device screen is off.
    boolean hibernationEnabled = false;

    // If hibernationEnabled is true, this is the span of time between screen on/off when acceleration will have to be paused
    long hibernationDuration = 24 * 60 * 60 * 1000;

    // The frequency at which the metrics take sample data
    public int metricSendFrequency = 10 * 1000;

    // When sending metrics to the server, how many sample data will go into one request
    public int metricBatchSize = 100;

    // Health Checker will run checks at this frequency
    int healthCheckFrequency = 3 * 1000;

    // The TTL of API response cache entries
    int apiResponseCacheTtl = -1;

    // Re-fetch configuration at this interval
    int configRefreshFrequency = -1;

    // epochTime is provided by the API configuration
    long epochTime = -1;

    // Defines the maximum spare TLS connections
    public int tlsMaxSpareConnections = -1;

    /**
     * Stays the empty default unless the JSON holds a non-empty proxyList array, which replaces it
     * in the order given.
     */
    String[] proxyList = {};

    /**
     * Plain int constants rather than an enum. listMode holds one of these and is set to WHITELIST
     * or BLACKLIST only when the matching JSON list is non-empty.
     */
    public static final class ListMode {
        public static final int NONE = 1;
        public static final int WHITELIST = 2;
        public static final int BLACKLIST = 3;
        private static final int[] VALUES = {NONE, WHITELIST, BLACKLIST};

        /**
         * Returns a copy so callers cannot change the shared VALUES array.
         */
        public static int[] values() {
            return VALUES.clone();
        }

        protected ListMode() {
        }
    }

    // Whitelist/Blacklist
    public int listMode = ListMode.NONE;
    /**
     * Maps each listed host to its HTTP methods. Hosts from the plain array form of whitelist or
     * blacklist map to an empty list, and only the object form fills in methods.
     */
    public Map<String, List<String>> hostRules = new HashMap<String, List<String>>();
    /**
     * Both blacklists hold trimmed, non-empty entries only; blanks from the comma-separated form
     * are dropped during parsing.
     */
    List<String> mobileBlacklist = new ArrayList<String>();
    List<String> wifiBlacklist = new ArrayList<String>();

    /**
     * Only rules whose valid flag is set are kept; malformed entries are skipped without failing
     * the whole configuration.
     */
    public List<Rule> rules = new ArrayList<Rule>();

    // Custom headers taken from the configuration.
    public Map<String, String> customRequestHeaders = new HashMap<String, String>();

    // Marks if this settings object has been marked ready.
    boolean ready = false;

    public boolean appendRequestHeaders = true;


    // Host for which secure HTTP connections should be forced.
    public String secureHttpHosts = "";

    // Enable acceleration for WebViews that use default `loadURL` method
    private boolean androidWebViewProxyEnabled = true;

    // Controls whether the SDK should report its exceptions or not.
    boolean exceptionReportingEnabled = true;

    // Controls whether initialisation errors should be reported to the server or not.
    boolean initFailureReportingEnabled = true;

    // If true the SDK will emit metrics but will not do any request redirects
    boolean metricsOnlyMode = true;

    // Enables or disables JS metrics
    private boolean jsMetricsEnabled = true;

    // Truncate view names to this length
    public int viewNameSize = 40;

    // Version of acceleration configuration generation.
    public int acceleratedConfigGeneration = -1;

    /*
    CPX specific settings
    */

    // Controls if warm up tasks are started on boot or not
    public boolean tlsWarmUpEnabled = false;

    // Client's public IP address.
    public String clientIP = "";

    // List of hosts that will be routed via TLS enabled nodes
    public String[] tlsHosts = {};

    // List of proxies that host TLS enabled domains
    String[] tlsProxyList = {};

    // Version of TLS configuration generation.
    public int tlsConfigGeneration = 1;

    // KPI metrics max value per hour
    public long kpiMetricsMaxPerHour = 0;

    /**
     * The cpx and np2 values below use -1 as their default and keep it whenever the key is absent,
     * because each optInt falls back to the field itself.
     */
    public boolean cpxAddNpInfoHeader = false;
    public String cpxRemoteCipherSuites = "";
    public int cpxMaxRequestHeaderSize = -1;
    public int cpxDnsLookupTimeout = -1;
    public int cpxRequestTimeout = -1;
    public int cpxConnectTimeout = -1;
    public int cpxHttpRecvTimeout = -1;
    public int cpxHttpSendTimeout = -1;
    public int cpxKeepAliveTimeout = -1;
    public int cpxTunnelTimeout = -1;
    public int np2ChannelKeepAliveTimeout = -1;
    public int np2ChannelRetryKeepAlive = -1;
    public int np2StreamConnectTimeout = -1;
    public int np2StreamKeepAliveTimeout = -1;
    public int np2StreamRetryFastConnect = -1;
    /**
     * Starts null, but the constructor always overwrites it with optString, which yields an empty
     * string rather than null when the key is missing.
     */
    public String cpxPaperTrailLoggingEndpoint = null;
    // File CProxy writes its debug log to, none when empty
    public String debugLogFile = "";
    // Use CProxy's TLS cipher suites (CProxyJNI.tlsCipherSuites) while TLS hosts are terminated
    public boolean tlsCipherSuitesEnabled = false;
    /**
     * Like the other probe fields, this changes only when probeSettings holds a non-empty
     * probeList.
     */
    public long probeDelayBetweenRequests = 0;

    /**
     * fromValue maps the configuration's raw integer to these constants, so the JSON encoding
     * differs from the stored values.
     */
    public static final class ProbeRunMode {
        public static final int DEFAULT = 1;
        public static final int ALTERNATE = 2;
        private static final int[] VALUES = {DEFAULT, ALTERNATE};

        protected ProbeRunMode() {
        }

        /**
         * Only 0 maps to DEFAULT; every other integer, including negatives, maps to ALTERNATE. For
         * example, 1 gives ALTERNATE (2) and 0 gives DEFAULT (1).
         */
        static int fromValue(int value) {
            switch (value) {
                case 0:
                    return DEFAULT;
                default:
                    return ALTERNATE;
            }
        }

        public static int[] values() {
            return VALUES.clone();
        }
    }

    /**
     * Cleared and refilled only when the configuration lists at least one probe; otherwise it
     * stays empty.
     */
    public ArrayList<String> probeUrls = new ArrayList<>();
    public int probeRepeatCount = 3;
    public long probeRepeatWaitDuration = 5000;
    public long probeRepeatTimeout = 60000;

    /**
     * Remains null unless probe settings with a non-empty probeList are present.
     */
    public String probeClientKey;
    long probeInitDelay = 5000;
    public long probeMaxFrequency = 24 * 60 * 60 * 1000;
    public int probeRunMode = ProbeRunMode.DEFAULT;

    /**
     * Null when the configuration has no thirdPartyRequestSettings object.
     */
    public ThirdPartyRequestSettings thirdPartySettings;

    public SdkConfig2(JSONObject json) {
        try {
            // These three keys are required: a missing or mistyped value throws here, before any
            // optional key is read.
            sdkEnabled = json.getBoolean("enableSDK");
            accelerationEnabled = json.getBoolean("enableAcceleration");
            epochTime = json.getLong("epochTime");

            // optInt returns 0 for a missing or non-numeric key, so only a positive value replaces
            // the -1 default; 0 and negative values leave it at -1.
            configRefreshFrequency = json.optInt("configRefreshFrequency") > 0
                    ? json.getInt("configRefreshFrequency") : configRefreshFrequency;


            keepAliveEnabled = json.optBoolean("enableKeepAlive", keepAliveEnabled);

            dnsCachingEnabled = json.optBoolean("enableDNSCaching", dnsCachingEnabled);

            clientProxyMetricsEnabled = json.optBoolean("enableClientProxyMetrics", clientProxyMetricsEnabled);

            np2StreamFastConnectEnabled = json.optBoolean("enableNP2StreamFastConnect", np2StreamFastConnectEnabled);

            androidWebViewProxyEnabled = json.optBoolean("enableAndroidWebViewProxy", androidWebViewProxyEnabled);

            jsMetricsEnabled = json.optBoolean("enableJSMetrics", jsMetricsEnabled);

            // CPX specific paramaters
            clientIP = json.optString("clientIP", clientIP);

            viewNameSize = json.optInt("viewNameSize", viewNameSize);

            metricSendFrequency = json.optInt("metricSendFrequency", metricSendFrequency);

            metricsOnlyMode = json.optBoolean("metricsOnlyMode", metricsOnlyMode);

            metricBatchSize = json.optInt("metricBatchSize", metricBatchSize);

            healthCheckFrequency = json.optInt("healthCheckFrequency", healthCheckFrequency);

            hibernationEnabled = json.optBoolean("enableHibernation", hibernationEnabled);

            hibernationDuration = json.optLong("hibernationDuration", hibernationDuration);

            tlsWarmUpEnabled = json.optBoolean("enableTLSWarmUp", tlsWarmUpEnabled);

            tlsMaxSpareConnections = json.optInt("tlsMaxSpareConnections", tlsMaxSpareConnections);

            // A present but malformed sub-object throws JSONException from the
            // ThirdPartyRequestSettings constructor, which aborts the whole parse here.
            JSONObject thirdPartySettingsObj = json.optJSONObject("thirdPartyRequestSettings");
            thirdPartySettings = (thirdPartySettingsObj != null)
                    ? new ThirdPartyRequestSettings(thirdPartySettingsObj)
                    : null;

            cpxPaperTrailLoggingEndpoint = json.optString("cpxPaperTrailLoggingEndpoint");
            
            cpxMaxRequestHeaderSize = json.optInt("cpxMaxRequestHeaderSize", cpxMaxRequestHeaderSize);

            cpxRemoteCipherSuites = json.optString("cpxRemoteCipherSuites", cpxRemoteCipherSuites);

            // Unlike its neighbours, the fallback is the literal false rather than the field,
            // which gives the same result given the field's default.
            cpxAddNpInfoHeader = json.optBoolean("cpxAddNPInfoHeader", false);

            debugLogFile = json.optString("debugLogFile", debugLogFile);

            tlsCipherSuitesEnabled = json.optBoolean("enableSSLOption11", tlsCipherSuitesEnabled);

            cpxDnsLookupTimeout = json.optInt("cpxDNSLookupTimeout", cpxDnsLookupTimeout);

            cpxRequestTimeout = json.optInt("cpxRequestTimeout", cpxRequestTimeout);
            cpxConnectTimeout = json.optInt("cpxConnectTimeout", cpxConnectTimeout);

            cpxHttpRecvTimeout = json.optInt("cpxHttpRecvTimeout", cpxHttpRecvTimeout);
            cpxHttpSendTimeout = json.optInt("cpxHttpSendTimeout", cpxHttpSendTimeout);
            cpxKeepAliveTimeout = json.optInt("cpxKeepAliveTimeout", cpxKeepAliveTimeout);
            cpxTunnelTimeout = json.optInt("cpxTunnelTimeout", cpxTunnelTimeout);

            np2ChannelKeepAliveTimeout = json.optInt("np2ChannelKeepAliveTimeout", np2ChannelKeepAliveTimeout);
            np2ChannelRetryKeepAlive = json.optInt("np2ChannelRetryKeepAlive", np2ChannelRetryKeepAlive);
            np2StreamConnectTimeout = json.optInt("np2StreamConnectTimeout", np2StreamConnectTimeout);
            np2StreamKeepAliveTimeout = json.optInt("np2StreamKeepAliveTimeout", np2StreamKeepAliveTimeout);
            np2StreamRetryFastConnect = json.optInt("np2StreamRetryFastConnect", np2StreamRetryFastConnect);
            // Once probeSettings exists, probeList is required: getJSONArray throws if it is
            // missing, which aborts the configuration load.
            JSONObject probeSettings = json.optJSONObject("probeSettings");
            if (probeSettings != null) {
                JSONArray probes = probeSettings.getJSONArray("probeList");
                if (probes != null && probes.length() > 0) {
                    probeUrls.clear();
                    for (int i = 0; i < probes.length(); i++) {
                        JSONObject rule = probes.getJSONObject(i);
                        probeUrls.add(rule.getString("url"));
                    }
                    // With a non-empty probeList, every one of these probe keys is required, and
                    // any missing one aborts the parse. With an empty probeList they are not read
                    // at all and the defaults stand.
                    probeClientKey = probeSettings.getString("probeClientKey");
                    probeDelayBetweenRequests = probeSettings.getLong("probeDelayBetweenRequests");
                    probeRepeatCount = probeSettings.getInt("probeRepeatCount");
                    probeRepeatWaitDuration = probeSettings.getLong("probeRepeatWaitDuration");
                    probeRepeatTimeout = probeSettings.getLong("probeRepeatTimeout");
                    probeInitDelay = probeSettings.getLong("probeInitDelay");
                    probeMaxFrequency = probeSettings.getLong("probeMaxFrequency");
                    // The raw integer goes through fromValue, so a configured 0 is stored as
                    // DEFAULT (1).
                    probeRunMode = ProbeRunMode.fromValue(probeSettings.getInt("probeRunMode"));
                }
            }

            JSONArray rulesJson = json.optJSONArray("rules");

            if (rulesJson != null && rulesJson.length() > 0) {
                for (int i = 0; i < rulesJson.length(); i++) {
                    // The try sits inside the loop, so one bad rule entry is skipped while the
                    // remaining entries are still processed.
                    try {
                        JSONObject rule = rulesJson.getJSONObject(i);
                        Rule r = new Rule(rule);
                        if (r.valid) {
                            rules.add(r);
                        }
                    } catch (JSONException e) {
                        continue;
                    }
                }
            }

            customRequestHeaders.clear();
            JSONObject requestHeadersJson = json.optJSONObject("customRequestHeaders");
            // names() returns null for an empty object, which this check turns into no headers.
            if (requestHeadersJson != null && requestHeadersJson.names() != null) {
                for (int i = 0; i < requestHeadersJson.names().length(); i++) {
                    String header = requestHeadersJson.names().getString(i);
                    String value = requestHeadersJson.getString(header);
                    customRequestHeaders.put(header, value);
                }
            }

            // The local JSONArray shadows the proxyList field, so the field is reached through
            // this.
            JSONArray proxyList = json.optJSONArray("proxyList");

            if (proxyList != null && proxyList.length() > 0) {
                this.proxyList = new String[proxyList.length()];
                for (int i = 0; i < proxyList.length(); i++) {
                    this.proxyList[i] = proxyList.getString(i);
                }
            }

            appendRequestHeaders = json.optBoolean("appendRequestHeaders", appendRequestHeaders);

            exceptionReportingEnabled = json.optBoolean("enableExceptionReporting", exceptionReportingEnabled);

            initFailureReportingEnabled = json.optBoolean("enableInitFailureReporting", initFailureReportingEnabled);

            // Get list of proxies that have TLS enabled
            JSONArray tlsProxyList = json.optJSONArray("tlsProxyList");
            // An absent or empty tlsProxyList keeps the empty default array instead of clearing
            // it.
            if (tlsProxyList != null && tlsProxyList.length() > 0) {
                this.tlsProxyList = new String[tlsProxyList.length()];
                for (int i = 0; i < tlsProxyList.length(); i++) {
                    this.tlsProxyList[i] = tlsProxyList.getString(i);
                }
            }

            // Get list of domains that have TLS enabled for them
            JSONArray tlsHostList = json.optJSONArray("tlsHosts");
            if (tlsHostList != null && tlsHostList.length() > 0) {
                this.tlsHosts = new String[tlsHostList.length()];
                for (int i = 0; i < tlsHostList.length(); i++) {
                    this.tlsHosts[i] = tlsHostList.getString(i);
                }
            }

            tlsConfigGeneration = json.optInt("tlsConfigGeneration", tlsConfigGeneration);

            acceleratedConfigGeneration = json.optInt("acceleratedConfigGeneration", acceleratedConfigGeneration);

            apiResponseCacheTtl = json.optInt("apiResponseCacheTTL", apiResponseCacheTtl);

            // Only one list form is used, chosen in this order: whitelist array, blacklist array,
            // whitelist object, blacklist object; an empty list of any form is passed over. For
            // example, {"whitelist": [], "blacklist": ["a.test"]} picks the blacklist array and
            // sets listMode to BLACKLIST. optJSONArray returns null when the value is an object,
            // which lets the later branches see the object forms.
            JSONArray whitelistHosts = null;
            JSONArray blacklistHosts = null;
            JSONObject whitelistHosts2 = null;
            JSONObject blacklistHosts2 = null;

            // WHITELIST
            if (json.optJSONArray("whitelist") != null && json.getJSONArray("whitelist").length() > 0) {
                whitelistHosts = json.getJSONArray("whitelist");
                listMode = ListMode.WHITELIST;
            } else if (json.optJSONArray("blacklist") != null && json.getJSONArray("blacklist").length() > 0) {
                blacklistHosts = json.getJSONArray("blacklist");
                listMode = ListMode.BLACKLIST;
            } else if (json.optJSONObject("whitelist") != null && json.getJSONObject("whitelist").length() > 0) {
                whitelistHosts2 = json.getJSONObject("whitelist");
                listMode = ListMode.WHITELIST;
            } else if (json.optJSONObject("blacklist") != null && json.getJSONObject("blacklist").length() > 0) {
                blacklistHosts2 = json.getJSONObject("blacklist");
                listMode = ListMode.BLACKLIST;
            }

            // At most one of the four locals is non-null, so hostRules is filled from only the
            // chosen list.
            if (whitelistHosts != null) {
                for (int i = 0; i < whitelistHosts.length(); i++) {
                    hostRules.put(whitelistHosts.getString(i), new ArrayList<String>());
                }
            } else if (blacklistHosts != null) {
                for (int i = 0; i < blacklistHosts.length(); i++) {
                    hostRules.put(blacklistHosts.getString(i), new ArrayList<String>());
                }
            } else if (whitelistHosts2 != null) {
                for (int i = 0; i < whitelistHosts2.names().length(); i++) {
                    String host = whitelistHosts2.names().getString(i);
                    List<String> methods = new ArrayList<>();
                    // A host whose value is not an array gets an empty method list. For example,
                    // {"a.test": ["GET", "POST"], "b.test": true} gives a.test → [GET, POST] and
                    // b.test → [].
                    JSONArray methodsArray = whitelistHosts2.optJSONArray(host);
                    if (methodsArray != null) {
                        for (int j = 0; j < methodsArray.length(); j++) {
                            methods.add(methodsArray.getString(j));
                        }
                    }
                    hostRules.put(host, methods);
                }
            } else if (blacklistHosts2 != null) {
                for (int i = 0; i < blacklistHosts2.names().length(); i++) {
                    String host = blacklistHosts2.names().getString(i);
                    List<String> methods = new ArrayList<>();
                    JSONArray methodsArray = blacklistHosts2.optJSONArray(host);
                    if (methodsArray != null) {
                        for (int j = 0; j < methodsArray.length(); j++) {
                            methods.add(methodsArray.getString(j));
                        }
                    }
                    hostRules.put(host, methods);
                }
            }

            String[] mobile;
            JSONArray blacklistMobile = json.optJSONArray("blacklistMobile");

            // blacklistMobile may be a JSON array or a comma-separated string. With neither
            // present, the empty string splits into one empty entry, which the loop below drops.
            if (blacklistMobile == null) {
                mobile = json.optString("blacklistMobile", "").split(",");
            } else {
                ArrayList<String> mobileList = new ArrayList<>();
                for (int i = 0; i < blacklistMobile.length(); i++) {
                    mobileList.add(blacklistMobile.getString(i));
                }

                mobile = mobileList.toArray(new String[mobileList.size()]);
            }

            // Entries are trimmed and blanks removed. For example, " a, b,,c" yields [a, b, c].
            for (String m : mobile) {
                m = m.trim();
                if (!m.isEmpty()) {
                    mobileBlacklist.add(m);
                }
            }

            String[] wifi;
            JSONArray blacklistWifi = json.optJSONArray("blacklistWifi");
            if (blacklistWifi == null) {
                wifi = json.optString("blacklistWifi", "").split(",");
            } else {
                ArrayList<String> wifiList = new ArrayList<>();
                for (int i = 0; i < blacklistWifi.length(); i++) {
                    wifiList.add(blacklistWifi.getString(i));
                }

                wifi = wifiList.toArray(new String[wifiList.size()]);
            }

            for (String w : wifi) {
                w = w.trim();
                if (!w.isEmpty()) {
                    wifiBlacklist.add(w);
                }
            }

            // An empty or missing value leaves the existing default untouched.
            String hostForHttps = json.optString("secureHTTPHosts", "");
            if (hostForHttps.length() > 0) {
                secureHttpHosts = hostForHttps;
            }

            // Falls back to the literal 0, so a configuration without the key resets this to 0
            // rather than keeping another value.
            kpiMetricsMaxPerHour = json.optLong("kpiMetricsMaxPerHour", 0);
            configLoaded = true;
        } catch (JSONException e) {
            // Both the error report and the configuration event go through the SdkCore singleton;
            // the partly filled object is still returned to the caller.
            SdkCore.getInstance().reportError(getClass(), e);
            SdkCore.getInstance().reportEvent("Invalid configuration: " + e.getMessage(), InitMetrics.InitErrorType.INVALID_CONFIGURATION);
        }
    }

    /**
     * An inner class, so each instance refers to its enclosing SdkConfig2, which is also
     * Serializable. Its constructor converts bad input into JSONException, so the outer
     * constructor's handler deals with it.
     */
    public final class ThirdPartyRequestSettings implements Serializable {
        public final String edgeProxyDomain;
        public final String edgeProxyHost;
        public final Set<String> thirdPartyHosts = new HashSet<>();

        private ThirdPartyRequestSettings(JSONObject thirdPartySettings) throws JSONException {
            // thirdPartyHosts is a required key: getJSONArray throws if it is absent, while an
            // empty array just leaves the set empty.
            JSONArray thirdPartyDomains = thirdPartySettings.getJSONArray("thirdPartyHosts");
            if (thirdPartyDomains != null && thirdPartyDomains.length() > 0) {
                for (int i = 0; i < thirdPartyDomains.length(); i++) {
                    // Hosts are lowercased with Locale.ROOT, so the lowercasing does not depend on
                    // the device's locale.
                    thirdPartyHosts.add(thirdPartyDomains.getString(i).toLowerCase(Locale.ROOT));
                }
            }

            // The domain is required and is lowercased before the host is derived from it.
            edgeProxyDomain = thirdPartySettings.getString("edgeProxyDomain").toLowerCase(Locale.ROOT);

            try {
                edgeProxyHost = new URI("https://" + edgeProxyDomain).getHost();
            } catch (URISyntaxException e) {
                SdkCore.getInstance().reportError(SdkConfig2.class, e);
                // A URISyntaxException is reported and then turned into JSONException, so the
                // outer constructor aborts as it would for any other bad key.
                throw new JSONException("Bad host");
            }
        }
    }
}
