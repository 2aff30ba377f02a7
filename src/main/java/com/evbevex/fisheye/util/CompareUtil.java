package com.evbevex.fisheye.util;

/**
 * Null-safe comparisons.
 */
public class CompareUtil {

    public static int compareTo(long a, long b) {
        return a < b ? -1 : (a == b ? 0 : 1);
    }

    /**
     * null sorts before any value.
     */
    public static int compare(Comparable a, Object b) {
        if (a == null) return b == null ? 0 : -1;
        if (b == null) return 1;
        return a.compareTo(b);
    }

    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
