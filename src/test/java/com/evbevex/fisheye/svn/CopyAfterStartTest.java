/*
 * Sets the start revision to 3 and turns off the initial import, then checks that trunk/test3.txt
 * still has revisions in the cache.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.FileHistory;

import org.junit.Assert;
import org.junit.Test;

/**
 * Test pulling SVN into fisheye
 */
public class CopyAfterStartTest extends SvnTestBase {

    @Override
    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/copyafterstart.dump";
    }

    @Override
    protected long getStartRev() {
        // Revisions before 3 fall outside the range that this test configures.
        return 3;
    }

    @Override
    protected boolean getDoInitialImport() {
        // Turns off the initial import while the start revision stays at 3.
        return false;
    }

    @Test
    public void testFilePresent() throws Exception {
        FileHistory history = cache.getFileHistory(new Path("/trunk/test3.txt"));
        // Only checks that the list is not empty; neither the count nor the ids are checked.
        Assert.assertFalse("test3 path not found", history.getRevisions().isEmpty());
    }

}
