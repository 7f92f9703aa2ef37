/*
 * create starts a single-thread executor that calls refreshConfigIfStale 60 seconds after
 * creation, then 60 seconds after each run ends.
 */
package com.mireto.sdk;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Checks once a minute whether the configuration has gone stale, and refreshes it when it has. */
public final class StatusScheduler {
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    private StatusScheduler() {
    }

    public static StatusScheduler create(final SdkCore sdk) {
        StatusScheduler scheduler = new StatusScheduler();
        scheduler.executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    sdk.refreshConfigIfStale();
                } catch (Exception e) {
                    // Caught here because an exception escaping the task would stop the executor
                    // from ever running it again.
                    sdk.reportError(StatusScheduler.class, e);
                }
            }
        }, 60, 60, TimeUnit.SECONDS);
        return scheduler;
    }
}
