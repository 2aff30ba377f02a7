/*
 * Orders any two objects by their toString text and treats null as the empty string, so null sorts
 * before every non-empty string. One shared instance is case-sensitive and the other ignores case.
 */
package com.evbevex.fisheye.util;

import java.util.Comparator;

public class StringCompatator implements Comparator{
    public static final StringCompatator INSTANCE = new StringCompatator(false);
    public static final StringCompatator IGNORE_CASE_INSTANCE = new StringCompatator(true);

    private final boolean mIgnoreCase;
    public StringCompatator(boolean ignoreCase) {
        mIgnoreCase = ignoreCase;
    }

    public int compare(Object o1, Object o2) {
        String s1 = obj2String(o1);
        String s2 = obj2String(o2);

        if (mIgnoreCase)
            return s1.compareToIgnoreCase(s2);
        else
            return s1.compareTo(s2);
    }

    private static String obj2String(Object o) {
        if (o == null) return "";
        return o.toString();
    }
}
