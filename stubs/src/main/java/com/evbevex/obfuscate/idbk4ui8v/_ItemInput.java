// Stand-in for the embedded item database engine's item source (outside code that no registry serves).
package com.evbevex.obfuscate.idbk4ui8v;

import java.io.IOException;

public interface _ItemInput {
    /** Sets item to the next item read; false at the end. */
    boolean read(_Cu item) throws IOException;

    void close() throws IOException;
}
