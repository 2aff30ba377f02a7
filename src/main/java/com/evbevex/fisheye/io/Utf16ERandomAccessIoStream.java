package com.evbevex.fisheye.io;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Character view of a byte stream holding UTF-16LE text: read() gives one char from two bytes, and
 * positions and length count chars, not bytes.
 */
public class Utf16ERandomAccessIoStream implements RandomAccessIOStream {
    public static final Charset UTF_16LE = Charset.forName("UTF-16LE");

    private final RandomAccessIOStream mIn;

    public Utf16ERandomAccessIoStream(RandomAccessIOStream in) {
        mIn = in;
    }

    public int read() throws IOException {
        int lo = mIn.read();
        if (lo == -1) return -1;
        int hi = mIn.read();
        // A lone trailing byte gives -1, the same as end of stream.
        if (hi == -1) return -1;
        // Little-endian: the first byte is the low half, e.g. bytes 0x41 0x00 give 'A' (0x0041).
        return (hi << 8) | lo;
    }

    public void seek(long pos) throws IOException {
        // Char position n starts at byte 2n.
        mIn.seek(pos * 2);
    }

    public long getFilePointer() {
        return mIn.getFilePointer() / 2;
    }

    public long length() throws IOException {
        // An odd last byte is not counted.
        return mIn.length() / 2;
    }

    public void close() throws IOException {
        mIn.close();
    }
}
