/*
 * Compares lines and computes their hash codes under a diff option: exact, whitespace runs
 * collapsed ("b"), all whitespace removed ("w"), or blank lines treated as ignorable ("B",
 * optionally with w or b). The normalizing variants rewrite the StringBuffer they are given, so
 * after equals, hashcode or ignore the caller's buffer holds the normalized text. Each variant
 * applies the same normalization in equals and in hashcode. fromDiffOption turns an option string
 * into a comparator, and toDiffOptsString gives the letters back.
 */
package com.evbevex.fisheye.diff;

import com.evbevex.fisheye.util.StringUtil;

public abstract class LineComparator {

    public abstract boolean equals(StringBuffer a, StringBuffer b);

    public abstract int hashcode(StringBuffer line);

    /**
     * Among the comparators here, only IgnoreBlankLines passes true; Identical and its two
     * subclasses pass false.
     */
    private final boolean mSupportsIgnore;

    public LineComparator(boolean supportsIgnore) {
        mSupportsIgnore = supportsIgnore;
    }

    public boolean supportsIgnore() {
        return mSupportsIgnore;
    }

    /**
     * Some implementations may provide a mechanism to ignore the specified input.
     */
    public boolean ignore(StringBuffer line) {
        return false;
    }

    /**
     * Whitespace changes are removed.
     */
    public static class IgnoreSpaceChange extends Identical {
        /**
         * Both buffers are rewritten before comparing. For example, "a  b \n" and "a\tb" both
         * become "a b" and compare equal.
         */
        public boolean equals(StringBuffer a, StringBuffer b) {
            removeSpaceChanges(a);
            removeSpaceChanges(b);
            return super.equals(a, b);
        }

        public int hashcode(StringBuffer line) {
            removeSpaceChanges(line);
            return super.hashcode(line);
        }

        public String toDiffOptsString() {
            return "b";
        }
    }

    /**
     * All whitespaces are removed.
     */
    public static class IgnoreAllSpace extends Identical {
        /**
         * For example, "a b" and "ab" both become "ab" and compare equal.
         */
        public boolean equals(StringBuffer a, StringBuffer b) {
            removeSpaces(a);
            removeSpaces(b);
            return super.equals(a, b);
        }

        public int hashcode(StringBuffer line) {
            removeSpaces(line);
            return super.hashcode(line);
        }

        public String toDiffOptsString() {
            return "w";
        }
    }

    /**
     * All blank lines are ignored.
     */
    public static class IgnoreBlankLines extends LineComparator {
        private final boolean mIgnoreChange;
        private final boolean mIgnoreAllSpace;

        public IgnoreBlankLines(boolean ignoreChange, boolean ignoreAllSpace) {
            super(true);
            mIgnoreChange = ignoreChange;
            mIgnoreAllSpace = ignoreAllSpace;
        }

        public boolean equals(StringBuffer a, StringBuffer b) {
            cleanup(a);
            cleanup(b);
            return stringsIdentical(a, b);
        }

        public int hashcode(StringBuffer line) {
            cleanup(line);
            return StringUtil.stringHashCode(line);
        }

        /**
         * The line counts as ignorable when nothing remains after stripEOL and any whitespace
         * removal enabled for this instance.
         */
        public boolean ignore(StringBuffer line) {
            cleanup(line);
            return line.length() == 0;

        }

        /**
         * removeSpaces runs before removeSpaceChanges, so with both flags set the second pass
         * finds no whitespace left.
         */
        private void cleanup(StringBuffer line) {
            StringUtil.stripEOL(line);
            if (mIgnoreAllSpace) {
                removeSpaces(line);
            }
            if (mIgnoreChange) {
                removeSpaceChanges(line);
            }
        }

        public String toDiffOptsString() {
            // For example, with both flags set this returns "Bwb", which fromDiffOption maps back
            // to the same settings.
            return "B" + (mIgnoreAllSpace ? "w" : "") + (mIgnoreChange ? "b" : "");
        }
    }

