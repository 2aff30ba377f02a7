// Stand-in for the embedded item database engine's long text writer (outside code that no registry
// serves): the text goes under the cursor's prefix as numbered chunks, replacing any text there.
package com.evbevex.obfuscate.idbk4ui8v;

import java.io.IOException;

public class _CharacterLongObjectWriter {
    static final int CHUNK = 500;

    private final _ItemSpace db;
    private final _Cu prefix;
    private final StringBuilder text = new StringBuilder();

    public _CharacterLongObjectWriter(_ItemSpace db, _Cu prefix) {
        this.db = db;
        this.prefix = _Cu.alloc(prefix);
    }

    public void write(String s) {
        text.append(s);
    }

    public void close() throws IOException {
        db.deleteSubspace(prefix);
        for (int i = 0, n = 0; i == 0 || i < text.length(); i += CHUNK, n++) {
            _Cu cu = _Cu.alloc(prefix).append((long) n).append(text.substring(i, Math.min(text.length(), i + CHUNK)));
            db.insert(cu);
        }
    }
}
