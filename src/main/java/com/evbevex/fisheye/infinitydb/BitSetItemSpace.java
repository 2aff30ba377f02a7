/*
 * Exposes a sorted integer set as a read-only item space in which each item is a cursor holding
 * exactly one long, present when that integer's bit is set. exists and move first check that the
 * cursor has that single-long shape and throw IOException otherwise. move steps through the set
 * with nextSetBit or prevSetBit and, unless it is only checking existence, rewrites the cursor to
 * the found value. Inserts and deletes always throw.
 */
package com.evbevex.fisheye.infinitydb;

import com.evbevex.fisheye.util.bitset.SortedIntSet;
import com.evbevex.obfuscate.idbk4ui8v._Cu;
import com.evbevex.obfuscate.idbk4ui8v._EmptyItemSpace;
import com.evbevex.obfuscate.idbk4ui8v._ItemSpace;

import java.io.IOException;

public class BitSetItemSpace extends _ItemSpace {

    /**
     * Borrowed once from an empty item space in the static initializer, since this space defines
     * no limit of its own.
     */
    private static final int maxItemLength;

    static {
        _EmptyItemSpace e = new _EmptyItemSpace();
        maxItemLength = e.getMaxItemLength();
    }

    private final SortedIntSet bs;

    public BitSetItemSpace(SortedIntSet bs) {
        this.bs = bs;
    }

    public boolean exists(_Cu cu) throws IOException {
        // An empty cursor names no item.
        if (cu.length() == 0) return false;

        // The first component must have type 7 and be the only component, as the error message
        // requires.
        if (cu.typeAt(0) != (byte) 7) {
            throw new IOException("expected a cursor with just a long");
        }
        int pend = cu.skipLong(0);
        if (cu.length() > pend) {
            throw new IOException("expected a cursor with just a long");
        }
        // The long is narrowed to int before indexing the set.
        int val = (int) cu.longAt(0);
        return bs.get(val);
    }

    public int move(_Cu cu, int pl, boolean isFirst, boolean isForwards, boolean isLazy) throws IOException {
        boolean existsCheck = false;
        // A protected length equal to a non-empty cursor's length puts move in existence-check
        // mode, where the cursor is never rewritten; any other non-zero protected length is
        // rejected.
        if (pl == cu.length() && pl > 0) {
            existsCheck = true;
        } else if (pl != 0) {
            throw new IOException("protected length must be zero: " + pl);
        }
        boolean wasEmpty = false;
        int val;
        if (cu.length() == 0) {
            wasEmpty = true;
            // An empty cursor starts the scan from 0 going forwards or from bs.length() going
            // backwards.
            val = isForwards ? 0 : bs.length();
        } else {
            if (cu.typeAt(0) != 7) {
                throw new IOException("expected a cursor with just a long");
            }

            int pend = cu.skipLong(0);
            if (cu.length() > pend) {
                throw new IOException("expected a cursor with just a long");
            }
            val = (int) cu.longAt(0);
        }
        // On the first move, or from an empty start, the starting value itself is accepted if its
        // bit is set; returning cu.length() means the cursor already names an existing item.
        if (isFirst || wasEmpty) {
            if (bs.get(val)) {
                if (wasEmpty) {
                    if (!existsCheck) {
                        cu.setLength(0);
                        cu.append(val);
                    }
                    return 0;
                }
                return cu.length();
            }
        }
        int next;
        // Example: set {3, 8}, cursor 3, not first, forwards: nextSetBit(4) gives 8, the cursor
        // becomes 8 and move returns 0.
        if (isForwards) {
            next = bs.nextSetBit(val + 1);
        } else {
            next = bs.prevSetBit(val - 1);
        }
        // No further set bit in that direction, so the move fails with -1 and the cursor is left
        // as it was.
        if (next == -1) {
            return -1;
        }
        if (!existsCheck) {
            cu.setLength(0);
            cu.append(next);
        }
        return 0;
    }

    public long getMaxDiff(_Cu cu1, _Cu cu2) throws IOException {
        // The set length bounds how far apart two values can be; the minimum is reported as 0.
        return bs.length();
    }

    public long getMinDiff(_Cu cu1, _Cu cu2) throws IOException {
        return 0;
    }

    public int getMaxItemLength() {
        return maxItemLength;
    }

    public void insert(_Cu cu) throws IOException {
        throw new IOException("ItemSpace not writable");
    }

    public void delete(_Cu cu) throws IOException {
        throw new IOException("ItemSpace not writable");
    }
}
