/*
 * Slurps the "protected" dump while logged in with the username and password supplied by the
 * overrides below. It checks that /test/test.txt's history has two revisions.
 */
package com.evbevex.fisheye.perforce;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileHistory;

import java.io.IOException;

import org.junit.Assert;
import org.junit.Test;

public class ProtectedAccessTest extends P4TestBase {

    @Override
    protected String getDumpName() {
        return "protected";
    }

    @Override
    public String getUsername() {
        return "testauthor";
    }

    @Override
    public String getPassword() {
        return "test";
    }

    @Test
    public void testSlurp() throws DbException, IOException {
        Path path = new Path("/test/test.txt");

        FileHistory history = cache.getFileHistory(path);

        Assert.assertEquals("history size incorrect", 2, history.getRevisions().size());
    }
}
