/*
 * Checks that the daily line-count and activity bucket data matches fixed expected text, both for
 * one file's series and for per-author breakdowns across branches. Each test first calls init,
 * which stops the shared test instances, sets the JVM default and configured time zone, sets the
 * blame fallback property, acquires a repository engine and reindexes its bucket graph. Tests then
 * query that graph, advance the test repository and query again, so the order init, query,
 * advance, query matters. tearDown restores both time zones and stops the instances, so the next
 * test starts from its own init.
 */
package com.atlassian.fisheye.reptest;

import com.atlassian.fisheye.bucket.BreakdownOption;
import com.atlassian.fisheye.bucket.BucketData;
import com.atlassian.fisheye.bucket.BucketGraph;
import com.atlassian.fisheye.bucket.ParameterSetQuery;
import com.atlassian.fisheye.bucket.PeriodUnit;
import com.atlassian.fisheye.bucket.TestUtils;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.FishEyeSysProps;
import com.evbevex.fisheye.FishEyeSysPropsRule;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.rep.TestFishEyeInstances;
import com.evbevex.fisheye.util.Disposer;

import java.util.TimeZone;

import org.jfree.data.xy.XYSeries;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Test line count / activity count data collection
 */
public final class LinecountTest {
    private static final boolean ENABLED_FALLBACK;

    static {
        ENABLED_FALLBACK = true;
    }

    /**
     * Bucket graph of the current engine, set by init and read by every query helper, so it stays
     * null until init runs.
     */
    private BucketGraph dataCollector;
    /**
     * Overwritten in init with the JVM default just before init changes it, and tearDown puts this
     * zone back.
     */
    private TimeZone tzOrigSystem = TimeZone.getDefault();
    /**
     * Overwritten only when a configuration exists at init time; otherwise tearDown writes back
     * the default zone captured when the test object was built.
     */
    private TimeZone tzOrigConfig = TimeZone.getDefault();

    /**
     * Holds the Asia/Tokyo zone, so every expected date rendered with it shows JST.
     */
    private final TimeZone timeZonePerth = TimeZone.getTimeZone("Asia/Tokyo");
    private final TimeZone timeZonePoland = TimeZone.getTimeZone("Europe/Warsaw");

    /**
     * The single file whose history and daily series the incremental and Polish tests check.
     */
    private final Path path = new Path("CleanSweeper.java");

    /**
     * Engine acquired in init and kept after advances, so later reads of its calculator, status
     * and revision cache see the advanced repository.
     */
    private RepositoryEngine engine;

    /**
     * JUnit runs this rule around every test method; tearDown never clears the property that init
     * sets, so any cleanup of it is left to this rule.
     */
    @Rule
    public final FishEyeSysPropsRule restoreSystemProperties = new FishEyeSysPropsRule();

    /**
     * Pushes a per-thread disposer that tearDown pops, so push and pop stay balanced for each
     * test.
     */
    @Before
    public void setUp() throws Exception {
        Disposer.pushThreadInstance();
    }

    /**
     * Same as the two-argument form with the blame fallback property set to false.
     */
    private void init(TimeZone timeZone) throws Exception {
        init(timeZone, false);
    }


    /**
     * The instances are stopped, the zones set and the property reloaded before the handle is
     * fetched, so the engine and its reindexed buckets are built under the new zone and fallback
     * setting.
     */
    private void init(TimeZone timeZone, Boolean enableFallback) throws Exception {
        TestFishEyeInstances.stop();

        // Set the system timezone
        tzOrigSystem = TimeZone.getDefault();
        // Affects any date formatting that does not take an explicit zone.
        TimeZone.setDefault(timeZone);
        // Set the fisheye timezone
        if (AppConfig.getsConfig() != null) {
            // Remembered before it is overwritten, so tearDown can restore it.
            tzOrigConfig = AppConfig.getsConfig().getTimezone();
            if (AppConfig.getsConfig() != null && AppConfig.getsConfig().getConfigDocument() != null) {
                AppConfig.getsConfig().getConfig().setTimezone(timeZone.getID());
            }
        }

        // Set the blame fallback system property and reload the properties
        System.setProperty("fisheye.blame.scm.fallback.enable", enableFallback.toString());
        // Setting the property alone is not enough; the reload makes the new value visible through
        // the properties class.
        FishEyeSysProps.reloadProperties();

        // Create the collector using the real linecount calculator
        final RepositoryHandle handle = whichHandle();
        engine = handle.acquireEngine();
        dataCollector = engine.getBucketGraph();
        // Rebuilds the buckets from the engine's linecount calculator and status, so the first
        // queries see data computed under the zone set above.
        dataCollector.reindex(engine.getLinecountCalculator(), engine.getStatus());
    }

