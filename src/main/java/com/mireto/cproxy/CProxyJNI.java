/*
 * Loads the native library cproxy once in a static block and exposes it through static wrappers.
 * The private native methods are reached only through wrappers that first check libraryLoaded and
 * otherwise return a fixed fallback such as -2, 4, false or null. Per-proxy state lives on one
 * shared instance installed with setInstance. start shuts down any running proxy, initialises a
 * new one and points the CloudflareProxySelector at its local port. reportMetrics may also hand a
 * metric to a MetricsDispatcher, and reportSuspended reports real suspensions to SdkCore and
 * resets it.
 */
package com.mireto.cproxy;

import com.mireto.sdk.CloudflareProxySelector;
import com.mireto.sdk.InitMetrics;
import com.mireto.sdk.Logger;
import com.mireto.sdk.MetricsDispatcher;
import com.mireto.sdk.ProxySetup;
import com.mireto.sdk.SdkCore;

public class CProxyJNI
{
    public static final String TAG = CProxyJNI.class.getSimpleName();

    public volatile boolean accelerationSetByApp = false;
    public boolean accelerated = false;
    /**
     * cproxy init status
     */
    public boolean started = false;
    public boolean enabled = true;
    public boolean reportingEnabled = true;
    /**
     * When true and a listener is set, reportMetrics also forwards each metric whose cpxmethod is
     * positive to metricsListener.
     */
    public boolean debugLogging = false;
    public boolean proxyActive = false;
    /**
     * Stays -1 until activate stores the result of checkStatus here.
     */
    public int lastStatus = -1;
    public boolean keepAliveEnabled = true;
    public boolean dnsCachingEnabled = true;
    public boolean clientProxyMetricsEnabled = true;
    public boolean np2StreamFastConnectEnabled = true;
    public int np2StreamRetryFastConnect = -1;
    /**
     * Remote cipher suites (option 11) used while TLS is terminated by CProxy
     */
    public static String tlsCipherSuites = "ECDHE-ECDSA-AES128-GCM-SHA256:ECDHE-RSA-AES128-GCM-SHA256";
    /**
     * Indicates if JNI library loaded successfully
     */
    public static boolean libraryLoaded = false;

    static {
        // Throwable is caught so that an UnsatisfiedLinkError leaves libraryLoaded false instead
        // of failing class initialisation; every wrapper then takes its fallback path.
        try {
            System.loadLibrary("cproxy");
            libraryLoaded = true;
        } catch (Throwable e) {
            Logger.error("Initialization", "JNI unable to load. CFMobile does not support this device.");
        }
    }

    public static int setIntValue(int tag, int val) {
        if (!libraryLoaded) return -2;
        return setValue(tag, val);
    }

    /**
     * Exercises both report paths without real data. Id Integer.MIN_VALUE is not Integer.MAX_VALUE
     * and cpxmethod is -1, so reportMetrics forwards to native code but never reaches the
     * listener. The DUMMY_REQUEST_JSONDATA message makes reportSuspended take its stack-walking
     * branch instead of resetting the SDK. setInstance must have run, since reportMetrics reads
     * the instance.
     */
    public static void sendDummyRequest() {
        reportMetrics(Integer.MIN_VALUE, "sct", -1, "sct2", -1, -1, new long[] {-1,0,1,2,3,4,5}, new long[] {-1,0,1,2,3,4,5,6},
                new long[] {-1,0,1,2,3,4}, new long[] {-1,0,1,2,3,4,5,6,7,8,9,10}, "DUMMY_REQUEST_JSONDATA");
        reportSuspended("DUMMY_REQUEST_JSONDATA","call_through");
    }

    private native static int setValue(int tag, int val);   ///*!< Sets int values to CProxy library*/

    public static void setDeviceNetwork(int type, int subtype, int mcc, int mnc) {
        if (!libraryLoaded) return;
        setDeviceNetworkInfo(type,subtype,mcc,mnc);
    }
    private native static void setDeviceNetworkInfo(int type, int subtype, int mcc, int mnc);

