// Stand-in for the embedded item database engine's space scanner (outside code that no registry serves):
// reads in order the items of a space that start with the first pl bytes of a prefix, without them.
package com.evbevex.obfuscate.idbk4ui8v;

import java.io.IOException;

public class _ItemSpaceScannerItemInput implements _ItemInput {
    private final _ItemSpace space;
    private final _Cu cu;
    private final int pl;

    public _ItemSpaceScannerItemInput(_ItemSpace space, _Cu prefix, int pl) {
        this.space = space;
        this.cu = _Cu.alloc(prefix);
        this.pl = pl;
    }

    public boolean read(_Cu item) throws IOException {
        if (!space.next(cu, pl)) return false;
        item.copyFrom(cu, pl);
        return true;
    }

    public void close() throws IOException {
    }

    public void dispose() {
    }
}
