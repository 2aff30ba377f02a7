// Stand-in for the embedded item database engine's entity space (outside code that no registry serves):
// the distinct components that follow a prefix in a space (e.g. the primary keys of an entity class),
// each as a one-component item.
package com.evbevex.obfuscate.idbk4ui8v;

import java.io.IOException;

public class _EntityItemSpace extends _ItemSpace {
    private final _ItemSpace source;
    private final _Cu prefix;

    public _EntityItemSpace(_ItemSpace source, _Cu prefix) {
        this.source = source;
        this.prefix = _Cu.alloc(prefix);
    }

    public int move(_Cu cu, int pl, boolean isFirst, boolean isForwards, boolean isLazy) throws IOException {
        int p = prefix.length();
        _Cu c = _Cu.alloc(prefix).append(cu);
        // Past every item under cu going forwards; when moving back, items under cu count only if cu may.
        if (cu.length() > 0 && isForwards != isFirst) c.appendInfinity();
        if (source.move(c, p, isFirst || cu.length() == 0, isForwards, isLazy) < 0) return -1;
        // The bare prefix item has no component to give.
        while (c.length() == p) {
            if (source.move(c, p, false, isForwards, isLazy) < 0) return -1;
        }
        _Cu found = _Cu.alloc();
        found.append(c, p);
        found.setLength(found.skipComponent(0));
        if (found.length() < pl || !_Cu.startsWith(found.toBytes(), cu, pl)) return -1;
        return cu.setTo(found.toBytes());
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
