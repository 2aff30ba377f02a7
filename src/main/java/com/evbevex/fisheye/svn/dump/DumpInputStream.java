/*
 * Reads the line-oriented headers of a dump stream from bytes, keeping one byte of lookahead for
 * carriage-return handling and one line of pushback for peeking. Each byte is cast straight to a
 * char, so multi-byte text is not decoded. Header lines of the form "Name: value" are parsed into
 * trimmed strings or ints.
 */
package com.evbevex.fisheye.svn.dump;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DumpInputStream extends FilterInputStream {
    private int readAhead = -1;
    private String pushBackLine = null;
    int lineNumber = 1;

    public DumpInputStream(InputStream in) {
        super(in);
    }

    /**
     * Only single-byte reads see readAhead; the bulk reads inherited from FilterInputStream go to
     * the wrapped stream directly.
     */
    @Override
    public int read() throws IOException {
        int ret;
        if (readAhead != -1) {
            ret = readAhead;
            readAhead = -1;
        }
        else {
            ret = super.read();
        }
        return ret;
    }

    private void pushBack(int val) {
        readAhead = val;
    }

    public String readLine() throws IOException {
        if (pushBackLine != null) {
            String ret = pushBackLine;
            pushBackLine = null;
            return ret;
        }
        // Null is returned only when input is already exhausted; a final line with no terminator
        // is still returned.
        int ch = read();
        if (ch == -1) {
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        while (ch != -1) {
            // CR, CRLF and LF all end a line; after a lone CR the byte that followed is pushed
            // back for the next read.
            if (ch == '\r') {
                ch = read();
                if (ch != '\n') {
                    pushBack(ch);
                }
                break;
            } else if (ch == '\n') {
                break;
            }
            buffer.append((char) ch);
            ch = read();
        }
        return buffer.toString();
    }

    public String readNonBlankLine() throws IOException {
        String ln;
        while ((ln = readLine()) != null) {
            if (ln.trim().length() == 0) {
                continue;
            }
            else {
                return ln;
            }
        }
        return null;
    }

    /**
     * Shares the single pushback slot, so pushing another line before the next read replaces the
     * peeked one.
     */
    public String peekNonBlankLine() throws IOException {
        String ln = readNonBlankLine();
        if (ln != null) {
            pushBackLine(ln);
        }
        return ln;
    }

    public String readStringHeader(String name) throws IOException {
        String ln = readNonBlankLine();
        return readStringHeader(name, ln);
    }

    /**
     * ln must be non-null and start with name; for name "Revision-number" and ln "Revision-number:
     * 7" the result is "7".
     */
    public String readStringHeader(String name, String ln) throws IOException {
        if (!ln.startsWith(name)) {
            throw new IOException("Expected \"" + name + "\" but got \"" + ln + "\"");
        }
        int readThru = name.length();
        if (ln.charAt(readThru) == ':') {
            readThru++;
        }
        return ln.substring(readThru).trim();
    }

    public int readIntHeader(String name) throws IOException {
        String ln = readNonBlankLine();
        return readIntHeader(name, ln);
    }

    /**
     * Integer.parseInt throws NumberFormatException when the value is not a plain integer.
     */
    public int readIntHeader(String name, String ln) throws IOException {
        String sz = readStringHeader(name, ln).trim();
        return Integer.parseInt(sz);
    }

    public void pushBackLine(String ln) {
        pushBackLine = ln;
    }
}
