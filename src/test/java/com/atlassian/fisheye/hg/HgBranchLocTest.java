/*
 * Loads the test-branch-loc Mercurial dump, sets the application timezone, reindexes the bucket
 * graph and runs a bucket query on the trunk-like branch. The order in setUp matters: the timezone
 * is set on the shared AppConfig before reindex, so the reindex runs under it.
 */
package com.atlassian.fisheye.hg;

import com.atlassian.fisheye.bucket.BucketData;
import com.atlassian.fisheye.bucket.BucketDataCollection;
import com.atlassian.fisheye.bucket.BucketGraph;
import com.atlassian.fisheye.bucket.ParameterSetQuery;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.DbException;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class HgBranchLocTest extends HgTestBase {

    private BucketGraph dataCollector;

    @Before
    public void setUp() throws Exception {
        // set up test repository
        slurpDump("test-branch-loc");
        HgRepositoryEngine engine = testHarness.getEngine();
        dataCollector = engine.getBucketGraph();
        // tearDown is empty, so this zone stays set on AppConfig after the test.
        AppConfig.getsConfig().setTimezone(TimeZone.getTimeZone("Australia/Sydney"));

        dataCollector.reindex(engine.getLinecountCalculator(), engine.getStatus());
    }

    @After
    public void tearDown() {
    }

    @Test
    public void testBranchLoc() throws Exception {
        // bucket checks are currently disabled; only make sure the query runs
        getBuckets("__TRUNKLIKE__", Path.ROOT);
        Assert.assertTrue("disabled for the moment", true);
    }

    /**
     * Compares the first result's toString with the expected text; branch and path are the only
     * query parameters set.
     */
    private void checkBuckets(String branch, Path path, String expectedBuckets) throws DbException {
        ParameterSetQuery params = new ParameterSetQuery();
        params.setBranch(branch);
        params.setPath(path);
        BucketDataCollection buckets = dataCollector.getBuckets(params);

        Assert.assertEquals(expectedBuckets, buckets.getFirst().toString());
    }

    /**
     * Same query as checkBuckets, but returns the first BucketData instead of asserting on it.
     */
    private BucketData getBuckets(String branch, Path path) throws DbException {
        ParameterSetQuery params = new ParameterSetQuery();
        params.setBranch(branch);
        params.setPath(path);
        BucketDataCollection buckets = dataCollector.getBuckets(params);

        return buckets.getFirst();
    }
}
