/*
 * Checks the line statistics of revision 5 of /branches/br1/test2.txt: three lines, all three
 * counted as added and none as removed.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.rep.FileRevision;

import java.io.IOException;

import org.apache.subversion.javahl.ClientException;
import org.junit.Assert;
import org.junit.Test;

public class InterBranchTest extends SvnTestBase {

    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/interbranch.dump";
    }

    @Test
    public void testInterBranch() throws IOException, ClientException, DbException, ConfigException {
        FileHistory fh = cache.getFileHistory(new Path("/branches/br1/test2.txt"));
        // The revision is looked up by its id string within the file's history, not through a
        // RevInfoKey.
        FileRevision rev = fh.getRevision("5");
        // With a line count of 3, lines added of 3 and lines removed of 0, every line of this
        // revision is counted as new.
        Assert.assertEquals("InterBranch line count not correct", 3, rev.getLineCount());
        Assert.assertEquals("InterBranch lines added not correct", 3, rev.getLinesAdded());
        Assert.assertEquals("InterBranch lines removed not correct", 0, rev.getLinesRemoved());
    }
}
