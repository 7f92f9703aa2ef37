/*
 * Wraps an existing HttpsURLConnection and forwards calls to it while feeding a NetworkMetric.
 * Header and stream reads first capture the request. The first response read records the status
 * code, edge headers and header size, and errors, getContent and disconnect send the report. Body
 * streams are wrapped once in metered streams. When the SDK's SslAccelerator chooses to terminate
 * the host, its socket factory is installed on the delegate and the connection counts as pinned.
 * In that state an SSLException or a 503 response disables the accelerator, and the app cannot
 * replace the socket factory.
 */
package com.mireto.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.ProxySelector;
import java.net.URL;
import java.net.URLStreamHandler;
import java.security.Permission;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

/*
 * By default this class passes through all calls to a delegate
 * HttpsURLConnection but collects metrics using NetworkMetric
 */
public final class ProxiedHttpsUrlConnection extends HttpsURLConnection {
    /**
     * Log entries from this class are tagged with the superclass name HttpsURLConnection.
     */
    private final static String TAG = HttpsURLConnection.class.getSimpleName();
    private HttpsURLConnection delegate;
    private NetworkMetric metrics = null;
    private MeteredOutputStream outputStream = null;
    private MeteredInputStream inputStream = null;
    private final SdkCore sdk;
    /**
     * True only when a constructor installed the accelerator's socket factory on the delegate; it
     * gates the SSL fallback and blocks setSSLSocketFactory.
     */
    boolean sslPinned = false;

    /**
     * Uses metric type 3 and no custom data.
     */
    public ProxiedHttpsUrlConnection(URL url, HttpsURLConnection conn, SdkCore sdk) {
        this(url, conn, sdk, 3, null);
    }

    /**
     * conn is used as given. Pinning applies only if an accelerator exists, accepts the host and
     * yields a non-null factory.
     */
    public ProxiedHttpsUrlConnection(URL url, HttpsURLConnection conn, SdkCore sdk, int type, String customData) {
        super(url);
        this.sdk = sdk;
        metrics = new NetworkMetric(this.sdk, type, customData);
        metrics.setUrl(url);
        metrics.https = true;
        this.delegate = conn;
        SslAccelerator accel = sdk.sslAccelerator;
        if (accel != null && accel.shouldTerminate(url.getHost())) {
            SSLSocketFactory f = accel.getSocketFactory();
            if (f != null) {
                delegate.setSSLSocketFactory(f);
                sslPinned = true;
            }
        }
    }

    /**
     * Builds the delegate by reopening the same URL string through handler, routed via the first
     * proxy the default ProxySelector returns for it. Any failure there falls back to a plain
     * openConnection. handler must produce an HttpsURLConnection or the cast throws.
     */
    ProxiedHttpsUrlConnection(URL url, URLStreamHandler handler, SdkCore sdk) throws IOException {
        super(url);
        this.sdk = sdk;
        metrics = new NetworkMetric(this.sdk, 2, null);
        metrics.setUrl(url);
        metrics.https = true;
        URL newurl = new URL(null,url.toString(), handler);
        try {
            delegate = (HttpsURLConnection)newurl.openConnection(ProxySelector.getDefault().select(url.toURI()).get(0));
        }catch (Exception e) {
            delegate = (HttpsURLConnection)newurl.openConnection();
        }
        SslAccelerator accel = sdk.sslAccelerator;
        if (accel != null && accel.shouldTerminate(url.getHost())) {
            SSLSocketFactory f = accel.getSocketFactory();
            if (f != null) {
                delegate.setSSLSocketFactory(f);
                sslPinned = true;
            }
        }
    }

    @Override
    public final void addRequestProperty(String field, String newValue) {
        delegate.addRequestProperty(field, newValue);
    }

    /**
     * Runs at most once per connection: the flag is set before the try, so a failure inside is not
     * retried. The CPX method is read from the CF-CPX-Method header (default 0) only when the
     * delegate uses a proxy; otherwise it is 1.
     */
    private void recordResponse()
    {
        if (responseRecorded) return;
        responseRecorded = true;

        try {
            int method = usingProxy() ? delegate.getHeaderFieldInt("CF-CPX-Method", 0) : 1;
            metrics.collectMetrics(delegate.getHeaderField("CF-RAY"),
                    delegate.getHeaderField("CF-Cache-Status"),delegate.getResponseCode(), method, usingProxy());

            // Header size is approximated by the default-charset byte length of the header map's
            // toString; for example, a map printing as {A=[b]} counts 7.
            metrics.responseHeadersSize = delegate.getHeaderFields().toString().getBytes().length;
        }catch (Exception e) {
        }
    }

