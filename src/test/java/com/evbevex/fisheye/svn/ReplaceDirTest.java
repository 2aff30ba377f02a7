/*
 * Loads the replacedir dump and checks the state of six files under trunk/src/dir1 and
 * trunk/src/dir2 at changeset 6. Files that stay must be live, with their expected line counts.
 * test2.txt and test4.txt must be dead. testa.txt and testb.txt must be marked added, with one
 * line each. Each check looks up one file revision by its path and changeset and tests its flags
 * and line count.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RevInfoKey;

import org.junit.Assert;
import org.junit.Test;

public class ReplaceDirTest extends SvnTestBase {
    @Override
    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/replacedir.dump";
    }

    @Test
    public void testDirReplace() throws Exception {
        RevInfoKey key;
        FileRevision rev;

        // All lookups use changeset 6, so each key picks that file's revision in that one
        // changeset.
        key = new RevInfoKey(new Path("trunk/src/dir1/test1.txt"), "6");
        rev = cache.getFileRevision(key);
        Assert.assertFalse("Should not be deleted", rev.isDead());
        Assert.assertTrue("Should be a file", rev.isFile());
        Assert.assertEquals("Linecount incorrect", 3, rev.getLineCount());

        key = new RevInfoKey(new Path("trunk/src/dir1/test2.txt"), "6");
        rev = cache.getFileRevision(key);
        // The null check sits inside the assertion, so a missing revision fails with a message
        // instead of a NullPointerException.
        Assert.assertTrue("File revision not found", rev != null && rev.isDead());

        key = new RevInfoKey(new Path("trunk/src/dir1/testa.txt"), "6");
        rev = cache.getFileRevision(key);
        Assert.assertFalse(rev.isDead());
        // testa.txt must be reported as added at changeset 6 and not as modified.
        Assert.assertTrue(rev.isAdded());
        Assert.assertEquals("Linecount incorrect", 1, rev.getLineCount());

        key = new RevInfoKey(new Path("trunk/src/dir2/test3.txt"), "6");
        rev = cache.getFileRevision(key);
        Assert.assertFalse(rev.isDead());
        Assert.assertEquals("Linecount incorrect", 3, rev.getLineCount());

        key = new RevInfoKey(new Path("trunk/src/dir2/test4.txt"), "6");
        rev = cache.getFileRevision(key);
        // test4.txt in dir2 must be dead at changeset 6, like test2.txt in dir1.
        Assert.assertTrue(rev.isDead());

        key = new RevInfoKey(new Path("trunk/src/dir2/testb.txt"), "6");
        rev = cache.getFileRevision(key);
        Assert.assertFalse(rev.isDead());
        Assert.assertTrue(rev.isAdded());
        Assert.assertEquals("Linecount incorrect", 1, rev.getLineCount());
    }
}
