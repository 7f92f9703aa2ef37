/*
 * Builds legacy OkHttp clients that take their proxy from the SDK selector shared with the OkHttp3
 * factory and record one NetworkMetric per collectable call. URLs that are not collectable pass
 * through untouched. For the rest, measure starts the metric from the request and reports it at
 * once if the call throws. Otherwise it fills in the response fields and returns a response whose
 * body is read through a MeteredInputStream tied to that metric.
 */
package com.mireto.sdk;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;

import okio.Okio;

/**
 * Legacy OkHttp (com.squareup.okhttp) clients that route through the SDK's proxy selector and measure
 * each call as the HttpURLConnection wrappers do.
 */
public final class LegacyHttpClientFactory {

    private LegacyHttpClientFactory() {
    }

    public static OkHttpClient createClient() {
        OkHttpClient client = new OkHttpClient();
        client.setProxySelector(OkHttp3ClientFactory.SDK_PROXY_SELECTOR);
        // Added as a network interceptor, so it runs once a connection exists and
        // chain.connection() can show whether an HTTP proxy carried the call.
        client.networkInterceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                return measure(chain);
            }
        });
        return client;
    }

    private static Response measure(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        URL url = request.url();
        if (!NetworkMetric.isCollectable(url, SdkCore.getInstance())) {
            return chain.proceed(request);
        }
        NetworkMetric metric = OkHttp3ClientFactory.started(url, request.isHttps(), request.method(), request.headers().toString(),
                request.body() == null ? 0 : request.body().contentLength());
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            // The failed call is reported with its error and the exception is rethrown, so the
            // caller still sees the failure.
            metric.setError(e);
            metric.report();
            throw e;
        }
        OkHttp3ClientFactory.answered(metric, chain.connection() != null && chain.connection().getRoute().getProxy().type() == Proxy.Type.HTTP,
                response.code(), response.header("CF-RAY"), response.header("CF-Cache-Status"), response.header("CF-CPX-Method"),
                response.headers().toString());
        ResponseBody body = response.body();
        // The rebuilt response keeps the original content type and length, but every read of its
        // body goes through the metered stream.
        return response.newBuilder().body(ResponseBody.create(body.contentType(), body.contentLength(),
                Okio.buffer(Okio.source(new MeteredInputStream(body.byteStream(), metric))))).build();
    }
}
