package com.evbevex.fisheye.util.diff;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses a section line of a diff
 *
 */
public class SectionSpec {
    // from and with no toLength means a single line was changed.
    // otherwise, fromCount and toCount are the change hunk sizes.
    private static Pattern pattern = Pattern.compile("@@ *-([0-9]*)(|,([0-9]*)) *(|\\+([0-9]*)(|,([0-9]*))) *@@");

    /**
     * For to and toCount, -1 means the line had no "+" part.
     */
    private int from, fromCount, to, toCount;

    /**
     * Creates an instance to represent a single section.
     * A section may be only parsed initially.
     * It is immutable
     */
    public SectionSpec(String sectionLine) {
        // Accepts lines such as "@@ -12,3 +14,5 @@". A missing count defaults to 1, as in "-7"
        // meaning line 7 only.
        final Matcher matcher = pattern.matcher(sectionLine.trim());
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Section line [" + sectionLine + "] is not a valid diff section line");
        }
        final String fromStr     = matcher.group(1);
        final String fromCountStr= matcher.group(3);
        final String toStr       = matcher.group(5);
        final String toCountStr  = matcher.group(7);

        // Group 1 may match the empty string, as in "@@ - @@", and then parseInt throws
        // NumberFormatException instead of IllegalArgumentException.
        from = Integer.parseInt(fromStr);
        if (fromCountStr != null) {
            fromCount = Integer.parseInt(fromCountStr);
        } else {
            fromCount = 1;
        }

        if (toStr == null) {
            // set TO to -1 to indicate it is absent.
            to = toCount = -1;
        } else {
            to = Integer.parseInt(toStr);
            if (toCountStr != null) {
                toCount = Integer.parseInt(toCountStr);
            } else {
                toCount = 1;
            }
        }
    }

    public int getFrom() {
        return from;
    }

    public int getFromCount() {
        return fromCount;
    }

    public int getTo() {
        return to;
    }

    public int getToCount() {
        return toCount;
    }

    public static boolean isValidSection(String sectionLine) {
        return pattern.matcher(sectionLine.trim()).matches();
    }
}
