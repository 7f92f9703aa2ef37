/*
 * Polls the native proxy's status on a single-thread schedule and acts on the answer: a healthy
 * status runs a caller's runnable, statuses 3 and 5 end polling, and any other value starts
 * recovery. On a first bad answer it refreshes the native listener, points the proxy settings at
 * the current port and checks again at once. A second bad answer stops polling, turns off the
 * proxy selector and tries to restart the proxy, and polling resumes only if that restart works.
 * start and stop are synchronized and share the started flag.
 */
package com.mireto.sdk;

import android.os.HandlerThread;

import com.mireto.cproxy.CProxyJNI;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class HealthChecker {
    private static final String TAG = HealthChecker.class.getSimpleName();

    private ScheduledExecutorService executor;
    private ScheduledFuture<?> future;
    private boolean started = false;
    private boolean disabled = false;

    private int intervalMillis; // 3 seconds default
    CProxyJNI proxy;
    private CloudflareProxySelector proxySelector;

    public HealthChecker(int intervalMillis, CProxyJNI cProxy, CloudflareProxySelector proxySelector) {
        this.proxy = cProxy;
        this.proxySelector = proxySelector;

        // A zero or negative interval falls back to 3000 ms; e.g. -1 gives 3000, while 500 stays
        // 500.
        if (intervalMillis <= 0) {
            this.intervalMillis = 3000; // default 3 seconds
        } else {
            this.intervalMillis = intervalMillis;
        }
    }

    /**
     * fromCheck is false on a scheduled tick and true on the immediate re-check, which allows one
     * retry before the restart path.
     */
    private void check(boolean fromCheck, final Runnable runnable) {
        try {
            int checkStatus = CProxyJNI.checkStatus();
            // Status 0 runs the runnable if one is still held; 3 and 5 stop polling; every other
            // value goes to recovery.
            if (checkStatus == 0 || checkStatus == 5 || checkStatus == 3) {
                if (checkStatus == 0 && runnable != null) {
                    runnable.run();
                } else if (checkStatus != 0) {
                    stop();
                }
            } else {
                if (fromCheck) {
                    // second failure: stop, disable the proxy selector and try to restart the proxy
                    stop();
                    proxySelector.setEnabled(false);
                    // Queued on the same single-thread executor, so it runs after the current tick
                    // returns; start is reached only if the restart succeeds.
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            if (proxy.start()) {
                                start(runnable);
                            } else {
                                stop();
                            }
                        }
                    });
                } else {
                    if (CProxyJNI.libraryLoaded) {
                        CProxyJNI.refreshListener();
                    }
                    proxy.proxySettings.setProxy(ProxySetup.createProxy(CProxyJNI.getProxyPort()));
                    check(true, runnable);
                }
            }
        } catch (Exception e) {
            // Any exception during a check is reported and resets the whole core.
            SdkCore.getInstance().reportError(getClass(), e);
            SdkCore.getInstance().reportEvent("CPX health check exception\nmessage: " + e.getMessage(), InitMetrics.InitErrorType.CPX_INIT_ERROR);
            SdkCore.getInstance().reset();
        }
    }

    public final synchronized void stop() {
        if (started) {
            if (future != null) {
                // Passing true lets a tick in progress be interrupted; the executor stays alive
                // and the next start reuses it.
                future.cancel(true);
            }
            started = false;
        }
    }

    public final synchronized void start(Runnable runnable) {
        if (executor == null) {
            HandlerThread t = new HandlerThread("NMHealthChecker");
            t.start();
            executor = Executors.newSingleThreadScheduledExecutor();
        }
        // The executor is still created when disabled, but nothing is scheduled.
        if (disabled) {
            return;
        }
        if (!started) {
            // The first tick runs at once, then every intervalMillis; a second start while already
            // running does nothing.
            future = executor.scheduleAtFixedRate(new OneShotTask(runnable), 0, this.intervalMillis, TimeUnit.MILLISECONDS);
            started = true;
        }
    }

    /** Stops polling while the app is in the background */
    public final void enterBackground() {
        stop();
    }

    /** Polls again in the foreground; the runnable runs once CProxy answers */
    public final void enterForeground(Runnable runnable) {
        start(runnable);
    }

    /**
     * Does not cancel polling already under way; it only makes later start calls return early.
     */
    public final synchronized void disable() {  // control over starting and stopping
        this.disabled = true;
    }

    final class OneShotTask implements Runnable {
        private Runnable task;
        OneShotTask(Runnable r) {
            this.task = r;
        }
        @Override
        public void run() {
            check(false, task);
            // Clearing the task after the first tick means later ticks of this schedule only watch
            // the status and never run the runnable.
            task = null;
        }
    }

}
