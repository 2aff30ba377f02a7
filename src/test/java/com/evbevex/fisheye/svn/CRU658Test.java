/*
 * Checks the line count recorded for each of several revisions of one file's trunk history against
 * fixed values. Changesets that leave the count unchanged, such as 7 through 12, repeat the
 * previous value.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.FileHistory;

import org.junit.Assert;
import org.junit.Test;

public class CRU658Test extends SvnTestBase {

    @Override
    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/CRU658.dump";
    }


    @Test
    public void testLineCounts() throws Exception {
        // The path has no file extension and no leading slash.
        FileHistory h = cache.getFileHistory(new Path("trunk/pages/HomePage"));

        assertLineCount(1, h, "4");

        assertLineCount(2, h, "7");
        assertLineCount(2, h, "9");
        assertLineCount(2, h, "10");
        assertLineCount(2, h, "12");

        // The count jumps from 2 to 16 between changesets 12 and 13.
        assertLineCount(16, h, "13");
        assertLineCount(16, h, "15");
        assertLineCount(16, h, "16");

        assertLineCount(17, h, "19");

        assertLineCount(19, h, "25");

        assertLineCount(38, h, "131");

        assertLineCount(40, h, "137");

        assertLineCount(41, h, "145");

        assertLineCount(69, h, "346");

        assertLineCount(70, h, "348");

        assertLineCount(71, h, "352");

        assertLineCount(72, h, "354");
    }

    private void assertLineCount(int expected, FileHistory h, String rev) {
        // Reads the line count of the revision at changeset rev from the history h that was
        // already loaded.
        Assert.assertEquals(expected, h.getRevision(rev).getLineCount());
    }

}