    /**
     * state must hold at least four entries, read in order as type, subtype, mcc and mnc; a
     * shorter array throws ArrayIndexOutOfBoundsException.
     */
    public static void setNetworkState(int[] state) {
        setDeviceNetwork(state[0], state[1], state[2], state[3]);
    }

    /**
     * Marks the started proxy active and keeps its first status
     */
    public static void activate() {
        // Needs setInstance to have run first, since instance is dereferenced; with the library
        // missing, lastStatus becomes 4.
        instance.proxyActive = true;
        instance.lastStatus = checkStatus();
    }

    public static void setStringValue(int tag, String cval) {
        if (!libraryLoaded) return;
        setString(tag, cval);
    }

    private native static void setString(int tag, String cval);

    public static void reportMetrics(int id,String host, int flags, String url,
                                     int method, int cpxmethod,
                                     long[] tvalues, long[] tridiotvalues, long[] status_codes, long[] sslvalues, String jsonMetadata) {

        if (libraryLoaded) {
            reportMetricsPlaceholder(id,host, flags, url,method,cpxmethod, tvalues, tridiotvalues,status_codes,sslvalues,jsonMetadata);
        }

        // Integer.MAX_VALUE selects a caller-identification path: the stack is scanned from the
        // innermost frame, and the method name of the first CProxyJNI frame is handed once to
        // native code together with the class name.
        if (id == Integer.MAX_VALUE) {
            StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            for (StackTraceElement element : elements) {
                if (element.getClassName().equals(CProxyJNI.class.getName())) {
                    if (libraryLoaded) {
                        setReportMetricsInfo(CProxyJNI.class.getName(), element.getMethodName());
                    }
                    break ;
                }
            }
        } else {
            // Any other id reaches the Java listener only when debug logging is on, a listener is
            // set and cpxmethod is positive; requires setInstance to have run.
            CProxyJNI cproxy = CProxyJNI.getInstance();
            if (cproxy.debugLogging && cproxy.metricsListener != null && cpxmethod > 0) {
                cproxy.metricsListener.reportCproxyMetric(host, url, method, cpxmethod, tvalues, tridiotvalues, status_codes, sslvalues, jsonMetadata);
            }
        }
    }

    private native static void reportMetricsPlaceholder(int id,String host, int flags, String url,
                                                        int method, int cpxmethod,
                                                        long[] tvalues, long[] tridiotvalues,  long[] status_codes, long[] sslvalues, String jsonMetadata);

    private native static void setReportMetricsInfo(String classname, String methodname);

    public static void setInstance(CProxyJNI proxy) {
        instance = proxy;
    }

    /**
     * keychain_alias is passed in the native keyfile position and the certificate-file argument is
     * always null; returns null when the library is not loaded.
     */
    public static String[] generateKeysAndCerts(String[] hostnames, String uri_hash, String keychain_alias, String alt_names_list_keychain_alias) {
        if (!libraryLoaded) return null;
        return genKeysAndCerts(hostnames, uri_hash, keychain_alias, null, alt_names_list_keychain_alias);
    }

    public static int enableSsl(String keyfile, String certfile) {
        if (!libraryLoaded) return -2;
        return enableSSL(keyfile, certfile);
    }

    public static int getProxyPort() {
        if (!libraryLoaded) return -2;
        return getPort();
    }

    /**
     * A null argument sets int tag 5 to 1; anything else is passed as a string under tag 10.
     * Exceptions are swallowed and the int result is discarded.
     */
    public static void applyOption(String jsonopts) {
        try {
            if (jsonopts == null) {
                setIntValue(5, 1);
                return;
            }
            setStringValue(10, jsonopts);
        } catch (Exception ex) { }
    }

    private native static int getPort();

    public static int checkStatus() {
        if (!libraryLoaded) return 4;
        return check(0);
    }

