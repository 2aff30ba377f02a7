// Stand-in for the embedded item database engine's combined spaces (outside code that no registry
// serves): a list of input spaces, each positive or negative.
package com.evbevex.obfuscate.idbk4ui8v;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class _AndOrSpace extends _ItemSpace {
    private static boolean commonSubexpressionCache = true;

    final List<_ItemSpace> spaces = new ArrayList<_ItemSpace>();
    final List<Boolean> positive = new ArrayList<Boolean>();

    /** No results are cached by this stand-in, so the setting is only kept. */
    public static void enableCommonSubexpressionCache(boolean enable) {
        commonSubexpressionCache = enable;
    }

    public _AndOrSpace add(_ItemSpace space) {
        return add(space, true);
    }

    public _AndOrSpace add(_ItemSpace space, boolean isPositive) {
        spaces.add(space);
        positive.add(isPositive);
        return this;
    }

    public int size() {
        return spaces.size();
    }

    public _ItemSpace spaceAt(int i) {
        return spaces.get(i);
    }

    public boolean isPositiveAt(int i) {
        return positive.get(i);
    }

    public void clearInputs() {
        spaces.clear();
        positive.clear();
    }

    /** Sets cu to found if found is within cu's first pl bytes. */
    static int moveTo(_Cu cu, int pl, _Cu found) {
        if (found == null) return -1;
        byte[] item = found.toBytes();
        if (!_Cu.startsWith(item, cu, pl)) return -1;
        return cu.setTo(item);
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
