/*
 * Uses the revision DAO to check the latest changeset id recorded for files reached through three
 * kinds of copy in the tagsrc dump: tag to branch, tag to trunk and branch to trunk.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.svn.db.SvnRevInfoDAO;

import org.junit.Assert;
import org.junit.Test;

public class TagSrcTest extends SvnTestBase {

    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/tagsrc.dump";
    }


    @Test
    public void testTagAsBranchSource() throws Exception {
        SvnRevInfoDAO dao = cache.getFileRevisionDAO();
        // getLatestPathChange returns a numeric changeset id. The three tests expect 4, 5 and 6,
        // so each copy must be recorded at its own changeset.
        long latestCSID = dao.getLatestPathChange(new Path("/branches/br1/dir1/test2.txt"));
        Assert.assertEquals("The tag to branch path was not copied correctly, csid incorrect", 4, latestCSID);
    }

    @Test
    public void testTagAsTrunkSource() throws Exception {
        SvnRevInfoDAO dao = cache.getFileRevisionDAO();
        long latestCSID = dao.getLatestPathChange(new Path("/trunk/new1/dir1/test2.txt"));
        Assert.assertEquals("The tag to trunk path was not copied correctly, csid incorrect", 5, latestCSID);
    }

    @Test
    public void testBranchAsTrunkSource() throws Exception {
        SvnRevInfoDAO dao = cache.getFileRevisionDAO();
        long latestCSID = dao.getLatestPathChange(new Path("/trunk/new2/dir1/test2.txt"));
        Assert.assertEquals("The branch to trunk path was not copied correctly, csid incorrect", 6, latestCSID);
    }

}
