package com.evbevex.fisheye.io;

import java.io.IOException;

/**
 * The units of a RandomAccessIOStream seen as a CharSequence, read on demand. The stream's
 * position is left as it was.
 */
public class BufferedCharSequence implements CharSequence {
    private final RandomAccessIOStream mFile;
    private final long mStart;
    private final int mLength;

    public BufferedCharSequence(RandomAccessIOStream file) {
        this(file, 0, length(file));
    }

    private BufferedCharSequence(RandomAccessIOStream file, long start, int length) {
        mFile = file;
        mStart = start;
        mLength = length;
    }

    private static int length(RandomAccessIOStream file) {
        try {
            return (int) file.length();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int length() {
        return mLength;
    }

    public char charAt(int index) {
        if (index < 0 || index >= mLength) {
            throw new IndexOutOfBoundsException("index " + index + ", length " + mLength);
        }
        try {
            long pos = mFile.getFilePointer();
            mFile.seek(mStart + index);
            int c = mFile.read();
            mFile.seek(pos);
            return (char) c;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public CharSequence subSequence(int start, int end) {
        if (start < 0 || end > mLength || start > end) {
            throw new IndexOutOfBoundsException("[" + start + "," + end + ") of " + mLength);
        }
        return new BufferedCharSequence(mFile, mStart + start, end - start);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder(mLength);
        try {
            long pos = mFile.getFilePointer();
            mFile.seek(mStart);
            for (int i = 0; i < mLength; i++) {
                sb.append((char) mFile.read());
            }
            mFile.seek(pos);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
