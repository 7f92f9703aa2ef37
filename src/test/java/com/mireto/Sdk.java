package com.mireto;

import android.app.Application;
import android.os.Build;

import com.mireto.cproxy.CProxyJNI;
import com.mireto.sdk.SdkCore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.ProxySelector;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.ContentServer;
import stubs.SdkBackend;

/** What the SDK tests share: a fresh SDK as in a new process of an API 27 app, the stand-ins, and waiting. */
final class Sdk {
    static final String KEY = "0123456789abcdef";

    private Sdk() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new process: a new SdkCore, no proxy selector of the SDK's, the backend answering the given settings. */
    static void fresh(String settingsJson) throws Exception {
        // SDK_INT is forced to 27, so version checks see API 27 whatever SDK Robolectric was
        // configured with.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        // A new SdkCore in the static field, together with clearing CProxyJNI's instance, discards
        // whatever an earlier test in the same JVM left behind.
        ReflectionHelpers.setStaticField(SdkCore.class, "instance", new SdkCore());
        ReflectionHelpers.setStaticField(CProxyJNI.class, "instance", null);
        // ProxySelector.of(null) answers DIRECT for every URI, so no selector installed by a
        // previous test stays in effect.
        ProxySelector.setDefault(ProxySelector.of(null));
        // The settings go into a new temp file, and its path is handed to SdkBackend before the
        // backend starts.
        File settings = File.createTempFile("sdk-config", ".json");
        Files.write(settings.toPath(), settingsJson.getBytes(StandardCharsets.UTF_8));
        SdkBackend.settings = settings.getPath();
        SdkBackend.start();
        ContentServer.start();
    }

    static String measuring() throws Exception {
        // The path is relative to the working directory, so the tests have to run from the
        // directory that holds stubs/.
        return new String(Files.readAllBytes(new File("stubs/sdk-config.json").toPath()), StandardCharsets.UTF_8);
    }

    /** Runs an initialize form that takes a callback, and waits for the callback. */
    static void initialized(java.util.function.Consumer<Runnable> initialize) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        initialize.accept(done::countDown);
        // await returns false if 20 seconds pass without countDown, and the test then fails
        // instead of hanging.
        if (!done.await(20, TimeUnit.SECONDS)) {
            throw new AssertionError("the callback did not run");
        }
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // The loop polls every 20 ms against a 20 s wall-clock deadline. The condition is tested
        // before the deadline, so one that already holds returns at once.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    static boolean anyContains(List<String> uploads, String text) {
        for (String upload : uploads) {
            if (upload.contains(text)) {
                return true;
            }
        }
        return false;
    }

    static int count(List<String> uploads, String text) {
        int n = 0;
        for (String upload : uploads) {
            // A split limit of -1 keeps trailing empty pieces, so the number of pieces minus one
            // is the number of non-overlapping occurrences. For example, "a,b," split on "," gives
            // ["a","b",""], and 3 - 1 = 2. Pattern.quote makes regex metacharacters in text
            // literal.
            n += upload.split(java.util.regex.Pattern.quote(text), -1).length - 1;
        }
        return n;
    }
}