    private boolean responseRecorded = false;

    /**
     * Always rethrows t after marking the error, recording whatever response data is available and
     * sending the report, so callers' normal return lines run only on success.
     */
    private void recordAndStop(IOException t) throws IOException
    {
        metrics.setError(t);
        recordResponse();
        metrics.report();
        throw t;
    }

    /**
     * Disables the accelerator held by SdkCore, which other connections share; this connection's
     * delegate keeps the factory it already has.
     */
    private void fallbackToDirect() {
        SslAccelerator a = sdk.sslAccelerator;
        if (a != null) {
            a.disable();
        }
    }

    @Override
    public final void connect() throws IOException {
        // SSLException must be caught before IOException because it is a subclass; the reverse
        // order would not compile.
        try {
            metrics.captureRequest(delegate);
            delegate.connect();
        } catch (SSLException t) {
            if (sslPinned) {
                Logger.error(TAG, "Connect SSLException", t);
                fallbackToDirect();
            }
            recordAndStop(t);
        } catch (IOException t) {
            recordAndStop(t);
        }
    }

    @Override
    public final void disconnect() {
        // Reports before disconnecting, so a connection that never hit an error still sends its
        // metric.
        metrics.report();
        delegate.disconnect();
    }

    @Override
    public final boolean getAllowUserInteraction() {
        return delegate.getAllowUserInteraction();
    }


    @Override
    public final Object getContent() throws IOException {
        // On success the metric is reported right away; a later disconnect calls report again.
        Object obj = null;
        try {
            obj = delegate.getContent();
            metrics.report();
        } catch (SSLException t) {
            if (sslPinned) {
                Logger.error(TAG, "getContent SSLException", t);
                fallbackToDirect();
            }
            recordAndStop(t);
        } catch (IOException t) {
            recordAndStop(t);
        }
        return obj;
    }

