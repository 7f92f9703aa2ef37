package com.mireto.sdk;

/**
 * Times in milliseconds. With the flag set, the offset of the server clock (known once the
 * configuration's epochTime has been seen) is applied.
 */
public final class TimeUtil {
    private static volatile long serverOffset = 0L;
    private static volatile boolean offsetKnown = false;

    private TimeUtil() {
    }

    public static long now(boolean serverClock) {
        // Adding the offset gives server time. Example: a server 2000 ms ahead gives an offset of
        // +2000.
        return System.currentTimeMillis() + (serverClock ? serverOffset : 0L);
    }

    /** True once the server clock offset is known. */
    public static boolean getClockFlag() {
        return offsetKnown;
    }

    public static void setServerTime(long epochTimeMs) {
        // Zero or negative times are ignored, and the last offset is kept.
        if (epochTimeMs > 0) {
            serverOffset = epochTimeMs - System.currentTimeMillis();
            offsetKnown = true;
        }
    }
}
