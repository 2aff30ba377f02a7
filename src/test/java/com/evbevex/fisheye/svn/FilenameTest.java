/*
 * Checks that file names containing brackets, parentheses, curly braces or a hash can each be
 * found in the cache. Each must have a history with at least one revision. This class overrides no
 * sub path or allow rules, only the dump file.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileHistory;

import java.io.IOException;

import org.apache.subversion.javahl.ClientException;
import org.junit.Assert;
import org.junit.Test;

/**
 * Tests that strange file names can be found
 */
public class FilenameTest extends SvnTestBase {

    @Test
    public void testNames() throws DbException, IOException, ClientException, ConfigException {
        // The four lookups share one pattern: fetch the history by its trunk path, then require a
        // revision count above zero. A null history would throw before the assertion runs.
        FileHistory hist = cache.getFileHistory(new Path("trunk/test[brackets].txt"));
        Assert.assertTrue("Did not find file", hist.getRevisions().size()>0);
        hist = cache.getFileHistory(new Path("trunk/test(parens).txt"));
        Assert.assertTrue("Did not find file", hist.getRevisions().size()>0);
        hist = cache.getFileHistory(new Path("trunk/test{curly}.txt"));
        Assert.assertTrue("Did not find file", hist.getRevisions().size()>0);
        hist = cache.getFileHistory(new Path("trunk/hashfile#.txt"));
        Assert.assertTrue("Did not find file", hist.getRevisions().size()>0);
    }

    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/filenames.dump";
    }

}
