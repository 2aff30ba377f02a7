/*
 * Reads lines from a random-access byte stream while recording where each line starts, so earlier
 * lines can be revisited and offsets mapped to line numbers. Offsets are recorded only as readline
 * passes line ends, so line counts and lookups cover just the lines read so far until
 * scanRestOfFile reaches the end.
 */
package com.evbevex.fisheye.io;

import com.evbevex.fisheye.util.Disposable;

import gnu.trove.TLongArrayList;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This line reader keep indexes to the start of each line.
 */
public class IndexedLineReader implements Disposable {
    private final RandomAccessIOStream mFile;
    /**
     * Entry i is the start offset of line i, beginning with the stream position at construction;
     * entries rise in order, which the binary search in getLineForOffset relies on.
     */
    private final TLongArrayList mIndexes = new TLongArrayList();
    private int mCurrentLineNumber = 0;

    public IndexedLineReader(RandomAccessIOStream aFile) {
        mFile = aFile;
        mIndexes.add(mFile.getFilePointer());
    }

    public IndexedLineReader(File aFile) throws FileNotFoundException {
        this(new BufferedRandomAccessInputStream(aFile));
    }


    public String readline() throws IOException {
        StringBuffer buf = new StringBuffer();
        int nread = readline(buf);
        if (nread == -1) return null;
        return buf.toString();
    }

    public int getLineNumber() {
        return mCurrentLineNumber;
    }

    /**
     * Appends the line with its terminator kept, each byte cast to a char, and returns the byte
     * count including the terminator, or -1 when nothing was read.
     */
    public int readline(StringBuffer aBuf) throws IOException {
        int nread = 0;
        int c;
        while ((c = mFile.read()) != -1) {
            nread++;
            aBuf.append((char) c);
            if (c == '\r') {
                // CR or CRLF
                int c2 = mFile.read();
                if (c2 == '\n') {
                    nread++;
                    aBuf.append((char) c2);
                } else if (c2 != -1) {
                    // A lone CR ends the line; stepping back one byte leaves the byte after it for
                    // the next line.
                    mFile.seek(mFile.getFilePointer() - 1);
                }
                break;
            } else if (c == '\n') {
                // NL
                break;
            }
        }
        if (nread == 0) return -1;

        long fp = mFile.getFilePointer();
        // At end of file there is no next line, so neither the counter nor the offset list
        // advances; for "a\nb\n" two reads leave offsets [0, 2], giving two lines.
        boolean atEOF = (fp == mFile.length());
        if (atEOF) {
            // we're at EOF
            return nread;
        }
        mCurrentLineNumber++;
        // After seekLine moves back, rereading reaches offsets already recorded, and this check
        // stops them being added twice.
        if (mCurrentLineNumber >= mIndexes.size()) {
            // we're at a new line, we haven't seen it before
            mIndexes.add(fp);
        }
        return nread;
    }


    public void close() throws IOException {
        mFile.close();
    }

    public void dispose() throws Exception {
        close();
    }

    /**
     * @return the number of lines in this reader
     */
    public int getTotalLines() {
        return mIndexes.size();
    }

    /**
     * @return the number of bytes in this readers underlying file
     */
    public int length() {
        try {
            return (int) mFile.length();
        } catch (java.io.IOException iox) {
            throw new RuntimeException(iox);
        }
    }

    public void seekLine(int lineno) throws IOException {
        guardLineNumber(lineno);
        long fp = mIndexes.get(lineno);
        mFile.seek(fp);
        mCurrentLineNumber = lineno;
    }

    public void scanRestOfFile() throws IOException {
        scanRestOfFile(new StringBuffer());
    }

    public void scanRestOfFile(StringBuffer buf) throws IOException {
        buf.setLength(0);
        // used to scan the rest of the file to determine the total nuber of lines that there are.
        while (readline(buf) != -1) {
            buf.setLength(0);
        }
    }

    public CharSequence getCharSequence() {
        return new BufferedCharSequence(mFile);
    }

    public int getOffsetForLine(int lineno) {
        if (lineno == mIndexes.size()) return length();
        guardLineNumber(lineno);
        return (int) mIndexes.get(lineno);
    }

    public int getLineForOffset(int offset) {
        int search = mIndexes.binarySearch(offset);
        if (search >= 0) return search;
        search = -search - 1;
        if (search >= mIndexes.size()) return mIndexes.size() - 1;
        return search - 1;
    }


    public boolean isEolTerminated() throws IOException {
        long len = mFile.length();
        if (len == 0) return false;
        // This leaves the stream at end of file, so callers must seekLine before reading lines
        // again.
        mFile.seek(len - 1);
        int c = mFile.read();
        return (c == '\n' || c == '\r');
    }

    private void guardLineNumber(int lineno) {
        if (lineno >= mIndexes.size()) throw new RuntimeException("unknown line number " + lineno
                + " only know about " + getTotalLines());
    }

}
