// Stand-in for the embedded item database engine's empty item space (outside code that no registry serves).
package com.evbevex.obfuscate.idbk4ui8v;

import java.io.IOException;

public class _EmptyItemSpace extends _ItemSpace {
    public int move(_Cu cu, int pl, boolean isFirst, boolean isForwards, boolean isLazy) {
        return -1;
    }

    public boolean isWriteable() {
        return false;
    }

    public void insert(_Cu cu) throws IOException {
        throw new IOException("ItemSpace not writable");
    }

    public void delete(_Cu cu) throws IOException {
        throw new IOException("ItemSpace not writable");
    }
}