    public static class Identical extends LineComparator {

        public Identical() {
            super(false);
        }

        public boolean equals(StringBuffer a, StringBuffer b) {
            return stringsIdentical(a, b);
        }

        public int hashcode(StringBuffer line) {
            return StringUtil.stringHashCode(line);
        }
    }

    /**
     * Shared instances hold no per-line state, so one instance can be reused for any number of
     * comparisons.
     */
    public static final LineComparator.Identical IDENTICAL = new LineComparator.Identical();
    public static final LineComparator.IgnoreSpaceChange IGNORE_SPACE_CHANGE = new LineComparator.IgnoreSpaceChange();
    public static final LineComparator.IgnoreAllSpace IGNORE_ALL_SPACE = new LineComparator.IgnoreAllSpace();

    /**
     * Retrieves the LineComparator for the specified diff option, null for default.
     * @param opt - one of "", "w", "b", "B"(if followed by w and/or b then both rules are followed).
     * @return one of IDENTICAL, IGNORE_ALL_SPACE, IGNORE_SPACE_CHANGE or IgnoreBlankLines
     */
    public static LineComparator fromDiffOption(final String opt) {
        // Both null and a string with none of the letters (such as "") give IDENTICAL.
        if (opt == null) return IDENTICAL;
        boolean found_w = opt.indexOf("w") != -1;
        boolean found_b = opt.indexOf("b") != -1;
        boolean found_B = opt.indexOf("B") != -1;
        // B takes priority and carries the b and w flags along. Without B, w wins over b, so "wb"
        // gives IGNORE_ALL_SPACE.
        if (found_B) {
            return new IgnoreBlankLines(found_b, found_w);
        } else if (found_w) {
            return IGNORE_ALL_SPACE;
        } else if (found_b) {
            return IGNORE_SPACE_CHANGE;
        }
        return IDENTICAL;
    }

    /**
     * Trailing whitespace is dropped, and each inner or leading run becomes one space. For
     * example, " a \t b  " becomes " a b": the leading space stays as a single space.
     */
    private static void removeSpaceChanges(StringBuffer buf) {
        // first remove white space from end of lines
        while (buf.length() > 0 && Character.isWhitespace(buf.charAt(buf.length() - 1))) {
            buf.setLength(buf.length() - 1);
        }

        // then collapse each run of whitespace into a single space
        boolean not_start_of_ws_run = false;
        for (int i = 0; i < buf.length();) {
            char c = buf.charAt(i);
            if (Character.isWhitespace(c)) {
                // After deleting a later character of a run, i is not advanced, because the next
                // character shifts into position i.
                if (not_start_of_ws_run) {
                    // part of a run
                    buf.deleteCharAt(i);
                } else {
                    // first char of run
                    buf.setCharAt(i, ' ');
                    i++;
                    not_start_of_ws_run = true;
                }
            } else {
                i++;
                not_start_of_ws_run = false;
            }
        }
    }


    /**
     * i advances only past kept characters; a deletion shifts the rest of the buffer left into
     * position i.
     */
    private static void removeSpaces(StringBuffer buf) {
        // remove every whitespace character
        for (int i = 0; i < buf.length();) {
            char c = buf.charAt(i);
            if (Character.isWhitespace(c)) {
                buf.deleteCharAt(i);
            } else {
                i++;
            }
        }
    }

    /**
     * Exact, case-sensitive comparison of each character, with a length mismatch rejected first.
     */
    private static boolean stringsIdentical(StringBuffer a, StringBuffer b) {
        if (a.length() != b.length()) return false;
        for (int i = 0; i < a.length(); i++) {
            char ca = a.charAt(i);
            char cb = b.charAt(i);
            if (ca != cb) return false;
        }
        return true;
    }

    /**
     * Returns null for Identical and any subclass that does not override it; the whitespace and
     * blank-line variants return their option letters.
     */
    public String toDiffOptsString() {
        return null;
    }
}
