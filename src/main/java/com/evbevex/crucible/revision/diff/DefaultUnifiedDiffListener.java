package com.evbevex.crucible.revision.diff;

import com.evbevex.fisheye.Path;

/**
 * Receives the parts of one file's entry in a unified diff, in file order. Each method does
 * nothing here; listeners override the parts they need. Lines keep their line terminators.
 */
public class DefaultUnifiedDiffListener {
    public void fromFile(Path path) {
    }

    public void toFile(Path path) {
    }

    /**
     * The text after the path on the "---" line, e.g. a date or "(revision 12)".
     */
    public void fromTimeStamp(String date) {
    }

    /**
     * The text after the path on the "+++" line.
     */
    public void toTimeStamp(String date) {
    }

    /**
     * A hunk header "@@ -fromLine,numFromLines +toLine,numToLines @@"; line numbers are 1-based.
     */
    public void section(int fromLine, int numFromLines, int toLine, int numToLines) {
    }

    /**
     * Lines are passed in diff order, so a listener can count them against the section's line
     * numbers.
     */
    public void addLine(String line) {
    }

    public void removeLine(String line) {
    }

    public void contextLine(String line) {
    }
}
