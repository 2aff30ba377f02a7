// Stand-in for the embedded item database engine's stream item reader (outside code that no registry
// serves): reads what _OutputStreamItemOutput wrote.
package com.evbevex.obfuscate.idbk4ui8v;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class _InputStreamItemInput implements _ItemInput {
    /** Bytes this object takes besides its stream. */
    public static final int DEFAULT_SIZE = 64;

    private final DataInputStream in;

    public _InputStreamItemInput(InputStream in) {
        this.in = new DataInputStream(in);
    }

    public boolean read(_Cu item) throws IOException {
        int n;
        try {
            n = in.readInt();
        } catch (EOFException e) {
            return false;
        }
        byte[] b = new byte[n];
        in.readFully(b);
        item.setTo(b);
        return true;
    }

    public void close() throws IOException {
        in.close();
    }
}
