/*
 * Checks the line count the cache stores for one file at revisions 3 and 4 of the zerolines dump.
 * Both revisions must report 10 lines.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RevInfoKey;

import org.junit.Assert;
import org.junit.Test;

public class ZeroLinesTest extends SvnTestBase {
    @Override
    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/zerolines.dump";
    }


    @Test
    public void testLineCount() throws DbException {
        RevInfoKey toTest;
        FileRevision rev;
        Path path = new Path("trunk/dir1/test.txt");


        // The revision is given as a string, the form RevInfoKey takes in these tests.
        toTest = new RevInfoKey(path, "3");
        rev = cache.getFileRevision(toTest);
        Assert.assertEquals("Rev 3 line count incorrect",
                10L,
                rev.getLineCount());


        toTest = new RevInfoKey(path, "4");
        rev = cache.getFileRevision(toTest);
        Assert.assertEquals("Rev 4 line count incorrect",
                10L,
                rev.getLineCount());

    }

}