    /**
     * Reset the config timezone and the JVM's default timezone to what they were during set up
     */
    @After
    public void tearDown() throws Exception {
        // Writes the remembered zone back and reloads, the same set-then-reload pair that
        // testChangeingTimezones checks, so getTimezone reports it again.
        AppConfig.getsConfig().getConfig().setTimezone(tzOrigConfig.getID());
        AppConfig.getsConfig().reload();

        Disposer.popThreadInstance();
        TestFishEyeInstances.stop();
        // Restored last, after the instances have been stopped.
        TimeZone.setDefault(tzOrigSystem);
    }

    /**
     * Repository every test runs against; because it is protected and non-final, a subclass can
     * return a different handle and reuse all the tests.
     */
    protected RepositoryHandle whichHandle() throws Exception {
        return TestFishEyeInstances.reslurpAndGetSanity1Repos2();
    }


    /**
     * Test update with the default timezone set to Poland.
     */
    @Test
    public void testUpdateWithPolishTimezone()
            throws Exception {
        // Create a new instance with the Poland timezone
        init(timeZonePoland, true);
        // Expected daily series come from the Polish output files and are rendered in the Warsaw
        // zone.
        implTestUpdateWithPolishLocaleAndTimezone();
    }

    @Test
    public void testUpdateWithSydneyTimeZone()
            throws Exception {
        // Create a new instance with the Asia/Tokyo timezone
        init(timeZonePerth, true);
        // Runs with fallback enabled and the Asia/Tokyo zone that the JST dates in the expected
        // strings depend on.
        implTestIncrementalUpdate();
    }

    @Test
    public void testAuthorLinecounts()
            throws Exception {
        // Create a new instance with the Asia/Tokyo timezone
        init(timeZonePerth, true);

        // Test linecounts with base view
        runAuthorLinecountTests(0);

        // Diagnostic print only; it asserts nothing.
        System.out.println("0" + "\n" + dataCollector.toStringFull() + "\n");

        // Adds the next step of test history without reindexing, so index 1 checks the
        // incrementally updated buckets.
        TestFishEyeInstances.advanceSanity1Repos2(1);

        // Test linecounts with incremental add
        runAuthorLinecountTests(1);

        System.out.println("1" + "\n" + dataCollector.toStringFull() + "\n");
    }

    @Test
    public void testAuthorLinecountsReslurp()
            throws Exception {
        // Create a new instance with the Asia/Tokyo timezone
        init(timeZonePerth, true);
        // Reindexes right after init, and again after the advance below; both tests share
        // runAuthorLinecountTests, so a full rebuild must give the same strings as the incremental
        // path.
        dataCollector.reindex(engine.getLinecountCalculator(),
                engine.getStatus());

        // Test linecounts with base view
        runAuthorLinecountTests(0);

        TestFishEyeInstances.advanceSanity1Repos2(1);

        dataCollector.reindex(engine.getLinecountCalculator(),
                engine.getStatus());

        // Test linecounts with full reload
        runAuthorLinecountTests(1);
    }

