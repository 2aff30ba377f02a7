/*
 * Prepares bucket-graph line-count data for the test-merge-loc Mercurial dump. Before each test it
 * slurps the dump, fixes the application timezone and reindexes the bucket graph with the engine's
 * line-count calculator and status. The only test asserts true. The helpers compare per-file
 * bucket values, rendered as strings such as [0,0], with expected strings.
 */
package com.atlassian.fisheye.hg;

import com.atlassian.fisheye.bucket.BucketDataCollectionTotalled;
import com.atlassian.fisheye.bucket.BucketDataElement;
import com.atlassian.fisheye.bucket.BucketGraph;
import com.atlassian.fisheye.bucket.ParameterSetQuery;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.DbException;

import it.unimi.dsi.fastutil.ints.Int2ObjectSortedMap;

import java.util.List;
import java.util.TimeZone;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class HgMergeLocTest extends HgTestBase {
    private BucketGraph dataCollector;

    /**
     * Index 0 is the empty path and indexes 1 to 5 are single files. assertBuckets pairs each
     * index with the bucket map at the same position.
     */
    private String[] files = new String[]{"", "FileA.txt", "FileB.txt", "FileC.txt", "FileD.txt", "FileE.txt"};

    @Before
    public void setUp() throws Exception {
        super.slurpDump("test-merge-loc");
        HgRepositoryEngine engine = testHarness.getEngine();
        // The timezone is global app config and is set before reindex, so the reindex runs with
        // it.
        AppConfig.getsConfig().setTimezone(TimeZone.getTimeZone("Australia/Sydney"));
        dataCollector = engine.getBucketGraph();
        dataCollector.reindex(engine.getLinecountCalculator(), engine.getStatus());
    }

    /**
     * disabled for the moment
     *
     * @throws Exception on error
     */
    @Test
    public void testBranchLoc() throws Exception {
        Assert.assertTrue("disabled for the moment", true);
    }

    private void assertNoData(List<Int2ObjectSortedMap<BucketDataElement>> data, int day) {
        for (Int2ObjectSortedMap<BucketDataElement> e : data) {
            Assert.assertTrue(!e.containsKey(day) || "[0,0]".equals(e.get(day).toString()));
        }
    }

    /**
     * expectedValues needs at least as many entries as files. A null expected value, a null bucket
     * map or a missing bucket each count as [0,0].
     */
    private void assertBuckets(List<Int2ObjectSortedMap<BucketDataElement>> buckets, int bucket, String... expectedValues) {
        for (int i = 0; i < files.length; i++) {
            String expected = expectedValues[i] == null ? "[0,0]" : expectedValues[i];
            String actual = buckets.get(i) != null && buckets.get(i).get(bucket) != null ?
                    buckets.get(i).get(bucket).toString() : "[0,0]";
            Assert.assertEquals(expected, actual);
        }
    }

    private BucketDataCollectionTotalled getBuckets(String branch, Path path) throws DbException {
        ParameterSetQuery params = new ParameterSetQuery();
        params.setBranch(branch);
        params.setPath(path);
        return dataCollector.getBuckets(params);
    }
}
