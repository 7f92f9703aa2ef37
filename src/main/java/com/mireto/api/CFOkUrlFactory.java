/*
 * Opens HttpURLConnections through an OkHttp-backed OkUrlFactory and wraps those that
 * NetworkMetric.isCollectable accepts for the SdkCore instance. createURLStreamHandler serves only
 * http and https, and both of its openConnection paths end in open. The proxy path clones the
 * client and sets the proxy on the copy.
 */
package com.mireto.api;

import com.mireto.sdk.ProxiedHttpsUrlConnection;
import com.mireto.sdk.SdkCore;
import com.mireto.sdk.NetworkMetric;
import com.mireto.sdk.MetricsHttpURLConnection;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

import javax.net.ssl.HttpsURLConnection;

/**
 * Factory for HttpURLConnections backed by OkHttp. Connections for which the SDK
 * collects metrics are wrapped. This can be installed to handle all HTTP and HTTPS
 * connections of the process:
 *
 * <pre>   {@code
 *  URL.setURLStreamHandlerFactory(new CFOkUrlFactory());
 * }</pre> */
public class CFOkUrlFactory implements URLStreamHandlerFactory {
    private final OkUrlFactory urlFactory;

    public CFOkUrlFactory() {
        this.urlFactory = new OkUrlFactory(new OkHttpClient());
    }

    public CFOkUrlFactory(OkHttpClient client) {
        this.urlFactory = new OkUrlFactory(client);
    }

    public OkHttpClient client() {
        return urlFactory.client();
    }

    @Override
    public URLStreamHandler createURLStreamHandler(final String protocol) {
        // A null handler lets java.net.URL fall back to its default handler for every other
        // protocol.
        if (!protocol.equals("http") && !protocol.equals("https")) {
            return null;
        }

        return new URLStreamHandler() {
            @Override
            protected final URLConnection openConnection(URL url) {
                return open(url);
            }

            @Override
            protected final URLConnection openConnection(URL url, Proxy proxy) {
                // Only the cloned client gets the proxy, so this factory's own client keeps its
                // settings for later connections.
                return new CFOkUrlFactory(client().clone().setProxy(proxy)).open(url);
            }

            @Override
            protected final int getDefaultPort() {
                // The protocol check above admits only http and https, so the AssertionError
                // branch is never reached.
                if (protocol.equals("http")) {
                    return 80;
                } else if (protocol.equals("https")) {
                    return 443;
                } else {
                    throw new AssertionError();
                }
            }
        };
    }

    public HttpURLConnection open(URL url) {
        final HttpURLConnection conn = urlFactory.open(url);
        // For a collectable https URL the HttpsURLConnection goes into a
        // ProxiedHttpsUrlConnection, and a collectable http URL gets a MetricsHttpURLConnection. A
        // URL that is not collectable gets the raw OkHttp connection.
        return NetworkMetric.isCollectable(url, SdkCore.getInstance())
                ? conn instanceof HttpsURLConnection ?
                        new ProxiedHttpsUrlConnection(url, (HttpsURLConnection)conn, SdkCore.getInstance()) :
                        new MetricsHttpURLConnection(url, conn, SdkCore.getInstance()) : conn;
    }
}
