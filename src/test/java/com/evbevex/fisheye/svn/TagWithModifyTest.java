/*
 * Checks the full history of a file under tag t2 in the tagwithmod dump. It must contain exactly
 * one revision overall and one under the "tag:t2" key.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileHistory;

import org.junit.Assert;
import org.junit.Test;

public class TagWithModifyTest extends SvnTestBase {

    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/tagwithmod.dump";
    }

    @Test
    public void testSlurp() throws DbException {
        FileHistory hist = cache.getFullFileHistory(new Path("tags/t2/dir2/test2.txt"));
        Assert.assertEquals("History size is incorrect", 1, hist.getRevisions().size());

        Assert.assertEquals("branch content size is incorrect", 1, hist.getRevisions("tag:t2").size());
    }
}
