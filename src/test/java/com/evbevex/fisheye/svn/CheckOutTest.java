/*
 * Uses a dump with a sub path set and checks that a directory containing nothing is stored in the
 * cache at changeset 5 as a directory revision.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RevInfoKey;

import org.junit.Assert;
import org.junit.Test;

/**
 * Test pulling SVN into fisheye
 */
public class CheckOutTest extends SvnTestBase {

    @Override
    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/checkout.dump";
    }

    @Override
    protected String getSubPath() {
        // The key path below starts at trunk and does not include this sub path.
        return "php/xml-server";
    }

    @Test
    public void testCheckout() throws DbException {
        RevInfoKey key = new RevInfoKey(new Path("trunk/only_dirs/empty_dir"), "5");
        final FileRevision rev = cache.getFileRevision(key);
        // An empty directory still gets its own revision, and isDir marks it as a directory rather
        // than a file.
        Assert.assertNotNull(rev);
        Assert.assertTrue(rev.isDir());
    }
}
