package com.mireto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mireto.api.CFMobile;
import com.mireto.cproxy.CProxyJNI;
import com.mireto.externals.UnityAPI;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Request;
import okhttp3.Response;
import stubs.SdkBackend;

@RunWith(RobolectricTestRunner.class)
public class AccelerationTest {
    private static final String ACCELERATING = "{\"enableSDK\": true, \"enableAcceleration\": true, \"metricsOnlyMode\": false,"
            + " \"proxyList\": [\"cpx1.cloudflarebolt.com:443\"], \"tlsProxyList\": [\"cpx1.cloudflarebolt.com:443\"],"
            + " \"tlsHosts\": [\"secure.example\"], \"whitelist\": [\"localhost\"], \"metricBatchSize\": 1}";

    /** The Via header that each path arrived with ("" for none). */
    private final Map<String, String> arrivals = new ConcurrentHashMap<>();

    private int server() throws Exception {
        // Port 0 lets the system pick a free port; the returned port is used to build each test's
        // URLs.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String via = exchange.getRequestHeaders().getFirst("Via");
            // An empty string marks a direct arrival, so it is not confused with a path that was
            // never reached, for which get returns null.
            arrivals.put(exchange.getRequestURI().getPath(), via == null ? "" : via);
            byte[] body = "ok".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server.getAddress().getPort();
    }

    private static void urlConnection(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            // The whole body is read so that the exchange completes before the assertions.
            in.readAllBytes();
        }
    }

    @Test
    public void listedHostsGoThroughTheProxyAndOthersGoDirect() throws Exception {
        int port = server();
        Sdk.fresh(ACCELERATING);
        Sdk.initialized(done -> CFMobile.initialize(Sdk.app(), Sdk.KEY, done));
        assertTrue(CProxyJNI.libraryLoaded);
        assertTrue(CFMobile.isAccelerated() && UnityAPI.accelerated());

        try (Response response = CFMobile.createOkHttp3Client().newCall(
                new Request.Builder().url("http://localhost:" + port + "/through-okhttp3").build()).execute()) {
            assertEquals("ok", response.body().string());
        }
        urlConnection("http://localhost:" + port + "/through-urlconnection");
        // Same server and port; only the host name differs, so only the whitelist decides the
        // route.
        urlConnection("http://127.0.0.1:" + port + "/not-listed");

        assertEquals("1.1 cproxy", arrivals.get("/through-okhttp3"));
        assertEquals("1.1 cproxy", arrivals.get("/through-urlconnection"));
        assertEquals("", arrivals.get("/not-listed"));
        Sdk.await(() -> Sdk.anyContains(SdkBackend.STATS, "through-okhttp3"));
        // Checked only after the OkHttp3 entry has arrived, so a missing "not-listed" entry is not
        // just a slow upload.
        assertNull(SdkBackend.STATS.stream().filter(s -> s.contains("not-listed")).findAny().orElse(null));
    }

    @Test
    public void aBypassRuleTurnsAccelerationOff() throws Exception {
        int port = server();
        // replaceFirst with "}$" inserts a rules array before the closing brace; its condition
        // matches the host "localhost".
        Sdk.fresh(ACCELERATING.replaceFirst("}$", ", \"rules\": [{\"v\": 1, \"m\": \"resp_m\", \"f\": \"bypass\","
                + " \"cond\": [{\"p_a\": \"host\", \"p_a_t\": \"str\", \"str\": \"localhost\", \"op\": \"eq\"}],"
                + " \"crit\": [{\"t\": \"min_cnt\", \"min_i\": 1}]}]}"));
        Sdk.initialized(done -> CFMobile.initialize(Sdk.app(), Sdk.KEY, done));
        assertTrue(CFMobile.isAccelerated());
        CFMobile.createOkHttp3Client().newCall(new Request.Builder().url("http://localhost:" + port + "/slow").build()).execute().close();
        // Awaited, because acceleration turns off only after the response has been handled.
        Sdk.await(() -> !CFMobile.isAccelerated());
        // The same engine value as in the last test, which reads 0 while accelerating and 1 once
        // acceleration is off.
        assertEquals(1, CProxyJNI.getValueByString(1, "localhost"));
    }

    @Test
    public void setAccelerationFalseSetsPassThrough() throws Exception {
        Sdk.fresh(ACCELERATING);
        Sdk.initialized(done -> CFMobile.initialize(Sdk.app(), Sdk.KEY, done));
        assertEquals(0, CProxyJNI.getValueByString(1, "localhost"));
        CFMobile.setAcceleration(false);
        assertFalse(CFMobile.isAccelerated());
        assertEquals(1, CProxyJNI.getValueByString(1, "localhost"));
    }
}
