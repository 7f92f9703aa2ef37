/*
 * Records one HTTP request's timing, sizes, error and proxy outcome, then hands the finished
 * record to the SDK session. A caller builds an instance and calls start or captureRequest to fix
 * the clock flag and start time. It calls setUrl for host and path, and the byte counters as data
 * flows. When a response or failure arrives it calls setError and collectMetrics, and at the end
 * report, which stamps the end time and passes the record to recordMetric. Several of these act
 * only on their first call, guarded by a zero or flag check, so repeated calls keep the earliest
 * values. isCollectable decides beforehand whether a URL should be measured at all.
 */
package com.mireto.sdk;

import android.nfc.TagLostException;
import android.util.Base64DataException;

import com.mireto.cproxy.CProxyJNI;

import java.io.CharConversionException;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.InvalidClassException;
import java.io.InvalidObjectException;
import java.io.NotActiveException;
import java.io.NotSerializableException;
import java.io.ObjectStreamException;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.io.SyncFailedException;
import java.io.UTFDataFormatException;
import java.io.UnsupportedEncodingException;
import java.io.WriteAbortedException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileLockInterruptionException;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.MalformedInputException;
import java.nio.charset.UnmappableCharacterException;
import java.util.HashMap;
import java.util.InvalidPropertiesFormatException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.JarException;
import java.util.zip.ZipException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

import org.apache.http.conn.ConnectTimeoutException;

public class NetworkMetric {
    /**
     * Shared by all instances and starting at 1; getAndIncrement in the constructor gives each
     * generated id a distinct value even when metrics are built on several threads at once.
     */
    private static final AtomicInteger idCounter = new AtomicInteger(1);
    private static final String TAG_NAME = NetworkMetric.class.getSimpleName();
    /**
     * Both tables are keyed by exact runtime class, because setError looks them up with
     * getClass(), so a subclass of a listed exception that is not itself listed falls back to the
     * generic IOException code 1.
     */
    private static final HashMap<Class, Integer> codeByExceptionClass = new HashMap<>();
    private static final HashMap<Class, Integer> codeByIoExceptionType = new HashMap<>();

    /**
     * Set by report so that a metric is handed to the session at most once.
     */
    boolean logged = false;
    /**
     * Set by collectMetrics: 1 for plain HTTP, 2 for HTTPS, and 3 for HTTPS in passthrough mode
     * when the given proxy status is neither 0 nor 1.
     */
    int connType;
    String viewName = "NA";
    int responseCode; // HTTP codes e.g. 200, 401, 500, etc. and 0 means not collected
    /**
     * Stays 0 until setError runs; then -1 for a non-IO exception, 1 for an IOException with no
     * table entry, otherwise the table code, such as 203 for ConnectException.
     */
    int errorCode;
    public long startTime = 0;
    /**
     * Written once by markStartTime and never reset in this class.
     */
    private long phaseStart;
    /**
     * Zero until report runs; report checks it so the end time is stamped only once.
     */
    long requestEnd;
    long requestBodySize;
    long responseBodySize;
    public long requestHeadersSize;
    public long responseHeadersSize;
    int requestType;
    /**
     * Chosen by start or captureRequest and passed to each TimeUtil.now call, so this metric's
     * timestamps share one clock setting.
     */
    boolean clockFlag;
    String method;
    String metricId;
    private String url;
    String host;
    String path;

    String rayId = "";
    String cacheStatus = "";
    public boolean https = false;

