/*
 * Reads the stored diff hunks for trunk/test.txt at revision 5 of the diffsections dump and checks
 * that exactly two come back, each equal to an expected Hunk, in order.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.diff.Hunk;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RevInfoKey;

import java.util.List;

import org.junit.Assert;
import org.junit.Test;

/**
 * Tests for hunk collation in descriptor.
 */
public class DiffHunkTest extends SvnTestBase {

    @Override
    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/diffsections.dump";
    }

    /**
     * Tests everything basically fine here, this is rev#5 with basic test insertions.
     */
    @Test
    public void testHunkInsertion() throws DbException {
        RevInfoKey key = new RevInfoKey(new Path("trunk/test.txt"), "5");

        // Each hunk is compared by index, so the order of the returned list matters.
        List<Hunk> hunks = cache.getHunks(key);

        Assert.assertEquals("Number of hunks incorrect", 2, hunks.size());

        Assert.assertEquals("first hunk mismatch", new Hunk(4, 3, 1, 0), hunks.get(0));
        Assert.assertEquals("second hunk mismatch", new Hunk(20, 18, 1, 0), hunks.get(1));
    }
}
