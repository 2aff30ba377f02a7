package com.evbevex.fisheye.cvsrep.cache;

import com.evbevex.fisheye.util.DateHelper;

/**
 * The id of a CVS changeset: the branch, author and date of its first revision, and a count that
 * tells apart changesets sharing those. Written "branch:author:yyyyMMddHHmmss" (the date in GMT),
 * with ":count" added when the count is not 0.
 */
public class CvsCSID implements Comparable<CvsCSID> {
    /**
     * Fields never change after construction, and equals and hashCode both go through toString, so
     * an id keeps the same hash while it sits in a map.
     */
    private final String branch;
    private final String author;
    private final long date;
    private final int count;

    public CvsCSID(String branch, String author, long date, int count) {
        this.branch = branch;
        this.author = author;
        this.date = date;
        this.count = count;
    }

    public String getBranch() {
        return branch;
    }

    public String getAuthor() {
        return author;
    }

    public long getDate() {
        return date;
    }

    /**
     * @return null when the text is not an id
     */
    public static CvsCSID parse(String s) {
        if (s == null) return null;
        // The -1 limit keeps trailing empty fields, so "b:a:20040102030405:" gives four parts with
        // an empty count and is rejected instead of being read as count 0.
        String[] parts = s.split(":", -1);
        if (parts.length != 3 && parts.length != 4) return null;
        // An empty branch or author is rejected, so every parsed id prints with both.
        if (parts[0].length() == 0 || parts[1].length() == 0) return null;
        long date = parseDate(parts[2], false);
        if (date == -1) return null;
        int count = 0;
        // A written ":0" parses to count 0, which toString leaves off, so that text does not print
        // back the same.
        if (parts.length == 4) {
            try {
                count = Integer.parseInt(parts[3]);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return new CvsCSID(parts[0], parts[1], date, count);
    }

    /**
     * Reads yyyyMMddHHmmss; with allowShort, the fields after the year may be left off. Returns -1
     * for anything else.
     */
    static long parseDate(String s, boolean allowShort) {
        // Only 4, 6, 8, 10, 12 or 14 digits pass the pattern, and without allowShort only 14.
        // Fields left off keep the defaults below (month and day 1, time 0), so "2004" is 00:00 on
        // 1 January 2004.
        if (!s.matches("\\d{4}(\\d{2}){0,5}") || (!allowShort && s.length() != 14)) return -1;
        int[] c = {0, 1, 1, 0, 0, 0};
        c[0] = Integer.parseInt(s.substring(0, 4));
        // Field i is the two digits at 2+2i, e.g. the month (i=1) at 4..6 and the seconds (i=5) at
        // 12..14.
        for (int i = 1; 4 + 2 * i <= s.length(); i++) {
            c[i] = Integer.parseInt(s.substring(2 + 2 * i, 4 + 2 * i));
        }
        return DateHelper.componentsToTime(c[0], c[1], c[2], c[3], c[4], c[5]);
    }

    static String formatDate(long date) {
        int[] c = DateHelper.timeToComponents(date);
        return String.format("%04d%02d%02d%02d%02d%02d", c[0], c[1], c[2], c[3], c[4], c[5]);
    }

    /**
     * Later changesets are greater: by date, then count, then branch and author.
     */
    public int compareTo(CvsCSID o) {
        if (date != o.date) return date < o.date ? -1 : 1;
        if (count != o.count) return count < o.count ? -1 : 1;
        int c = branch.compareTo(o.branch);
        return c != 0 ? c : author.compareTo(o.author);
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CvsCSID)) return false;
        // Ids are equal when they print the same, so two dates in the same second count as equal,
        // since the printed date stops at seconds.
        return toString().equals(o.toString());
    }

    public int hashCode() {
        return toString().hashCode();
    }

    public String toString() {
        String s = branch + ":" + author + ":" + formatDate(date);
        return count == 0 ? s : s + ":" + count;
    }
}
