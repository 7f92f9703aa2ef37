package com.mireto.sdk;

import android.util.Log;

import com.mireto.api.CFMobile;

/**
 * The SDK's log, a threshold over android.util.Log: info shows at level 2 (CFMobile.LOG_DETAIL) and below,
 * warnings at 3 and below, errors at 5 and below; 15 (CFMobile.LOG_NONE) is silent.
 */
public final class Logger {
    /**
     * Defaults to detail, so everything logs until a level is set. It is volatile so that every
     * thread sees a new level at once.
     */
    private static volatile int level = CFMobile.LOG_DETAIL;

    private Logger() {
    }

    /** The level is kept across initialize calls: a level set before initialize stays in force. */
    public static void init() {
    }

    public static int getLevel() {
        return level;
    }

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    public static void info(String tag, String msg) {
        // This is a threshold: a higher level silences more, so LOG_NONE (15) passes none of these
        // checks.
        if (level <= CFMobile.LOG_DETAIL) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        warn(tag, msg, null);
    }

    public static void warn(String tag, String msg, Throwable t) {
        if (level <= CFMobile.LOG_WARNING) {
            Log.w(tag, msg, t);
        }
    }

    public static void error(String tag, String msg) {
        error(tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable t) {
        if (level <= CFMobile.LOG_ERROR) {
            Log.e(tag, msg, t);
        }
    }
}
