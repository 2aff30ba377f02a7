/*
 * Loads the "contentcollision" dump and checks that a content search under directory d1 returns
 * exactly two revisions.
 */
package com.atlassian.fisheye.git;

import com.evbevex.fisheye.search.SearchResults;

import org.junit.Assert;
import org.junit.Test;

public class GitContentCollisionTest extends GitTestBase {
    public GitContentCollisionTest() {
        super("contentcollision");
    }


    @Test
    public void testCollision() throws Exception {
        // The query runs against the dump loaded by the constructor.
        SearchResults results = testHarness.evaluateQuery("select revisions from dir \"d1\" where content matches \"content\"");
        Assert.assertEquals("There should be two hits", 2, results.size());
    }

}
