package com.evbevex.fisheye.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Buffered reader over a RandomAccessFile. The logical position is fpos + pos, and buf[0..count)
 * holds the bytes at file offsets fpos..fpos+count.
 */
public class BufferedRandomAccessInputStream extends InputStream implements RandomAccessIOStream {
    private static final int DEFAULT_BUFFER_SIZE = 8192;
    private final RandomAccessFile mFile;
    private final File mRealFile;
    private final byte[] buf;

    /*--------------------------------------------------------------------------------------------*
     * The number of valid bytes in the buffer.	 This value is always in the range 0 through buf.length.
     * If count is equal to pos, then the buffer is empty.
     */
    private int count = 0;

    /*--------------------------------------------------------------------------------------------*
     * The current position in the buffer. This is the index of the next character to be read from
     * the buf array.
     */
    private int pos = 0;

    /*--------------------------------------------------------------------------------------------*
     * the offset in the file of the beginning of the buffer.
     */
    private long fpos = 0;

    protected long markpos = -1;

    /**
     * aSize must be positive. realFile is only returned by getFile, and all reads go through
     * aFile.
     */
    public BufferedRandomAccessInputStream(File realFile, RandomAccessFile aFile, int aSize) {
        if (aSize <= 0) {
            throw new IllegalArgumentException("Buffer size <= 0");
        }
        mRealFile = realFile;
        mFile = aFile;
        buf = new byte[aSize];
    }

    public BufferedRandomAccessInputStream(File realFile, RandomAccessFile aFile) {
        this(realFile, aFile, DEFAULT_BUFFER_SIZE);
    }

    public BufferedRandomAccessInputStream(File aFile, int aSize) throws
            FileNotFoundException {
        this(aFile, new RandomAccessFile(aFile, "r"), aSize);
    }

    public BufferedRandomAccessInputStream(File aFile) throws
            FileNotFoundException {
        this(aFile, new RandomAccessFile(aFile, "r"));
    }

    public File getFile() {
        return mRealFile;
    }


    public void seek(long newFpos) throws IOException {
        // optimise this stuff for short seeks.
        long fposDiff = newFpos - fpos;
        // A target inside the buffered window only moves pos and does no I/O. For example, with
        // fpos 1000 and count 500, seek(1200) sets pos to 200. Anything else drops the buffer and
        // repositions the file.
        if (fposDiff >= 0L && fposDiff < count) {
            // we're close enough
            pos = (int) (fposDiff);
        }
        else {
            pos = 0;
            count = 0;
            fpos = newFpos;
            mFile.seek(fpos);
        }
    }

    /**
     * Stores an absolute file offset, so reset still works after the buffer has been refilled or
     * moved. readlimit is ignored.
     */
    public void mark() {
        markpos = getFilePointer(); // same as fpos + pos
    }

    @Override
    public void mark(int readlimit) {
        mark();
    }

    @Override
    public void reset() throws IOException {
        // markpos starts at -1, so calling reset before any mark throws.
        if (markpos < 0) {
            throw new IOException("Resetting to invalid mark");
        }
        seek(markpos);
    }

    public void flush() throws IOException {
        // discard the buffer; the next read refills it from fpos.
        fpos += pos;
        pos = 0;
        count = 0;
        mFile.seek(fpos);
    }

    @Override
    public long skip(long nbytes) throws IOException {
        if (nbytes < 0) return 0;

        // The test is strict, so skipping exactly the buffered remainder also takes the path
        // below. That path clamps to the file length: at offset 100 in a 150-byte file, skip(80)
        // returns 50.
        if (nbytes < count - pos) {
            pos += nbytes;
            return nbytes;
        }
        // seek out past the current buffer
        fpos += pos;
        pos = count = 0;
        long dest = Math.min(fpos + nbytes, length());
        long skipped = dest - fpos;
        if (skipped > 0) {
            fpos = dest;
            mFile.seek(fpos);
            return skipped;
        }
        return 0;
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    /**
     * Counts buffered bytes only. A result of 0 does not mean end of file.
     */
    @Override
    public int available() throws IOException {
        return count - pos;
    }

    @Override
    public int read() throws IOException {
        if (pos >= count) {
            fill();
            if (pos >= count) {
                return -1;
            }
        }
        return buf[pos++] & 0xff;
    }

    @Override
    public synchronized int read(byte b[], int off, int len) throws IOException {
        // The OR is negative if any term is negative, which also catches off + len overflowing
        // int.
        if ((off | len | (off + len) | (b.length - (off + len))) < 0) {
            throw new IndexOutOfBoundsException();
        }

        int ncopied = 0;

        if (len == 0) {
            return 0;
        }


        // Keeps refilling until len bytes are copied or the file ends. It returns -1 only when
        // nothing was copied.
        while (ncopied < len) {

            if (pos >= count) {
                fill();
                if (pos >= count) {
                    break;
                }
            }
            /* copy at most available bytes */
            int n = Math.min(len - ncopied, count - pos);
            System.arraycopy(buf, pos, b, off + ncopied, n);
            pos += n;
            ncopied += n;
        }

        return (ncopied == 0) ? -1 : ncopied;
    }

    public long length() throws IOException {
        return mFile.length();
    }

    public long getFilePointer() {
        return fpos + pos;
    }

    @Override
    public void close() throws IOException {
        mFile.close();
    }

    /**
     * When the buffer is full, the window slides so fpos absorbs pos and reading restarts at index
     * 0. Otherwise new bytes are appended after pos, which keeps earlier bytes for short backward
     * seeks.
     */
    private void fill() throws IOException {
        if (pos >= buf.length) {
            // end of buffer
            fpos += pos;
            pos = 0;
        }
        // count is set to pos before reading, so a read returning -1 leaves pos >= count, which
        // callers treat as end of file.
        count = pos;
        mFile.getFilePointer();
        int n = mFile.read(buf, pos, buf.length - pos);
        if (n > 0) {
            count = n + pos;
        }
    }

    /**
     * Returns the next line, stripped of line termination.
     *
     * @throws IOException
     */
    public String readLine() throws IOException {
        StringBuffer input = new StringBuffer();
        int c = -1;
        boolean eol = false;

        while (!eol) {
            switch (c = read()) {
                case -1:
                case '\n':
                    eol = true;
                    break;
                // CR, LF and CRLF all end a line. After a lone CR, seek(cur) un-reads the next
                // byte.
                case '\r':
                    eol = true;
                    long cur = getFilePointer();
                    if ((read()) != '\n') {
                        seek(cur);
                    }
                    break;
                default:
                    input.append((char) c);
                    break;
            }
        }

        // Returns null only at end of file with nothing read. An empty line returns "".
        if ((c == -1) && (input.length() == 0)) {
            return null;
        }
        return input.toString();
    }


    /**
     * Writes contentLength bytes starting at position to out. This method is not
     * synchronized; only the read(byte[], int, int) call it makes is.
     */
    public void streamContent(long position, int contentLength, int bufferSize, OutputStream out) throws IOException {
        // Reads from position in chunks of at most bufferSize and flushes out at the end without
        // closing it.
        byte[] buffer = new byte[bufferSize];
        int remaining = contentLength;
        seek(position);
        while (remaining > 0) {
            int readSize = Math.min(remaining, bufferSize);
            int numRead = read(buffer, 0, readSize);
            remaining -= numRead;
            out.write(buffer, 0, numRead);
        }
        out.flush();
    }

}
