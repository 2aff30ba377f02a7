/*
 * Reads one file's text through the shared cache while getSubPath limits the scan to project2, and
 * checks that the text contains the project2 content. The key path /trunk/test2.txt has no
 * project2 prefix, so the lookup relies on that sub path.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RevInfoKey;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Assert;
import org.junit.Test;

public class TwoProjectTest extends SvnTestBase {

    @Override
    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/twoproject.dump";
    }

    @Override
    protected String getSubPath() {
        return "project2";
    }


    @Test
    public void testSubPathAccess() throws DbException, IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // The text is written into baos, and toString then decodes it with the platform default
        // charset; the two null arguments are passed as they stand.
        cache.getTextRevision(new RevInfoKey(new Path("/trunk/test2.txt"),
            "6"), baos, null, null);
        String content = baos.toString();
        Assert.assertTrue("Content '" + content + "' was incorrect",
            content.contains("content for project2"));
    }

}
