package com.evbevex.fisheye.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Corresponding InputStream to LineCountingOutputStream. Lines
 * are counted as the data is passed through on a read() - this allows the
 * stream to be piped to somewhere else (and to be closed in the correct
 * order)
 */
public class LineCountingInputStream extends InputStream {
    /**
     * How bytes are grouped into characters before counting. BOM mode starts as two-byte input and
     * picks the byte order from the first two bytes.
     */
    public enum CharMode {
        BYTES,
        LITTLE_ENDIAN,
        BIG_ENDIAN,
        BOM
    }

    private InputStream input;
    private LineCounter counter = new LineCounter();
    private CharMode charMode;
    /**
     * Holds the first byte of a two-byte character until its partner arrives. It only has meaning
     * while halfCharPresent is true.
     */
    private int firstByte;
    private boolean halfCharPresent;
    /**
     * Set after a two-byte CR character, so that a following byte 10 goes to the counter on its
     * own instead of being paired.
     */
    private boolean lastWasCR;

    public LineCountingInputStream(InputStream input, CharMode charMode) {
        this.input = input;
        this.charMode = charMode;
    }

    public LineCountingInputStream(InputStream input) {
        this(input, CharMode.BYTES);
    }

    public int read() throws IOException {
        int ch = input.read();
        processChar(ch);
        return ch;
    }

    private void processChar(int ch) throws IOException {
        // In BYTES mode every byte goes straight to the counter. In the other modes only a byte 10
        // directly after a CR character does.
        if (charMode == CharMode.BYTES || (lastWasCR && ch == 10 && charMode != CharMode.LITTLE_ENDIAN)) {
            // We only need to handle the case where the byte before was a CR
            // when we are counting characters not bytes.
            lastWasCR = false;
            counter.process(ch);
        } else { // LITTLE_ENDIAN, BIG_ENDIAN or BOM
            lastWasCR = false;
            if (halfCharPresent) {
                halfCharPresent = false;
                // The first pair in BOM mode settles the byte order. A recognised mark is consumed
                // without being counted.
                if (charMode == CharMode.BOM) {
                    if ((firstByte & 0xFF) == 0xFE && (ch & 0xFF) == 0xFF) {
                        // We now know we're in BE mode.
                        charMode = CharMode.BIG_ENDIAN;
                    } else if ((firstByte & 0xFF) == 0xFF && (ch & 0xFF) == 0xFE) {
                        // We now know we're in LE mode.
                        charMode = CharMode.LITTLE_ENDIAN;
                    } else {
                        // Oh dear - this should be a BOM but isn't
                        charMode = CharMode.LITTLE_ENDIAN;
                        // With no recognised mark the pair is read as little-endian, so 0x41 then
                        // 0x00 gives 0x41.
                        int c = firstByte | (ch << 8);
                        counter.process(c);
                    }
                } else {
                    int c;
                    if (charMode == CharMode.LITTLE_ENDIAN) {
                        // Little-endian takes the first byte as the low half, so 0x0A then 0x00
                        // gives 0x0A. Big-endian gives 0x0A from 0x00 then 0x0A.
                        c = firstByte | (ch << 8);
                    } else {
                        c = (firstByte << 8) | ch;
                    }
                    counter.process(c);
                    if (c == 0x0D) {
                        lastWasCR = true;
                    }
                }
            } else {
                halfCharPresent = true;
                firstByte = ch;
            }
        }
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int numRead = input.read(b, off, len);
        // Only the bytes actually read are counted. A result of -1 skips the loop.
        for (int i = off; i < off + numRead; i++) {
            processChar(b[i]);
        }
        return numRead;
    }

    public void close() throws IOException {
        input.close();
    }

    public int getLineCount() throws IOException {
        return counter.getLineCount();
    }

    /**
     * A special feature of this stream is that you can ask it to read the entire stream
     * so it can provide a line count without having counted the entire stream yet.
     *
     * @throws java.io.IOException if one occurs
     */
    public void readFully() throws IOException {
        // Goes through this stream's read rather than input's, so every byte passes the counter.
        byte[] buffer = new byte[8192];
        while (read(buffer) != -1) {
            // do nothing
        }
    }
}
