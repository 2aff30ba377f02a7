package com.evbevex.fisheye.util.bitset;

import java.util.BitSet;

/**
 * A bit set that is searched backwards as well as forwards.
 */
public class BiDiBitSet extends BitSet {
    public BiDiBitSet(int nbits) {
        super(nbits);
    }

    /** The last set bit at or before idx, or -1. */
    public int prevSetBit(int idx) {
        return previousSetBit(idx);
    }
}
