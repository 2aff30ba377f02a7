/*
 * Checks that a dump loaded below the sub path jradix/date still yields a non-empty history for
 * trunk/file.txt. The path is given without that prefix.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileHistory;

import org.junit.Assert;
import org.junit.Test;

/**
 * Tests that a repository loaded from a sub path yields file history.
 */
public class FE1502Test extends SvnTestBase {

    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/FE1502.dump";
    }

    protected String getSubPath() {
        return "jradix/date";
    }

    @Test
    public void testSlurp() throws DbException {
        Path p = new Path("trunk/file.txt");
        FileHistory fh = cache.getFileHistory(p);
        Assert.assertNotNull(fh);
        // A non-null history is not enough. It must also hold at least one revision.
        Assert.assertFalse(fh.getRevisions().isEmpty());
    }
}
