/*
 * Checks the line-count buckets built from the sanity1 repository for two committers, first after
 * the reindex in setUp and then after a second reindex. setUp switches the configured timezone to
 * a fixed zone and reloads the config before reindexing, so the buckets depend on that zone.
 * tearDown deletes the bucket data, commits, and restores the zone saved in setUp. Both tests
 * compare each result's string form with the same two expected strings.
 */
package com.atlassian.fisheye.it.bucket;

import com.atlassian.fisheye.bucket.BlameGenerationTestBase;
import com.atlassian.fisheye.bucket.BucketDataCollectionTotalled;
import com.atlassian.fisheye.bucket.ParameterSetQuery;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.rep.TestFishEyeInstances;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Test generation things. This general system has configurable moving parts
 * so we need a sanity test for it
 * @see com.evbevex.fisheye.rep.TestFishEyeInstances
 */
public final class BlameGenerationTest extends BlameGenerationTestBase {

    /**
     * Starts as the JVM default but is overwritten in setUp with the configured zone, which is the
     * value tearDown puts back.
     */
    private TimeZone tzOrig = TimeZone.getDefault();
    private TimeZone tzDefault = TimeZone.getTimeZone("Australia/Perth");

    @Override
    @Before
    public void setUp() throws Exception {
        super.setUp();
        // Assigned before anything else in setUp because the reindex at the end of setUp uses it.
        this.bucketGraph = engine.getBucketGraph();
        // Use a fixed timezone so the bucket boundaries are the same everywhere.
        RootConfig rootConfig = AppConfig.getsConfig();
        // Saved before the overwrite below; without it tearDown could not restore the config for
        // later tests.
        tzOrig = rootConfig.getTimezone();
        rootConfig.getConfig().setTimezone(tzDefault.getID());
        // The reload comes between the setting change and the reindex, so the buckets are computed
        // after the fixed zone is set.
        rootConfig.reload();
        bucketGraph.reindex(engine.getLinecountCalculator(), engine.getStatus());
    }

    @Override
    @After
    public void tearDown() throws Exception {
        // The finally block runs the base tearDown even if deleting data, committing or restoring
        // the zone throws.
        try {
            deleteAllBucketGraphData();
            engine.getDatabaseHandle().commit();
            AppConfig.getsConfig().getConfig().setTimezone(tzOrig.getID());
        }
        finally {
            super.tearDown();
        }
    }

    @Override
    protected RepositoryHandle whichHandle() throws Exception {
        return TestFishEyeInstances.getSanity1Repos();
    }

    @Test
    public void testBlame() throws Exception {
        BucketDataCollectionTotalled data;
        // Asks for committer sberlin's buckets from the root path, over trunk-like branches and
        // all file extensions.
        data = bucketGraph.getBuckets(new ParameterSetQuery(Path.ROOT, "__TRUNKLIKE__", "__ALL_EXTENSIONS__", "sberlin"));
        // Each bracket pairs a value with its change from the previous key: 806(+806), then
        // 50(-756) because 806 - 756 = 50, then 0(-50); the second value goes 3, 3, 4 as +3, +0,
        // +1.
        Assert.assertEquals("{(trunk)={0={12395=[806(+806),3(+3)], 12400=[50(-756),3(+0)], 12683=[0(-50),4(+1)]}}}",
                data.toString());
        data = bucketGraph.getBuckets(new ParameterSetQuery(Path.ROOT, "__TRUNKLIKE__", "__ALL_EXTENSIONS__", "bill"));
        Assert.assertEquals("{(trunk)={0={12414=[47(+47),1(+1)], 12424=[36(-11),1(+0)], 12437=[7(-29),1(+0)]}}}",
                data.toString());
    }

    @Test
    public void testBlameReslurp() throws Exception {
        // Reindexing over data that setUp has already indexed must give exactly the buckets that
        // testBlame expects.
        bucketGraph.reindex(engine.getLinecountCalculator(), engine.getStatus());
        Assert.assertEquals("{(trunk)={0={12395=[806(+806),3(+3)], 12400=[50(-756),3(+0)], 12683=[0(-50),4(+1)]}}}",
                bucketGraph.getBuckets(new ParameterSetQuery(Path.ROOT, "__TRUNKLIKE__", "__ALL_EXTENSIONS__", "sberlin")).toString());
        Assert.assertEquals("{(trunk)={0={12414=[47(+47),1(+1)], 12424=[36(-11),1(+0)], 12437=[7(-29),1(+0)]}}}",
                bucketGraph.getBuckets(new ParameterSetQuery(Path.ROOT, "__TRUNKLIKE__", "__ALL_EXTENSIONS__", "bill")).toString());
    }

}
