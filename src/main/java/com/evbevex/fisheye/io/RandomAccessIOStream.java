package com.evbevex.fisheye.io;

import java.io.IOException;

/**
 * A readable stream with a position that can be moved: what IndexedLineReader reads from.
 * Positions and lengths are in the stream's own units (bytes, or characters for a decoding view).
 */
public interface RandomAccessIOStream {
    /**
     * @return the next unit, or -1 at end of stream
     */
    int read() throws IOException;

    /**
     * Moves where the next read() starts, counted in the stream's own units.
     */
    void seek(long pos) throws IOException;

    /**
     * Where the next read() starts.
     */
    long getFilePointer();

    long length() throws IOException;

    void close() throws IOException;
}