    static {

        // Any Exception thrown while filling the tables is swallowed, leaving the entries already
        // added in place.
        try {

            codeByExceptionClass.put(Base64DataException.class, 100);
            codeByExceptionClass.put(CharConversionException.class, 101);
            codeByExceptionClass.put(CharacterCodingException.class, 102);
            codeByExceptionClass.put(ClosedChannelException.class, 103);
            codeByExceptionClass.put(EOFException.class, 104);
            codeByExceptionClass.put(FileLockInterruptionException.class, 105);
            codeByExceptionClass.put(FileNotFoundException.class, 106);
            codeByExceptionClass.put(HttpRetryException.class, 107);
            codeByExceptionClass.put(InterruptedIOException.class, 108);
            codeByExceptionClass.put(InvalidPropertiesFormatException.class, 109);
            codeByExceptionClass.put(MalformedURLException.class, 110);
            codeByExceptionClass.put(MalformedURLException.class, 111);
            codeByExceptionClass.put(ObjectStreamException.class, 112);
            codeByExceptionClass.put(ProtocolException.class, 113);
            codeByExceptionClass.put(SSLException.class, 115);
            codeByExceptionClass.put(SocketException.class, 116);
            codeByExceptionClass.put(SyncFailedException.class, 117);
            codeByExceptionClass.put(TagLostException.class, 118);
            codeByExceptionClass.put(UTFDataFormatException.class, 119);
            codeByExceptionClass.put(UnknownHostException.class, 120);
            codeByExceptionClass.put(UnknownServiceException.class, 121);
            codeByExceptionClass.put(UnsupportedEncodingException.class, 122);
            codeByExceptionClass.put(ZipException.class, 123);

            // setError consults this table before the other one, so a class present in both would
            // get its code from here.
            codeByIoExceptionType.put(AsynchronousCloseException.class, 200);
            codeByIoExceptionType.put(BindException.class, 201);
            codeByIoExceptionType.put(ClosedByInterruptException.class, 202);
            codeByIoExceptionType.put(ConnectException.class, 203);
            codeByIoExceptionType.put(ConnectTimeoutException.class, 204);
            codeByIoExceptionType.put(InvalidClassException.class, 205);
            codeByIoExceptionType.put(InvalidObjectException.class, 206);
            codeByIoExceptionType.put(JarException.class, 207);
            codeByIoExceptionType.put(MalformedInputException.class, 208);
            codeByIoExceptionType.put(NoRouteToHostException.class, 209);
            codeByIoExceptionType.put(NotActiveException.class, 210);
            codeByIoExceptionType.put(NotSerializableException.class, 211);
            codeByIoExceptionType.put(OptionalDataException.class, 212);
            codeByIoExceptionType.put(PortUnreachableException.class, 213);
            codeByIoExceptionType.put(SSLHandshakeException.class, 214);
            codeByIoExceptionType.put(SSLKeyException.class, 215);
            codeByIoExceptionType.put(SSLPeerUnverifiedException.class, 216);
            codeByIoExceptionType.put(SSLProtocolException.class, 217);
            codeByIoExceptionType.put(SocketTimeoutException.class, 218);
            codeByIoExceptionType.put(StreamCorruptedException.class, 219);
            codeByIoExceptionType.put(UnmappableCharacterException.class, 220);
            codeByIoExceptionType.put(WriteAbortedException.class, 221);
        } catch (Exception ignored) {
        }
    }

    /**
     * Zero until collectMetrics runs; its first call stamps this, and later calls leave the
     * response fields alone.
     */
    long responseTime;
    /**
     * 1 when the request took the proxy path; in passthrough mode it is either the caller's value
     * or, when that is 0, the native proxy's answer. That answer is 0 when the native proxy is
     * disabled and -2 when its library is not loaded.
     */
    int proxyStatus;
    String label = null;
    private final SdkCore sdk;


    /**
     * Passes a null id so the shared counter supplies metricId; the label is assigned after the
     * other constructor finishes.
     */
    public NetworkMetric(final SdkCore sdk, int requestType, String label) {
        this(sdk, requestType, null, (byte) 0);
        this.label = label;
    }

    public NetworkMetric(final SdkCore sdk, int requestType, String provisionedId, byte marker) {
        // viewName keeps its default when no activity tracker is present.
        if (sdk.activityTracker != null) {
            this.viewName = sdk.activityTracker.activityName;
        }
        this.sdk = sdk;

        // A provided id is used as is, and the counter is not advanced for it.
        if (provisionedId == null) {
            this.metricId = Integer.toString(idCounter.getAndIncrement());
        } else {
            this.metricId = provisionedId;
        }
        this.requestType = requestType;
    }

    /**
     * All conditions must hold, and a null URL or sdk returns false before the selector is
     * touched. In bypass mode the selector must want to proxy the host and path. Outside bypass
     * mode the selector must report the URL as HTTP-proxied. A null host always fails through the
     * later host check, and hosts flagged by the selector's own-host check are excluded.
     */
    public static boolean isCollectable(URL url, SdkCore sdk) {
        return (url != null) &&
            (sdk != null) &&
            sdk.initialized &&
            (sdk.proxySelector != null) &&
            // If bypass mode is on....
            (!sdk.bypassMode ||
                // then we make sure that there's an actual url and path then see
                // if those would have been proxied
                (url.getHost() == null || url.getPath() == null ||
                    sdk.proxySelector.shouldUseProxy(url.getHost(), url.getPath()))
            ) &&
            // If bypass mode is NOT on...
            (sdk.bypassMode || sdk.proxySelector.isHttpProxied(url)) &&
            // No matter what, this should have an actual host name
            (url.getHost() != null) &&
            // And the host can't be our own
            (!CloudflareProxySelector.isCloudflareHost(url.getHost()));
    }

    /**
     * Sets phaseStart only once and reads clockFlag as it stands, so calling start first makes
     * this timestamp use the same clock as startTime.
     */
    public final void markStartTime() {
        if (phaseStart == 0) {
            phaseStart = TimeUtil.now(clockFlag);
        }
    }

    /**
     * Accumulates across calls, so a body written in chunks of 100 and 50 bytes totals 150.
     */
    public final void addRequestBytes(long blength) {
        requestBodySize += blength;
    }