    @Override
    public final Object getContent(Class[] types) throws IOException {
        Object obj = null;
        try {
            obj = delegate.getContent(types);
            metrics.report();
        } catch (SSLException t) {
            if (sslPinned) {
                Logger.error(TAG, "getContent SSLException", t);
                fallbackToDirect();
            }
            recordAndStop(t);
        } catch (IOException t) {
            recordAndStop(t);
        }
        return obj;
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
    public final long getExpiration() {
        return delegate.getExpiration();
    }

    @Override
    public final InputStream getErrorStream() {
        // The error stream is returned raw, not metered, and no response is recorded here.
        metrics.captureRequest(delegate);
        return delegate.getErrorStream();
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
    public final String getHeaderField(int pos) {
        // Reading a header makes HttpURLConnection send the request, so the request is captured
        // first; these header reads do not record the response.
        metrics.captureRequest(delegate);
        return delegate.getHeaderField(pos);
    }

    @Override
    public final String getHeaderField(String key) {
        metrics.captureRequest(delegate);
        return delegate.getHeaderField(key);
    }

    @Override
    public final boolean usingProxy() {
        // recordResponse uses this to choose between the CF-CPX-Method header and the fixed method
        // 1.
        return delegate.usingProxy();
    }

    @Override
    public final String getHeaderFieldKey(int position) {
        metrics.captureRequest(delegate);
        return delegate.getHeaderFieldKey(position);
    }

    @Override
    public final Map<String, List<String>> getHeaderFields() {
        metrics.captureRequest(delegate);
        return delegate.getHeaderFields();
    }

    @Override
    public final long getHeaderFieldDate(String field, long defaultValue) {
        metrics.captureRequest(delegate);
        return delegate.getHeaderFieldDate(field, defaultValue);
    }

    @Override
    public final int getHeaderFieldInt(String field, int defaultValue) {
        metrics.captureRequest(delegate);
        return delegate.getHeaderFieldInt(field, defaultValue);
    }

    @Override
    public final boolean getInstanceFollowRedirects() {
        return delegate.getInstanceFollowRedirects();
    }

    @Override
    public final long getIfModifiedSince() {
        return delegate.getIfModifiedSince();
    }

    @Override
    public final long getLastModified() {
        long lng = delegate.getLastModified();
        recordResponse();
        return lng;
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
    public final String getResponseMessage() throws IOException
    {
        // An IOException from the delegate here propagates directly, without recordAndStop or the
        // accelerator fallback.
        String msg = delegate.getResponseMessage();
        recordResponse();
        return msg;
    }

    @Override
    public final int getResponseCode() throws IOException {
        int responseCode = 0;
        try {
            metrics.captureRequest(delegate);
            responseCode = delegate.getResponseCode();
            recordResponse();
            // In pinned mode a 503 disables the accelerator, but the code is still returned to the
            // caller. The initial 0 is never returned, because every catch branch ends in a throw.
            if (sslPinned) {
                if (responseCode == 503) {
                    fallbackToDirect();
                }
            }
        } catch (SSLException t) {
            if (sslPinned) {
                Logger.error(TAG, "getResponseCode SSLException", t);
                fallbackToDirect();
            }
            recordAndStop(t);
        } catch (IOException t) {
            recordAndStop(t);
        }
        return responseCode;
    }

    @Override
    public final URL getURL() {
        // With the handler constructor this is the rebuilt URL, not the one given to super.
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
    public final OutputStream getOutputStream() throws IOException {
        try {
            metrics.captureRequest(delegate);
            // The request is captured on every call, but the delegate stream is wrapped only once
            // and the same metered stream is returned afterwards.
            if (null == outputStream) {
                outputStream = new MeteredOutputStream(
                        delegate.getOutputStream(),
                        metrics);
            }
        } catch (SSLException t) {
            if (sslPinned) {
                Logger.error(TAG, "getOutputStream SSLException", t);
                fallbackToDirect();
            }
            recordAndStop(t);
        } catch (IOException t) {
            recordAndStop(t);
        }
        return outputStream;
    }

    @Override
    public final InputStream getInputStream() throws IOException {
        try {
            // Only the first call captures the request, opens the delegate stream and records the
            // response; later calls return the cached metered stream.
            if (inputStream == null) {
                metrics.captureRequest(delegate);
                inputStream = new MeteredInputStream(delegate.getInputStream(), metrics);
                recordResponse();
            }
        } catch (SSLException t) {
            if (sslPinned) {
                Logger.error(TAG, "getInputStream SSLException", t);
                fallbackToDirect();
            }
            recordAndStop(t);
        } catch (IOException t) {
            recordAndStop(t);
        }
        return inputStream;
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
    public final void setFixedLengthStreamingMode(int contentLength) {
        delegate.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public final void setFixedLengthStreamingMode(long contentLength) {
        delegate.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public final void setChunkedStreamingMode(int chunkLength) {
        delegate.setChunkedStreamingMode(chunkLength);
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
        // Prints as the delegate, so logs show the underlying connection.
        return delegate.toString();
    }

    @Override
    public final int getConnectTimeout() {
        return delegate.getConnectTimeout();
    }

    @Override
    public final Permission getPermission() throws IOException {
        // Any IOException, including an SSLException, is reported here without the accelerator
        // fallback.
        Permission p = null;
        try {
            p = delegate.getPermission();
        } catch (IOException t) {
            recordAndStop(t);
        }
        return p;
    }

    @Override
    public final SSLSocketFactory getSSLSocketFactory() {
        // When pinned, this returns the accelerator's factory, since the constructor set it on the
        // delegate.
        return delegate.getSSLSocketFactory();
    }

    @Override
    public final void setSSLSocketFactory(SSLSocketFactory sf) {
        // In pinned mode the app's factory is dropped and only logged, keeping the accelerator's
        // factory; otherwise it is passed through.
        if (sslPinned) {
            Logger.error(TAG, "Skipping app SSLSocketFactory: " + sf.getClass().getSimpleName());
            return;
        }
        delegate.setSSLSocketFactory(sf);
    }

    @Override
    public final HostnameVerifier getHostnameVerifier() {
        return delegate.getHostnameVerifier();
    }

    @Override
    public final void setHostnameVerifier(HostnameVerifier hv) {
        // Passed through even when pinned, unlike setSSLSocketFactory.
        delegate.setHostnameVerifier(hv);
    }

    @Override
    public final Principal getLocalPrincipal() {
        return delegate.getLocalPrincipal();
    }

    @Override
    public final Certificate[] getLocalCertificates() {
        return delegate.getLocalCertificates();
    }

    @Override
    public final Certificate[] getServerCertificates() throws SSLPeerUnverifiedException {

        return delegate.getServerCertificates();
    }

    @Override
    public final Principal getPeerPrincipal() throws SSLPeerUnverifiedException {
        return delegate.getPeerPrincipal();
    }

    @Override
    public final String getCipherSuite() {
        return delegate.getCipherSuite();
    }
}
