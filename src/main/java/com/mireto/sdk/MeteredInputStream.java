/*
 * Wraps an input stream so that each successful read adds the number of bytes it returned to a
 * network metric, and the metric is reported at end of stream or on close. Other calls go straight
 * to the wrapped stream.
 */
package com.mireto.sdk;

import java.io.IOException;
import java.io.InputStream;

final class MeteredInputStream extends InputStream {
    private final InputStream source;
    private final NetworkMetric metric;

    public MeteredInputStream(InputStream source,
            NetworkMetric metric) {
        this.source = source;
        this.metric = metric;
    }

    @Override
    public final int available() throws IOException {
        return source.available();
    }

    @Override
    public final void close() throws IOException {
        source.close();
        // The report comes after the source is closed, so it is skipped if close throws.
        metric.report();
    }

    @Override
    public final void mark(int readlimit) {
        source.mark(readlimit);
    }

    @Override
    public final boolean markSupported() {
        return source.markSupported();
    }

    @Override
    public final int read() throws IOException {
        int v = source.read();
        // A return of -1 marks end of stream, so nothing is counted and the metric is reported
        // instead.
        if (v == -1) {
            metric.report();
        } else {
            // A single byte was read.
            metric.addResponseBytes(1);
        }
        return v;
    }

    @Override
    public final int read(byte[] buf) throws IOException {
        int v = source.read(buf);
        if (v == -1) {
            metric.report();
        } else {
            // v may be fewer than buf.length; a 1024-byte buffer filled with 300 bytes adds 300.
            metric.addResponseBytes(v);
        }
        return v;
    }

    @Override
    public final int read(byte[] buf, int offset, int count)
            throws IOException {
        int v = source.read(buf, offset, count);
        if (v == -1) {
            metric.report();
        } else {
            metric.addResponseBytes(v);
        }
        return v;
    }

    @Override
    public final void reset() throws IOException {
        source.reset();
    }

    @Override
    public final long skip(long byteCount) throws IOException {
        // Skipped bytes are not added to the metric.
        return source.skip(byteCount);
    }
}
