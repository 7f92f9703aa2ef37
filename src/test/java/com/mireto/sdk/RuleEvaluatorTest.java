/*
 * Tests rule evaluation together with the proxy selector that rules act on. Each test installs a
 * fresh selector as the JVM default. It then feeds request JSON to a RuleEvaluator whose rules
 * blacklist slow.example once their conditions have matched a minimum number of times. Because the
 * fallback runs on a thread of its own, the test polls shouldUseProxy until it takes effect. Each
 * test that completes puts back a direct default selector.
 */
package com.mireto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ProxySelector;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RuleEvaluatorTest {

    /**
     * Builds a response-metrics rule with fallback "bl". Its first condition is host equals
     * slow.example, and its criterion is a minimum count of matches. moreConditions is spliced in
     * as raw JSON after that condition, so it must be empty or start with a comma.
     */
    private static Rule blacklistAfter(int matches, String moreConditions) throws Exception {
        return new Rule(new JSONObject("{\"v\": 1, \"m\": \"resp_m\", \"f\": \"bl\","
                + " \"cond\": [{\"p_a\": \"host\", \"p_a_t\": \"str\", \"str\": \"slow.example\", \"op\": \"eq\"}" + moreConditions + "],"
                + " \"crit\": [{\"t\": \"min_cnt\", \"min_i\": " + matches + "}]}"));
    }

    /**
     * The selector starts in ListMode.NONE with no lists and becomes the JVM default. The tests
     * then watch this same object's blacklistedHosts change when a rule fires.
     */
    private static CloudflareProxySelector installedSelector() {
        CloudflareProxySelector selector = new CloudflareProxySelector(SdkCore.getInstance(),
                new SessionTaskRunner(RuntimeEnvironment.getApplication(), "key", "1.0", "app"), SdkConfig2.ListMode.NONE, null, null, null);
        ProxySelector.setDefault(selector);
        return selector;
    }

    /** Waits for the fallback, which runs on a thread of its own. */
    private static void awaitBlacklisted(CloudflareProxySelector selector, String host) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // shouldUseProxy turning false is taken as the sign that the host is blacklisted. The
        // assertion fails the test once 5 seconds have passed.
        while (selector.shouldUseProxy(host, "/")) {
            assertTrue("not blacklisted: " + host, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    @Test
    public void aRuleRunsItsFallbackOnceItsCountIsReachedAndAMistypedRuleIsDropped() throws Exception {
        CloudflareProxySelector selector = installedSelector();
        Rule counted = blacklistAfter(2, "");
        // the host is a string, not a boolean: evaluating this rule fails, and it is dropped
        Rule mistyped = blacklistAfter(1, ", {\"p_a\": \"host\", \"p_a_t\": \"bool\", \"bool\": true, \"op\": \"eq\"}");
        // Both rules parse as valid, so the mistyped one can only be dropped during evaluation.
        assertTrue(counted.valid && mistyped.valid);
        RuleEvaluator evaluator = new RuleEvaluator(Arrays.asList(counted, mistyped), Rule.ModuleType.RESP_METRICS);

        JSONObject request = new JSONObject().put("host", "slow.example");
        // This is the first match, count 1 of 2, so nothing is blacklisted yet.
        evaluator.evaluateRules(request);
        assertFalse(selector.blacklistedHosts.contains("slow.example"));
        // Another host does not match. The matches counted so far are kept, since the next
        // slow.example request still reaches 2.
        evaluator.evaluateRules(new JSONObject().put("host", "fast.example"));
        // the fallback does not run on the caller's thread, which may hold the selector meanwhile
        synchronized (selector) {
            // This second match reaches the count. The check inside the block shows that the host
            // was not blacklisted synchronously on this thread.
            evaluator.evaluateRules(request);
            assertFalse(selector.blacklistedHosts.contains("slow.example"));
        }
        awaitBlacklisted(selector, "slow.example");
        assertEquals(1, selector.blacklistedHosts.size());
        ProxySelector.setDefault(ProxySelector.of(null));
    }

    @Test
    public void aNumericConditionComparesWithAnotherAttribute() throws Exception {
        CloudflareProxySelector selector = installedSelector();
        Rule slowAfterItsFirstByte = blacklistAfter(1, ", {\"p_a\": \"ttotal\", \"p_a_t\": \"num_i\", \"p_b\": \"tttfb\", \"p_b_t\": \"num_i\", \"op\": \"gt\"}");
        RuleEvaluator evaluator = new RuleEvaluator(Arrays.asList(slowAfterItsFirstByte), Rule.ModuleType.RESP_METRICS);
        // ttotal 100 is not greater than tttfb 100, so the second condition fails. With 900 > 100
        // both conditions match, and the count of 1 is reached.
        evaluator.evaluateRules(new JSONObject().put("host", "slow.example").put("ttotal", 100).put("tttfb", 100));
        assertTrue(selector.blacklistedHosts.isEmpty());
        evaluator.evaluateRules(new JSONObject().put("host", "slow.example").put("ttotal", 900).put("tttfb", 100));
        awaitBlacklisted(selector, "slow.example");
        ProxySelector.setDefault(ProxySelector.of(null));
    }

    @Test
    public void aSelectorReconfiguredFromNoListToAWhitelistRoutesItsHosts() {
        CloudflareProxySelector selector = installedSelector();
        // The selector is switched from NONE to WHITELIST, with api.example mapped to an empty
        // path list. For path "/", the listed host is proxied and any other host is not.
        selector.reconfigure(SdkConfig2.ListMode.WHITELIST, Collections.singletonMap("api.example", Collections.<String>emptyList()),
                Collections.<String>emptyList(), Collections.<String>emptyList());
        assertTrue(selector.shouldUseProxy("api.example", "/"));
        assertFalse(selector.shouldUseProxy("other.example", "/"));
        ProxySelector.setDefault(ProxySelector.of(null));
    }
}
