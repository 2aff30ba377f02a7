// Stand-in for the embedded item database engine's long text reader (outside code that no registry
// serves): reads back what _CharacterLongObjectWriter put under the prefix; nothing there reads as empty.
package com.evbevex.obfuscate.idbk4ui8v;

import java.io.IOException;

public class _CharacterLongObjectReader {
    private final StringBuilder text = new StringBuilder();
    private int pos;

    public _CharacterLongObjectReader(_ItemSpace db, _Cu prefix) throws IOException {
        _Cu cu = _Cu.alloc(prefix);
        int pl = cu.length();
        while (db.next(cu, pl)) {
            text.append(cu.stringAt(cu.skipLong(pl)));
        }
    }

    public int read() {
        return pos < text.length() ? text.charAt(pos++) : -1;
    }

    public void close() {
    }
}