    /**
     * Index 0 is the state right after init and index 1 the state after one advance. In each
     * bucket, the first pair is the running line count with its change and the second the running
     * revision count with its change: 12041=[365(+44),4(+2)] follows 321 + 44 = 365 and 2 + 2 = 4.
     */
    private void runAuthorLinecountTests(int index)
            throws DbException {
        // The per-author entries add up to the all-authors entry: at 12156 one author goes from
        // 365 to 364 (-1) and another from 0 to 1 (+1), so the total stays 365(+0). Index 1 only
        // adds bucket 12157, where the total drops to 364(-1).
        String[] main = {
                "{__ALL_AUTHORS__={0={12029=[321(+321),2(+2)], 12041=[365(+44),4(+2)], 12070=[361(-4),5(+1)], 12098=[361(+0),6(+1)], 12101=[365(+4),7(+1)], 12141=[365(+0),8(+1)], 12156=[365(+0),9(+1)]}}, alice={0={12029=[321(+321),2(+2)], 12041=[365(+44),3(+1)], 12070=[361(-4),4(+1)], 12098=[361(+0),5(+1)], 12101=[365(+4),6(+1)], 12141=[365(+0),7(+1)], 12156=[364(-1),7(+0)]}}, bob={0={12156=[1(+1),1(+1)]}}, carol={0={12041=[0(+0),1(+1)]}}}",
                "{__ALL_AUTHORS__={0={12029=[321(+321),2(+2)], 12041=[365(+44),4(+2)], 12070=[361(-4),5(+1)], 12098=[361(+0),6(+1)], 12101=[365(+4),7(+1)], 12141=[365(+0),8(+1)], 12156=[365(+0),9(+1)], 12157=[364(-1),10(+1)]}}, alice={0={12029=[321(+321),2(+2)], 12041=[365(+44),3(+1)], 12070=[361(-4),4(+1)], 12098=[361(+0),5(+1)], 12101=[365(+4),6(+1)], 12141=[365(+0),7(+1)], 12156=[364(-1),7(+0)], 12157=[362(-2),7(+0)]}}, bob={0={12156=[1(+1),1(+1)], 12157=[2(+1),2(+1)]}}, carol={0={12041=[0(+0),1(+1)]}}}"
        };

        // Both indexes hold the same text, so the advance must not touch this branch. The first
        // bucket starts at 365 with zero revisions, then 365 + 14 = 379 and 379 + 10 = 389.
        String[] prod_136 = {
                "{__ALL_AUTHORS__={0={12156=[365(+365),0(+0)], 12380=[379(+14),1(+1)], 12387=[389(+10),2(+1)]}}, alice={0={12156=[364(+364),0(+0)], 12380=[341(-23),0(+0)]}}, bob={0={12156=[1(+1),0(+0)], 12380=[38(+37),1(+1)], 12387=[48(+10),2(+1)]}}}",
                "{__ALL_AUTHORS__={0={12156=[365(+365),0(+0)], 12380=[379(+14),1(+1)], 12387=[389(+10),2(+1)]}}, alice={0={12156=[364(+364),0(+0)], 12380=[341(-23),0(+0)]}}, bob={0={12156=[1(+1),0(+0)], 12380=[38(+37),1(+1)], 12387=[48(+10),2(+1)]}}}"
        };

        // Same text at both indexes: only the starting bucket appears, with no revisions.
        String[] chalk = {
                "{__ALL_AUTHORS__={0={12156=[365(+365),0(+0)]}}, alice={0={12156=[364(+364),0(+0)]}}, bob={0={12156=[1(+1),0(+0)]}}}",
                "{__ALL_AUTHORS__={0={12156=[365(+365),0(+0)]}}, alice={0={12156=[364(+364),0(+0)]}}, bob={0={12156=[1(+1),0(+0)]}}}"
        };

        // One query object is reused for all three branches; the extension and author breakdown
        // stay fixed and only the branch changes between checks.
        final ParameterSetQuery params = new ParameterSetQuery();
        params.setExtension(".java");
        params.setBreakdown(BreakdownOption.AUTHOR);

        params.setBranch("MAIN");
        System.out.println(params.getBranch() + ' ' + index);
        // Printed and then fetched again for the assertion, so getBuckets runs twice per branch.
        System.out.println(dataCollector.getBuckets(params).toString());
        assertEquals(main[index], dataCollector.getBuckets(params).toString());

        params.setBranch("PROD_136");
        System.out.println(params.getBranch() + ' ' + index);
        System.out.println(dataCollector.getBuckets(params).toString());
        assertEquals(prod_136[index], dataCollector.getBuckets(params).toString());

        params.setBranch("CHALK");
        System.out.println(params.getBranch() + ' ' + index);
        System.out.println(dataCollector.getBuckets(params).toString());
        assertEquals(chalk[index], dataCollector.getBuckets(params).toString());
    }

