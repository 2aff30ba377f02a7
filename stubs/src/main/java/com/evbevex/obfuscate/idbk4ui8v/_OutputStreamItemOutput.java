// Stand-in for the embedded item database engine's stream item writer (outside code that no registry
// serves): each item as its length and its bytes.
package com.evbevex.obfuscate.idbk4ui8v;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class _OutputStreamItemOutput implements _ItemOutput {
    /** Bytes this object takes besides its stream. */
    public static final int SIZE = 64;

    private final DataOutputStream out;

    public _OutputStreamItemOutput(OutputStream out) {
        this.out = new DataOutputStream(out);
    }

    public void write(_Cu item) throws IOException {
        byte[] b = item.toBytes();
        out.writeInt(b.length);
        out.write(b);
    }

    public void flush() throws IOException {
        out.flush();
    }

    public void close() throws IOException {
        out.close();
    }
}
