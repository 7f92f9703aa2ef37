/*
 * Starts and tears down the SDK from one process-wide instance. initialize checks its
 * preconditions and any stored hibernation window, then either runs the init task or registers a
 * receiver for connectivity broadcasts. The init task gets a configuration, either from the
 * serialized cache file or from a blocking fetch through the session runner. It then stores
 * hibernation, cache and refresh settings in shared preferences, starts the native proxy through
 * static CProxyJNI setters, builds or reconfigures the proxy selector, and on the first success
 * registers receivers and lifecycle callbacks. The initialized, authenticated and resetting fields
 * gate repeated runs, and any unsuccessful run ends in reset.
 */
package com.mireto.sdk;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;

import com.mireto.cproxy.CProxyJNI;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Core singleton of the CFMobile SDK.
 */
public class SdkCore {
    
    public static final String TAG = SdkCore.class.getSimpleName();
    /**
     * Created eagerly and shared by every caller and by the init task threads. Only
     * startBackgroundTasks and reset are synchronized; the fields are otherwise read and written
     * without locking.
     */
    private static SdkCore instance = new SdkCore();
    public String clientKey;
    public Context context;
    public JSONObject initOptions;
    /**
     * Holds the native proxy's flags (started, accelerated, accelerationSetByApp and the feature
     * switches) that initCProxy and setAccelerated read and write. initCProxy registers it as the
     * static CProxyJNI instance when none is set.
     */
    public CProxyJNI cproxy = new CProxyJNI();
    public CloudflareProxySelector proxySelector;
    public HealthChecker proxyMonitor;
    public StatusScheduler statusScheduler;
    public SslAccelerator sslAccelerator = null;
    /**
     * Set by the first init task that gets past the resetting check. initialize refuses to run
     * while it is true, and only reset clears it.
     */
    public boolean authenticated = false;
    /**
     * Becomes true only at the end of a fully successful init task. Later runs use it to skip
     * one-time setup (receivers, status scheduler, health checker, routing) and only reconfigure.
     */
    public boolean initialized = false;
    /**
     * Set by reset and cleared by initialize. While it is true, an init task stops after
     * persisting its configuration, before touching the proxy, and resets again in its finally
     * block.
     */
    private boolean resetting = false;
    /**
     * Run once on a new thread by startBackgroundTasks and then nulled. The caller is therefore
     * notified after the first init task ends, whether that task set up the proxy or reset.
     */
    public Runnable completionHandler;
    private InitMetrics eventReporter;
    private ExceptionMetrics errorReporter;
    /**
     * Mirrors the applied configuration's metricsOnlyMode, updated on every run that gets that
     * far.
     */
    public boolean bypassMode = false;
    /**
     * Guards the one-time thread that loads the event reporter.
     */
    private boolean pollingStarted = false;
    public MetricsDispatcher cpxSession;
    public SdkConfig2 config;
    public ActivityLifecycleTracker activityTracker;
    private ConnectivityReceiver connectivityReceiver;
    private NetworkResumeReceiver connectivityWatcher;
    public SessionTaskRunner configFetcher;
    private String packageName;
    private String appVersion;
    /**
     * Passed negated as waitForServer. While it is false, a connected initialize always fetches a
     * fresh config on a new thread after applying any cached one.
     */
    private boolean retryInit = false;
    /**
     * Created on the first successful run and kept across reset. Only its scheduled task is
     * cancelled.
     */
    private ScheduledExecutorService scheduler;
    /**
     * The periodic probe task. Each successful run and each reset cancels it.
     */
    private ScheduledFuture<?> scheduledRefresh;
    
    public static SdkCore getInstance() {
        return instance;
    }
    
