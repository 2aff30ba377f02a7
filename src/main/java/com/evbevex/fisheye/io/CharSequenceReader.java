package com.evbevex.fisheye.io;

import java.io.Reader;

/**
 * A Reader over a CharSequence.
 */
public class CharSequenceReader extends Reader {
    private final CharSequence mChars;
    private int mPos = 0;

    public CharSequenceReader(CharSequence chars) {
        mChars = chars;
    }

    public int read(char[] buf, int off, int len) {
        if (len == 0) return 0;
        if (mPos >= mChars.length()) return -1;
        int n = Math.min(len, mChars.length() - mPos);
        for (int i = 0; i < n; i++) {
            buf[off + i] = mChars.charAt(mPos++);
        }
        return n;
    }

    public void close() {
    }
}
