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

@RunWith(RobolectricTestRunner.class)
public class RuleEvaluatorTest {

    private static Rule blacklistAfter(int matches, String moreConditions) throws Exception {
        return new Rule(new JSONObject("{\"v\": 1, \"m\": \"resp_m\", \"f\": \"bl\","
                + " \"cond\": [{\"p_a\": \"host\", \"p_a_t\": \"str\", \"str\": \"slow.example\", \"op\": \"eq\"}" + moreConditions + "],"
                + " \"crit\": [{\"t\": \"min_cnt\", \"min_i\": " + matches + "}]}"));
    }

    @Test
    public void aRuleRunsItsFallbackOnceItsCountIsReachedAndAMistypedRuleIsDropped() throws Exception {
        CloudflareProxySelector selector = new CloudflareProxySelector(SdkCore.getInstance(),
                new SessionTaskRunner(RuntimeEnvironment.getApplication(), "key", "1.0", "app"), SdkConfig2.ListMode.NONE, null, null, null);
        ProxySelector.setDefault(selector);
        Rule counted = blacklistAfter(2, "");
        // the host is a string, not a boolean: evaluating this rule fails, and it is dropped
        Rule mistyped = blacklistAfter(1, ", {\"p_a\": \"host\", \"p_a_t\": \"bool\", \"bool\": true, \"op\": \"eq\"}");
        assertTrue(counted.valid && mistyped.valid);
        RuleEvaluator evaluator = new RuleEvaluator(Arrays.asList(counted, mistyped), Rule.ModuleType.RESP_METRICS);

        JSONObject request = new JSONObject().put("host", "slow.example");
        evaluator.evaluateRules(request);
        assertFalse(selector.blacklistedHosts.contains("slow.example"));
        evaluator.evaluateRules(new JSONObject().put("host", "fast.example"));
        evaluator.evaluateRules(request);
        assertEquals(1, selector.blacklistedHosts.size());
        assertTrue(selector.blacklistedHosts.contains("slow.example"));
        assertFalse(selector.shouldUseProxy("slow.example", "/"));
        ProxySelector.setDefault(ProxySelector.of(null));
    }
}
