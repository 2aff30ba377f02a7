package com.evbevex.fisheye.io;

import java.io.IOException;

/**
 * A window of another stream: positions 0..length of the view are offset..offset+length of the
 * underlying stream. Closing the view leaves the underlying stream open.
 */
public class RandomAccessView implements RandomAccessIOStream {
    private final RandomAccessIOStream mBase;
    private final long mOffset;
    private final long mLength;
    private long mPos;

    public RandomAccessView(RandomAccessIOStream base, long offset, long length) {
        mBase = base;
        mOffset = offset;
        mLength = length;
    }

    public int read() throws IOException {
        if (mPos >= mLength) {
            return -1;
        }
        // The base stream may be moved by others, so it is put back to this view's position before
        // each read.
        if (mBase.getFilePointer() != mOffset + mPos) {
            mBase.seek(mOffset + mPos);
        }
        int c = mBase.read();
        // The position moves only when a unit was read.
        if (c >= 0) {
            mPos++;
        }
        return c;
    }

    /**
     * Only records the position; the base stream is moved at the next read.
     */
    public void seek(long pos) throws IOException {
        mPos = pos;
    }

    public long getFilePointer() {
        return mPos;
    }

    public long length() {
        return mLength;
    }

    public void close() {
    }
}
