/*
 * Wraps an output stream: each write goes to the target first and then adds its byte count to the
 * metric's request bytes, while flush and close only forward.
 */
package com.mireto.sdk;

import java.io.IOException;
import java.io.OutputStream;

/** Counts the request bytes written through it into the request's metric. */
final class MeteredOutputStream extends OutputStream {
    private final OutputStream target;
    private final NetworkMetric metric;

    public MeteredOutputStream(OutputStream target, NetworkMetric metric) {
        this.target = target;
        this.metric = metric;
    }

    @Override
    public final void write(int b) throws IOException {
        target.write(b);
        metric.addRequestBytes(1);
    }

    @Override
    public final void write(byte[] buf, int offset, int count) throws IOException {
        target.write(buf, offset, count);
        // Counted after the write, so a write that throws adds nothing; the count is taken as
        // given.
        metric.addRequestBytes(count);
    }

    @Override
    public final void flush() throws IOException {
        target.flush();
    }

    @Override
    public final void close() throws IOException {
        target.close();
    }
}
