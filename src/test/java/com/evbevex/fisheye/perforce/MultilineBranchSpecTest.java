/*
 * Runs the P4TestBase harness on the "branch_multiline" dump and checks that exactly one branch
 * spec, named b1, is loaded. It then hands the revision cache to BranchIndexingChecker.
 */
package com.evbevex.fisheye.perforce;

import com.evbevex.fisheye.cache.InternalRevisionCache;
import com.evbevex.fisheye.lucene.BranchIndexingChecker;

import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

/**
 * Verifies that we are able to parse multiline branch specs and index them as such.
 */
public class MultilineBranchSpecTest extends P4TestBase
{

    @Override
    protected String getDumpName()
    {
        return "branch_multiline";
    }

    @Test
    public void testBranchInfo()
    {
        Map branchSpecs = testHarness.getScanner().getBranchSpecs();
        Assert.assertEquals("Branch Mapping not loaded", 1, branchSpecs.size());

        // The map is raw, so the value needs a cast; if "b1" were absent, get would return null
        // and the next line would fail with a NullPointerException instead of an assertion
        // message.
        P4BranchSpec branchSpec = (P4BranchSpec) branchSpecs.get("b1");

        Assert.assertEquals("b1", branchSpec.getName());
    }

    @Test
    public void testBranchIndexing()
    {
        BranchIndexingChecker.verifyIndexedBranchesWithRevCache((InternalRevisionCache) getCache());
    }
}
