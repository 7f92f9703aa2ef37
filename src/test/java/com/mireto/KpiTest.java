/*
 * KPI reports made through CFMobile and through UnityAPI must both reach the stats upload as
 * KPI_key and KPI_value pairs. With kpiMetricsMaxPerHour lowered to 8, a burst of five reports
 * must let exactly 2 through, a quarter of the hourly limit as the test name puts it.
 */
package com.mireto;

import static org.junit.Assert.assertEquals;

import com.mireto.api.CFMobile;
import com.mireto.externals.UnityAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.SdkBackend;

@RunWith(RobolectricTestRunner.class)
public class KpiTest {

    @Test
    public void kpisReachTheStatsUpload() throws Exception {
        Sdk.fresh(Sdk.measuring());
        Sdk.initialized(done -> CFMobile.initialize(Sdk.app(), Sdk.KEY, done));
        CFMobile.reportKPIMetrics("video_start", "1200");
        UnityAPI.reportKPIMetrics("level_loaded", "7");
        Sdk.await(() -> Sdk.anyContains(SdkBackend.STATS, "\"KPI_key\":\"video_start\",\"KPI_value\":\"1200\""));
        Sdk.await(() -> Sdk.anyContains(SdkBackend.STATS, "\"KPI_key\":\"level_loaded\",\"KPI_value\":\"7\""));
    }

    @Test
    public void aQuarterOfTheHourlyLimitPassesIn15Minutes() throws Exception {
        // The replacement changes the limit only if the configuration contains exactly this text;
        // otherwise the limit stays as it was.
        Sdk.fresh(Sdk.measuring().replace("\"kpiMetricsMaxPerHour\": 40", "\"kpiMetricsMaxPerHour\": 8"));
        Sdk.initialized(done -> CFMobile.initialize(Sdk.app(), Sdk.KEY, done));
        // Sent from a single thread and joined, so all five reports are made before waiting
        // starts.
        Thread burst = new Thread(() -> {
            for (int i = 0; i < 5; i++) {
                CFMobile.reportKPIMetrics("burst", Integer.toString(i));
            }
        });
        burst.start();
        burst.join();
        Sdk.await(() -> Sdk.count(SdkBackend.STATS, "\"KPI_key\":\"burst\"") >= 2);
        // The pause gives a third upload time to arrive, so the exact count of 2 is meaningful.
        Thread.sleep(1500);
        assertEquals(2, Sdk.count(SdkBackend.STATS, "\"KPI_key\":\"burst\""));
    }
}
