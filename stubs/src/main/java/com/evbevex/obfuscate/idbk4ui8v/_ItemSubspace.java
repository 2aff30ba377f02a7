// Stand-in for the embedded item database engine's subspace (outside code that no registry serves): the
// items of a space that start with a prefix, seen and written without that prefix.
package com.evbevex.obfuscate.idbk4ui8v;

import java.io.IOException;

public class _ItemSubspace extends _ItemSpace {
    private final _ItemSpace space;
    private final _Cu prefix;

    public _ItemSubspace(_ItemSpace space, _Cu prefix) {
        this.space = space;
        this.prefix = _Cu.alloc(prefix);
    }

    private _Cu full(_Cu cu) {
        return _Cu.alloc(prefix).append(cu);
    }

    public int move(_Cu cu, int pl, boolean isFirst, boolean isForwards, boolean isLazy) throws IOException {
        _Cu c = full(cu);
        int r = space.move(c, prefix.length() + pl, isFirst, isForwards, isLazy);
        if (r < 0) return -1;
        cu.copyFrom(c, prefix.length());
        return Math.max(0, r - prefix.length());
    }

    public boolean exists(_Cu cu) throws IOException {
        return space.exists(full(cu));
    }

    public void insert(_Cu cu) throws IOException {
        space.insert(full(cu));
    }

    public void delete(_Cu cu) throws IOException {
        space.delete(full(cu));
    }

    public void dispose() {
    }
}