    /**
     * Test collecting data with Polish locale and timezone
     */
    private void implTestUpdateWithPolishLocaleAndTimezone()
            throws Exception {
        // Here are the correct values.
        checkPathAgainstString(path, null,
                TestUtils.readFile("LinecountTestOutput1-Polish.txt"), timeZonePoland);
        checkPathAgainstString(path, "PROD_136",
                TestUtils.readFile("LinecountTestOutput2-Polish.txt"), timeZonePoland);
    }

    /**
     * Test changing timezones
     */
    @Test
    public void testChangeingTimezones()
            throws Exception {
        // The one-argument init uses the zone already in effect, so the JVM zone stays the same
        // and fallback is off.
        init(TimeZone.getDefault());

        final RootConfig rootConfig = AppConfig.getsConfig();
        // Original zone, saved so the end of the test can switch back and check the reload a
        // second time.
        final TimeZone tz = AppConfig.getsConfig().getTimezone();
        // A change made through getConfig only shows in getTimezone after reload, which the next
        // assertion checks.
        rootConfig.getConfig().setTimezone("Europe/Warsaw");
        rootConfig.reload();
        assertEquals(rootConfig.getTimezone().getID(), "Europe/Warsaw");

        // Change back
        rootConfig.getConfig().setTimezone(tz.getID());
        rootConfig.reload();
        assertEquals(rootConfig.getTimezone().getID(), tz.getID());
    }


