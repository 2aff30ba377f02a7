/*
 * Loads a dump whose revision has no log message and no author, then checks what the cache returns
 * in their place.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileRevision;

import org.junit.Assert;
import org.junit.Test;

/**
 * Test for cases where log messages or author are null.
 */
public class NullFieldTest extends SvnTestBase {
    @Override
    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/nullfields.dump";
    }

    @Test
    public void testFields() throws DbException {
        FileRevision rev = cache.getLatestFileRevision(new Path("/trunk/test.txt"));
        // A missing comment must come back as an empty string rather than null, and a missing
        // author as "no_author".
        Assert.assertEquals("Revision comment was incorrect", "", rev.getComment());
        Assert.assertEquals("Revision author was incorrect", "no_author", rev.getAuthor());

    }
}
