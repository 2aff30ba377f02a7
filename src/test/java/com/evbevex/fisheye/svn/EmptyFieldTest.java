/*
 * Loads the emptyfields dump and reads the newest revision of trunk/test.txt, checking that an
 * empty comment comes back as an empty string and the author as the literal no_author.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileRevision;

import org.junit.Assert;
import org.junit.Test;

/** Tests that the empty fields functioned correctly **/
public class EmptyFieldTest extends SvnTestBase {
    @Override
    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/emptyfields.dump";
    }

    @Test
    public void testFields() throws DbException {
        FileRevision rev = cache.getLatestFileRevision(new Path("/trunk/test.txt"));
        Assert.assertEquals("Revision comment was incorrect", "", rev.getComment());
        Assert.assertEquals("Revision author was incorrect", "no_author", rev.getAuthor());
    }
}
