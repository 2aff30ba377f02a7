/*
 * Checks the line-count buckets that the engine's BucketGraph builds from authbasic.dump, split by
 * branch and by author. The checks run once after the load and again after a reindex. setUp pins
 * the JVM default zone to Australia/Perth and, when an application config exists, sets the
 * config's zone to Australia/Sydney, all before the base setUp loads the dump. tearDown puts both
 * zones back before the base tearDown, because the expected strings contain bucket keys that
 * depend on these zones.
 */
package com.evbevex.fisheye.svn;

import com.atlassian.fisheye.bucket.BreakdownOption;
import com.atlassian.fisheye.bucket.BucketGraph;
import com.atlassian.fisheye.bucket.ParameterSetQuery;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.DbException;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AuthBlameTest extends SvnTestBase
{

    // Timezone based tests are pinned to a known default timezone (GMT+8) while they run.
    private final TimeZone tzOrig = TimeZone.getDefault();
    /**
     * Starts as the JVM default and is replaced by the configured zone when a config exists.
     * tearDown writes this zone's ID back into the config.
     */
    private TimeZone tzOrigConfig = TimeZone.getDefault();

    @Before
    @Override
    public void setUp() throws Exception
    {
        // The zones are set before super.setUp so that the dump is indexed under them.
        TimeZone.setDefault(TimeZone.getTimeZone("Australia/Perth"));
        if (AppConfig.getsConfig()!=null) {
            tzOrigConfig = AppConfig.getsConfig().getTimezone();
            // The zone is only changed when a config document is loaded, and reload makes the new
            // zone take effect.
            if (AppConfig.getsConfig()!=null && AppConfig.getsConfig().getConfigDocument()!=null) {
                AppConfig.getsConfig().getConfig().setTimezone("Australia/Sydney");
                AppConfig.getsConfig().reload();
            }
        }
        super.setUp();
    }

    @After
    @Override
    public void tearDown() throws Exception
    {
        TimeZone.setDefault(tzOrig);
        // The config zone is restored only under the same condition that setUp used to change it.
        if (AppConfig.getsConfig()!=null && AppConfig.getsConfig().getConfigDocument()!=null) {
            AppConfig.getsConfig().getConfig().setTimezone(tzOrigConfig.getID());
            AppConfig.getsConfig().reload();
        }
        super.tearDown();
    }

    @Override
    protected String getDumpFile()
    {
        return "test/testfiles/svn/dumps/authbasic.dump";
    }

    @Test
    public void testBlame() throws DbException
    {
        // Run now and then again after a reindex
        runTestBlame();
        // The reindex rebuilds the buckets using the engine's line-count calculator and status.
        // The second run must give exactly the same strings as the first.
        getEngine().getBucketGraph().reindex(getEngine().getLinecountCalculator(), getEngine().getStatus());
        runTestBlame();
    }


    public void runTestBlame() throws DbException
    {
        final BucketGraph bucketGraph = getEngine().getBucketGraph();

        ParameterSetQuery params = new ParameterSetQuery();
        params.setBranch("br1");
        assertEquals("{br1={0={12992=[2(+2),1(+1)], 12993=[3(+1),2(+1)], 12996=[4(+1),3(+1)]}}}",
                bucketGraph.getBuckets(params).toString());
        // Narrowing the path to branches or to branches/br1 gives the same result as branch br1
        // alone. The br2 and trunk paths give empty maps while the branch is still br1.
        params.setPath(new Path("branches"));
        assertEquals("{br1={0={12992=[2(+2),1(+1)], 12993=[3(+1),2(+1)], 12996=[4(+1),3(+1)]}}}",
                bucketGraph.getBuckets(params).toString());
        params.setPath(new Path("branches/br1"));
        assertEquals("{br1={0={12992=[2(+2),1(+1)], 12993=[3(+1),2(+1)], 12996=[4(+1),3(+1)]}}}",
                bucketGraph.getBuckets(params).toString());
        params.setPath(new Path("branches/br2"));
        assertEquals("{}",
                bucketGraph.getBuckets(params).toString());
        params.setPath(new Path("trunk"));
        assertEquals("{}",
                bucketGraph.getBuckets(params).toString());


        // With an empty path, an AUTHOR breakdown and no branch, counts are grouped per author,
        // along with an __ALL_AUTHORS__ total.
        params.setPath(new Path(""));
        params.setBreakdown(BreakdownOption.AUTHOR);
        params.setBranch(null);
        assertEquals("{__ALL_AUTHORS__={0={12991=[2(+2),1(+1)], 12995=[3(+1),2(+1)], 12997=[4(+1),3(+1)]}}, b={0={12991=[2(+2),1(+1)]}}, f={0={12995=[1(+1),1(+1)]}}, h={0={12997=[1(+1),1(+1)]}}}",
                bucketGraph.getBuckets(params).toString());
        params.setBranch("br1");
        assertEquals("{__ALL_AUTHORS__={0={12992=[2(+2),1(+1)], 12993=[3(+1),2(+1)], 12996=[4(+1),3(+1)]}}, b={0={12992=[2(+2),0(+0)]}}, c={0={12992=[0(+0),1(+1)]}}, d={0={12993=[1(+1),1(+1)]}}, g={0={12996=[1(+1),1(+1)]}}}",
                bucketGraph.getBuckets(params).toString());
        params.setBranch("br2");
        assertEquals("{__ALL_AUTHORS__={0={12994=[3(+3),1(+1)]}}, e={0={12994=[3(+3),1(+1)]}}}",
                bucketGraph.getBuckets(params).toString());

        // Prints the whole graph for inspection and asserts nothing.
        System.out.println(bucketGraph.toStringFull());
    }
}
