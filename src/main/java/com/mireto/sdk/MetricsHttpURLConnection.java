/*
 * Wraps another HttpURLConnection, forwarding calls to it while filling a NetworkMetric for the
 * request. Calls that may connect or touch the response first pass the delegate to
 * metric.captureRequest. Response-level calls such as getResponseCode and getInputStream trigger
 * reportResponse, which records CF-RAY, CF-Cache-Status, the response code, the proxy method and
 * an estimated header size only once. Streams are wrapped in metered streams fed by the same
 * metric, which is reported on disconnect, after getContent, and when connect, stream, content,
 * permission or response-code calls fail with an IOException that is then rethrown.
 */
package com.mireto.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URL;
import java.net.URLStreamHandler;
import java.security.Permission;
import java.util.List;
import java.util.Map;

public final class MetricsHttpURLConnection extends HttpURLConnection {
    /**
     * Connection that performs the actual request; the overrides below forward to it.
     */
    private HttpURLConnection delegate;
    private NetworkMetric metric = null;

    /**
     * Created on the first getOutputStream call and returned on every later call, so all written
     * bytes pass through one counter.
     */
    private MeteredOutputStream outputWrapper = null;
    /**
     * Created on the first successful getInputStream call and then cached.
     */
    private MeteredInputStream inputWrapper = null;

    /**
     * Set before the first collection attempt, so reportResponse runs its body at most once even
     * if that attempt failed.
     */
    private boolean metricsReported = false;

    /**
     * Public entry for wrapping an existing connection, with request type 3 and no label.
     */
    public MetricsHttpURLConnection(final URL url,
                                    final HttpURLConnection con, SdkCore sdk) {
        this(url, con, sdk, 3, null);
    }

    /**
     * Opens its own delegate: the URL is rebuilt around the given handler so openConnection goes
     * through that handler, using the first proxy chosen by the default ProxySelector. Any failure
     * there, such as an empty proxy list or a URL that is not a valid URI, falls back to
     * openConnection without a proxy.
     */
    MetricsHttpURLConnection(final URL url, URLStreamHandler handler,
            SdkCore sdk) throws IOException {
        super(url);
        metric = new NetworkMetric(sdk, 2, null,
                (byte) 0);
        metric.setUrl(url);
        URL u = new URL(null, url.toString(), handler);
        try {
            ProxySelector ps = ProxySelector.getDefault();
            List<Proxy> proxies = ps.select(url.toURI());
            this.delegate =
                    (HttpURLConnection) u.openConnection(proxies.get(0));
        } catch (Exception e) {
            this.delegate = (HttpURLConnection) u.openConnection();
        }
    }

    /**
     * Unlike the handler constructor, this opens nothing; con is used as it is, and the label goes
     * to the metric.
     */
    public MetricsHttpURLConnection(final URL url,
            final HttpURLConnection con, SdkCore sdk, int requestType,
            String label) {
        super(url);
        this.metric = new NetworkMetric(sdk, requestType, label);
        metric.setUrl(url);
        this.delegate = con;
    }

    private void reportResponse() {
        if (metricsReported) {
            return;
        }

        metricsReported = true;
        try {
            // Without a proxy the method is recorded as 1; through a proxy it is read from the
            // CF-CPX-Method header, defaulting to 0 when absent or not numeric.
            if (!usingProxy()) {
                metric.collectMetrics(
                        delegate.getHeaderField("CF-RAY"),
                        delegate.getHeaderField("CF-Cache-Status"),
                        delegate.getResponseCode(),
                        1, usingProxy());
            } else {
                metric.collectMetrics(
                        delegate.getHeaderField("CF-RAY"),
                        delegate.getHeaderField("CF-Cache-Status"),
                        delegate.getResponseCode(),
                        delegate.getHeaderFieldInt("CF-CPX-Method", 0),
                        usingProxy());
            }
            // The header size is estimated from the byte length of the header map's string form in
            // the default charset, not measured on the wire.
            metric.responseHeadersSize =
                    delegate.getHeaderFields().toString().getBytes().length;
        } catch (Exception e) {
            // The response may not be available yet; ignored.
        }
    }

