/*
 * Tracks the smallest and largest long added so far, plus a flag for whether anything has been
 * added at all. The add methods widen the bounds, and the compare methods order ranges with unset
 * ones placed first or last. writeToCursor and readFromCursor must agree on a fixed field order:
 * flag, then min, then max.
 */
package com.evbevex.fisheye.util;

import com.evbevex.obfuscate.idbk4ui8v._Cu;

import java.io.Serializable;

/**
 * A min/max range of long values, which may be unset.
 */
public class MinMaxLongRange implements Serializable {
    private long mMin;
    private long mMax;
    private boolean mIsSet = false;

    public MinMaxLongRange() {
    }

    public MinMaxLongRange(boolean isSet, long min, long max) {
        mMin = min;
        mMax = max;
        mIsSet = isSet;
    }

    /**
     * Returns true only when val widened the range. The first value on an unset range sets both
     * bounds: add(5) gives [5-5] and returns true, add(3) then gives [3-5] and returns true, and
     * add(4) returns false.
     */
    public boolean add(long val) {
        if (mIsSet) {
            boolean updated = false;
            if (val < mMin) {
                mMin = val;
                updated = true;
            }
            if (val > mMax) {
                mMax = val;
                updated = true;
            }
            return updated;
        } else {
            mMin = val;
            mMax = val;
            mIsSet = true;
            return true;
        }
    }

    /**
     * Add the range of the range to this range
     */
    public void add(MinMaxLongRange range) {
        // An unset range contributes nothing. Otherwise adding its min and max is enough, because
        // every value between them is then covered too.
        if (range.isSet() == false) return;
        add(range.getMin());
        add(range.getMax());
    }

    public long getMin() {
        return mMin;
    }

    public long getMax() {
        return mMax;
    }

    public boolean isSet() {
        return mIsSet;
    }

    public int compareMax(MinMaxLongRange rhs, boolean sortUnsetDown) {
        return compare(mMax, mIsSet, rhs.mMax, rhs.mIsSet, sortUnsetDown);
    }

    public int compareMin(MinMaxLongRange rhs, boolean sortUnsetDown) {
        return compare(mMin, mIsSet, rhs.mMin, rhs.mIsSet, sortUnsetDown);
    }

    public String toString() {
        if (mIsSet) return "[" + mMin + "-" + mMax + "]";
        return "[UnSet]";
    }

    /**
     * Two unset ranges compare equal whatever bounds they hold. With sortUnsetDown true, an unset
     * A returns -1 and an unset B returns 1; with it false the signs flip. Only two set ranges are
     * compared by value.
     */
    private static int compare(long maxA, boolean isSetA, long maxB, boolean isSetB, final boolean sortUnsetDown) {
        if (!isSetA && !isSetB) return 0;
        if (!isSetA) return sortUnsetDown ? -1 : 1;
        if (!isSetB) return sortUnsetDown ? 1 : -1;
        return CompareUtil.compareTo(maxA, maxB);
    }

    public void writeToCursor(_Cu cu) {
        cu.append(isSet());
        cu.append(getMin());
        cu.append(getMax());
    }

    /**
     * Reads the fields in the order writeToCursor appends them, starting at off, and returns the
     * offset just past the max.
     */
    public int readFromCursor(_Cu cu, int off) {
        mIsSet = cu.booleanAt(off);
        off = cu.skipBoolean(off);

        mMin = cu.longAt(off);
        off = cu.skipLong(off);

        mMax = cu.longAt(off);
        off = cu.skipLong(off);

        return off;
    }

    /**
     * Only the flag is cleared; the old bounds stay in the fields, but the next add overwrites
     * both of them.
     */
    public void reset() {
        mIsSet = false;
    }
}
