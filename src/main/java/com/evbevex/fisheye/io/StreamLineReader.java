/*
 * Supplies a LineReader with bytes from a wrapped InputStream by delegating read and close to it;
 * the optional Mode goes to the superclass unchanged.
 */
package com.evbevex.fisheye.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * StreamLineReader implements a LineReader on an InputStream
 *
 */
public class StreamLineReader extends LineReader {
    private final InputStream mIn;

    public StreamLineReader(InputStream in) {
        mIn = in;
    }

    public StreamLineReader(Mode fileMode, InputStream in) {
        super(fileMode);
        mIn = in;
    }

    @Override
    protected int read() throws IOException {
        // Returns a byte as 0 to 255, or -1 at end of stream, as InputStream.read does.
        return mIn.read();
    }

    @Override
    public void close() throws IOException {
        mIn.close();
    }

}
