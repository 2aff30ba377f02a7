/*
 * Loads the test-anon-branch-loc3 Mercurial dump, rebuilds its bucket graph, then queries the
 * trunk-like branch at the repository root and at two files. setUp must reindex before any query
 * runs. testBranchLoc only prints what comes back, so it fails only if a query throws.
 */
package com.atlassian.fisheye.hg;

import com.atlassian.fisheye.bucket.BucketData;
import com.atlassian.fisheye.bucket.BucketDataCollection;
import com.atlassian.fisheye.bucket.BucketGraph;
import com.atlassian.fisheye.bucket.ParameterSetQuery;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.DbException;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class AnonBranchLocTest extends HgTestBase {

    private BucketGraph dataCollector;

    @Before
    public void setUp() throws Exception {
        // set up test repository
        slurpDump("test-anon-branch-loc3");

        HgRepositoryEngine engine = testHarness.getEngine();
        dataCollector = engine.getBucketGraph();
        // Rebuilds the buckets from the engine's line counts and status; every later query reads
        // this data.
        dataCollector.reindex(engine.getLinecountCalculator(), engine.getStatus());
    }


    @Test
    public void testBranchLoc() throws Exception {
        // The same branch is queried at the root and at each of the two file paths.
        BucketData buckets = getBuckets("__TRUNKLIKE__", Path.ROOT);
        BucketData buckets0 = getBuckets("__TRUNKLIKE__", new Path("file0.txt"));
        BucketData buckets1 = getBuckets("__TRUNKLIKE__", new Path("file1.txt"));
        System.out.println("buckets: " + buckets);
        System.out.println("buckets0: " + buckets0);
        System.out.println("buckets1: " + buckets1);
    }

    /**
     * Compares the first bucket set's string form with the expected text, so any expectation
     * depends on the output of BucketData.toString.
     */
    private void checkBuckets(String branch, Path path, String expectedBuckets) throws DbException {
        ParameterSetQuery params = new ParameterSetQuery();
        params.setBranch(branch);
        params.setPath(path);
        BucketDataCollection buckets = dataCollector.getBuckets(params);

        Assert.assertEquals(expectedBuckets, buckets.getFirst().toString());
    }

    private BucketData getBuckets(String branch, Path path) throws DbException {
        ParameterSetQuery params = new ParameterSetQuery();
        params.setBranch(branch);
        params.setPath(path);
        BucketDataCollection buckets = dataCollector.getBuckets(params);

        return buckets.getFirst();
    }
}
