/*
 * Slurps the "nodepot" dump with the fisheye.ignore.p4.client.errors property set to true. It then
 * expects /test/test.txt to have two revisions, with revision 2 present and a line count of zero.
 */
package com.evbevex.fisheye.perforce;

import com.evbevex.fisheye.FishEyeSysPropsRule;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RevInfoKey;

import java.io.IOException;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class NoDepotIgnoringClientErrorsTest extends P4TestBase {

    @Rule
    public FishEyeSysPropsRule fishEyeSysPropsRule = new FishEyeSysPropsRule();

    @Override
    protected String getDumpName() {
        return "nodepot";
    }

    @Override
    @Before
    public void setUp() throws Exception {
        // The property is set before super.setUp, so it is already in place when the base class's
        // setup work runs.
        fishEyeSysPropsRule.setFishEyeSysProp("fisheye.ignore.p4.client.errors", "true");
        super.setUp();
    }

    @Test
    public void testSlurp() throws DbException, IOException {
        Path path = new Path("/test/test.txt");
        FileHistory history = cache.getFileHistory(path);

        Assert.assertEquals("history size incorrect", 2, history.getRevisions().size());

        RevInfoKey key = new RevInfoKey(path, "2");

        FileRevision rev = cache.getFileRevision(key);

        Assert.assertNotNull("No rev returned", rev);
        // Revision 2 must still be recorded, with zero lines, so a client error on it cannot drop
        // the revision.
        Assert.assertEquals("Line count was not correct", 0, rev.getLineCount());
    }
}
