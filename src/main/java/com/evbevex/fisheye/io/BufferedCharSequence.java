package com.evbevex.fisheye.io;

import java.io.IOException;

/**
 * The contents of a stream as a CharSequence, one char per unit read. Chars are read in blocks,
 * and the stream's position is put back after each block, so a reader of the stream is not
 * disturbed.
 */
public class BufferedCharSequence implements CharSequence {
    /**
     * Chars are read BLOCK at a time, so neighbouring charAt calls cost one stream pass per block.
     */
    private static final int BLOCK = 4096;

    private final RandomAccessIOStream mIn;
    private final int mStart;
    private final int mEnd;
    private final char[] mBlock = new char[BLOCK];
    /**
     * -1 with length 0 means no block is loaded: the first charAt always loads.
     */
    private int mBlockStart = -1;
    private int mBlockLength = 0;

    public BufferedCharSequence(RandomAccessIOStream in) {
        this(in, 0, length(in));
    }

    private BufferedCharSequence(RandomAccessIOStream in, int start, int end) {
        mIn = in;
        mStart = start;
        mEnd = end;
    }

    private static int length(RandomAccessIOStream in) {
        try {
            return (int) in.length();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int length() {
        return mEnd - mStart;
    }

    public char charAt(int index) {
        if (index < 0 || index >= length()) {
            throw new IndexOutOfBoundsException("index " + index + ", length " + length());
        }
        int pos = mStart + index;
        if (pos < mBlockStart || pos >= mBlockStart + mBlockLength) {
            // Blocks are aligned to multiples of BLOCK in the stream, e.g. position 5000 loads
            // 4096..8191.
            load(pos - pos % BLOCK);
        }
        return mBlock[pos - mBlockStart];
    }

    private void load(int blockStart) {
        try {
            // The stream's own reader must carry on where it was, so its position is put back
            // after the block.
            long saved = mIn.getFilePointer();
            mIn.seek(blockStart);
            int n = 0;
            int c;
            while (n < BLOCK && (c = mIn.read()) != -1) {
                mBlock[n++] = (char) c;
            }
            mIn.seek(saved);
            mBlockStart = blockStart;
            // n is under BLOCK only for the last block of the stream.
            mBlockLength = n;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public CharSequence subSequence(int start, int end) {
        if (start < 0 || end > length() || start > end) {
            throw new IndexOutOfBoundsException("[" + start + ", " + end + "), length " + length());
        }
        // Offsets stay absolute stream positions; the subsequence reads the same stream with a
        // block buffer of its own.
        return new BufferedCharSequence(mIn, mStart + start, mStart + end);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder(length());
        for (int i = 0; i < length(); i++) {
            sb.append(charAt(i));
        }
        return sb.toString();
    }
}
