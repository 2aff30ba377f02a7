/*
 * Counts lines in the data written to it by passing every byte to a LineCounter and then
 * discarding it, so the stream is only a line-count sink; reset starts a new count.
 */
package com.evbevex.fisheye.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Counts the number of lines written to it; the data itself is discarded.
 */

public class LineCountingOutputStream extends OutputStream {

    private LineCounter counter = new LineCounter();

    public LineCountingOutputStream() {
    }

    public void write(int b) throws IOException {
        counter.process(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        for (int i = off; i < off + len; i++) {
            counter.process(b[i]);
        }
    }

    /**
     * The inherited OutputStream flush() does nothing here, so the count comes straight from the
     * counter.
     */
    public int getLineCount() throws IOException {
        flush();
        return counter.getLineCount();
    }

    public void reset() throws IOException {
        flush();
        counter.reset();
    }

    public void close() throws IOException {
        flush();
    }
}
