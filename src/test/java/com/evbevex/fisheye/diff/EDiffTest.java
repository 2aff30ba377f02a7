/*
 * Checks that EDiff, run over two five-line texts that differ only in their third and fourth
 * lines, reports within-line changes as regions tagged "ediff" = "changed". setUp writes both line
 * arrays to temporary files and opens each through a StreamIndexedLineReader. tearDown closes the
 * readers and deletes the files. Expected regions are absolute character offsets into each whole
 * text, built up line by line.
 */
package com.evbevex.fisheye.diff;

import com.evbevex.fisheye.FisheyeTestUtil;
import com.evbevex.fisheye.io.StreamIndexedLineReader;
import com.evbevex.fisheye.syntax.Region;
import com.evbevex.fisheye.syntax.RegionList;
import com.evbevex.fisheye.util.TestUtil;

import java.io.File;
import java.util.Iterator;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public final class EDiffTest {
    File fileA;
    File fileB;

    StreamIndexedLineReader inA;
    StreamIndexedLineReader inB;

    @Before
    public void setUp() throws Exception {
        fileA = FisheyeTestUtil.createTempFile("filea");
        fileB = FisheyeTestUtil.createTempFile("fileb");

        String[] linesA = new String[]{
                "commonline",
                "",
                " This was the original first line  ",
                "and #this came second",
                "commonline"
        };
        String[] linesB = new String[]{
                "commonline",
                "",
                "  This is the  first line",
                " and second line  ",
                "commonline"
        };
        TestUtil.writeToFile(fileA, linesA);
        TestUtil.writeToFile(fileB, linesB);

        inA = new StreamIndexedLineReader(fileA);
        // The whole file is scanned before the test asks the reader for its character sequence.
        inA.scanRestOfFile();
        inB = new StreamIndexedLineReader(fileB);
        inB.scanRestOfFile();
    }

    @After
    public void tearDown() throws Exception {
        inA.close();
        inB.close();
        fileA.delete();
        fileB.delete();
    }

    @Test
    public void testEDiffRegions() throws Exception {
        EDiff diff = new EDiff(inA.getCharSequence(), inB.getCharSequence(), new DiffOpts());
        diff.doDiff();
        RegionList regionsA;
        RegionList regionsB;

        regionsA = diff.getOriginalRegions();
        Assert.assertEquals(5, regionsA.size());

        final int aline1 = 0;
        // Each line starts at the previous start plus that line's length plus one, which assumes a
        // one-character line break. For text A: aline2 = 0 + 10 + 1 = 11, aline3 = 11 + 0 + 1 =
        // 12, and aline4 = 12 + 35 + 1 = 48.
        final int aline2 = aline1 + "commonline".length() + 1;
        final int aline3 = aline2 + 1;
        final int aline4 = aline3 + " This was the original first line  ".length() + 1;

        Iterator<Region> iA = regionsA.iterator();
        assertRegionsEquals(aline3 + "".length(), aline3 + "".length() + 1, iA.next());
        // Starts at offset 12 + 6 = 18 and covers three characters, where B's counterpart covers
        // two.
        assertRegionsEquals(aline3 + " This ".length(), aline3 + " This ".length() + 3, iA.next());
        assertRegionsEquals(aline3 + " This was the".length(), aline3 + " This was the".length() + 10, iA.next());
        // Covers the two trailing spaces that end A's third line, at offsets 12 + 33 = 45 to 47.
        assertRegionsEquals(aline3 + " This was the original first line".length(),
                aline3 + " This was the original first line".length() + 2, iA.next());
        // This is A's only change on its fourth line: eleven characters starting after "and ", at
        // 48 + 4 = 52.
        assertRegionsEquals(aline4 + "and ".length(), aline4 + "and ".length() + 11, iA.next());
        // Exactly five regions are expected, so an extra one fails here even if the first five
        // match.
        Assert.assertFalse(iA.hasNext());

        regionsB = diff.getRevisedRegions();
        Assert.assertEquals(5, regionsB.size());

        final int bline1 = 0;
        final int bline2 = bline1 + "commonline".length() + 1;
        final int bline3 = bline2 + 1;
        // For text B: bline3 = 12, and bline4 = 12 + 25 + 1 = 38.
        final int bline4 = bline3 + "  This is the  first line".length() + 1;

        Iterator<Region> iB = regionsB.iterator();
        assertRegionsEquals(bline3 + "".length(), bline3 + "".length() + 2, iB.next());
        assertRegionsEquals(bline3 + "  This ".length(), bline3 + "  This ".length() + 2, iB.next());
        assertRegionsEquals(bline3 + "  This is the".length(), bline3 + "  This is the".length() + 2, iB.next());
        // Covers the single leading space of B's fourth line, at offset 38.
        assertRegionsEquals(bline4 + "".length(), bline4 + "".length() + 1, iB.next());
        // Starts at 38 + 11 = 49 and runs 7 characters, to the end of the 18-character line at 56.
        assertRegionsEquals(bline4 + " and second".length(), bline4 + " and second".length() + 7, iB.next());
        Assert.assertFalse(iB.hasNext());
    }

    /**
     * Matches one region's start and end offsets and requires its "ediff" property to be
     * "changed".
     */
    private static void assertRegionsEquals(int start, int end, Region r) {
        Assert.assertEquals(start, r.getStart());
        Assert.assertEquals(end, r.getEnd());
        String ediff = r.getPropertyValue("ediff");
        Assert.assertEquals("changed", ediff);

    }
}
