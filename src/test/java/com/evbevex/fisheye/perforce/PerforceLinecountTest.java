/*
 * Rebuilds the line-count bucket graph for the "basic" dump under a fixed Sydney time zone and
 * compares its full string form with an expected snapshot. setUp sets both the JVM default zone
 * and the app config zone before the base setup loads the dump, then reindexes the bucket graph.
 * tearDown restores both zones the same way and runs the base teardown last. Holding the zone
 * fixed keeps the snapshot's period keys the same on any machine.
 */
package com.evbevex.fisheye.perforce;

import com.atlassian.fisheye.bucket.BucketGraph;
import com.atlassian.fisheye.bucket.Period;
import com.atlassian.fisheye.bucket.PeriodUnit;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.FileRevision;

import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class PerforceLinecountTest extends P4TestBase {
    /**
     * Bucket graph taken from the engine in setUp after the base setup, then reindexed there; the
     * test reads its string form.
     */
    private BucketGraph dataCollector;
    Path path = new Path("CleanSweeper.java");
    /**
     * Captured at construction, before setUp changes the default, so tearDown can restore it.
     */
    private TimeZone tzOrig = TimeZone.getDefault();
    /**
     * Starts as the JVM default and is replaced by the config's own zone in setUp when a config
     * exists; with no config, tearDown leaves it unused.
     */
    private TimeZone tzOrigConfig = TimeZone.getDefault();

    @Before
    @Override
    public void setUp() throws Exception {
        System.out.println("Original default timezone: " + tzOrig);
        // Set before super.setUp so that loading and bucketing happen under this zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"));
        System.out.println("New default timezone: " + TimeZone.getDefault());

        // Two config paths. With a config document, the zone ID is written into it and the config
        // is reloaded. Without one, the zone is set on the config object directly.
        if (AppConfig.getsConfig() != null) {
            tzOrigConfig = AppConfig.getsConfig().getTimezone();
            System.out.println("Original config timezone: " + tzOrigConfig);
            if (AppConfig.getsConfig().getConfigDocument() != null) {
                AppConfig.getsConfig().getConfig().setTimezone("Australia/Sydney");
                AppConfig.getsConfig().reload();
                System.out.println("Original config timezone: " + tzOrigConfig);
            } else {
                AppConfig.getsConfig().setTimezone(TimeZone.getTimeZone("Australia/Sydney"));
                System.out.println("AppConfig.getsConfig().getConfigDocument()==null");
            }
        } else
            System.out.println("AppConfig.getsConfig() == null");
        // The base setup runs only after both zones are in place.
        super.setUp();

        dataCollector = getEngine().getBucketGraph();
        // Rebuilds the buckets from the slurped data using the engine's line-count calculator and
        // status, so the counts reflect the zone set above.
        dataCollector.reindex(getEngine().getLinecountCalculator(), getEngine().getStatus());
    }


    @After
    @Override
    public void tearDown() throws Exception {
        // Undoes setUp in reverse order: first the default zone, then the config zone by the same
        // branch used in setUp, and the base teardown last.
        TimeZone.setDefault(tzOrig);
        if (AppConfig.getsConfig() != null) {
            if (AppConfig.getsConfig().getConfigDocument() != null) {
                // Written back by ID because the config document stores the zone as a string,
                // matching how setUp set it.
                AppConfig.getsConfig().getConfig().setTimezone(tzOrigConfig.getID());
                AppConfig.getsConfig().reload();
            } else {
                AppConfig.getsConfig().setTimezone(tzOrigConfig);
            }
        }
        super.tearDown();

    }

    @Override
    protected String getDumpName() {
        return "basic";
    }


    @Test
    public void testBucketLinecount() throws Exception {
        // Revision 1's date and the day Period it falls in under the default zone are only printed
        // for diagnosis; nothing asserts on them.
        FileRevision rev1 = cache.getFileRevision(1);

        System.out.println(rev1.getDate() + " " + new Period(PeriodUnit.DAY, new Date(rev1.getDate()), TimeZone.getDefault()));
        System.out.println("Bucket timezone: " + dataCollector.getTimeZone());

        // Each directory row sums its files' rows. In bucket 0-13371, test/test.txt gives [1,1]
        // and test/test2.txt gives [2,2], so "cache" and "test cache" show [3,3]. test2.txt has no
        // 0-13368 entry, so both directories keep [1,1] there. Each row ends in a space, the
        // string starts with a newline, and the last row has no newline.
        Assert.assertEquals(dataCollector.toStringFull(), "\n" +
            " cache [__TRUNKLIKE__, .txt, __ALL_AUTHORS__] 0-13368=[1,1] 0-13371=[3,3] \n" +
            " cache [__TRUNKLIKE__, .txt, testauthor] 0-13368=[1,1] 0-13371=[3,3] \n" +
            " cache [__TRUNKLIKE__, __ALL_EXTENSIONS__, __ALL_AUTHORS__] 0-13368=[1,1] 0-13371=[3,3] \n" +
            " cache [__TRUNKLIKE__, __ALL_EXTENSIONS__, testauthor] 0-13368=[1,1] 0-13371=[3,3] \n" +
            " cache [head, .txt, __ALL_AUTHORS__] 0-13368=[1,1] 0-13371=[3,3] \n" +
            " cache [head, .txt, testauthor] 0-13368=[1,1] 0-13371=[3,3] \n" +
            " cache [head, __ALL_EXTENSIONS__, __ALL_AUTHORS__] 0-13368=[1,1] 0-13371=[3,3] \n" +
            " cache [head, __ALL_EXTENSIONS__, testauthor] 0-13368=[1,1] 0-13371=[3,3] \n" +
            "test cache [__TRUNKLIKE__, .txt, __ALL_AUTHORS__] 0-13368=[1,1] 0-13371=[3,3] \n" +
            "test cache [__TRUNKLIKE__, .txt, testauthor] 0-13368=[1,1] 0-13371=[3,3] \n" +
            "test cache [__TRUNKLIKE__, __ALL_EXTENSIONS__, __ALL_AUTHORS__] 0-13368=[1,1] 0-13371=[3,3] \n" +
            "test cache [__TRUNKLIKE__, __ALL_EXTENSIONS__, testauthor] 0-13368=[1,1] 0-13371=[3,3] \n" +
            "test cache [head, .txt, __ALL_AUTHORS__] 0-13368=[1,1] 0-13371=[3,3] \n" +
            "test cache [head, .txt, testauthor] 0-13368=[1,1] 0-13371=[3,3] \n" +
            "test cache [head, __ALL_EXTENSIONS__, __ALL_AUTHORS__] 0-13368=[1,1] 0-13371=[3,3] \n" +
            "test cache [head, __ALL_EXTENSIONS__, testauthor] 0-13368=[1,1] 0-13371=[3,3] \n" +
            "test/test.txt data [__TRUNKLIKE__, .txt, __ALL_AUTHORS__] 0-13368=[1,1] 0-13371=[1,1] \n" +
            "test/test.txt data [__TRUNKLIKE__, .txt, testauthor] 0-13368=[1,1] 0-13371=[1,1] \n" +
            "test/test.txt data [__TRUNKLIKE__, __ALL_EXTENSIONS__, __ALL_AUTHORS__] 0-13368=[1,1] 0-13371=[1,1] \n" +
            "test/test.txt data [__TRUNKLIKE__, __ALL_EXTENSIONS__, testauthor] 0-13368=[1,1] 0-13371=[1,1] \n" +
            "test/test.txt data [head, .txt, __ALL_AUTHORS__] 0-13368=[1,1] 0-13371=[1,1] \n" +
            "test/test.txt data [head, .txt, testauthor] 0-13368=[1,1] 0-13371=[1,1] \n" +
            "test/test.txt data [head, __ALL_EXTENSIONS__, __ALL_AUTHORS__] 0-13368=[1,1] 0-13371=[1,1] \n" +
            "test/test.txt data [head, __ALL_EXTENSIONS__, testauthor] 0-13368=[1,1] 0-13371=[1,1] \n" +
            "test/test2.txt data [__TRUNKLIKE__, .txt, __ALL_AUTHORS__] 0-13371=[2,2] \n" +
            "test/test2.txt data [__TRUNKLIKE__, .txt, testauthor] 0-13371=[2,2] \n" +
            "test/test2.txt data [__TRUNKLIKE__, __ALL_EXTENSIONS__, __ALL_AUTHORS__] 0-13371=[2,2] \n" +
            "test/test2.txt data [__TRUNKLIKE__, __ALL_EXTENSIONS__, testauthor] 0-13371=[2,2] \n" +
            "test/test2.txt data [head, .txt, __ALL_AUTHORS__] 0-13371=[2,2] \n" +
            "test/test2.txt data [head, .txt, testauthor] 0-13371=[2,2] \n" +
            "test/test2.txt data [head, __ALL_EXTENSIONS__, __ALL_AUTHORS__] 0-13371=[2,2] \n" +
            "test/test2.txt data [head, __ALL_EXTENSIONS__, testauthor] 0-13371=[2,2] " +
            "");
    }

}
