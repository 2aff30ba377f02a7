// Stand-in for the embedded item database engine's item sink (outside code that no registry serves).
package com.evbevex.obfuscate.idbk4ui8v;

import java.io.IOException;

public interface _ItemOutput {
    void write(_Cu item) throws IOException;

    void flush() throws IOException;

    void close() throws IOException;
}
