/*
 * Collects per-request network metrics and KPI values as JSON objects and sends them in batches.
 * Each entry point (recordMetric, reportKpi, reportCproxyMetric) builds an object with a shared
 * set of timing, size, status and TLS keys and passes it to addMetric. addMetric adds network
 * details and appends the object either to the default batch or to a per-label array. A batch goes
 * to a StatsDispatchTask on a single-thread executor when it reaches batchSize after start().
 * Every non-empty batch is also flushed by a task that reposts itself on a HandlerThread every
 * intervalMs. All batching state is guarded by this object's monitor.
 */
package com.mireto.sdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.mireto.cproxy.CProxyJNI;
import com.mireto.sdk.NetworkUtils.NetworkType;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class MetricsDispatcher {
    private SessionTaskRunner network;
    // Send frequency
    private int intervalMs;
    /**
     * Batch length at which addMetric flushes early, once start() has run; the default batch and
     * each label are checked separately.
     */
    private int batchSize;
    /**
     * Hourly KPI allowance from config; kpiLimitReached admits a quarter of it per 15-minute
     * window, and 0 blocks every KPI.
     */
    private long maxPerWindow = 0L;
    /**
     * Start of the current KPI window in TimeUtil milliseconds; 0 until the first KPI call sets
     * it.
     */
    private long windowStartMs = 0L;
    /**
     * KPIs admitted in the current window, reset to 0 when a new window opens.
     */
    private long windowCount = 0L;
    /**
     * Set after the first run of sendTask in start(); until then addMetric only queues and never
     * flushes on size.
     */
    private boolean started = false;
    /**
     * Applied to default-batch metrics in addMetric; labelled metrics skip it.
     */
    private RuleEvaluator ruleEvaluator;

    /**
     * Runs sendTask on the dispatcher's HandlerThread; created lazily by ensureDispatcher.
     */
    private Handler handler;
    /**
     * Single worker thread, so StatsDispatchTask uploads run one at a time in submission order.
     */
    private ExecutorService executor;
    private String clientKey;
    private String appVersion;
    public static final String TAG = MetricsDispatcher.class.getSimpleName();

    /**
     * Metrics with no label, sent under clientKey; replaced after each flush because the old array
     * is handed to the upload task.
     */
    private JSONArray pendingBatch;
    /**
     * Metrics grouped by label, each batch sent with its label as the key.
     */
    private Map<String, JSONArray> metricsByClientKey;
    private CProxyJNI proxyJni;

    /**
     * Copies settings from config and creates empty queues but starts no thread; the handler and
     * executor appear on the first start() or addMetric call. A null config throws
     * IllegalArgumentException, while the other arguments are stored unchecked.
     */
    public MetricsDispatcher(SdkConfig2 config, String clientKey, String appVersion,
                             SessionTaskRunner network, CProxyJNI proxyJni) {
        if (config == null) {
            throw new IllegalArgumentException("Invalid session configuration");
        }

        this.intervalMs = config.metricSendFrequency;
        this.batchSize = config.metricBatchSize;
        this.maxPerWindow = config.kpiMetricsMaxPerHour;
        this.clientKey = clientKey;
        this.appVersion = appVersion;
        this.network = network;
        this.proxyJni = proxyJni;
        this.pendingBatch = new JSONArray();
        this.metricsByClientKey = new HashMap<>();
        this.ruleEvaluator = new RuleEvaluator(config.rules,
                Rule.ModuleType.RESP_METRICS);
    }

    /**
     * Flushes the default batch and then every labelled batch while holding the dispatcher's
     * monitor, so no metric is added mid-flush. start() makes the first call on the caller's
     * thread; later runs happen on the handler thread.
     */
    private Runnable sendTask = new Runnable() {
        public final void run() {
            try {
                synchronized (MetricsDispatcher.this) {
                    flush(clientKey);
                    // flush only replaces the value of an existing key, which HashMap does not
                    // treat as a structural change, so iterating keySet while flushing does not
                    // throw ConcurrentModificationException.
                    for (String key : metricsByClientKey.keySet()) {
                        flush(key);
                    }
                }
            } catch (Exception ex) {
                Logger.error(TAG, "Failed to send metrics", ex);
                SdkCore.getInstance().reportError(this.getClass(), ex);
            } finally {
                // Reposting in finally keeps the periodic loop alive even when a flush throws.
                handler.postDelayed(sendTask, intervalMs);
            }
        }
    };

    /**
     * Creates the HandlerThread, its Handler and the executor together when either is missing;
     * once both exist, later calls do nothing. It must run before sendTask, whose finally block
     * posts to handler.
     */
    private void ensureDispatcher() {
        if (handler == null || executor == null) {
            HandlerThread handlerThread = new HandlerThread(
                    "NMRequestStatsDispatcher");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
            executor = Executors.newSingleThreadExecutor();
        }
    }

    // Returns true when the KPI limit of the current 15 minute window is reached.
    private synchronized boolean kpiLimitReached() {
        // A zero hourly limit disables KPIs entirely.
        if (maxPerWindow == 0L) {
            return true;
        }

        if (windowStartMs <= 0) {
            windowStartMs = TimeUtil.now(false);
        }

        long nowMs = TimeUtil.now(false);
        // Once more than 15 minutes have passed, a new window starts at this call, which is
        // admitted without a check and counted as the first.
        if (nowMs - windowStartMs > 15 * 60 * 1000L) {
            windowStartMs = nowMs;
            windowCount = 0;
        } else if (windowCount >= maxPerWindow / 4) {
            return true;
        }

        windowCount++;
        return false;
    }

    /**
     * Runs sendTask once immediately, flushing anything queued before start and scheduling the
     * next run; the started flag keeps a second call from starting another repost chain. sendTask
     * locks the same reentrant monitor, so the nested lock does not block.
     */
    public final synchronized void start() {
        ensureDispatcher();
        if (!started) {
            sendTask.run();
            started = true;
        }
    }

    /**
     * Queues a finished request metric with no extra KPI fields; the private overload does the
     * mapping.
     */
    public final synchronized void recordMetric(final NetworkMetric metric) {
        recordMetric(metric, null);
    }

    /**
     * Ignores a null key or value. The KPI becomes a synthetic NetworkMetric whose start and end
     * times are both now, so its ttotal is 0, with key and value carried in the extra JSON.
     */
    public final void reportKpi(final String key, final String value) {
        if (key == null || value == null) {
            return;
        }

        try {
            // KPIs are recorded off the main thread.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                // A call on the main thread re-invokes itself on a new thread and returns at once;
                // the re-entry passes this check because it is no longer on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        reportKpi(key, value);
                    }
                }).start();
                return;
            }

            // Refused KPIs are not counted; only admitted ones raise windowCount.
            if (kpiLimitReached()) {
                return;
            }

            JSONObject jsonData = new JSONObject();
            jsonData.put("KPI_key", key);
            jsonData.put("KPI_value", value);

            NetworkMetric m = new NetworkMetric(SdkCore.getInstance(),
                    999, null, (byte) 0);
            m.startTime = m.requestEnd = TimeUtil.now(false);
            recordMetric(m, jsonData);
        } catch (Exception ex) {
            SdkCore.getInstance().reportError(this.getClass(), ex);
        }
    }

    /**
     * Converts the timing, size, status and TLS arrays into the shared metric schema and queues
     * the result in the default batch. The arrays must hold at least 9, 8, 6 and 12 entries; a
     * shorter or null array throws, and the catch reports it and drops the metric.
     */
    public final synchronized void reportCproxyMetric(final String host,
                                                      final String path, final int method, final int flag,
                                                      long[] timings, long[] sizes, long[] nmMetrics, long[] ssl,
                                                      String jsonData) {
        try {
            // This marker string means the request produces no metric.
            if (jsonData != null && jsonData.equals("DUMMY_REQUEST_JSONDATA")) {
                return;
            }

            // When given, jsonData must be a JSON object; its keys are kept and the fields below
            // overwrite any with the same names. Null starts from an empty object.
            JSONObject data = new JSONObject(jsonData == null ? "{}" : jsonData
                    .trim());

            data.put("cproxy_metric", true);
            data.put("host", host);
            data.put("timestamp", timings[0]);
            data.put("method", method);
            data.put("flag", flag);

            data.put("treqheader", timings[1]);
            data.put("tdns", timings[2]);
            data.put("tconnect", timings[3]);
            // TTFB is the sum of two timing slots, e.g. 30 and 45 give 75.
            data.put("tttfb", timings[4] + timings[5]);
            data.put("tcontent", timings[6]);
            data.put("treqbody", timings[7]);
            data.put("ttotal", timings[8]);

            // Byte totals add header and body sizes, e.g. 400 header and 1600 body bytes received
            // give inbytes 2000.
            data.put("inbytes", sizes[6] + sizes[7]);
            data.put("outbytes", sizes[4] + sizes[5]);
            data.put("header_in_size", sizes[6]);
            data.put("body_in_size", sizes[7]);
            data.put("header_out_size", sizes[4]);
            data.put("body_out_size", sizes[5]);

            data.put("nm_status", nmMetrics[0]);
            data.put("error_sys", nmMetrics[1]);
            data.put("error_aux", nmMetrics[2]);
            data.put("error_timeout", nmMetrics[3]);
            data.put("rc_client", nmMetrics[4]);
            data.put("rc_server", nmMetrics[5]);

            data.put("ssl_status", ssl[0]);
            data.put("ssl_aux", ssl[1]);
            data.put("ssl_version", ssl[2]);
            data.put("ssl_cipher", ssl[3]);
            data.put("ssl_tm_total", ssl[4]);
            data.put("ssl_req_count", ssl[5]);
            data.put("ssl_tm_start", ssl[6]);
            data.put("ssl_tm_nego", ssl[7]);
            data.put("ssl_tm_ttfb", ssl[8]);
            data.put("ssl_tm_ttlb", ssl[9]);
            data.put("ssl_tr_data_inb", ssl[10]);
            data.put("ssl_tr_data_outb", ssl[11]);

            data.put("path", path);

            // A null label routes the metric to the default batch and through the rule evaluator.
            addMetric(data, null);
        } catch (Exception ex) {
            SdkCore.getInstance().reportError(this.getClass(), ex);
        }
    }

    /**
     * Maps a NetworkMetric onto the same keys that reportCproxyMetric fills, using zeros where
     * this request has no value, and merges them into info; a null info becomes an empty object.
     */
    private synchronized void recordMetric(final NetworkMetric metric,
                                           JSONObject info) {
        try {
            if (info == null) {
                info = new JSONObject();
            }

            // SdkConfig.metadata keeps an array of five counters per URL, keyed by scheme, host
            // and path: slots 0 to 3 count proxy methods 0 to 3 and slot 4 counts -1. A
            // proxyStatus of 2 raises slot 2. A value outside -1 to 3 makes getJSONObject throw,
            // and the catch drops the whole metric.
            if (SdkConfig.metadata != null) {
                final String url = "http" + (metric.https ? "s" : "")
                        + "://" + metric.host + metric.path;
                JSONArray metadata = SdkConfig.metadata.optJSONArray(url);
                if (metadata == null) {
                    metadata = new JSONArray();
                    metadata.put(0, new JSONObject("{\"method\":0,\"count\":0}"));
                    metadata.put(1, new JSONObject("{\"method\":1,\"count\":0}"));
                    metadata.put(2, new JSONObject("{\"method\":2,\"count\":0}"));
                    metadata.put(3, new JSONObject("{\"method\":3,\"count\":0}"));
                    metadata.put(4, new JSONObject("{\"method\":-1,\"count\":0}"));
                    SdkConfig.metadata.put(url, metadata);
                }
                int methodIndex = metric.proxyStatus != -1 ? metric.proxyStatus
                        : 4;
                JSONObject methodInfo = SdkConfig.metadata.getJSONArray(url)
                        .getJSONObject(methodIndex);
                methodInfo.put("count", methodInfo.getInt("count") + 1);
            }
            info.put("cproxy_metric", false);
            info.put("req_id", metric.metricId);
            // Ray id and cache status are added only when non-empty.
            if (metric.rayId.length() > 0) {
                info.put("ray_id", metric.rayId);
            }
            if (metric.cacheStatus.length() > 0) {
                info.put("cache_status", metric.cacheStatus);
            }
            info.put("host", metric.host);
            info.put("timestamp", metric.startTime);
            info.put("server_t", metric.clockFlag);
            info.put("http_method", metric.method);
            info.put("method", metric.proxyStatus);
            info.put("flag", 0);

            info.put("treqheader", 0);
            info.put("tdns", 0);
            info.put("tconnect", 0); // Connect time
            // A responseTime of 0 means none was recorded and gives 0; otherwise startTime 1000
            // and responseTime 1250 give 250.
            info
                    .put(
                            "tttfb",
                            (metric.responseTime != 0 ? metric.responseTime
                                    - metric.startTime
                                    : 0)); // TTFB
            info.put("tcontent", 0); // Content time
            info.put("treqbody", 0);
            // For KPI metrics start and end are equal, so this is 0.
            info.put("ttotal", metric.requestEnd - metric.startTime);

            info.put("inbytes", metric.responseBodySize
                    + metric.responseHeadersSize);
            info.put("outbytes", metric.requestBodySize
                    + metric.requestHeadersSize);
            info.put("header_in_size", metric.responseHeadersSize);
            info.put("body_in_size", metric.responseBodySize);
            info.put("header_out_size", metric.requestHeadersSize);
            info.put("body_out_size", metric.requestBodySize);

            info.put("nm_status", 0);
            info.put("sdk_error_code", metric.errorCode);
            info.put("error_sys", 0);
            info.put("error_aux", 0);
            info.put("error_timeout", 0);
            info.put("rc_client", metric.responseCode);
            info.put("rc_server", 0);

            info.put("ssl_status", 0);
            info.put("ssl_aux", 0);
            info.put("ssl_version", 0);
            info.put("ssl_cipher", 0);
            info.put("ssl_tm_total", 0);
            info.put("ssl_req_count", 0);
            info.put("ssl_tm_start", 0);
            info.put("ssl_tm_nego", 0);
            info.put("ssl_tm_ttfb", 0);
            info.put("ssl_tm_ttlb", 0);
            info.put("ssl_tr_data_inb", 0);
            info.put("ssl_tr_data_outb", 0);
            info.put("ssl_alpn", "");

            info.put("metric_source", metric.requestType);
            info.put("req_type", metric.connType);
            info.put("https", metric.https);
            info.put("path", metric.path);
            if (metric.viewName != null && metric.viewName.length() > 0) {
                info.put("view_name", metric.viewName);
            }
            // The metric's label picks the batch: null goes to the default batch, any other value
            // to that label's array.
            addMetric(info, metric.label);
        } catch (Exception ex) {
            SdkCore.getInstance().reportError(this.getClass(), ex);
        }
    }

    /**
     * Drops the metric while SdkCore is not initialized. Otherwise it adds network type, subtype,
     * URL-encoded operator and client IP from the shared SessionTaskRunner, queues the object, and
     * flushes any batch that has reached batchSize, but only after start().
     */
    private synchronized void addMetric(JSONObject data, String label) {
        if (!SdkCore.getInstance().initialized) {
            return;
        }

        try {
            // Metrics can be queued before start(), so the executor that flush needs is created
            // here too.
            ensureDispatcher();

            NetworkType networkType = network.networkType;
            String subType = network.networkSubType.subTypeName;
            String clientIp = network.clientIp;

            data.put("net_type", networkType.typeName);
            // On WiFi the subtype is the literal WIFI rather than the runner's subtype name.
            data.put("net_sub_type", networkType == NetworkType.WIFI ? "WIFI"
                    : subType);
            data.put("net_op", URLEncoder.encode(
                    network.networkOperator, "UTF-8"));
            data.put("clientip", clientIp);

            if (label != null) {
                JSONArray jsonMetrics = metricsByClientKey.get(label);
                if (jsonMetrics == null) {
                    jsonMetrics = new JSONArray();
                }
                jsonMetrics.put(data);
                metricsByClientKey.put(label, jsonMetrics);
            } else {
                pendingBatch.put(data);
                ruleEvaluator.evaluateRules(data);
            }

            // With batchSize 20, the 20th unlabelled metric flushes the default batch only;
            // labelled batches are checked separately below.
            if (pendingBatch.length() >= batchSize && started) {
                flush(clientKey);
            }

            for (Map.Entry<String, JSONArray> e : metricsByClientKey.entrySet()) {
                JSONArray hostMetrics = e.getValue();
                if (hostMetrics != null && hostMetrics.length() >= batchSize
                        && started) {
                    flush(e.getKey());
                }
            }
        } catch (Exception ex) {
            Logger.error(TAG, "Failed to process request metrics", ex);
            SdkCore.getInstance().reportError(this.getClass(), ex);
        }
    }

    /**
     * A key equal to clientKey, ignoring case, selects the default batch; any other key selects
     * that label's array. An empty or absent batch sends nothing.
     */
    private synchronized void flush(String key) {
        boolean customLabel = !key.equalsIgnoreCase(this.clientKey);
        boolean shouldFlush = customLabel ? (metricsByClientKey.get(key) != null &&
                metricsByClientKey.get(key).length() > 0) : pendingBatch.length() > 0;
        if (!shouldFlush) {
            return;
        }

        // TLS warm-up is reported as false when the accelerator or its config is absent.
        boolean tlsWarmupEnabled = false;
        if (SdkCore.getInstance().sslAccelerator != null
                && SdkCore.getInstance().sslAccelerator.config != null) {
            tlsWarmupEnabled = SdkCore.getInstance().sslAccelerator.config.tlsWarmUpEnabled;
        }

        StatsDispatchTask task = new StatsDispatchTask(
                customLabel ? metricsByClientKey.get(key) : pendingBatch,
                key,
                appVersion,
                DeviceInfo.getDeviceId(),
                DeviceInfo.getModel(),
                DeviceInfo.getSdkVersion(),
                network.clientIp,
                proxyJni.accelerated,
                tlsWarmupEnabled,
                proxyJni.lastStatus);
        // The upload runs on the executor thread without this lock, using the device and proxy
        // values read when the task was built.
        executor.submit(task);

        // The submitted task owns the old array, so a fresh array is installed and later metrics
        // never enter the array being uploaded.
        if (customLabel) {
            metricsByClientKey.put(key, new JSONArray());
        } else {
            pendingBatch = new JSONArray();
        }
    }
}
