package com.evbevex.fisheye.lucene;

import org.apache.lucene.document.NumberTools;

/**
 * Longs as fixed-width index terms whose term order is the numeric order.
 */
public class LongField {

    public static String longToString(long l) {
        // Fixed width, so string order matches numeric order, negatives included.
        return NumberTools.longToString(l);
    }

    public static long stringToLong(String s) {
        return NumberTools.stringToLong(s);
    }
}
