package com.evbevex.fisheye.util.bitset;

/**
 * A set of non-negative ints walked in order, as SegmentedIntSet keeps it.
 */
public interface SortedIntSet {
    boolean get(int idx);

    void set(int idx);

    void clear(int idx);

    /** The first member at or after idx, or -1. */
    int nextSetBit(int idx);

    /** The last member at or before idx, or -1. */
    int prevSetBit(int idx);

    /** One more than the largest member, 0 when empty. */
    int length();

    int cardinality();
}
