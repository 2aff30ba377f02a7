/*
 * Loads the "hashtest" dump and checks that each of four files with a special character in its
 * name can be looked up by that literal name and has exactly one revision.
 */
package com.evbevex.fisheye.perforce;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileHistory;

import java.io.IOException;

import org.junit.Assert;
import org.junit.Test;

/**
 * Tests special characters (%, @, #, *) in file names
 */
public class FileEscapingTest extends P4TestBase
{

    protected String getDumpName()
    {
        return "hashtest";
    }

    @Test
    public void testSlurp() throws DbException, IOException
    {
        // Names are passed literally, with no escaping, so each lookup must match the stored name
        // exactly.
        FileHistory history = cache.getFileHistory(new Path("per%cent.txt"));
        Assert.assertEquals("history size incorrect", 1, history.getRevisions().size());        
        history = cache.getFileHistory(new Path("at@char.txt"));
        Assert.assertEquals("history size incorrect", 1, history.getRevisions().size());        
        history = cache.getFileHistory(new Path("renew#global.txt"));
        Assert.assertEquals("history size incorrect", 1, history.getRevisions().size());        
        history = cache.getFileHistory(new Path("star*char.txt"));
        Assert.assertEquals("history size incorrect", 1, history.getRevisions().size());        
    }
}
