/*
 * Checks through the messages ShadowLog captured that the log level works as a threshold. At
 * LOG_WARNING, info is hidden and warnings show; UnityAPI.setLogLevel(4) reads back as LOG_ERROR;
 * at LOG_NONE even errors are hidden. The level is a static field that outlives the test, so it is
 * set back to LOG_DETAIL at the end.
 */
package com.mireto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mireto.api.CFMobile;
import com.mireto.externals.UnityAPI;
import com.mireto.sdk.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogLevelTest {

    /**
     * Matches the exact message text against every captured log entry.
     */
    private static boolean logged(String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theLevelIsATresholdAndIsReadBackAsTheNextPublicLevel() {
        CFMobile.setLogLevel(CFMobile.LOG_WARNING);
        assertEquals(CFMobile.LOG_WARNING, CFMobile.getLogLevel());
        Logger.info("t", "info at 3");
        Logger.warn("t", "warn at 3");
        assertFalse(logged("info at 3"));
        assertTrue(logged("warn at 3"));

        UnityAPI.setLogLevel(4);
        // Level 4 lies between the public levels and is read back as LOG_ERROR.
        assertEquals(CFMobile.LOG_ERROR, CFMobile.getLogLevel());
        CFMobile.setLogLevel(CFMobile.LOG_NONE);
        Logger.error("t", "error at 15");
        assertFalse(logged("error at 15"));
        assertEquals(CFMobile.LOG_NONE, CFMobile.getLogLevel());
        // Restores the default so that later tests in the same JVM log at LOG_DETAIL.
        CFMobile.setLogLevel(CFMobile.LOG_DETAIL);
    }
}
