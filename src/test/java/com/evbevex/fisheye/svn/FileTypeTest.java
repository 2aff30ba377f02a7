/*
 * Checks that a .jpg path under the sub path path/project is reported by the cache as a file.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.DbException;

import org.junit.Assert;
import org.junit.Test;

public class FileTypeTest extends SvnTestBase {

    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/filetype.dump";
    }

    protected String getSubPath() {
        return "path/project";
    }

    @Test
    public void testFileType() throws DbException {
        Path p = new Path("trunk/jpegs/test.jpg");
        // The path omits the path/project prefix that getSubPath returns.
        Assert.assertTrue("File was not indicated as a file", cache.isFile(p));
    }
}
