package com.evbevex.fisheye.io;

import java.io.IOException;

/**
 * A window of another stream: offset..offset+length of it, seen as a stream of its own that
 * starts at 0. Reads position the underlying stream themselves, so other readers of it may move it
 * in between.
 */
public class RandomAccessView implements RandomAccessIOStream {
    private final RandomAccessIOStream mBase;
    private final long mOffset;
    private final long mLength;
    private long mPos = 0;

    public RandomAccessView(RandomAccessIOStream base, long offset, long length) {
        mBase = base;
        mOffset = offset;
        mLength = length;
    }

    public int read() throws IOException {
        if (mPos >= mLength) return -1;
        mBase.seek(mOffset + mPos);
        int c = mBase.read();
        if (c != -1) mPos++;
        return c;
    }

    public void seek(long pos) throws IOException {
        mPos = pos;
    }

    public long getFilePointer() {
        return mPos;
    }

    public long length() throws IOException {
        return mLength;
    }

    /**
     * Leaves the underlying stream open; its owner closes it.
     */
    public void close() throws IOException {
    }
}
