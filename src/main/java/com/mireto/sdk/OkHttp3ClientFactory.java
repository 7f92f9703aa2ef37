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
            return ProxySelector.getDefault().select(uri);
        }

        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException ioe) {
            ProxySelector.getDefault().connectFailed(uri, address, ioe);
        }
    };

    private OkHttp3ClientFactory() {
    }

    public static OkHttpClient createClient() {
        return createClient(new OkHttpClient.Builder());
    }

    public static OkHttpClient createClient(OkHttpClient.Builder builder) {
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
        SdkCore sdk = SdkCore.getInstance();
        if (!NetworkMetric.isCollectable(url, sdk)) {
            return chain.proceed(request);
        }
        NetworkMetric metric = new NetworkMetric(sdk, 3, null);
        metric.setUrl(url);
        metric.passthru = request.isHttps();
        metric.start(request.method());
        metric.requestHeadersSize = request.headers().toString().getBytes().length;
        if (request.body() != null && request.body().contentLength() > 0) {
            metric.addRequestBytes(request.body().contentLength());
        }
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            metric.setError(e);
            metric.report();
            throw e;
        }
        boolean usingProxy = chain.connection() != null && chain.connection().route().proxy().type() == Proxy.Type.HTTP;
        String cpxMethod = response.header("CF-CPX-Method");
        metric.collectMetrics(response.header("CF-RAY"), response.header("CF-Cache-Status"), response.code(),
                !usingProxy ? 1 : cpxMethod == null ? 0 : Integer.parseInt(cpxMethod), usingProxy);
        metric.responseHeadersSize = response.headers().toString().getBytes().length;
        ResponseBody body = response.body();
        return response.newBuilder().body(ResponseBody.create(body.contentType(), body.contentLength(),
                Okio.buffer(Okio.source(new MeteredInputStream(body.byteStream(), metric))))).build();
    }
}
