/*
 * Keeps the name of the activity in front and works out when the whole app has gone to the
 * background and come back. The constructor seeds the name from the top running task. Each pause
 * clears the name and starts a 2-second timer. If the timer is not cancelled by a resume, it tells
 * the proxy monitor and proxy selector the app is in the background and saves a WAS_IN_BACKGROUND
 * flag in shared preferences. A resume cancels the pending timer, reads that flag and, when it is
 * set, runs the foreground steps through the proxy monitor before clearing it. Any failure in the
 * pause or resume path, or in the timer task, is reported and resets the SDK core.
 */
package com.mireto.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Tracks current active activity name
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private final String TAG = ActivityLifecycleTracker.class.getSimpleName();

    /**
     * The current active activity name, N/A if activity name not available
     */
    public String activityName = "NA";
    /**
     * Cap on the stored name length: 0 stores an empty string, and a larger value truncates the
     * name.
     */
    private int maxNameLength;
    SdkCore sdk;
    private TimerTask timerTask;
    private Timer timer;

    /**
     * Returns ActivityLifecycleTracker instance
     */
    public ActivityLifecycleTracker(SdkCore sdk) {
        super();
        this.sdk = sdk;
        // Uses 40 when the SDK has no config yet.
        maxNameLength = sdk.config != null ? sdk.config.viewNameSize : 40;
        try {
            ActivityManager am = (ActivityManager) this.sdk.context.getSystemService(Context.ACTIVITY_SERVICE);
            if(am != null) {
                // Asks for at most one task, the front one; if the list is empty, get(0) throws
                // and the catch leaves the name as "NA".
                List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
                ComponentName componentInfo = taskInfo.get(0).topActivity;
                // Splits on literal dots and keeps the last segment, so a short class name
                // ".ui.MainActivity" becomes "MainActivity".
                String name[] = componentInfo.getShortClassName().split("\\.");
                if(name.length > 0) {
                    setActivityName(name[name.length - 1]);
                    return;
                }
            }
        } catch (Exception e) {
            SdkCore.getInstance().reportError(this.getClass(), e);
        }
        // Reached when the activity service is missing, when no segment was found, or after an
        // exception.
        activityName = "NA";
    }

    /**
     * Example: with maxNameLength 5, "MainActivity" is stored as "MainA"; null always becomes
     * "NA", whatever the cap.
     */
    private void setActivityName(String name) {
        if (name == null) {
            name = "NA";
        } else if (maxNameLength == 0) {
            name = "";
        } else if (name.length() > maxNameLength) {
            name = name.substring(0, maxNameLength);
        }
        activityName = name;
    }
    
    @Override
    public void onActivityDestroyed(Activity a) {
        
    }

    @Override
    public void onActivityCreated(Activity a, Bundle s) {

    }

    @Override
    public void onActivityPaused(Activity a) {
        try {
            setActivityName("NA");
            final Context activityCtx = a.getApplicationContext();

            // Each pause replaces both fields with a new timer and task, and onActivityResumed
            // cancels only the latest pair.
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        if (sdk.proxyMonitor != null)
                            sdk.proxyMonitor.enterBackground(); // entering background

                        if (sdk.proxySelector != null)
                            sdk.proxySelector.setForeground(false); // entering background

                        // The same preferences file and key are read and cleared in
                        // onActivityResumed, so the flag outlives this object.
                        SharedPreferences sp = activityCtx.getSharedPreferences("com.neumob.NMActivityLifeCycleCallbacks", Context.MODE_PRIVATE);
                        sp.edit().putBoolean("WAS_IN_BACKGROUND", true).apply();
                    } catch (Exception e) {
                        SdkCore.getInstance().reportEvent("startActivityTransitionTimer exception\nmessage: " + e.getMessage(),
                                InitMetrics.InitErrorType.ACTIVITY_LIFECYCLE_EXCEPTION);
                        SdkCore.getInstance().reportError(this.getClass(), e);
                        SdkCore.getInstance().reset();
                    }
                }
            };

            // The 2000 ms delay means a pause followed quickly by a resume, such as moving between
            // two activities, never marks the app as backgrounded.
            timer.schedule(timerTask, 2000);

        } catch(Exception e) {
            SdkCore.getInstance().reportError(this.getClass(), e);
            SdkCore.getInstance().reportEvent("onActivityPaused exception\nmessage: " + e.getMessage(),
                    InitMetrics.InitErrorType.ACTIVITY_LIFECYCLE_EXCEPTION);
            SdkCore.getInstance().reset();
        }
    }

    @Override
    public void onActivityResumed(Activity a) {
        try {
            // The resumed activity's simple class name is used here, not the short class name that
            // the constructor uses.
            setActivityName(a.getClass().getSimpleName());

            SharedPreferences sp = a.getSharedPreferences("com.neumob.NMActivityLifeCycleCallbacks", Context.MODE_PRIVATE);
            boolean wasInBackground = sp.getBoolean("WAS_IN_BACKGROUND", false);

            // entering foreground
            if (wasInBackground && sdk.proxyMonitor != null) {
                // Runs only if the background timer actually fired. The runnable restores
                // foreground routing, refreshes stale config, then starts the SSL accelerator on
                // its own thread.
                sdk.proxyMonitor.enterForeground(new Runnable() {
                    @Override
                    public void run() {
                        // setup routing
                        if (sdk.proxySelector != null)
                            sdk.proxySelector.setForeground(true);

                        sdk.refreshConfigIfStale();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (sdk.sslAccelerator != null)
                                    sdk.sslAccelerator.start();
                            }
                        }).start();
                    }
                });
            }

            // Stops a pending background transition so it cannot fire after this resume.
            if (timerTask != null)
                timerTask.cancel();

            if (timer != null)
                timer.cancel();

            // Cleared after any foreground handling, so the next resume without a completed
            // background period skips enterForeground.
            sp.edit().putBoolean("WAS_IN_BACKGROUND", false).apply();
        } catch(Exception e) {
            SdkCore.getInstance().reportError(this.getClass(), e);
            SdkCore.getInstance().reportEvent("onActivityResumed exception\nmessage: " + e.getMessage(),
                    InitMetrics.InitErrorType.ACTIVITY_LIFECYCLE_EXCEPTION);
            SdkCore.getInstance().reset();
        }
    }

    @Override
    public void onActivityStarted(Activity a) {
        
    }

    @Override
    public void onActivityStopped(Activity a) {
        
    }

    @Override
    public void onActivitySaveInstanceState(Activity a, Bundle s) {
        
    }
}
