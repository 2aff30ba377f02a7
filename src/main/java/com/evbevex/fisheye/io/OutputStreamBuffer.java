package com.evbevex.fisheye.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;

/**
 * An OutputStream that holds everything written to it until closeAndStream sends it on, or
 * dispose drops it.
 */
public class OutputStreamBuffer extends ByteArrayOutputStream {

    /**
     * Decodes the buffered bytes with the given charset and writes them to out, which is left open.
     */
    public void closeAndStream(Writer out, String charset) throws IOException {
        // Closing a ByteArrayOutputStream has no effect; the bytes stay in buf.
        close();
        // Only the first count bytes of buf hold written data.
        Reader in = new InputStreamReader(new ByteArrayInputStream(buf, 0, count), charset);
        char[] cbuf = new char[8192];
        int n;
        while ((n = in.read(cbuf)) != -1) {
            out.write(cbuf, 0, n);
        }
        out.flush();
    }

    public void dispose() {
        reset();
        // reset alone keeps the array; replacing it lets its memory go.
        buf = new byte[0];
    }
}