    /**
     * Starts at -1, which stays for non-IO exceptions. For an IOException the code is 1 unless its
     * exact class is in a table. EOFException gives 104, SocketTimeoutException gives 218, and a
     * plain IOException stays at 1. Each call overwrites the previous code.
     */
    public final void setError(Exception e) {
        this.errorCode = -1;

        if (e instanceof IOException) {
            this.errorCode = 1;
            if (codeByIoExceptionType.containsKey(e.getClass())) {
                this.errorCode = codeByIoExceptionType.get(e.getClass());
            } else if (codeByExceptionClass.containsKey(e.getClass())) {
                this.errorCode = codeByExceptionClass.get(e.getClass());
            }
        }
    }

    /**
     * Only the first call counts: a startTime of 0 means not started, and once it is set the clock
     * flag, start time and method are kept.
     */
    final public void start(String method) {
        if (startTime == 0) {
            clockFlag = TimeUtil.getClockFlag();
            this.startTime = TimeUtil.now(clockFlag);
            this.method = method;
        }
    }

    /**
     * rayId and cacheStatus are updated on every call that passes a non-null value, but the
     * response time, code, connection type and proxy status are fixed by the first call. Any
     * exception, including one from the native lookup, is swallowed and leaves the fields as far
     * as they had been set.
     */
    @SuppressWarnings("unused")
    public final void collectMetrics(final String rayId,
                                     final String cacheStatus,
                                     final int responseCode,
                                     final int proxyStatus,
                                     final boolean isServicePassthru) {
        try {

            if (rayId != null) {
                this.rayId = rayId;
            }

            if (cacheStatus != null) {
                this.cacheStatus = cacheStatus;
            }

            if (this.responseTime == 0) {
                this.responseTime = TimeUtil.now(clockFlag);
                this.responseCode = responseCode;

                // For example, a request that is not passthrough over HTTPS gives connType 2 and
                // proxyStatus 1, while a passthrough HTTPS request with proxyStatus 4 gives
                // connType 3 and proxyStatus 4.
                if (!isServicePassthru) {
                    this.connType = this.https ? 2 : 1;
                    this.proxyStatus = 1;
                } else if (proxyStatus == 0) {
                    // Ask the native proxy for the status of this host, if it is available
                    CProxyJNI cproxy = sdk.cproxy;
                    int status;
                    if (!cproxy.enabled) {
                        status = 0;
                    } else if (!CProxyJNI.libraryLoaded) {
                        status = -2;
                    } else {
                        // Asks the native layer about this metric's host, which is null unless
                        // setUrl ran first.
                        status = CProxyJNI.getValueByString(1, this.host);
                    }
                    this.connType = this.https ? 2 : 1;
                    this.proxyStatus = status;
                } else if (proxyStatus == 1) {
                    this.connType = this.https ? 2 : 1;
                    this.proxyStatus = proxyStatus;
                } else {
                    this.connType = this.https ? 3 : 1;
                    this.proxyStatus = proxyStatus;
                }
            }

        } catch (Exception e) {
        }
    }


    /**
     * Fills the start time, header size and method from the connection only if start has not
     * already run; after start, a call here changes nothing. A null connection is ignored, and
     * failures are reported to the SDK rather than thrown.
     */
    public final void captureRequest(final HttpURLConnection connection) {
        if (connection == null) {
            return;
        }
        if (startTime == 0) {
            try {
                clockFlag = TimeUtil.getClockFlag();
                startTime = TimeUtil.now(clockFlag);
                // The size is the byte length of the header map's string form in the platform
                // charset, an estimate rather than the size on the wire.
                requestHeadersSize = connection.getRequestProperties().toString().getBytes().length;
                method = connection.getRequestMethod();

                // A metric id carried in this request header replaces the generated one, so the
                // record matches the id sent with the request.
                String id = connection.getRequestProperty("CF-Metric-Id");
                if ((id != null) && !id.equals(metricId)) {
                    metricId = id;
                }

            }
            catch (Exception e) {
                SdkCore.getInstance().reportError(this.getClass(), e);
            }
        }

    }

    /**
     * A null URL leaves earlier values in place; report records nothing until url has been set
     * here.
     */
    final public void setUrl(URL url) {
        if (url != null) {
            this.url = url.toString();
            this.host = url.getHost();
            this.path = url.getPath();
        }
    }

    public final void addResponseBytes(long blength) {
        responseBodySize += blength;
    }

    /**
     * Hands the record over once, and only when it has not been reported, has no end time and has
     * a URL from setUrl. Keep-alive requests are skipped without being marked logged. If the
     * session is null, the end time is still stamped and logged is still set, so later calls do
     * nothing.
     */
    public final void report() {
        try {
            if (!logged && (this.requestEnd == 0) && (this.url != null)) {
                // Make sure we don't catch the Keep-Alive calls
                if (!this.path.contains("_neumob_/_keepalive_")) {
                    this.logged = true;
                    this.requestEnd = TimeUtil.now(clockFlag);

                    MetricsDispatcher session = sdk.cpxSession;
                    if (session != null) {
                        session.recordMetric(this);
                    }
                }
            }
        } catch (Exception e) {
            SdkCore.getInstance().reportError(this.getClass(), e);
        }
    }
}
