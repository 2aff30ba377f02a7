// Stand-in for the embedded item database engine's intersection (outside code that no registry serves):
// the items in every positive input and in no negative one.
package com.evbevex.obfuscate.idbk4ui8v;

import java.io.IOException;

public class _AndSpace extends _AndOrSpace {

    public int move(_Cu cu, int pl, boolean isFirst, boolean isForwards, boolean isLazy) throws IOException {
        int first = positive.indexOf(Boolean.TRUE);
        if (first < 0) return -1;
        _Cu cand = _Cu.alloc(cu);
        boolean inclusive = isFirst;
        search:
        while (true) {
            // Each positive input in turn moves to the candidate or past it; a move past it makes a new
            // candidate that all inputs are asked about again.
            for (int i = 0; i < spaces.size(); i++) {
                if (!positive.get(i)) continue;
                _Cu t = _Cu.alloc(cand);
                if (spaces.get(i).move(t, 0, i == first ? inclusive : true, isForwards, isLazy) < 0) return -1;
                if (!_Cu.startsWith(t.toBytes(), cu, pl)) return -1;
                if (i != first && !t.equals(cand)) {
                    cand = t;
                    inclusive = true;
                    continue search;
                }
                cand = t;
            }
            for (int i = 0; i < spaces.size(); i++) {
                if (!positive.get(i) && spaces.get(i).exists(cand)) {
                    inclusive = false;
                    continue search;
                }
            }
            return moveTo(cu, pl, cand);
        }
    }

    public boolean exists(_Cu cu) throws IOException {
        if (!positive.contains(Boolean.TRUE)) return false;
        for (int i = 0; i < spaces.size(); i++) {
            if (spaces.get(i).exists(cu) != positive.get(i)) return false;
        }
        return true;
    }
}
