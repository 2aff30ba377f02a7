package com.evbevex.fisheye.util;

import java.util.Comparator;

/**
 * Generic Comparator for Objects whose Class implements Comparable
 */
public class NaturalComparator implements Comparator {
    public static final NaturalComparator INSTANCE = new NaturalComparator(false);
    public static final NaturalComparator REVERSE_INSTANCE = new NaturalComparator(true);

    private final boolean mReversed;

    public NaturalComparator() {
        this(false);
    }

    public NaturalComparator(boolean reversed) {
        mReversed = reversed;
    }

    /**
     * This compare() method uses the natural ordering by delegating to CompareUtil
     */
    public int compare(Object o1, Object o2) {
        // The first argument must be Comparable. The reversed instance flips the sign of the
        // result.
        int result = CompareUtil.compare((Comparable) o1, o2);
        if (mReversed) result = -result;
        return result;
    }
}