    /**
     * Records the error, collects whatever response data is available, reports the metric and
     * rethrows the same exception, so callers see the delegate's original failure. It always
     * throws.
     */
    private void handleIoFailure(IOException e) throws IOException {
        metric.setError(e);
        reportResponse();
        metric.report();
        throw e;
    }

    @Override
    public final void addRequestProperty(String field, String newValue) {
        delegate.addRequestProperty(field, newValue);
    }

    @Override
    public final void connect() throws IOException {
        try {
            // The request is captured before connecting, so it is recorded even when connect
            // fails.
            metric.captureRequest(delegate);
            delegate.connect();
        } catch (IOException e) {
            handleIoFailure(e);
        }
    }

    @Override
    public final void disconnect() {
        // Report the metric before the connection is closed.
        metric.report();
        delegate.disconnect();
    }

    @Override
    public final boolean getAllowUserInteraction() {
        return delegate.getAllowUserInteraction();
    }

    @Override
    public final int getConnectTimeout() {
        return delegate.getConnectTimeout();
    }

    @Override
    public final Object getContent() throws IOException {
        Object content;
        try {
            content = delegate.getContent();
            metric.report();
        } catch (IOException e) {
            // The null assignment satisfies definite assignment, since the compiler cannot see
            // that handleIoFailure always throws; the return is never reached on failure.
            content = null;
            handleIoFailure(e);
        }

        return content;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public final Object getContent(Class[] types) throws IOException {
        Object content;
        try {
            content = delegate.getContent(types);
            metric.report();
        } catch (IOException e) {
            content = null;
            handleIoFailure(e);
        }

        return content;
    }

    @Override
    public final String getContentEncoding() {
        return delegate.getContentEncoding();
    }

    @Override
    public final int getContentLength() {
        return delegate.getContentLength();
    }

    @Override
    public final String getContentType() {
        return delegate.getContentType();
    }

    @Override
    public final long getDate() {
        return delegate.getDate();
    }

    @Override
    public final boolean getDefaultUseCaches() {
        return delegate.getDefaultUseCaches();
    }

    @Override
    public final boolean getDoInput() {
        return delegate.getDoInput();
    }

    @Override
    public final boolean getDoOutput() {
        return delegate.getDoOutput();
    }

    @Override
    public final InputStream getErrorStream() {
        metric.captureRequest(delegate);
        return delegate.getErrorStream();
    }

    @Override
    public final long getExpiration() {
        return delegate.getExpiration();
    }

    @Override
    public final String getHeaderField(int pos) {
        // Reading headers makes HttpURLConnection connect when needed, so the request is captured
        // first, as in each header accessor here.
        metric.captureRequest(delegate);
        return delegate.getHeaderField(pos);
    }

    @Override
    public final String getHeaderField(String key) {
        metric.captureRequest(delegate);
        return delegate.getHeaderField(key);
    }

    @Override
    public final long getHeaderFieldDate(String field, long defaultValue) {
        metric.captureRequest(delegate);
        return delegate.getHeaderFieldDate(field, defaultValue);
    }

    @Override
    public final int getHeaderFieldInt(String field, int defaultValue) {
        metric.captureRequest(delegate);
        return delegate.getHeaderFieldInt(field, defaultValue);
    }

    @Override
    public final String getHeaderFieldKey(int posn) {
        metric.captureRequest(delegate);
        return delegate.getHeaderFieldKey(posn);
    }

    @Override
    public final Map<String, List<String>> getHeaderFields() {
        metric.captureRequest(delegate);
        return delegate.getHeaderFields();
    }

    @Override
    public final long getIfModifiedSince() {
        return delegate.getIfModifiedSince();
    }

    @Override
    public final InputStream getInputStream() throws IOException {
        try {
            // Only the first call opens and wraps the delegate stream and collects the response;
            // later calls return the cached wrapper.
            if (inputWrapper == null) {
                metric.captureRequest(delegate);
                inputWrapper = new MeteredInputStream(delegate.getInputStream(),
                        metric);
                // Once the delegate's input stream is open the response headers are available, so
                // they are collected here rather than on the first read.
                reportResponse();
            }
        } catch (IOException e) {
            handleIoFailure(e);
        }

        return inputWrapper;
    }

    @Override
    public final boolean getInstanceFollowRedirects() {
        return delegate.getInstanceFollowRedirects();
    }

    @Override
    public final long getLastModified() {
        long lastModified = delegate.getLastModified();
        // The delegate call above has already read the headers, so the response can be collected.
        reportResponse();
        return lastModified;
    }

    @Override
    public final OutputStream getOutputStream() throws IOException {
        try {
            // The request is captured on every call, but the delegate stream is wrapped only once.
            metric.captureRequest(delegate);
            if (outputWrapper == null) {
                outputWrapper = new MeteredOutputStream(
                        delegate.getOutputStream(), metric);
            }
        } catch (IOException e) {
            handleIoFailure(e);
        }

        return outputWrapper;
    }

    @Override
    public final Permission getPermission() throws IOException {
        Permission returnedPermission;
        try {
            returnedPermission = delegate.getPermission();
        } catch (IOException e) {
            returnedPermission = null;
            handleIoFailure(e);
        }

        return returnedPermission;
    }

    @Override
    public final int getReadTimeout() {
        return delegate.getReadTimeout();
    }

    @Override
    public final String getRequestMethod() {
        return delegate.getRequestMethod();
    }

    @Override
    public final Map<String, List<String>> getRequestProperties() {
        return delegate.getRequestProperties();
    }

    @Override
    public final String getRequestProperty(String field) {
        return delegate.getRequestProperty(field);
    }

    @Override
    public final int getResponseCode() throws IOException {
        // The initializer satisfies definite assignment; on failure handleIoFailure throws before
        // the return.
        int responseCode = 0;
        try {
            metric.captureRequest(delegate);
            responseCode = delegate.getResponseCode();
            reportResponse();
        } catch (IOException e) {
            handleIoFailure(e);
        }

        return responseCode;
    }

    @Override
    public final String getResponseMessage() throws IOException {
        String msg = delegate.getResponseMessage();
        reportResponse();
        return msg;
    }

    @Override
    public final URL getURL() {
        return delegate.getURL();
    }

    @Override
    public final boolean getUseCaches() {
        return delegate.getUseCaches();
    }

    @Override
    public final void setAllowUserInteraction(boolean newValue) {
        delegate.setAllowUserInteraction(newValue);
    }

    @Override
    public final void setChunkedStreamingMode(int chunkLength) {
        delegate.setChunkedStreamingMode(chunkLength);
    }

    @Override
    public final void setConnectTimeout(int timeoutMillis) {
        delegate.setConnectTimeout(timeoutMillis);
    }

    @Override
    public final void setDefaultUseCaches(boolean newValue) {
        delegate.setDefaultUseCaches(newValue);
    }

    @Override
    public final void setDoInput(boolean newValue) {
        delegate.setDoInput(newValue);
    }

    @Override
    public final void setDoOutput(boolean newValue) {
        delegate.setDoOutput(newValue);
    }

    @Override
    public final void setFixedLengthStreamingMode(int contentLength) {
        delegate.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public final void setFixedLengthStreamingMode(long contentLength) {
        delegate.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public final void setIfModifiedSince(long newValue) {
        delegate.setIfModifiedSince(newValue);
    }

    @Override
    public final void setInstanceFollowRedirects(boolean followRedirects) {
        delegate.setInstanceFollowRedirects(followRedirects);
    }

    @Override
    public final void setReadTimeout(int timeoutMillis) {
        delegate.setReadTimeout(timeoutMillis);
    }

    @Override
    public final void setRequestMethod(String method) throws ProtocolException {
        delegate.setRequestMethod(method);
    }

    @Override
    public final void setRequestProperty(String field, String newValue) {
        delegate.setRequestProperty(field, newValue);
    }

    @Override
    public final void setUseCaches(boolean newValue) {
        delegate.setUseCaches(newValue);
    }

    @Override
    public final String toString() {
        return delegate.toString();
    }

    @Override
    public final boolean usingProxy() {
        // reportResponse uses this to decide how the proxy method is recorded.
        return delegate.usingProxy();
    }
}
