// Stand-in for the com.mireto SDK's backend, on the host that ApiConfig names (stubs/hosts points it at
// this machine): HTTPS on port 443 (setting stubs.sdk.port) with the key that keytool makes in the build
// (target/stubs/sdk-backend.p12; the JVM trusts it through javax.net.ssl.trustStore).
// POST /v1/config answers the settings file (setting stubs.sdk.config, default stubs/sdk-config.json)
// with epochTime set to now when the file has none. POST /v1/stats and /v1/metrics keep each gzipped
// upload, unpacked, in STATS and DIAGNOSTICS, and print it.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class SdkBackend {
    public static final List<String> CONFIG_REQUESTS = new CopyOnWriteArrayList<String>();
    public static final List<String> STATS = new CopyOnWriteArrayList<String>();
    public static final List<String> DIAGNOSTICS = new CopyOnWriteArrayList<String>();
    /** The settings file that the configuration is answered from. */
    public static volatile String settings = System.getProperty("stubs.sdk.config", "stubs/sdk-config.json");
    private static HttpsServer server;

    private SdkBackend() {
    }

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = "stubs-pass".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("stubs.sdk.keystore", "target/stubs/sdk-backend.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        try {
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("stubs.sdk.port", 443)), 0);
        } catch (BindException alreadyRunning) {
            return;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try {
                serve(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (path.equals("/v1/config")) {
            CONFIG_REQUESTS.add(new String(body, StandardCharsets.UTF_8));
            String config = new String(Files.readAllBytes(Paths.get(settings)), StandardCharsets.UTF_8).trim();
            if (!config.contains("\"epochTime\"")) {
                config = "{\"epochTime\": " + System.currentTimeMillis() + ", " + config.substring(1);
            }
            reply(exchange, 200, config.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/v1/stats") || path.equals("/v1/metrics")) {
            String upload = new String(new GZIPInputStream(new java.io.ByteArrayInputStream(body)).readAllBytes(), StandardCharsets.UTF_8);
            (path.equals("/v1/stats") ? STATS : DIAGNOSTICS).add(upload);
            System.out.println("[sdk backend] " + path + ": " + upload);
            reply(exchange, 204, new byte[0]);
        } else {
            reply(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
