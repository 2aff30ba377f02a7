/*
 * Parses unified diff header and hunk lines with regular expressions. matchHeader and matchSection
 * return a Header or Section wrapping the successful Matcher, or null when the line does not
 * match, and their accessors read capture groups from that Matcher later.
 */
package com.evbevex.crucible.revision.diff.unified;

import com.evbevex.fisheye.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper class for parsing unified patch files.
 */
public class DiffMatcher {
    private static final String HEADER_PATH_MATCH = "/*?([^\\t]*)";
    /**
     * Optional revision part after a tab: for "--- src/A.java\t(revision 42)", group 1 is
     * "src/A.java" and group 3 is "42". The parentheses and the word "revision" are optional.
     */
    private static final String HEADER_REV_MATCH = "(?:\\t\\(?(revision )?([^\\n^\\)]*)?\\)?)?";
    protected static final Pattern FROM_HEADER_PROG = Pattern.compile("^[-]{3} " + HEADER_PATH_MATCH + HEADER_REV_MATCH);
    protected static final Pattern TO_HEADER_PROG = Pattern.compile("^[+]{3} " + HEADER_PATH_MATCH + HEADER_REV_MATCH);
    protected static final Pattern NULL_REVISION_PROG = Pattern.compile("dev/null");
    /**
     * For "@@ -3,5 +3,7 @@", groups 1 to 4 are "3", "5", "3" and "7". A side written without a
     * count, as in "-3", leaves its count group null.
     */
    protected static final Pattern SECTION_PROG = Pattern.compile("@@\\s-(\\d+),?(\\d+)?\\s\\+(\\d+),?(\\d+)?\\s@@");

    class Header {
        Matcher m;

        Header(Matcher m) {
            this.m = m;
        }

        public String getPath() {
            return m.group(1);
        }

        public String getRevision() {
            return isNullRev() ? null : StringUtil.nullOrEmpty(m.group(3)) ? "(no revision)" : m.group(3);
        }

        /**
         * True when the path contains "dev/null" or the captured revision is exactly "0".
         */
        public boolean isNullRev() {
            Matcher mn = NULL_REVISION_PROG.matcher(getPath());
            return mn.find() || ("0").equals(m.group(3));
        }
    }

    class Section {
        Matcher m;

        Section(Matcher m) {
            this.m = m;
        }

        public String getFromLine() {
            return m.group(1);
        }

        public String getNumberFromLines() {
            return m.group(2);
        }
        public String getToLine() {
            return m.group(3);
        }

        public String getNumberToLines() {
            return m.group(4);
        }
    }

    /** Returns a matcher if a match was found, otherwise it returns null. */
    protected Matcher findMatch(Pattern pat, String string) {
        Matcher m = pat.matcher(string);
        if (m.find()) {
            return m;
        }
        return null;
    }

    protected Header matchHeader(boolean from, String line) {
        Matcher m = (findMatch(from ? FROM_HEADER_PROG : TO_HEADER_PROG, line));
        if (m == null) return null;
        return new Header(m);
    }

    protected Section matchSection(String line) {
        Matcher m = findMatch(SECTION_PROG, line);
        if (m == null) return null;
        return new Section(m);
    }

}