    /**
     * Test collecting data for all revisions and with a specific branch,
     * and test incremental collecting while the db is updated.
     */
    private void implTestIncrementalUpdate()
            throws Exception {
        // Here are the correct values.
        checkPathAgainstString(
                path, "__TRUNKLIKE__", TestUtils.readFile("LinecountTestOutput1.txt"), timeZonePerth);
        checkPathAgainstString(path, "PROD_136",
                TestUtils.readFile("LinecountTestOutput2.txt"), timeZonePerth);

        // History of the file as cached by the engine; it is fetched again after each advance
        // rather than reusing this object.
        FileHistory hist = engine.getRevisionCache().getFileHistory(path);

        // Only the path is set, so this first query carries no branch; the same object is given
        // PROD_136 further down.
        ParameterSetQuery params = new ParameterSetQuery();
        params.setPath(path);

        BucketData bucketDataNew = dataCollector.getBuckets(params).getFirst();
        // Each line shows the line count after a revision, then the lines added, removed and net:
        // 321 + 66 - 21 = 366 with net 45.
        assertEquals("Initial file history for trunk", TestUtils.fileHistoryToString(hist, null, timeZonePerth),
                "Wed Dec 04 08:04:08 JST 2002 313 (+313 -0: 313)\n" +
                        "Wed Dec 04 13:59:47 JST 2002 321 (+8 -0: 8)\n" +
                        "Mon Dec 16 09:24:39 JST 2002 366 (+66 -21: 45)\n" +
                        "Mon Dec 16 19:20:31 JST 2002 365 (+0 -1: -1)\n" +
                        "Tue Jan 14 16:26:30 JST 2003 361 (+9 -13: -4)\n" +
                        "Tue Feb 11 09:02:12 JST 2003 361 (+1 -1: 0)\n" +
                        "Fri Feb 14 13:48:00 JST 2003 365 (+57 -53: 4)\n" +
                        "Wed Mar 26 08:58:29 JST 2003 365 (+1 -1: 0)\n" +
                        "Thu Apr 10 16:22:42 JST 2003 365 (+1 -1: 0)\n");
        // Revisions are grouped per day: the two Dec 16 revisions give 45 + (-1) = 44 with revs 2,
        // and the two Dec 04 ones give 313 + 8 = 321.
        assertEquals("Initial bucket data for trunk", TestUtils.bucketDataToString(bucketDataNew, timeZonePerth),
                "12029[Wed Dec 04 00:00:00 JST 2002 - Wed Dec 04 23:59:59 JST 2002]: LOC 321,\t" + " revs 2\n" +
                        "12041[Mon Dec 16 00:00:00 JST 2002 - Mon Dec 16 23:59:59 JST 2002]: LOC 44,\t" + " revs 2\n" +
                        "12070[Tue Jan 14 00:00:00 JST 2003 - Tue Jan 14 23:59:59 JST 2003]: LOC -4,\t" + " revs 1\n" +
                        "12098[Tue Feb 11 00:00:00 JST 2003 - Tue Feb 11 23:59:59 JST 2003]: LOC 0,\t" + " revs 1\n" +
                        "12101[Fri Feb 14 00:00:00 JST 2003 - Fri Feb 14 23:59:59 JST 2003]: LOC 4,\t" + " revs 1\n" +
                        "12141[Wed Mar 26 00:00:00 JST 2003 - Wed Mar 26 23:59:59 JST 2003]: LOC 0,\t" + " revs 1\n" +
                        "12156[Thu Apr 10 00:00:00 JST 2003 - Thu Apr 10 23:59:59 JST 2003]: LOC 0,\t" + " revs 1\n");

        assertEquals("Initial file history for branch PROD_136", TestUtils.fileHistoryToString(hist, "PROD_136", timeZonePerth),
                "Thu Nov 20 13:22:48 JST 2003 379 (+38 -24: 14)\n" +
                        "Thu Nov 27 15:24:44 JST 2003 389 (+14 -4: 10)\n");
        // The branch's first bucket carries the 365 lines it starts from with revs 0; then 365 +
        // 14 = 379 and 379 + 10 = 389 match the branch history above.
        params.setBranch("PROD_136");
        bucketDataNew = dataCollector.getBuckets(params).getFirst();
        assertEquals("Initial bucket data for branch PROD_136", TestUtils.bucketDataToString(bucketDataNew, timeZonePerth),
                "12156[Thu Apr 10 00:00:00 JST 2003 - Thu Apr 10 23:59:59 JST 2003]: LOC 365,\t" + " revs 0\n" +
                        "12380[Thu Nov 20 00:00:00 JST 2003 - Thu Nov 20 23:59:59 JST 2003]: LOC 14,\t" + " revs 1\n" +
                        "12387[Thu Nov 27 00:00:00 JST 2003 - Thu Nov 27 23:59:59 JST 2003]: LOC 10,\t" + " revs 1\n");

        // After this advance the trunk history gains a revision on Fri Apr 11 with 365 + 1 - 2 =
        // 364, while the branch history stays the same.
        TestFishEyeInstances.advanceSanity1Repos2(1);

        hist = engine.getRevisionCache().getFileHistory(path);

        assertEquals("File history for trunk after first advance", TestUtils.fileHistoryToString(hist, null, timeZonePerth),
                "Wed Dec 04 08:04:08 JST 2002 313 (+313 -0: 313)\n" +
                        "Wed Dec 04 13:59:47 JST 2002 321 (+8 -0: 8)\n" +
                        "Mon Dec 16 09:24:39 JST 2002 366 (+66 -21: 45)\n" +
                        "Mon Dec 16 19:20:31 JST 2002 365 (+0 -1: -1)\n" +
                        "Tue Jan 14 16:26:30 JST 2003 361 (+9 -13: -4)\n" +
                        "Tue Feb 11 09:02:12 JST 2003 361 (+1 -1: 0)\n" +
                        "Fri Feb 14 13:48:00 JST 2003 365 (+57 -53: 4)\n" +
                        "Wed Mar 26 08:58:29 JST 2003 365 (+1 -1: 0)\n" +
                        "Thu Apr 10 16:22:42 JST 2003 365 (+1 -1: 0)\n" +
                        "Fri Apr 11 16:22:42 JST 2003 364 (+1 -2: -1)\n");

        assertEquals("File history for branch PROD_136 after first advance",
                TestUtils.fileHistoryToString(hist, "PROD_136", timeZonePerth),
                "Thu Nov 20 13:22:48 JST 2003 379 (+38 -24: 14)\n" +
                        "Thu Nov 27 15:24:44 JST 2003 389 (+14 -4: 10)\n");

        // Null branch here, against __TRUNKLIKE__ at the start; from now on the expected series
        // come from output files 3 and 4.
        checkPathAgainstString(path, null,
                TestUtils.readFile("LinecountTestOutput3.txt"), timeZonePerth);
        checkPathAgainstString(path, "PROD_136",
                TestUtils.readFile("LinecountTestOutput4.txt"), timeZonePerth);

        // The later advances expect exactly the same histories and series as after the first, so
        // they must leave this file untouched.
        TestFishEyeInstances.advanceSanity1Repos2(2);

        hist = engine.getRevisionCache().getFileHistory(path);

        assertEquals("File history for trunk after second advance", TestUtils.fileHistoryToString(hist, null,
                timeZonePerth),
                "Wed Dec 04 08:04:08 JST 2002 313 (+313 -0: 313)\n" +
                        "Wed Dec 04 13:59:47 JST 2002 321 (+8 -0: 8)\n" +
                        "Mon Dec 16 09:24:39 JST 2002 366 (+66 -21: 45)\n" +
                        "Mon Dec 16 19:20:31 JST 2002 365 (+0 -1: -1)\n" +
                        "Tue Jan 14 16:26:30 JST 2003 361 (+9 -13: -4)\n" +
                        "Tue Feb 11 09:02:12 JST 2003 361 (+1 -1: 0)\n" +
                        "Fri Feb 14 13:48:00 JST 2003 365 (+57 -53: 4)\n" +
                        "Wed Mar 26 08:58:29 JST 2003 365 (+1 -1: 0)\n" +
                        "Thu Apr 10 16:22:42 JST 2003 365 (+1 -1: 0)\n" +
                        "Fri Apr 11 16:22:42 JST 2003 364 (+1 -2: -1)\n");

        assertEquals("File history for branch PROD_136 after second advance", TestUtils.fileHistoryToString(hist,
                "PROD_136", timeZonePerth),
                "Thu Nov 20 13:22:48 JST 2003 379 (+38 -24: 14)\n" +
                        "Thu Nov 27 15:24:44 JST 2003 389 (+14 -4: 10)\n");

        checkPathAgainstString(path, null,
                TestUtils.readFile("LinecountTestOutput3.txt"), timeZonePerth);
        checkPathAgainstString(path, "PROD_136",
                TestUtils.readFile("LinecountTestOutput4.txt"), timeZonePerth);

        // Third check of the same unchanged expectations, this time after advancing by three.
        TestFishEyeInstances.advanceSanity1Repos2(3);

        hist = engine.getRevisionCache().getFileHistory(path);

        assertEquals("File history for trunk after third advance", TestUtils.fileHistoryToString(hist, null,
                timeZonePerth),
                "Wed Dec 04 08:04:08 JST 2002 313 (+313 -0: 313)\n" +
                        "Wed Dec 04 13:59:47 JST 2002 321 (+8 -0: 8)\n" +
                        "Mon Dec 16 09:24:39 JST 2002 366 (+66 -21: 45)\n" +
                        "Mon Dec 16 19:20:31 JST 2002 365 (+0 -1: -1)\n" +
                        "Tue Jan 14 16:26:30 JST 2003 361 (+9 -13: -4)\n" +
                        "Tue Feb 11 09:02:12 JST 2003 361 (+1 -1: 0)\n" +
                        "Fri Feb 14 13:48:00 JST 2003 365 (+57 -53: 4)\n" +
                        "Wed Mar 26 08:58:29 JST 2003 365 (+1 -1: 0)\n" +
                        "Thu Apr 10 16:22:42 JST 2003 365 (+1 -1: 0)\n" +
                        "Fri Apr 11 16:22:42 JST 2003 364 (+1 -2: -1)\n");

        assertEquals("File history for branch PROD_136 after third advance", TestUtils.fileHistoryToString(hist,
                "PROD_136", timeZonePerth),
                "Thu Nov 20 13:22:48 JST 2003 379 (+38 -24: 14)\n" +
                        "Thu Nov 27 15:24:44 JST 2003 389 (+14 -4: 10)\n");

        checkPathAgainstString(path, null,
                TestUtils.readFile("LinecountTestOutput3.txt"), timeZonePerth);
        checkPathAgainstString(path, "PROD_136",
                TestUtils.readFile("LinecountTestOutput4.txt"), timeZonePerth);
    }

    /**
     * Queries the daily linecount series for the path and branch, takes series 0 of the linecount
     * collection, and compares its text, rendered in the given zone, with the expected string.
     */
    private void checkPathAgainstString(
            Path path, String branch, String string, TimeZone timeZone)
            throws Exception {
        ParameterSetQuery params = new ParameterSetQuery();
        params.setPath(path);
        params.setBranch(branch);
        final XYSeries dataNew = dataCollector.
                getXYSeries(params, PeriodUnit.DAY).getLinecountCollection().getSeries(0);
        assertEquals(string, TestUtils.seriesToString(dataNew, timeZone));
    }
}
