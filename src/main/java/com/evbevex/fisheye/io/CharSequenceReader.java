package com.evbevex.fisheye.io;

import java.io.Reader;

/**
 * A Reader over a CharSequence.
 */
public class CharSequenceReader extends Reader {
    private final CharSequence mSeq;
    private int mPos;

    public CharSequenceReader(CharSequence seq) {
        mSeq = seq;
    }

    /**
     * A len of 0 returns 0 even at the end; -1 comes only once every char has been read.
     */
    public int read(char[] buf, int off, int len) {
        if (len == 0) {
            return 0;
        }
        if (mPos >= mSeq.length()) {
            return -1;
        }
        // Fewer than len chars are returned only when the sequence runs out.
        int n = Math.min(len, mSeq.length() - mPos);
        for (int i = 0; i < n; i++) {
            buf[off + i] = mSeq.charAt(mPos++);
        }
        return n;
    }

    public void close() {
    }
}
