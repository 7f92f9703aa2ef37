/*
 * Builds OkHttp3 clients that take their proxy from whatever default ProxySelector is installed
 * when each call runs, and whose network interceptor wraps every collectable request in a
 * NetworkMetric. measure creates the metric through started before sending and fills in the
 * response through answered. It then hands the body back through a MeteredInputStream tied to the
 * same metric, so bytes the caller reads are counted there. A call that fails with an IOException
 * reports its metric with the error and rethrows.
 */
package com.mireto.sdk;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Okio;

/**
 * OkHttp3 clients that route through the SDK's proxy selector and measure each call as the
 * HttpURLConnection wrappers do.
 */
public final class OkHttp3ClientFactory {

    /** Asks the default selector at each call, so that a client made before initialize is routed too. */
    static final ProxySelector SDK_PROXY_SELECTOR = new ProxySelector() {
        @Override
        public List<Proxy> select(URI uri) {
            // The routing decision, proxy or direct, belongs to whichever selector is the default
            // at that moment, for example the one ProxySetup.build installs.
            return ProxySelector.getDefault().select(uri);
        }

        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException ioe) {
            // Failure notices go to the same default selector that chose the route.
            ProxySelector.getDefault().connectFailed(uri, address, ioe);
        }
    };

    private OkHttp3ClientFactory() {
    }

    public static OkHttpClient createClient() {
        // A plain builder with OkHttp's defaults, given the SDK's selector and interceptor.
        return createClient(new OkHttpClient.Builder());
    }

    public static OkHttpClient createClient(OkHttpClient.Builder builder) {
        // As a network interceptor it runs for each hop that reaches the network, and
        // chain.connection() is available to tell whether the route used a proxy.
        return builder.proxySelector(SDK_PROXY_SELECTOR).addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                return measure(chain);
            }
        }).build();
    }

    private static Response measure(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        URL url = request.url().url();
        // URLs that are not collectable pass straight through, so no metric is created or reported
        // for them.
        if (!NetworkMetric.isCollectable(url, SdkCore.getInstance())) {
            return chain.proceed(request);
        }
        // An unknown body length (-1) and an empty body both add no request bytes, because of the
        // check in started.
        NetworkMetric metric = started(url, request.isHttps(), request.method(), request.headers().toString(),
                request.body() == null ? 0 : request.body().contentLength());
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            metric.setError(e);
            metric.report();
            throw e;
        }
        // Counts as proxied only when there is a connection and its route goes through an HTTP
        // proxy; a direct route or a missing connection counts as direct.
        answered(metric, chain.connection() != null && chain.connection().route().proxy().type() == Proxy.Type.HTTP,
                response.code(), response.header("CF-RAY"), response.header("CF-Cache-Status"), response.header("CF-CPX-Method"),
                response.headers().toString());
        ResponseBody body = response.body();
        // The body keeps its content type and length (-1 stays -1) but is read through
        // MeteredInputStream, so response bytes reach the metric as the caller consumes them.
        return response.newBuilder().body(ResponseBody.create(body.contentType(), body.contentLength(),
                Okio.buffer(Okio.source(new MeteredInputStream(body.byteStream(), metric))))).build();
    }

    /** The metric of a request about to be sent, as the HttpURLConnection wrappers start theirs. */
    static NetworkMetric started(URL url, boolean https, String method, String headers, long bodyLength) {
        NetworkMetric metric = new NetworkMetric(SdkCore.getInstance(), 3, null);
        metric.setUrl(url);
        metric.https = https;
        metric.start(method);
        // The size is the byte length of the headers' text form, in the platform's default
        // charset.
        metric.requestHeadersSize = headers.getBytes().length;
        if (bodyLength > 0) {
            metric.addRequestBytes(bodyLength);
        }
        return metric;
    }

    /** Its response: through the proxy, CProxy's method comes in CF-CPX-Method; direct is method 1. */
    static void answered(NetworkMetric metric, boolean usingProxy, int code, String ray, String cacheStatus,
                         String cpxMethod, String headers) {
        // Direct gives 1; proxied without CF-CPX-Method gives 0; proxied with "2" gives 2. The
        // header must hold a decimal integer, because Integer.parseInt throws on anything else.
        metric.collectMetrics(ray, cacheStatus, code,
                !usingProxy ? 1 : cpxMethod == null ? 0 : Integer.parseInt(cpxMethod), usingProxy);
        metric.responseHeadersSize = headers.getBytes().length;
    }
}
