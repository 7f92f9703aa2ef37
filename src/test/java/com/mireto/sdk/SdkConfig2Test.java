/*
 * Parses config JSON into SdkConfig2 and checks the resulting fields. These are the list mode,
 * taken from whichever of whitelist or blacklist is given, the host-to-path rules, the proxy list,
 * the mobile blacklist, and the values of keys the JSON leaves out.
 */
package com.mireto.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SdkConfig2Test {
    /**
     * These keys are prepended to each config. The second test shows that a config without
     * epochTime stays unloaded.
     */
    private static final String REQUIRED = "\"enableSDK\": true, \"enableAcceleration\": true, \"epochTime\": 1700000000000";

    @Test
    public void aWhitelistArrayListsHostsToProxyAndDefaultsStayWhereTheConfigIsSilent() throws Exception {
        SdkConfig2 config = new SdkConfig2(new JSONObject("{" + REQUIRED + ", \"whitelist\": [\"api.example\", \"*.cdn.example\"],"
                + " \"proxyList\": [\"p1:443\"], \"blacklistMobile\": \"a.example, b.example\", \"metricBatchSize\": 7}"));
        assertTrue(config.configLoaded && config.sdkEnabled && config.accelerationEnabled);
        assertEquals(SdkConfig2.ListMode.WHITELIST, config.listMode);
        assertEquals(Collections.emptyList(), config.hostRules.get("api.example"));
        assertTrue(config.hostRules.containsKey("*.cdn.example"));
        assertArrayEquals(new String[]{"p1:443"}, config.proxyList);
        assertEquals(Arrays.asList("a.example", "b.example"), config.mobileBlacklist);
        assertEquals(7, config.metricBatchSize);
        // Neither metricsOnlyMode nor metricSendFrequency appears in the JSON, so both values come
        // from SdkConfig2 itself.
        assertTrue(config.metricsOnlyMode);
        assertEquals(10 * 1000, config.metricSendFrequency);
    }

    @Test
    public void aBlacklistObjectKeepsItsPathsAndAMissingRequiredKeyLeavesTheConfigUnloaded() throws Exception {
        // A blacklist given as an object maps each host to its own path patterns.
        SdkConfig2 config = new SdkConfig2(new JSONObject("{" + REQUIRED + ", \"blacklist\": {\"media.example\": [\"/live/*\"]}}"));
        assertEquals(SdkConfig2.ListMode.BLACKLIST, config.listMode);
        assertEquals(Collections.singletonList("/live/*"), config.hostRules.get("media.example"));

        // This JSON lacks epochTime, so configLoaded is false.
        assertFalse(new SdkConfig2(new JSONObject("{\"enableSDK\": true, \"enableAcceleration\": false}")).configLoaded);
    }
}
