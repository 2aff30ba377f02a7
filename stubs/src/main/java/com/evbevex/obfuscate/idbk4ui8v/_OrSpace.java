// Stand-in for the embedded item database engine's union (outside code that no registry serves): the
// items in any of its inputs.
package com.evbevex.obfuscate.idbk4ui8v;

import java.io.IOException;

public class _OrSpace extends _AndOrSpace {

    public int move(_Cu cu, int pl, boolean isFirst, boolean isForwards, boolean isLazy) throws IOException {
        _Cu best = null;
        for (_ItemSpace space : spaces) {
            _Cu t = _Cu.alloc(cu);
            if (space.move(t, pl, isFirst, isForwards, isLazy) < 0) continue;
            if (best == null || (t.compareTo(best) < 0) == isForwards) best = t;
        }
        return moveTo(cu, pl, best);
    }

    public boolean exists(_Cu cu) throws IOException {
        for (_ItemSpace space : spaces) {
            if (space.exists(cu)) return true;
        }
        return false;
    }
}
