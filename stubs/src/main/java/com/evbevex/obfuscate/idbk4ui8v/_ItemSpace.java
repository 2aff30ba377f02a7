// Stand-in for the embedded item database engine's item space (outside code that no registry serves):
// a sorted set of items (see _Cu), walked by move() within a prefix of pl bytes of the cursor.
package com.evbevex.obfuscate.idbk4ui8v;

import java.io.IOException;

public abstract class _ItemSpace implements _ItemOutput {
    static final int MAX_ITEM_LENGTH = 2000;

    /**
     * Sets cu to the nearest item after (isForwards) or before it that starts with cu's first pl bytes;
     * isFirst lets cu itself count. Returns -1 if there is none, else the offset of the first byte of cu
     * that changed (cu.length() when none did).
     */
    public abstract int move(_Cu cu, int pl, boolean isFirst, boolean isForwards, boolean isLazy) throws IOException;

    public abstract void insert(_Cu cu) throws IOException;

    public abstract void delete(_Cu cu) throws IOException;

    public boolean exists(_Cu cu) throws IOException {
        _Cu c = _Cu.alloc(cu);
        return move(c, c.length(), true, true, false) >= 0 && c.equals(cu);
    }

    public boolean next(_Cu cu) throws IOException {
        return move(cu, 0, false, true, false) >= 0;
    }

    public boolean next(_Cu cu, int pl) throws IOException {
        return move(cu, pl, false, true, false) >= 0;
    }

    public boolean previous(_Cu cu) throws IOException {
        return move(cu, 0, false, false, false) >= 0;
    }

    public boolean previous(_Cu cu, int pl) throws IOException {
        return move(cu, pl, false, false, false) >= 0;
    }

    /** Sets cu to the first item starting with its first pl bytes. */
    public boolean first(_Cu cu, int pl) throws IOException {
        cu.setLength(pl);
        return move(cu, pl, true, true, false) >= 0;
    }

    /** Sets cu to the last item starting with its first pl bytes. */
    public boolean last(_Cu cu, int pl) throws IOException {
        cu.setLength(pl).appendInfinity();
        if (move(cu, pl, true, false, false) >= 0) return true;
        cu.setLength(pl);
        return false;
    }

    /** Replaces every item starting with cu's first pl bytes by cu. */
    public void update(_Cu cu, int pl) throws IOException {
        _Cu c = _Cu.alloc(cu).setLength(pl);
        deleteSubspace(c);
        insert(cu);
    }

    /** Deletes every item that starts with prefix, and the prefix item itself. */
    public void deleteSubspace(_Cu prefix) throws IOException {
        _Cu c = _Cu.alloc(prefix);
        int pl = c.length();
        while (first(c, pl)) delete(c);
    }

    public boolean isClosed() {
        return false;
    }

    public boolean isWriteable() {
        return true;
    }

    public int getMaxItemLength() {
        return MAX_ITEM_LENGTH;
    }

    public void write(_Cu item) throws IOException {
        insert(item);
    }

    public void flush() throws IOException {
    }

    public void close() throws IOException {
    }
}
