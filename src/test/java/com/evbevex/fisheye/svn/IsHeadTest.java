/*
 * Runs a query for the head revision of trunk/dir1/test1.txt and expects exactly one match.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.rep.FileRevision;

import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

public class IsHeadTest extends SvnTestBase {

    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/ishead.dump";
    }


    @Test
    public void testIsHead() throws Exception {
        Map<String, FileRevision> results = runSearch("select revisions from dir / where path like \"trunk/dir1/test1.txt\" and is head");
        Assert.assertFalse("No head revisions found",results.isEmpty());
        // The map is added to the failure message so that extra matches show up in the test
        // output.
        Assert.assertTrue("Too many revisions found "+results, results.size() == 1);
    }
}
