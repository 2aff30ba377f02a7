package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.svn.db.SvnRevInfo;

import org.junit.Assert;
import org.junit.Test;

/**
 * Tests what happens when properties are deleted, hopefully to make sure that they are
 * inherited properly and everything is missing but nothing else.
 */
public class DeletedPropsTest extends SvnTestBase {
    @Override
    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/deletedprops.dump";
    }

    /** Quite a simple test, just see what has happened */
    @Test
    public void testDeletedProps() throws DbException {
        // get the history for the 'f1.txt' binary
        FileHistory history = cache.getFileHistory(new Path("trunk/f1.txt"));

        // rev 2 really just init of the file
        SvnRevInfo rev = (SvnRevInfo) history.getRevision("2");
        Assert.assertTrue("File should be binary", rev.isBinary());
        Assert.assertFalse(rev.isDead());
        // The mime type is the only property present at this point.
        Assert.assertEquals(1, rev.getProperties().size());
        Assert.assertEquals("application/octet-stream", rev.getProperties().get("svn:mime-type"));

        // now a prop added
        rev = (SvnRevInfo) history.getRevision("3");
        Assert.assertTrue(rev.isBinary());
        Assert.assertFalse(rev.isDead());
        Assert.assertEquals("application/octet-stream", rev.getProperties().get("svn:mime-type"));
        Assert.assertEquals("blah", rev.getProperties().get("custom1"));
        // Properties build up from one revision to the next. custom1 is added alongside the mime
        // type, which stays.
        Assert.assertEquals(2, rev.getProperties().size());

        // now another prop added
        rev = (SvnRevInfo) history.getRevision("4");
        Assert.assertTrue(rev.isBinary());
        Assert.assertFalse(rev.isDead());
        Assert.assertEquals(3, rev.getProperties().size());
        Assert.assertEquals("application/octet-stream", rev.getProperties().get("svn:mime-type"));
        Assert.assertEquals("blah", rev.getProperties().get("custom1"));
        Assert.assertEquals("foo", rev.getProperties().get("custom2"));

        // now marked as dead, it should say it is binary still at this point
        rev = (SvnRevInfo) history.getRevision("5");
        // A deleted revision still reports binary, based on the mime type it had before.
        Assert.assertTrue(rev.isBinary());
        Assert.assertTrue(rev.isDead());
    }
}
