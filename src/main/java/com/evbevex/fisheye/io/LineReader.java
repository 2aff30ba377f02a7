package com.evbevex.fisheye.io;

import java.io.IOException;

/**
 * Reads text a line at a time from a source of single characters (or bytes) given by read().
 * Each line returned keeps its terminator. In MODE_MIXED a line ends at "\r\n", "\r" or "\n";
 * in MODE_UNIX only at "\n", and a "\r" is an ordinary character. A last line without a
 * terminator is returned as it is; null means end of input.
 */
public abstract class LineReader {
    public enum Mode {
        MODE_UNIX,
        MODE_MIXED
    }

    private final Mode mMode;
    /** one character read ahead after a "\r" in MODE_MIXED, or -2 when none is held */
    private int mPending = -2;

    protected LineReader() {
        this(Mode.MODE_MIXED);
    }

    protected LineReader(Mode mode) {
        mMode = mode;
    }

    /**
     * @return the next character, or -1 at end of input
     */
    protected abstract int read() throws IOException;

    public abstract void close() throws IOException;

    public String readLine() throws IOException {
        // Integer.MAX_VALUE means no line is cut short.
        return readLine(Integer.MAX_VALUE);
    }

    /**
     * As readLine(), but keeps at most maxLength characters before the terminator; the rest of an
     * over-long line is skipped, so the line still counts as one.
     */
    public String readLine(int maxLength) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = next()) != -1) {
            if (c == '\n') {
                line.append('\n');
                return line.toString();
            }
            if (c == '\r' && mMode == Mode.MODE_MIXED) {
                line.append('\r');
                int c2 = next();
                if (c2 == '\n') {
                    line.append('\n');
                } else {
                    // c2 may be -1: holding it lets the next call see end of input without reading
                    // again.
                    mPending = c2;
                }
                return line.toString();
            }
            // Chars past maxLength are dropped, but reading goes on to the terminator, so the next
            // call starts on the next line.
            if (line.length() < maxLength) {
                line.append((char) c);
            }
        }
        // A line with only a terminator is never empty, so null means only that input has ended.
        return line.length() == 0 ? null : line.toString();
    }

    /**
     * A held char comes before any new one; -2 can never come from read(), which gives a char or
     * -1.
     */
    private int next() throws IOException {
        if (mPending != -2) {
            int c = mPending;
            mPending = -2;
            return c;
        }
        return read();
    }
}
