/*
 * Indexes a dump whose file B.txt is oversized in all four revisions. It checks that the scan
 * completes and that each B.txt revision carries the oversize flag along with its copy, delete or
 * add kind.
 */
package com.evbevex.fisheye.svn;

import com.atlassian.fisheye.svn.Svn2Cache;
import com.evbevex.fisheye.rep.FileRevision;

import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

public class SvnOversizeTest2 extends SvnTestBase {

    /**
     * Relative path, so the test must run with the project root as its working directory.
     */
    @Override protected String getDumpFile() {
        return "test/testfiles/svn/dumps/oversize2.dump";
    }

    /**
     * Asserts that indexing of oversized files completes and each revision is marked oversize.
     */
    @Test
    public void testIndexCompletesWithoutOOME() throws Exception {
        Svn2Cache cache = getCache();
        // just making sure the dump slurped properly
        Assert.assertEquals("All 4 revisions should be indexed", 4L, cache.getLatestRevision());

        // The result map is keyed by revision number as a string, which the lookups of "2", "3"
        // and "4" below rely on.
        Map<String, FileRevision> stringFileRevisionMap = super.runSearch("select revisions from dir / where path like B.txt");
        // Four entries, one for each indexed revision, show the oversized file was recorded every
        // time.
        Assert.assertEquals("Should be in every revision", 4L, stringFileRevisionMap.size());
        for (Map.Entry<String, FileRevision> entry : stringFileRevisionMap.entrySet()) {
            Assert.assertTrue("Entry for " + entry.getKey() + " should be oversize", entry.getValue().isOversize());
        }

        Assert.assertTrue("Oversized file copied at 2", stringFileRevisionMap.get("2").isCopy());
        Assert.assertTrue("Oversized file removed at 3", stringFileRevisionMap.get("3").isDead());
        Assert.assertTrue("Oversized file re-added at 4", stringFileRevisionMap.get("4").isAdded());
    }
}
