package com.evbevex.fisheye.util;

/**
 * Two values kept together; equal when both values are equal, so it can serve as a map key.
 */
public class Pair<A, B> {
    private final A mFirst;
    private final B mSecond;

    public Pair(A first, B second) {
        mFirst = first;
        mSecond = second;
    }

    public A getFirst() {
        return mFirst;
    }

    public B getSecond() {
        return mSecond;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Pair)) return false;
        Pair that = (Pair) o;
        return CompareUtil.equals(mFirst, that.mFirst) && CompareUtil.equals(mSecond, that.mSecond);
    }

    public int hashCode() {
        return 31 * (mFirst == null ? 0 : mFirst.hashCode()) + (mSecond == null ? 0 : mSecond.hashCode());
    }

    public String toString() {
        return "(" + mFirst + ", " + mSecond + ")";
    }
}
