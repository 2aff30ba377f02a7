package com.evbevex.fisheye.perforce.client;

import java.text.ParsePosition;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A depot file at one revision, written "//depot/path#rev".
 */
public class P4FileSpec {
    /**
     * "//" then the path, which holds no '#' (p4 writes it as %23) and no further "//", then "#"
     * and the revision number.
     */
    private static final Pattern SPEC = Pattern.compile("//(?:(?!//)[^#\\r\\n])*#(\\d+)");

    private final String path;
    private final int fileRev;

    public P4FileSpec(String path, int fileRev) {
        this.path = path;
        this.fileRev = fileRev;
    }

    /**
     * An integration source range as filelog reports it, e.g. "#none" and "#2"; the spec is the
     * range's end. A revision that is neither a number nor "none" throws NumberFormatException.
     */
    public P4FileSpec(String path, String startRev, String endRev) {
        // The start revision is parsed only so that a bad one throws; its value is not kept.
        parseRev(startRev);
        this.path = path;
        this.fileRev = parseRev(endRev);
    }

    private static int parseRev(String rev) {
        if (rev == null) {
            throw new NumberFormatException("no revision");
        }
        // Both "#2" and "2" are accepted. "none" is revision 0.
        if (rev.startsWith("#")) {
            rev = rev.substring(1);
        }
        if (rev.equals("none")) {
            return 0;
        }
        return Integer.parseInt(rev);
    }

    public String getPath() {
        return path;
    }

    public int getFileRev() {
        return fileRev;
    }

    /**
     * Finds the first file spec in text between start and end. On success start is set to where
     * the spec begins and end to just past its revision number; on failure both are unchanged and
     * null is returned.
     */
    public static P4FileSpec match(CharSequence text, ParsePosition start, ParsePosition end) {
        Matcher m = SPEC.matcher(text);
        // Only the text between start and end is searched.
        m.region(start.getIndex(), end.getIndex());
        if (!m.find()) {
            return null;
        }
        // The index of the '#': for "//depot/a.c#12", group 1 is "12" ending at 14, so hash is 14
        // - 2 - 1 = 11. The path keeps its leading "//".
        int hash = m.end(1) - m.group(1).length() - 1;
        P4FileSpec spec;
        try {
            spec = new P4FileSpec(text.subSequence(m.start(), hash).toString(), Integer.parseInt(m.group(1)));
        } catch (NumberFormatException e) {
            // revision too large to be one
            return null;
        }
        // The positions are set only after parsing succeeds, so a failed match leaves them
        // untouched.
        start.setIndex(m.start());
        end.setIndex(m.end());
        return spec;
    }

    public static P4FileSpec match(String text) {
        return match(text, new ParsePosition(0), new ParsePosition(text.length()));
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof P4FileSpec)) return false;
        P4FileSpec other = (P4FileSpec) o;
        return fileRev == other.fileRev && path.equals(other.path);
    }

    public int hashCode() {
        return path.hashCode() * 31 + fileRev;
    }

    public String toString() {
        return path + '#' + fileRev;
    }
}