    /**
     * Initializes the CFMobile singleton.
     * With a network connection, the init task loads the configuration (cached or fetched) and sets up the proxy.
     * Without one, a receiver is registered that waits for connectivity.
     * @param context The Android application context.
     * @param clientKey Private CFMobile client key.
     * @param options Initialization options sent with the configuration request.
     * @param completionHandler Completion handler to execute when CFMobile initialization is completed.
     */
    public final void initialize(Context context, String clientKey, JSONObject options, Runnable completionHandler) {
        try {
            Logger.info("Initialization","Starting CFMobile initialization.");
            // These guards make repeat calls no-ops: after success, from the first init run until
            // reset, and for a non-Application context. The Application type is needed because
            // lifecycle callbacks are registered on the context later.
            if (initialized) {
                Logger.info("Initialization", "CFMobile is already initialized. Aborting initialize call."); return;
            }
            if (authenticated) {
                Logger.info("Initialization", "CFMobile is already authenticated. Initialization in progress or failed. Aborting initialize call."); return;
            }
            if (!(context instanceof Application)) {
                Logger.info("Initialization", "Application context required. Please use getApplicationContext() to initialize CFMobile"); return;
            }
            // Devices above API level 27 are turned away before any state is stored.
            if (Build.VERSION.SDK_INT > 27) {
                Logger.info("Initialization", "CFMobile does not yet support this Android OS version. Aborting initialize call."); return;
            }
            
            // Fields are stored before the hibernation check, so a hibernating start still records
            // the context, key, reporters and completion handler.
            this.context = context;
            this.clientKey = clientKey;
            this.initOptions = options;
            // Clearing resetting lets init tasks started from here get past their resetting check
            // after an earlier reset.
            this.resetting = false;
            this.packageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            try {
                // The version name feeds the fetcher and the stored-version comparison in the init
                // task. An unknown package falls back to "?".
                this.appVersion = packageManager.getPackageInfo(this.packageName,0).versionName;
            } catch (PackageManager.NameNotFoundException nnfe) {
                this.appVersion = "?";
            }
            
            DeviceInfo.loadDeviceId(this.context);
            this.errorReporter = new ExceptionMetrics(this.context, this.clientKey);
            this.eventReporter = new InitMetrics(this.context, this.clientKey);
            this.completionHandler = completionHandler;
            
            // The accelerator is kept across reset and re-initialize; reset only disables it.
            if (this.sslAccelerator == null) {
                this.sslAccelerator = new SslAccelerator(this.context);
            }
            
            AppInitializer.initialize(context);
            
            // The hibernation window is written by the init task. With start 1000 and duration
            // 500, any now below 1500 aborts here. A start of -1, meaning hibernation is off or
            // was never stored, never hibernates.
            SharedPreferences hibernate = this.context.getSharedPreferences("com.neumob.NMHibernateFile", Context.MODE_PRIVATE);
            long now = TimeUtil.now(false);
            long start = hibernate.getLong("NMHibernateStartTime", -1);
            long duration = hibernate.getLong("NMHibernateDuration", -1);
            boolean hibernating = (start != -1 && now < (start + duration));
            if (hibernating) {
                Logger.info("Initialization", "CFMobile SDK is currently in hibernate mode."); return;
            }
            
            // When connected, any unexpired cached config is applied first and a fetch follows.
            // When offline, nothing runs now and a watcher built with this instance is registered
            // for connectivity broadcasts.
            if (NetworkUtils.isConnected(this.context)) {
                Logger.info("Initialization", "Starting CFMobile init task in background. Time is: " + TimeUtil.now(false));
                startInitTask(loadCachedConfig(), !retryInit);
            } else {
                Logger.info("Initialization","No connection. CFMobile init task will startInitTime when connectivity is detected");
                
                instance.reportEvent("No internet connection. CFMobile may init at a later point in time but the completion handler may have returned false.", InitMetrics.InitErrorType.API_FETCH_FAILURE);
                
                this.connectivityWatcher = new NetworkResumeReceiver(this);
                this.context.registerReceiver(this.connectivityWatcher, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                
            }
        } catch (Exception e) {
            // If the failure came before the exception reporter was created, reportError drops it
            // and only the log line remains.
            Logger.error("Initialization", "Error initializing CFMobile: " + e.getMessage());
            this.reportError(this.getClass(), e);
        }
    }
    
    /**
     * Runs the init task. A cached configuration is applied on the calling thread and a fresh one is then
     * fetched on a new thread; with neither, the fetch runs on the calling thread.
     * @param cachedConfig Cached configuration, or null.
     * @param waitForServer Whether to fetch a fresh configuration on a new thread.
     */
    private void startInitTask(SdkConfig2 cachedConfig, boolean waitForServer) {
        // With a cached config, that config is applied synchronously first, so the proxy can start
        // before the network round trip. The fetch then reruns the task on a new thread, where
        // only reconfiguration happens if the cached run succeeded.
        InitTask task = new InitTask();
        Logger.info("Initialization", "startInitTask");
        // Cases: cached config present runs it here, then fetches on a new thread. No cache with
        // waitForServer true fetches on a new thread only; refreshConfigIfStale uses this case. No
        // cache with waitForServer false blocks the calling thread on the fetch.
        if ((cachedConfig != null) || waitForServer) {
            if (cachedConfig != null) {
                InitTask initialTask = new InitTask();
                initialTask.config = cachedConfig;
                initialTask.run();
            }
            new Thread(task).start();
        } else {
            task.run();
        }
    }
    
    /**
     * Refreshes CFMobile options if older than the configuration refresh frequency.
     * Does nothing if configuration is still fresh and does not execute a new initialization request.
     */
    public final void refreshConfigIfStale() {
        // Needs the context stored by initialize. The two values are written by the init task only
        // for fresh configs with a positive refresh frequency; while they are missing, both read
        // as -1 and no refresh happens.
        SharedPreferences pref = this.context.getSharedPreferences("com.neumob.configRefreshPref", Context.MODE_PRIVATE);
        long now = TimeUtil.now(true);
        long lastFetchTime = pref.getLong("LastFetchTime", -1);
        long refreshFrequency = pref.getLong("FetchFrequency", -1);
        
        // Example: last fetch 10000 with frequency 3600 starts a background fetch once now exceeds
        // 13600. Each call after that starts another fetch until the next fresh config rewrites
        // LastFetchTime.
        boolean refreshConfig = (lastFetchTime > 0 && refreshFrequency > 0 && now > lastFetchTime + refreshFrequency);
        
        if (refreshConfig) {
            this.startInitTask(null, true);
        }
    }
    
    /**
     * Loads CFMobile options from a locally cached copy or from the configuration service and sets up the SDK.
     */
    public final class InitTask implements Runnable {
        /**
         * Preset only for a run with a cached config. When it is left null, the run fetches a
         * configuration and blocks on it.
         */
        SdkConfig2 config;
        
        protected InitTask() {}
    
        @Override
        public final void run() {
            // Runs on the caller's thread or a new one, as startInitTask decides. The order is
            // fixed: get the config, switch the reporters, persist settings, start the proxy,
            // build the selector, set up routing, register receivers, and set initialized last.
            Logger.info("Initialization", "Running NeumobInitTask");
            // Until setup has succeeded, returning or failing resets the SDK
            boolean resetBeforeReturn = true;
            
            try {
                // Non-null when started with a cached configuration
                SdkConfig2 newConfig = this.config;
                
                // Created once and reused by later runs, the connectivity receiver, the proxy
                // selector and the metrics dispatcher.
                if (configFetcher == null) {
                    configFetcher = new SessionTaskRunner(context, clientKey, appVersion, packageName);
                }
                
                // Without a loaded config, block on the network request to get one.
                if (newConfig == null) {
                    // handle.get blocks this thread until the fetch completes. Any exception from
                    // the future is reported and treated as a null config.
                    configFetcher.refresh();
                    Future<SdkConfig2> handle = configFetcher.submit(initOptions);
                    try {
                        newConfig = handle.get();
                    } catch (Exception ex) {
                        newConfig = null;
                        reportError(this.getClass(), ex);
                    }
                    // A failed fetch leaves the configuration in use, and its cached copy, as they are
                    if (newConfig == null && initialized) {
                        resetBeforeReturn = false;
                        return;
                    }
                    // On a first run, a failed or disabled fetch deletes the cached file and
                    // returns with resetBeforeReturn still true. The finally block then resets and
                    // still fires the completion handler.
                    if (newConfig == null || !newConfig.sdkEnabled) {
                        Logger.info("Initialization", "Please check that CFMobile is enabled for v" + appVersion + " in the portal.");
                        context.deleteFile("com.neumob.CachedConfigFile");
                        return;
                    }
                    errorReporter.load();
                }
                
                // The reporting switches follow each applied config, cached or fetched.
                errorReporter.setEnabled(newConfig.exceptionReportingEnabled);
                eventReporter.setEnabled(newConfig.initFailureReportingEnabled);
                
                bypassMode = newConfig.metricsOnlyMode;
                // Metrics-only mode without acceleration skips the proxy setup
                boolean metricsOnly = newConfig.metricsOnlyMode && !newConfig.accelerationEnabled;
                
                // Stored before the proxy steps, so it stays set even if a later step fails and
                // the run resets.
                SdkCore.this.config = newConfig;
                configFetcher.clientIp = newConfig.clientIP;
                
                // Every applied config rewrites the hibernation window. When enabled, it stores
                // now and the configured duration, which initialize compares on its next call.
                // When disabled, it stores -1 for both, clearing any earlier window.
                long start = newConfig.hibernationEnabled ? TimeUtil.now(false) : -1L;
                long duration = newConfig.hibernationEnabled ? newConfig.hibernationDuration : -1L;
                SharedPreferences.Editor editor = context.getSharedPreferences("com.neumob.NMHibernateFile", Context.MODE_PRIVATE).edit();
                editor.putLong("NMHibernateStartTime", start);
                editor.putLong("NMHibernateDuration", duration);
                editor.apply();
                
                // Only a freshly fetched config is written, because loadCachedConfig marks cached
                // ones as ready. A TTL of zero or less stores expiration 0 and deletes the file,
                // so every later loadCachedConfig call rejects the cache.
                if ((newConfig != null) && newConfig.configLoaded && (newConfig.ready == false)) {
                    if (newConfig.apiResponseCacheTtl <= 0) {
                        context.getSharedPreferences("com.neumob.CachedConfigExpirationTime", Context.MODE_PRIVATE)
                            .edit()
                            .putLong("com.neumob.CachedConfigExpirationTime", 0)
                            .apply();
                        context.deleteFile("com.neumob.CachedConfigFile");
                    } else {
                        // Serializes the config. Expiration is epochTime plus the TTL: epochTime
                        // 1000 with TTL 600 stores 1600, which loadCachedConfig compares against
                        // TimeUtil.now(true). A write failure is swallowed and leaves the previous
                        // expiration preference unchanged.
                        FileOutputStream fos = null;
                        ObjectOutputStream os = null;
                        try {
                            fos = context.openFileOutput("com.neumob.CachedConfigFile", Context.MODE_PRIVATE);
                            os = new ObjectOutputStream(fos);
                            os.writeObject(newConfig);
                            os.close();
                            fos.close();
                            
                            long expirationTime = newConfig.epochTime + newConfig.apiResponseCacheTtl;
                            context.getSharedPreferences("com.neumob.CachedConfigExpirationTime", Context.MODE_PRIVATE)
                                .edit()
                                .putLong("com.neumob.CachedConfigExpirationTime", expirationTime)
                                .apply();
                        } catch (IOException ioe) {
                        } finally {
                            try { if (fos != null) fos.close(); if (os != null) os.close(); } catch (IOException none) {}
                        }
                    }
                }
                
                // After a reset, the run stops here with resetBeforeReturn still true, so the
                // finally block calls reset again.
                if (resetting) {
                    return;
                }
                
                // The first applied config stores the app version. When it differs from the stored
                // one, for example "1.0" stored and "1.1" now, the saved acceleration lock and
                // generation are also dropped, so initCProxy locks afresh.
                if (initialized == false) {
                    SharedPreferences pref = context.getSharedPreferences("com.neumob.shared_preferences", Context.MODE_PRIVATE);
                    String oldVersion = pref.getString("com.neumob.keys.stored_app_ver", "");
                    if (!oldVersion.equals(appVersion)) {
                        pref.edit()
                            .putString("com.neumob.keys.stored_app_ver", appVersion)
                            .remove("com.neumob.keys.accelerated_config_generation")
                            .remove("com.neumob.keys.accelerated")
                            .remove("com.neumob.keys.gen_number")
                            .apply();
                        Logger.info(TAG,"Cleared CFMobile configurations for updated app version " + appVersion);
                    }
                    authenticated = true;
                }
                
                // Reached only with a cached config, because a fetched disabled config returned
                // earlier. The run ends without reset, authenticated stays true, and the
                // completion handler still fires.
                if (newConfig.sdkEnabled == false) {
                    Logger.info("Initialization", "CFMobile is not enabled. Check your portal configurations if this is in error.");
                    resetBeforeReturn = false;
                    startBackgroundTasks();
                    return;
                }
                
                // Only fresh configs set the server time; a cached config carries the epochTime of
                // its original fetch.
                if (newConfig.ready == false) {
                    TimeUtil.setServerTime(newConfig.epochTime);
                }
                
                // Unless in metrics-only mode, stop if CProxy fails to start
                if (!metricsOnly && !initCProxy(newConfig)) {
                    return;
                }
                
                // The metrics dispatcher is attached once per CProxy object, and later runs keep
                // the existing listener.
                if (cproxy.getMetricsListener() == null) {
                    cpxSession = new MetricsDispatcher(newConfig, clientKey, appVersion, configFetcher, cproxy);
                    cproxy.setMetricsListener(cpxSession);
                    cpxSession.start();
                }
                
                // The first run builds the selector with the native proxy port. Later runs only
                // update its list mode, host rules and blacklists in place. The selector is built
                // even in metrics-only mode.
                if (proxySelector == null) {
                    proxySelector = new ProxySetup(SdkCore.this, configFetcher, CProxyJNI.getProxyPort(), newConfig.listMode, newConfig.hostRules, newConfig.mobileBlacklist, newConfig.wifiBlacklist).build();
                } else {
                    proxySelector.reconfigure(newConfig.listMode, newConfig.hostRules, newConfig.mobileBlacklist, newConfig.wifiBlacklist);
                }
                if (!metricsOnly) {
                    // A false result keeps resetBeforeReturn true, so the finally block resets
                    // everything set up so far.
                    if (!setupProxyRouting(newConfig)) {
                        return;
                    }
                }
                
                // Created once per initialization cycle, since initialized is false again after
                // reset.
                if (!initialized) {
                    statusScheduler = StatusScheduler.create(SdkCore.this);
                }
                if (!metricsOnly) {
                    if (!initialized) {
                        // The health checker exists only if the first run was not metrics-only.
                        // The connectivity receiver below is then handed a null monitor.
                        proxyMonitor = new HealthChecker(newConfig.healthCheckFrequency, cproxy, proxySelector);
                    }
                }
                
                // Only the first successful run registers these; reset unregisters them.
                if (!initialized) {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    connectivityReceiver = new ConnectivityReceiver(cproxy, configFetcher, proxyMonitor, proxySelector);
                    context.registerReceiver(connectivityReceiver, filter);
                    activityTracker = new ActivityLifecycleTracker(SdkCore.this);
                    ((Application) context).registerActivityLifecycleCallbacks(activityTracker);
                }
                
                if (!metricsOnly) {
                    // TLS acceleration needs API 18 or higher and at least one TLS host. Later
                    // runs push the new generation and host list. The first run sets up the
                    // accelerator only when acceleration ended up on in initCProxy.
                    if (Build.VERSION.SDK_INT >= 18) {
                        if (newConfig.tlsHosts != null && newConfig.tlsHosts.length != 0) {
                            if (initialized) {
                                sslAccelerator.config(newConfig.tlsConfigGeneration, newConfig.tlsHosts);
                            } else if (cproxy.accelerated) {
                                sslAccelerator.setupAccelerator(newConfig);
                            }
                        } else {
                            Logger.info("Initialization", "No SSL hosts are configured");
                        }
                    }
                }
                
                // Fresh configs only: records the time and frequency that refreshConfigIfStale
                // compares. A frequency of 0 or less leaves the previous values in place.
                if (!newConfig.ready && newConfig.configRefreshFrequency > 0) {
                    SharedPreferences.Editor editor2 = context.getSharedPreferences("com.neumob.configRefreshPref", Context.MODE_PRIVATE).edit();
                    editor2.putLong("LastFetchTime", TimeUtil.now(true));
                    editor2.putLong("FetchFrequency", newConfig.configRefreshFrequency);
                    editor2.apply();
                }
                
                // From here on the run counts as successful, and the finally block does not reset.
                resetBeforeReturn = false;
                
                if (!initialized) {
                    Logger.info("Initialization", "Completed initialization for CFMobile v2.1.0");
                }
                
                // The single scheduler thread survives across runs. A new probe task is scheduled
                // only when the config has a probe key and at least one probe URL. It uses the
                // configured initial delay and fixed delay, in milliseconds.
                if (scheduler == null) {
                    scheduler = Executors.newSingleThreadScheduledExecutor();
                }
                if (scheduledRefresh != null) {
                    scheduledRefresh.cancel(true);
                }
                if (newConfig.probeClientKey != null) {
                    if (newConfig.probeUrls.size() > 0) {
                        scheduledRefresh = scheduler.scheduleWithFixedDelay(
                            new PeriodicTask(
                                newConfig,
                                SdkCore.this.context,
                                SdkCore.this
                            ),
                            newConfig.probeInitDelay,
                            newConfig.probeMaxFrequency,
                            TimeUnit.MILLISECONDS
                        );
                    }
                }
                
                // Set only after every step above succeeded. isAccelerated and the one-time-setup
                // checks of later runs depend on it.
                initialized = true;
                startBackgroundTasks();
            } catch (Exception e) {
                // Any exception is reported, and the finally block then resets because
                // resetBeforeReturn is still true.
                reportError(this.getClass(), e);
            } finally {
                // Every path that leaves the flag true resets and still runs the completion
                // handler. These paths are a failed first fetch, a fetched disabled config, the
                // resetting check, a CProxy or routing failure, and an exception.
                if (resetBeforeReturn) {
                    reset();
                    startBackgroundTasks();
                }
            }
        }
    
    }
    
    /**
     * Pushes the config into the native proxy through static CProxyJNI setters. The client key,
     * log files and host lists are sent only while the proxy is not started; the remaining values
     * and initProxy are sent on every call. Returns true, after activating the proxy, only when
     * initProxy reports a start.
     */
    private boolean initCProxy(SdkConfig2 nmConfig) {
        if (CProxyJNI.getInstance() == null) {
            CProxyJNI.setInstance(cproxy);
        }
        
        if (nmConfig.configLoaded == false) {
            return false;
        } else if (nmConfig.sdkEnabled == false) {
            Logger.info("Initialization", "CFMobile is not enabled. Please check your portal configurations settings.");
            return false;
        }
        
        String[] proxyList = nmConfig.tlsProxyList;
        // An empty TLS server list fails only the first initialization. Later runs continue and
        // only log a warning below.
        if ((proxyList.length == 0) && (initialized == false)) {
            reportEvent("CPX server list is empty.", InitMetrics.InitErrorType.CPX_INIT_ERROR);
            return false;
        }
        
        // Cached configs (ready true) pass epochTime divided by 1000, so 5000 becomes 5. Fresh
        // configs pass -1.
        CProxyJNI.setServers(nmConfig.proxyList, nmConfig.ready ? (nmConfig.epochTime / 1000) : -1);
        if (proxyList != null && proxyList.length > 0) {
            CProxyJNI.setTlsProxies(proxyList);
        } else {
            Logger.warn(TAG,"There are currently no servers available for acceleration.");
        }
        
        CProxyJNI.setNetworkState(NetworkUtils.getNetworkState(context));
        
        try {
            if (CProxyJNI.libraryLoaded && context != null && clientKey != null && nmConfig != null) {
                if (!cproxy.started) {
                    if (CProxyJNI.libraryLoaded) {
                        CProxyJNI.setClientKey(clientKey);
                    }
                    String logFile = nmConfig.debugLogFile;
                    if (logFile != null && logFile.length() > 0) {
                        if (CProxyJNI.libraryLoaded) {
                            CProxyJNI.setDebuglogFile(logFile);
                        }
                        if (CProxyJNI.libraryLoaded) {
                            CProxyJNI.setSyslogFile(logFile);
                        }
                    }
                    int listMode = nmConfig.listMode;
                    // In any list mode other than NONE, host names are joined with commas. For a
                    // whitelist with third-party settings, the edge host and the third-party hosts
                    // are appended: hosts h1,h2 with edge e and third-party t1 give "h1,h2,e,t1".
                    // Whitelists and other list modes use different keys.
                    ArrayList<String> hostNames = new ArrayList<>(nmConfig.hostRules.keySet());
                    SdkConfig2.ThirdPartyRequestSettings thirdParty = nmConfig.thirdPartySettings;
                    if (listMode != SdkConfig2.ListMode.NONE) {
                        StringBuilder hosts = new StringBuilder(TextUtils.join(",", hostNames));
                        if (listMode == SdkConfig2.ListMode.WHITELIST && thirdParty != null) {
                            hosts.append(",");
                            hosts.append(thirdParty.edgeProxyHost);
                            hosts.append(",");
                            hosts.append(TextUtils.join(",", thirdParty.thirdPartyHosts));
                        }
                        CProxyJNI.setStringValue(listMode == SdkConfig2.ListMode.WHITELIST ? 7 : 8, hosts.toString());
                    }
                }
                // The config's feature flags are mirrored into cproxy and sent below as 1 or 0.
                cproxy.keepAliveEnabled = nmConfig.keepAliveEnabled;
                cproxy.dnsCachingEnabled = nmConfig.dnsCachingEnabled;
                cproxy.clientProxyMetricsEnabled = nmConfig.clientProxyMetricsEnabled;
                cproxy.np2StreamFastConnectEnabled = nmConfig.np2StreamFastConnectEnabled;
                CProxyJNI.reportMetrics(Integer.MAX_VALUE, "ss", 0, "ss2", 0, 0, new long[]{0L, 1L, 2L, 3L, 4L, 5L, 6L},
                        new long[]{0L, 1L, 2L, 3L, 4L, 5L, 6L, 7L}, new long[]{0L, 1L, 2L, 3L, 4L, 5L},
                        new long[]{0L, 1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L, 9L, 10L, 11L}, "DUMMY_REQUEST_JSONDATA");
                CProxyJNI.reportSuspended("DUMMY_SUSPENDED_MESSAGE", "setup");
                String[] tlsHosts = nmConfig.tlsHosts;
                CProxyJNI.setIntValue(30, tlsHosts != null && tlsHosts.length > 0 ? 1 : 0);
                CProxyJNI.setIntValue(24, nmConfig.cpxAddNpInfoHeader ? 1 : 0);
                // Unless the app pinned acceleration through setAccelerated, the config's value
                // applies, locked per config generation. If the stored generation is at least the
                // config's, the stored choice wins; otherwise the current value and generation are
                // stored. Example: stored 3 with config 2 keeps the stored choice, while config 4
                // overwrites it. A negative generation skips locking.
                if (!cproxy.accelerationSetByApp) {
                    cproxy.accelerated = nmConfig.accelerationEnabled;
                    int generation = nmConfig.acceleratedConfigGeneration;
                    if (generation >= 0) {
                        // The acceleration setting is kept per config generation
                        SharedPreferences sharedPreferences = context.getSharedPreferences("com.neumob.shared_preferences",
                                Context.MODE_PRIVATE);
                        String message;
                        if (sharedPreferences.getInt("com.neumob.keys.accelerated_config_generation", -1) >= generation) {
                            cproxy.accelerated = sharedPreferences.getBoolean("com.neumob.keys.accelerated", cproxy.accelerated);
                            message = new StringBuilder("User is locked to acceleration ").append(cproxy.accelerated ? "ON" : "OFF")
                                    .toString();
                        } else {
                            sharedPreferences.edit().putInt("com.neumob.keys.accelerated_config_generation", generation)
                                    .putBoolean("com.neumob.keys.accelerated", cproxy.accelerated).apply();
                            message = new StringBuilder("User will be locked to acceleration ").append(cproxy.accelerated ? "ON" : "OFF")
                                    .toString();
                        }
                        Logger.info("Initialization", message);
                    }
                }
                // Key 1 takes the inverse of accelerated: 1 when off, 0 when on. setAccelerated
                // uses the same encoding.
                CProxyJNI.setIntValue(1, !cproxy.accelerated ? 1 : 0);
                if (nmConfig.cpxRemoteCipherSuites != null && nmConfig.cpxRemoteCipherSuites.length() > 0) {
                    CProxyJNI.setStringValue(11, nmConfig.cpxRemoteCipherSuites);
                }
                if (nmConfig.cpxPaperTrailLoggingEndpoint != null && nmConfig.cpxPaperTrailLoggingEndpoint.length() > 0) {
                    CProxyJNI.setStringValue(101, nmConfig.cpxPaperTrailLoggingEndpoint);
                }
                String[] sslHosts = nmConfig.tlsHosts;
                // With TLS hosts, TLS cipher suites enabled and acceleration on, key 11 gets
                // CProxyJNI's own cipher suite string, replacing any remote suites set just above.
                if (sslHosts != null && sslHosts.length > 0 && nmConfig.tlsCipherSuitesEnabled && cproxy.accelerated) {
                    CProxyJNI.setStringValue(11, CProxyJNI.tlsCipherSuites);
                }
                // Each numeric setting below is sent only when it is zero or greater. A negative
                // value leaves that key untouched by this call.
                if (nmConfig.tlsMaxSpareConnections >= 0) {
                    CProxyJNI.setIntValue(50, nmConfig.tlsMaxSpareConnections);
                }
                if (nmConfig.cpxMaxRequestHeaderSize >= 0) {
                    CProxyJNI.setIntValue(6, nmConfig.cpxMaxRequestHeaderSize);
                }
                if (nmConfig.cpxDnsLookupTimeout >= 0) {
                    CProxyJNI.setIntValue(7, nmConfig.cpxDnsLookupTimeout);
                }
                if (nmConfig.cpxRequestTimeout >= 0) {
                    CProxyJNI.setIntValue(8, nmConfig.cpxRequestTimeout);
                }
                if (nmConfig.cpxConnectTimeout >= 0) {
                    CProxyJNI.setIntValue(9, nmConfig.cpxConnectTimeout);
                }
                if (nmConfig.cpxHttpRecvTimeout >= 0) {
                    CProxyJNI.setIntValue(10, nmConfig.cpxHttpRecvTimeout);
                }
                if (nmConfig.cpxHttpSendTimeout >= 0) {
                    CProxyJNI.setIntValue(11, nmConfig.cpxHttpSendTimeout);
                }
                if (nmConfig.cpxKeepAliveTimeout >= 0) {
                    CProxyJNI.setIntValue(40, nmConfig.cpxKeepAliveTimeout);
                }
                if (nmConfig.cpxTunnelTimeout >= 0) {
                    CProxyJNI.setIntValue(200, nmConfig.cpxTunnelTimeout);
                }
                if (nmConfig.np2ChannelKeepAliveTimeout >= 0) {
                    CProxyJNI.setIntValue(201, nmConfig.np2ChannelKeepAliveTimeout);
                }
                if (nmConfig.np2ChannelRetryKeepAlive >= 0) {
                    CProxyJNI.setIntValue(203, nmConfig.np2ChannelRetryKeepAlive);
                }
                if (nmConfig.np2StreamConnectTimeout >= 0) {
                    CProxyJNI.setIntValue(204, nmConfig.np2StreamConnectTimeout);
                }
                if (nmConfig.np2StreamKeepAliveTimeout >= 0) {
                    CProxyJNI.setIntValue(202, nmConfig.np2StreamKeepAliveTimeout);
                }
                CProxyJNI.setStringValue(9, nmConfig.clientIP);
                CProxyJNI.setIntValue(2, cproxy.keepAliveEnabled ? 1 : 0);
                CProxyJNI.setIntValue(3, cproxy.dnsCachingEnabled ? 1 : 0);
                CProxyJNI.setIntValue(4, cproxy.clientProxyMetricsEnabled ? 1 : 0);
                CProxyJNI.setIntValue(13, cproxy.np2StreamFastConnectEnabled ? 1 : 0);
                // Retry fast connect is sent and mirrored into cproxy only when positive.
                if (nmConfig.np2StreamRetryFastConnect > 0) {
                    CProxyJNI.setIntValue(102, nmConfig.np2StreamRetryFastConnect);
                    cproxy.np2StreamRetryFastConnect = nmConfig.np2StreamRetryFastConnect;
                }
                // Codes 0 and 1 mean CProxy started
                int code = CProxyJNI.initProxy();
                // The result is kept on cproxy.started, which decides both activation here and the
                // shutdown in reset.
                cproxy.started = code == 0 || code == 1;
                if (!cproxy.started) {
                    instance.reportEvent("CPX init failure. Code: " + code, InitMetrics.InitErrorType.CPX_INIT_ERROR);
                }
            } else {
                // The report records whether the native library loaded and whether any required
                // argument was null.
                instance.reportEvent(new StringBuilder("CPX load failure. libraryLoaded: ").append(CProxyJNI.libraryLoaded)
                        .append(", (context == null || clientKey == null || config == null): ")
                        .append(context == null || clientKey == null || nmConfig == null).toString(), InitMetrics.InitErrorType.CPX_INIT_ERROR);
            }
        } catch (Exception e) {
            // Any exception counts as a failed start, so the method returns false and the init
            // task resets.
            cproxy.started = false;
            instance.reportError(cproxy.getClass(), e);
        }
        
        if (!cproxy.started) {
            return false;
        }
        // Reached only when the proxy is marked started.
        CProxyJNI.activate();
        return true;
    }
    
    /**
     * Sets Android's ProxySelector to route requests to CProxy.
     * @param nmConfig The loaded configuration.
     * @return true if routing is set up
     */
    private boolean setupProxyRouting(SdkConfig2 nmConfig) {
        try {
            // Later runs keep the routing from the first run; the init task has already
            // reconfigured the selector.
            if (initialized) {
                return true;
            }
            
            SdkConfig2.ThirdPartyRequestSettings thirdPartyWhitelist = nmConfig.thirdPartySettings;
            // Third-party settings are attached only when the edge host is non-empty. Hosts the
            // selector already has are first removed from the shared list, iterating a copy so
            // removal does not disturb the loop.
            if (thirdPartyWhitelist != null && thirdPartyWhitelist.edgeProxyHost.length() > 0) {
                CloudflareProxySelector selector = proxySelector;
                if (thirdPartyWhitelist != null) {
                    // Drop third-party hosts the selector already has
                    for (String host : new ArrayList<>(thirdPartyWhitelist.thirdPartyHosts)) {
                        if (selector.configuredHosts.contains(host)) {
                            thirdPartyWhitelist.thirdPartyHosts.remove(host);
                        }
                    }
                    selector.thirdPartyWhitelist = thirdPartyWhitelist;
                }
            }
            
            // The selector is handed to cproxy and enabled only when it has a proxy. Otherwise a
            // setup-failure event is queued and false makes the init task reset.
            cproxy.proxySettings = proxySelector;
            if (proxySelector.hasProxy()) {
                proxySelector.setEnabled(true);
                return true;
            } else {
                reportEvent("SetupRoutingFailed. proxySelector.isValid(): " + proxySelector.hasProxy(), InitMetrics.InitErrorType.SETUP_FAILURE);
            }
        } catch (Exception proxyException) {
            reportError(this.getClass(), proxyException);
        }
        
        return false;
    }
    
    public final void reportEvent(String error, InitMetrics.InitErrorType errorType) {
        // Events are dropped until initialize has created the event reporter.
        if (eventReporter != null) {
            eventReporter.add(new InitMetrics.InitMetric(error, errorType.code));
        }
    }
    
    public final void reportError(Class source, Exception e) {
        if (errorReporter != null) {
            ExceptionMetrics reporter = errorReporter;
            // A report is queued only while the reporter is unpaused and holds fewer entries than
            // its capacity. With capacity 10 and 10 queued, a new report is dropped. A failure
            // while adding pauses further reporting.
            if (!reporter.paused && reporter.metrics.size() < reporter.capacity) {
                try {
                    reporter.add(new ExceptionMetrics.ExceptionMetric(source, e));
                } catch (Exception e1) {
                    // Stop reporting once queuing fails
                    reporter.paused = true;
                }
            }
        }
    }
    
    /**
     * Applies at once through key 1, with the same inverted encoding as initCProxy. With
     * persistSetting, later init runs keep this value instead of the config's and skip the
     * generation lock. Exceptions are ignored.
     */
    public final void setAccelerated(boolean accelerate, boolean persistSetting) {
        try {
            cproxy.accelerated = accelerate;
            CProxyJNI.setIntValue(1, (cproxy.accelerated ? 0 : 1));
            if (persistSetting) {
                cproxy.accelerationSetByApp = true;
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Returns true if CProxy is initialized and ready to accelerate traffic.
     */
    public final boolean isAccelerated() {
        return (initialized && cproxy.accelerated);
    }
    
    /**
     * Synchronized, so concurrent calls from the success and reset paths fire the completion
     * handler once and start the reporter load once.
     */
    private synchronized void startBackgroundTasks() {
        if (completionHandler != null) {
            new Thread(completionHandler).start();
            completionHandler = null;
        }
        
        if (pollingStarted == false) {
            // The load runs off the calling thread. Its exceptions are reported rather than
            // propagated.
            Thread t = new Thread(new Runnable() {
                @Override
                public final void run() {
                    try {
                        if (eventReporter != null) {
                            eventReporter.load();
                        }
                    } catch (Exception e) {
                        reportError(this.getClass(), e);
                    }
                }
            });
            
            t.start();
            pollingStarted = true;
        }
        
    }
    
    /**
     * Cleans up resources: stops health checks, proxy routing, CProxy and SSL acceleration,
     * and unregisters the lifecycle callbacks and receivers.
     */
    public final synchronized void reset() {
        // Each step checks for null or started first, so reset works on a partly initialized core.
        // Any exception silently skips the remaining steps.
        try {
            reportEvent("Reset called.", InitMetrics.InitErrorType.RESET_CALLED);
            if (proxyMonitor != null) {
                proxyMonitor.disable();
                proxyMonitor.stop();
            }
            
            if (proxySelector != null) {
                proxySelector.setEnabled(false);
            }
            
            if (cproxy != null && cproxy.started) {
                CProxyJNI.shutdownProxy();
            }
            
            if (sslAccelerator != null) {
                sslAccelerator.disable();
            }

            if (scheduledRefresh != null) {
                scheduledRefresh.cancel(true);
            }

            // Clearing these lets initialize run again. Setting resetting makes any init task that
            // reaches its resetting check afterwards stop there.
            initialized = false;
            authenticated = false;
            initOptions = null;
            resetting = true;
            
            // Uses the context stored by initialize. Both the connectivity receiver and the
            // offline watcher are unregistered, but the fields keep their references.
            if (activityTracker != null) {
                ((Application) context).unregisterActivityLifecycleCallbacks(activityTracker);
            }
            if (connectivityReceiver != null) {
                context.unregisterReceiver(connectivityReceiver);
            }
            if (connectivityWatcher != null) {
                context.unregisterReceiver(connectivityWatcher);
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Returns the deserialized cached config marked ready, or null when it is missing, unreadable
     * or expired. A missing expiration preference defaults to Long.MAX_VALUE, so the first check
     * passes and the file read decides.
     */
    private SdkConfig2 loadCachedConfig() {
        SharedPreferences pref = context.getSharedPreferences("com.neumob.CachedConfigExpirationTime", Context.MODE_PRIVATE);
        long currentTime = TimeUtil.now(true);
        long expirationTime = pref.getLong("com.neumob.CachedConfigExpirationTime", Long.MAX_VALUE);
        // An expired cache is deleted, so the next fetch rewrites it.
        if (currentTime > expirationTime) {
            context.deleteFile("com.neumob.CachedConfigFile");
            return null;
        } else {
            SdkConfig2 ret;
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try {
                fis = context.openFileInput("com.neumob.CachedConfigFile");
                ois = new ObjectInputStream(fis);
                ret = (SdkConfig2) ois.readObject();
                // ready marks the config as cached. The init task then skips rewriting the cache,
                // the server time and the refresh preferences.
                ret.ready = true;
                ois.close();
                fis.close();
                // A second check compares TTL plus epochTime times 1000 against
                // TimeUtil.now(false). TTL 600 and epochTime 5 give 5600, so the config is
                // returned while now is below 5600; otherwise null is returned and the file is
                // kept.
                return (ret.apiResponseCacheTtl + (ret.epochTime * 1000)) > TimeUtil.now(false) ? ret : null;
            } catch (Exception e) {
                // Any read, deserialization or cast failure yields null, which makes startInitTask
                // fetch instead.
                ret = null;
            } finally {
                try {
                    if (fis != null) fis.close();
                    if (ois != null) ois.close();
                } catch (IOException ioe) {}
            }
            
            return ret;
        }
    }
}
