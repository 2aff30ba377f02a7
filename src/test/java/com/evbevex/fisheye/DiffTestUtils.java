/*
 * Test helpers that check rendered diffs and stored per-revision line counts. assertDiff prints
 * one file's diff between two revisions into an in-memory writer through PatchPrinter, then
 * doComparison reads that text and an expected file under FisheyeTestEnv.WORKSPACE_DIR side by
 * side. nextNonGarbage and isGarbage drop every line that is not part of the patch body, so only
 * diff markers, hunk headers and "Index:" lines are compared. checkDiffs walks cached file
 * revisions by number and checks that hunk totals agree with each revision's stored added, removed
 * and line counts, with rules chosen by the kind of revision.
 */
package com.evbevex.fisheye;

import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.diff.Hunk;
import com.evbevex.fisheye.io.LineReader;
import com.evbevex.fisheye.io.ReaderLineReader;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.LogicalPathMatcher;
import com.evbevex.fisheye.rep.impl.CommonFileRevision;
import com.evbevex.fisheye.test.FisheyeTestEnv;
import com.evbevex.fisheye.web.rdiff.PatchPrinter;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

public class DiffTestUtils {
    /**
     * The expected argument is a path relative to the test workspace directory, not the diff text
     * itself; a null opts keeps the printer's own options; expectedSignificantLines counts only
     * lines the filter keeps.
     */
    public static void assertDiff(RevisionCache cache, String expected, int expectedSignificantLines, PatchPrinter.PatchOptions opts, String path, String rs1, String rs2) throws IOException, DbException {
        StringWriter resultOut = new StringWriter();
        PatchPrinter p = new PatchPrinter(cache, resultOut);
        if (opts != null) {
            p.setOpts(opts);
        }
        p.sendFileDiff(new Path(path), rs1, rs2);
        // The writer is flushed before its buffer is read back as a string by doComparison.
        resultOut.flush();

        doComparison(resultOut, expected, expectedSignificantLines);
    }

    private static void doComparison(StringWriter resultOut, String expected, int expectedSignificantLines) throws IOException {
        // Both sides are read with the same line-reader mode, so line breaks are split the same
        // way in the produced and expected text.
        LineReader resultIn = new ReaderLineReader(LineReader.Mode.MODE_MIXED, new StringReader(resultOut.toString()));

        FileReader fin = new FileReader(new File(FisheyeTestEnv.WORKSPACE_DIR, expected));
        LineReader expectedIn = new ReaderLineReader(LineReader.Mode.MODE_MIXED, fin);

        int lcount = 0;
        while (true) {
            String expectedLine = nextNonGarbage(expectedIn);
            String resultLine = nextNonGarbage(resultIn);
            // The loop ends only when both sides run out together; if just one runs out, the
            // assertNotNull calls below fail and print the other side's line.
            if (resultLine == null && expectedLine == null) break;

            assertNotNull("null line, other line is: " + expectedLine, resultLine);
            assertNotNull("null line, other line is: " + resultLine, expectedLine);

            lcount++;
            // Lines are compared after trim, so leading and trailing whitespace differences are
            // ignored.
            assertEquals(expectedLine.trim(), resultLine.trim());
        }

        // lcount is the number of compared line pairs, e.g. an expected file with a comment header
        // plus five patch lines gives 5, because the header lines are skipped.
        assertEquals(expectedSignificantLines, lcount);
        fin.close();
    }

    private static String nextNonGarbage(LineReader in) throws IOException {
        String line;
        // Skips filtered lines until a kept one appears; at end of input the loop exits with line
        // null, which is returned.
        while (null != (line = in.readLine())) {
            if (!isGarbage(line)) {
                return line;
            }
        }
        return line;
    }

    private static boolean isGarbage(String s) {
        // Lines starting with "+", "-", a space or "@" cover added, removed and context lines as
        // well as "---", "+++" and "@@" headers; an empty line matches none of these checks and is
        // treated as garbage.
        if (s.startsWith("+") || s.startsWith(" ") || s.startsWith("-") || s.startsWith("@")) return false;
        if (s.startsWith("Index:")) return false;
        if (s.startsWith("\\ No")) return false;
        return true;
    }


