/*
 * Parses, cleans and measures line-range strings made of comma-separated numbers and hyphenated
 * ranges.
 */
package com.evbevex.crucible.util;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class LineRangeUtil {
    /**
     * Expands a range string into every line it covers, so "3,5-7" gives 3, 5, 6, 7; a reversed
     * range such as "7-5" adds nothing.
     */
    public static List getLines(String lineRange) {
        List lines = new ArrayList();
        StringTokenizer stringTokenizer = new StringTokenizer(lineRange, ",");
        while (stringTokenizer.hasMoreTokens()) {
            String s = stringTokenizer.nextToken();
            int sepIndex = s.indexOf('-');

            if (sepIndex == -1) {
                lines.add(new Integer(s));
                continue;
            }

            int start = Integer.parseInt(s.substring(0, sepIndex));
            int end = Integer.parseInt(s.substring(sepIndex + 1));

            for (int i = start; i <= end; i++) {
                lines.add(new Integer(i));
            }
        }

        return lines;
    }

    public static String filterLineString(String lines) {
        // Drops every character except digits, commas, hyphens and spaces.
        String newLines = lines.replaceAll("[^0-9,\\- ]", "");
        // A space between two digits becomes a comma, so "1 2, 4-5x" ends as "1,2, 4-5"; a space
        // after a comma is kept.
        newLines = newLines.replaceAll("(?<=[0-9]) (?=[0-9])", ",");
        return newLines;
    }

    public static int getLastLineNo(String lineRange) {
        // Null or empty input returns -1 rather than 0.
        if (lineRange == null || lineRange.equals("")) return -1;

        int highest = 0;
        // Turns "3,5-7" into "3 5 7" so splitting gives 3, 5 and 7 and the result is 7; a leading
        // comma or hyphen leaves an empty first piece, which parseInt rejects.
        String cleanString = lineRange.replaceAll("[,-]", " ");
        String[] bits = cleanString.split(" +");
        for (int i = 0; i < bits.length; i++) {
            String s = bits[i].trim();
            int val = Integer.parseInt(s);
            if (highest < val) highest = val;
        }
        return highest;
    }
}
