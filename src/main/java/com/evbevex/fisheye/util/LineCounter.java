package com.evbevex.fisheye.util;

/**
 * Counts line ends in a stream of characters fed one at a time: "\n", "\r" and "\r\n" each end
 * one line. A last line without an end is not counted.
 */
public class LineCounter {
    private int mLineCount;
    private long mCharCount;
    private boolean mLastWasCR;

    /**
     * Returns true when c ends a line. The "\n" of a "\r\n" pair returns false, its "\r" having
     * ended the line already.
     */
    public boolean process(int c) {
        mCharCount++;
        boolean eol;
        if (c == '\r') {
            eol = true;
        } else if (c == '\n') {
            eol = !mLastWasCR;
        } else {
            eol = false;
        }
        mLastWasCR = c == '\r';
        if (eol) mLineCount++;
        return eol;
    }

    public int getLineCount() {
        return mLineCount;
    }

    public long getCharCount() {
        return mCharCount;
    }

    /**
     * Restarts the line and character counts, keeping whether a "\r" was just seen.
     */
    public void resetCount() {
        mLineCount = 0;
        mCharCount = 0;
    }

    public void reset() {
        resetCount();
        mLastWasCR = false;
    }
}