    /**
     * When author line counting is disabled the method returns without checking anything.
     */
    public static void checkDiffs(LogicalPathMatcher pathMatcher, RevisionCache cache) throws DbException {
        if (cache.isAuthorLocEnabled()) {
            // Revisions are probed by number from 1 up to 9999, and the scan stops at the first
            // number with no revision, so a gap ends the check early.
            for (int i = 1; i < 10000; i++) {
                CommonFileRevision rev = (CommonFileRevision) cache.getFileRevision(i);
                if (rev == null) break;
                // Added revisions on tag paths are skipped entirely.
                if (pathMatcher.isTag(rev.getPath()) && rev.isAdded()) continue;
                int diffLinesAdded = 0;
                int diffLinesRemoved = 0;
                // A revision with null hunks keeps both diff totals at 0.
                if (rev.getHunks() != null) {
                    for (Hunk hunk : rev.getHunks()) {
                        // Each hunk's to-count adds to the added total and its from-count to the
                        // removed total, e.g. hunks of 3/2 and 1/0 (to/from) give 4 added and 2
                        // removed.
                        diffLinesAdded += hunk.getToCount();
                        diffLinesRemoved += hunk.getFromCount();
                    }
                }
                // The first revision on a branch is checked first, so this rule applies even when
                // its ancestors or predecessor would also fit a later branch.
                if (rev.getAncestorLink() != null && rev.getAncestorLink().isBranchPoint()) {
                    assertEquals("Revision " + i + " " + rev.getRevInfoKey() + " is first on branch, expect diffLinesAdded == rev.getLinesAdded()", diffLinesAdded, rev.getLinesAdded());
                    assertEquals("Revision " + i + " " + rev.getRevInfoKey() + " is first on branch, expect diffLinesRemoved == rev.getLinesRemoved()", diffLinesRemoved, rev.getLinesRemoved());
                } else if (rev.getAncestors().isEmpty() && rev.getPredecessor() == null) {
                    // if no ancestor and no predecessor then new file added to new location
                    assertEquals("Revision " + i + " " + rev.getRevInfoKey() + " is a new file added to a new location: expect diffLinesAdded == rev.getLinesAdded()", diffLinesAdded, rev.getLinesAdded());
                    // A wholly new file must report every one of its lines as added and none
                    // removed.
                    assertEquals("Revision " + i + " " + rev.getRevInfoKey() + " is a new file added to a new location: expect rev.getLineCount() == rev.getLinesAdded()", rev.getLineCount(), rev.getLinesAdded());
                    assertEquals("Revision " + i + " " + rev.getRevInfoKey() + " is a new file added to a new location: expect diffLinesRemoved == rev.getLinesRemoved()", diffLinesRemoved, rev.getLinesRemoved());
                    assertEquals("Revision " + i + " " + rev.getRevInfoKey() + " is a new file added to a new location: expect 0 == rev.getLinesRemoved()", 0L, rev.getLinesRemoved());
                } else if (!rev.getAncestors().isEmpty() && rev.getPredecessor() == null) {
                    // an existing file copied to a new location.
                    assertEquals("Revision " + i + " " + rev.getRevInfoKey() + " is an existing file copied to a new location: expect rev.getLinesAdded() == rev.getLineCount()", rev.getLinesAdded(), rev.getLineCount());
                    // For a file copied to a new location only the stored counts are checked: all
                    // lines added, none removed; hunk totals are not compared here.
                    assertEquals("Revision " + i + " " + rev.getRevInfoKey() + " is an existing file copied to a new location: expect rev.getLinesRemoved() == 0", rev.getLinesRemoved(), (long) 0);
                } else if (!rev.getAncestors().isEmpty() || rev.getPredecessor() == null) {
                    // is predecessor in ancestor list
                    if (rev.getAncestors().contains(rev.getPredecessor())) {
                        // direct successor modification
                        // Lines Added + Lines Removed = Diff Lines Added + Diff Lines Removed
                        // & Total Lines Existing in Ancestor + Lines Added - Lines Removed = Total Lines in this revision
                        FileRevision ancestor = cache.getFileRevision(rev.getPredecessor());
                        // Besides matching hunk totals, the line count must follow from the
                        // predecessor's, e.g. 10 lines plus 3 added minus 1 removed gives 12.
                        assertEquals("Revision " + i + " " + rev.getRevInfoKey() + " is modification to an existing file, expect diffLinesAdded == rev.getLinesAdded()", diffLinesAdded, rev.getLinesAdded());
                        assertEquals("Revision " + i + " " + rev.getRevInfoKey() + " is modification to an existing file, expect diffLinesRemoved == rev.getLinesRemoved()", diffLinesRemoved, rev.getLinesRemoved());
                        assertEquals("Revision " + i + " " + rev.getRevInfoKey() + " is modification to an existing file, expect ancestor.getLineCount() + rev.getLinesAdded() - rev.getLinesRemoved() == rev.getLineCount()", ancestor.getLineCount() + rev.getLinesAdded() - rev.getLinesRemoved(), rev.getLineCount());
                    } else if (rev.getAncestors().contains(rev.getPredecessor())) {
                        fail("Unexpected situation");
                    }
                }
            }
        }
    }
}
