/*
 * Tests of the initialize entry points: with and without a callback, with and without JSONObject
 * options, and through UnityAPI. Bad arguments must throw IllegalArgumentException and leave the
 * SDK uninitialised. With SDK_INT set to 28, the SDK must make no configuration request and not
 * initialise. With enableSDK false it stays uninitialised and uploads a diagnostic, then succeeds
 * once the settings change. A configuration cached with a TTL must keep it initialised when the
 * next fetch fails.
 */
package com.mireto;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Build;

import com.mireto.api.CFMobile;
import com.mireto.externals.UnityAPI;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubs.SdkBackend;

@RunWith(RobolectricTestRunner.class)
public class InitializeTest {

    @Test
    public void eachInitializeFormAndUnityApiLoadTheConfigurationAndInitialise() throws Exception {
        Sdk.fresh(Sdk.measuring());
        Sdk.initialized(done -> CFMobile.initialize(Sdk.app(), Sdk.KEY, done));
        assertTrue(CFMobile.isInitialized() && CFMobile.isAuthenticated());
        // The configuration request carries the key as its clientKey parameter.
        assertTrue(Sdk.anyContains(SdkBackend.CONFIG_REQUESTS, "clientKey=" + Sdk.KEY));

        Sdk.fresh(Sdk.measuring());
        // A key that is not 16 characters is accepted here because options are given; each option
        // is sent as a query parameter, for example plan=gold.
        Sdk.initialized(done -> CFMobile.initialize(Sdk.app(), "short-key", options(), done));
        assertTrue(CFMobile.isInitialized());
        assertTrue(Sdk.anyContains(SdkBackend.CONFIG_REQUESTS, "plan=gold&"));

        Sdk.fresh(Sdk.measuring());
        CFMobile.initialize(Sdk.app(), Sdk.KEY);
        // The forms without a callback can only be polled until the SDK reports itself
        // initialised.
        Sdk.await(CFMobile::isInitialized);

        Sdk.fresh(Sdk.measuring());
        CFMobile.initialize(Sdk.app(), "another-length", options());
        Sdk.await(CFMobile::isInitialized);

        Sdk.fresh(Sdk.measuring());
        Sdk.initialized(done -> UnityAPI.initialize(Sdk.app(), Sdk.KEY, done));
        assertTrue(UnityAPI.initialized());
        // Unity reports initialised but not accelerated with this configuration.
        assertFalse(UnityAPI.accelerated());
    }

    private static JSONObject options() {
        try {
            return new JSONObject().put("plan", "gold");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aKeyThatIsNot16CharactersWithoutOptionsOrANullContextIsRefused() throws Exception {
        Sdk.fresh(Sdk.measuring());
        // In order: a 15-character key without options, a null key even with options, and a null
        // context.
        for (Runnable call : new Runnable[]{
                () -> CFMobile.initialize(Sdk.app(), "0123456789abcde"),
                () -> CFMobile.initialize(Sdk.app(), null, options()),
                () -> CFMobile.initialize(null, Sdk.KEY)}) {
            try {
                call.run();
                fail("accepted");
            } catch (IllegalArgumentException expected) {
            }
        }
        assertFalse(CFMobile.isInitialized());
    }

    @Test
    public void androidNewerThan81IsNotSupported() throws Exception {
        Sdk.fresh(Sdk.measuring());
        // The static field is set through reflection; the callback fails the test if it is ever
        // called.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        int asked = SdkBackend.CONFIG_REQUESTS.size();
        CFMobile.initialize(Sdk.app(), Sdk.KEY, () -> fail("initialised"));
        Thread.sleep(1000);
        assertFalse(CFMobile.isInitialized() || CFMobile.isAuthenticated());
        // An unchanged request count shows the refusal happens before the backend is contacted.
        assertTrue(SdkBackend.CONFIG_REQUESTS.size() == asked);
    }

    @Test
    public void enableSdkFalseLeavesItUninitialisedAndUploadsTheInitFailure() throws Exception {
        Sdk.fresh("{\"enableSDK\": false, \"enableAcceleration\": false}");
        int diagnostics = SdkBackend.DIAGNOSTICS.size();
        Sdk.initialized(done -> CFMobile.initialize(Sdk.app(), Sdk.KEY, done));
        assertFalse(CFMobile.isInitialized() || CFMobile.isAuthenticated());
        // Only diagnostics uploaded after the count taken above are searched, so an earlier test's
        // uploads cannot satisfy the check.
        Sdk.await(() -> Sdk.anyContains(SdkBackend.DIAGNOSTICS.subList(diagnostics, SdkBackend.DIAGNOSTICS.size()), "\"st\":4"));

        // once the portal enables it, a later initialize succeeds
        SdkBackend.settings = "stubs/sdk-config.json";
        Sdk.initialized(done -> CFMobile.initialize(Sdk.app(), Sdk.KEY, done));
        assertTrue(CFMobile.isInitialized() && CFMobile.isAuthenticated());
    }

    @Test
    public void aCachedConfigurationStaysInUseWhenTheFetchFails() throws Exception {
        // Puts apiResponseCacheTTL of 600000 ms (ten minutes) right after the JSON's opening
        // brace.
        String cached = Sdk.measuring().replaceFirst("\\{", "{\"apiResponseCacheTTL\": 600000, ");
        Sdk.fresh(cached);
        Sdk.initialized(done -> CFMobile.initialize(Sdk.app(), Sdk.KEY, done));

        // a new process, and the configuration API fails: it closes the connection without an answer
        Sdk.fresh(cached);
        SdkBackend.settings = "target/no-such-settings.json";
        // Counted first, so the await below waits for this process's own failed fetch.
        int asked = SdkBackend.CONFIG_REQUESTS.size();
        Sdk.initialized(done -> CFMobile.initialize(Sdk.app(), Sdk.KEY, done));
        Sdk.await(() -> SdkBackend.CONFIG_REQUESTS.size() > asked);
        // The pause lets any late handling of the failed fetch finish before the SDK is checked as
        // still initialised.
        Thread.sleep(1000);
        assertTrue(CFMobile.isInitialized() && CFMobile.isAuthenticated());
    }
}
