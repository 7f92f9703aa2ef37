// Stand-in for the app's servers, on port 80 of this machine (stubs/hosts points their names here).
// Content hosts: serves <data folder>/<host>/<path> (query ignored, 404 when absent); the data folder
// is the setting stubs.data (default stubs/data). The subscription hosts tvserver.example and
// www.tvserver.example are a licence server: every request to them is refused.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class ContentServer {
    /** "host/path" of every request seen, in order. */
    public static final List<String> REQUESTS = new CopyOnWriteArrayList<String>();
    private static HttpServer server;

    private ContentServer() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        final File data = new File(System.getProperty("stubs.data", "stubs/data"));
        int port = Integer.getInteger("stubs.port", 80);
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (BindException alreadyRunning) {
            return;
        }
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try {
                serve(exchange, data);
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    private static void serve(HttpExchange exchange, File data) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        REQUESTS.add(host + path);
        exchange.getRequestBody().readAllBytes();
        if (host.equals("tvserver.example") || host.equals("www.tvserver.example")) {
            reply(exchange, 403, "refuzuar".getBytes("UTF-8"));
            return;
        }
        File file = new File(new File(data, host), path);
        if (!file.getCanonicalPath().startsWith(data.getCanonicalPath()) || !file.isFile()) {
            reply(exchange, 404, "not found".getBytes("UTF-8"));
            return;
        }
        // pictures as plain bytes: the JVM, unlike Android, would otherwise decode them in URL.getContent()
        String name = file.getName();
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".html") ? "text/html; charset=utf-8"
                : name.endsWith(".png") || name.endsWith(".jpg") ? "application/octet-stream" : "text/plain; charset=utf-8");
        reply(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("content server on port " + Integer.getInteger("stubs.port", 80));
    }
}
