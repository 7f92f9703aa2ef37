package com.mireto;

import android.app.Application;
import android.os.Build;

import com.mireto.api.CFMobile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubs.ContentServer;
import stubs.SdkBackend;

/** The README's example: an app on an API 27 device initialises CFMobile and makes a request through it. */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void example() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        SdkBackend.start();
        ContentServer.start();
        Application app = RuntimeEnvironment.getApplication();

        final CountDownLatch ready = new CountDownLatch(1);
        CFMobile.initialize(app, "0123456789abcdef", ready::countDown);
        // The result of await is not checked, so after 20 seconds the test goes on whether or not
        // the callback ran.
        ready.await(20, TimeUnit.SECONDS);

        OkHttpClient client = CFMobile.createOkHttp3Client();
        try (Response response = client.newCall(new Request.Builder()
                .url("http://media-portal.example/megaiptv5/kryesore.php").build()).execute()) {
            System.out.println("request: " + response.code() + ", " + response.body().string().length() + " bytes");
        }
        CFMobile.reportKPIMetrics("video_start", "1200");

        System.out.println("isInitialized: " + CFMobile.isInitialized());
        System.out.println("isAuthenticated: " + CFMobile.isAuthenticated());
        System.out.println("isAccelerated: " + CFMobile.isAccelerated());
        System.out.println("getLogLevel: " + CFMobile.getLogLevel());
        // The two-second pause gives background stats uploads time to reach the backend before
        // STATS is counted.
        Thread.sleep(2000);
        System.out.println("stats uploads received by the backend: " + SdkBackend.STATS.size());
    }
}