    /**
     * message must not be null, since it is compared before any null check. After the native
     * forward, a message other than the two dummy strings (matched ignoring case) is reported to
     * SdkCore as a CPX init error and then triggers SdkCore.reset.
     */
    public static void reportSuspended(String message, String info) {
        if (libraryLoaded) {
            reportSuspendedPlaceholder(message, info);
        }

        if (!message.equalsIgnoreCase("DUMMY_SUSPENDED_MESSAGE") &&
                !message.equalsIgnoreCase("DUMMY_REQUEST_JSONDATA") ) {
            SdkCore.getInstance().reportEvent("reportSuspended()\n message: " + message + "\ncproxyinfo: " + info,
                    InitMetrics.InitErrorType.CPX_INIT_ERROR);

            SdkCore.getInstance().reset();
        } else {

            // Dummy messages only tell native code which CProxyJNI method is innermost on the
            // stack, mirroring the Integer.MAX_VALUE path in reportMetrics.
            StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            for (StackTraceElement element : elements) {
                if (element.getClassName().equals(CProxyJNI.class.getName())) {
                    if (libraryLoaded) {
                        setReportSuspendedInfo(CProxyJNI.class.getName(), element.getMethodName());
                    }
                    break ;
                }
            }
        }
    }

    /**
     * serverlist must be non-null because its length is read. An empty list or a proxyTime of zero
     * or less skips that setter, so each part can be updated on its own.
     */
    public static void setServers(String[] serverlist, long proxyTime) {
        if (serverlist.length > 0 && libraryLoaded) setServerList(serverlist);
        if (proxyTime > 0 && libraryLoaded) setServerTime(proxyTime);
    }

    private native static void setServerTime(long proxyTime);

    public static boolean setTlsProxies(String[] tlsPorts) {
        if (!libraryLoaded) return false;
        return setTLSProxyList(tlsPorts);
    }

    public static int disableSsl() {
        if (!libraryLoaded) return -2;
        return disableSSL();
    }

    public static CProxyJNI getInstance() {
        return instance;
    }

    /**
     * The selector is disabled and any previous proxy shut down before init, so nothing is routed
     * through the selector until a new proxy is up. Native results 0 and 1 both count as started.
     * Any other result, including -2 when the library is missing, leaves the selector disabled. An
     * exception is reported to SdkCore and returns false.
     */
    public final boolean start() {
        try {
            proxySettings.setEnabled(false);
            CProxyJNI.shutdownProxy();

            int res = CProxyJNI.initProxy();
            started = ((res == 0) || (res == 1));
            if (started) {
                proxySettings.setProxy(ProxySetup.createProxy(CProxyJNI.getProxyPort()));
                proxySettings.setEnabled(true);
            }

            return this.started;
        } catch (Exception th) {
            SdkCore.getInstance().reportError(getClass(), th);
        }
        return false;
    }

    private native static int shutdown();
    private native static int disableSSL();

    private native static void reportSuspendedPlaceholder(String message, String info);

    private native static void setReportSuspendedInfo(String classname, String methodname);

    public native static void setDebuglogFile (String absolutePath);

    private native static boolean setServerList(String[] serverlist);

    private native static boolean setTLSProxyList(String[] tlsPorts);

    public native static void refreshListener();

    /**
     * 3600 * 1000 ms is 3,600,000 ms, one hour.
     */
    public static int refreshIntervalMs  = 3600 * 1000;
    native  public static int getValueByString(int tag, String requestid);
    native  public static void setClientKey(String clientkey);
    private native static String[] genKeysAndCerts(String[] hostnames, String uri_hash, String keyfile, String crtfile, String alt_names_list_keychain_alias);
    private native static int init();
    private native static int check(int tag);
    private native static int enableSSL(String key, String crt);
    public native static void setSyslogFile (String absolutePath);

    protected MetricsDispatcher metricsListener;
    /**
     * Must be set before start, which dereferences it unconditionally.
     */
    public CloudflareProxySelector proxySettings;


    public CProxyJNI() {
    }

    /**
     * Null until setInstance is called.
     */
    private static CProxyJNI instance;



    public static int initProxy() {
        if (!libraryLoaded) return -2;
        return init();
    }

    /**
     * shutdown cproxy library
     */
    public static void shutdownProxy() {
        if (!libraryLoaded) return;
        shutdown();
    }




    public final void setMetricsListener(MetricsDispatcher listener) {
        metricsListener = listener;
    }





    public final MetricsDispatcher getMetricsListener() {
        return metricsListener;
    }

}
