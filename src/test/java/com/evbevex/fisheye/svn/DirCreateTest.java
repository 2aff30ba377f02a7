package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.DbException;

import org.junit.Assert;
import org.junit.Test;

/** Test for dumping out a trunk/dir1/dir2/dir3/test.txt file and then checking that
    the file and the trunk directory exist.
 */
public class DirCreateTest extends SvnTestBase {

    @Override
    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/dircreate.dump";
    }

    /** Tests that trunk does exist */
    @Test
    public void testTrunkExists() throws DbException {
        Assert.assertTrue("Could not find file", cache.isFile(new Path("trunk/dir1/dir2/dir3/test.txt")));
        // Creating a deeply nested file must also register the parent trunk directory in the
        // cache.
        Assert.assertTrue("Could not find dir", cache.isDir(new Path("trunk")));
    }
}
