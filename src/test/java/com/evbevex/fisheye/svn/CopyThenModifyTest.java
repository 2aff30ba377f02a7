package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.config1.AllowType;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RevInfoKey;

import org.junit.Assert;
import org.junit.Test;

/** Tests scenarios for a copy and modify in one revision **/
public class CopyThenModifyTest extends SvnTestBase {

    @Override
    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/copymodify.dump";
    }

    /** A test case in which content is excluded by file paths **/
    @Override
    protected AllowType getAllowRules() {
        AllowType allow = AllowType.Factory.newInstance();
        // This pattern excludes the /trunk/dir3/ directory from the cache.
        allow.addNewExclude().setPattern("/trunk/dir3/");
        return allow;
    }

    /** Given the structure of the dump file, getting the data correct is crucial */
    @Test
    public void testSlurping() throws DbException {
        Path path = new Path("/trunk/dir2/test1.txt");

        // as the file is copy then modified, we should have 2 file revisions.
        FileHistory history = cache.getFileHistory(path, false);
        // A copy followed by a modify in the same revision is expected to give one file revision,
        // not two. The history has 2 entries in all.
        Assert.assertEquals("Incorrect number of entries", 2, history.getRevisions().size());

        // now check that the revision is marked as an add
        FileRevision rev = cache.getFileRevision(new RevInfoKey(path, "4"));
        Assert.assertTrue("Should be indicated as an add", rev.isAdded());
        // Because the copy and the edit happen together, the revision counts as an add and not as
        // a modify.
        Assert.assertFalse("Should not be indicated as a modification", rev.isModify());
    }
    
}
