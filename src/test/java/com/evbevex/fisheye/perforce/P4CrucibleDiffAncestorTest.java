package com.evbevex.fisheye.perforce;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.google.common.base.Predicates;

import org.junit.Assert;
import org.junit.Test;

/**
 * Tests the ancestor search used for diffs of a P4 file.
 */
public class P4CrucibleDiffAncestorTest extends P4TestBase {

    @Override
    protected String getDumpName() {
        return "p4ancestor";
    }

    @Test
    public void testAncestor() {
        // Searching the ancestors of rev 5 of this file should find rev 1
        Path path = new Path("main/f1.txt");
        RevInfoKey key = new RevInfoKey(path, "5");
        // alwaysTrue accepts the first ancestor found, so this expects the search to go straight
        // from revision 5 back to revision 1.
        RevInfoKey ancestor = cache.searchAncestors(key, Predicates.<RevInfoKey>alwaysTrue());

        Assert.assertEquals("Ancestor was not as expected (predecessor)", new RevInfoKey(path, "1"), ancestor);
    }
}
