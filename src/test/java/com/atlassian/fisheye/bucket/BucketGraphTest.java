/*
 * Tests for bucket graph calculations: choosing a chart period unit from a date span, working out
 * chart dates from period buckets, and building XY series from revisions that lie decades apart.
 * setUp gives each test a fresh database shared by a BucketGraph and an InfinityDBConnector, and
 * tearDown closes and deletes it, then resets the static cache depth.
 */
package com.atlassian.fisheye.bucket;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.infinitydb.InfinityDbHandle;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.impl.CommonStringTables;
import com.evbevex.fisheye.test.FisheyeTestEnv;
import com.evbevex.fisheye.util.Pair;
import com.evbevex.fisheye.vis.ChartLocation;
import com.evbevex.fisheye.vis.LocChartParams;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

final public class BucketGraphTest {

    private String filename = "testdb.idb";
    private File dbFile = new File(FisheyeTestEnv.WORKSPACE_DIR, "output/" + filename);
    private InfinityDbHandle dbh = new InfinityDbHandle(dbFile);
    private InfinityDBConnector con;
    /**
     * All dates and periods here use this zone; the expected date strings in testDates depend on
     * it.
     */
    private TimeZone tzDefault = TimeZone.getTimeZone("PST");
    BucketGraph bucketGraph;
    Date date1;
    Date date2;
    private InfinityDbHandle dbHandle;
    boolean caseSensitive = true;

    @Before
    public void setUp() throws Exception {
        // Deletes any leftover database file, so revisions from an earlier run cannot change the
        // results.
        if (dbFile.exists()) {
            if (!dbFile.delete()) {
                throw new RuntimeException("Unable to delete Database file: " + dbFile.getAbsolutePath());
            }
        }

        dbHandle = new InfinityDbHandle(dbFile);
        bucketGraph = new BucketGraph(dbHandle, "test", caseSensitive, new CommonStringTables(dbHandle), null);
        con = new com.atlassian.fisheye.bucket.InfinityDBConnector( dbHandle, "test", caseSensitive, new CommonStringTables(dbHandle));
    }

    @After
    public void tearDown() throws Exception {
        dbHandle.close();
        bucketGraph = null;
        if (dbFile.exists()) {
            if (!dbFile.delete()) {
                throw new RuntimeException("Unable to delete Database file: " + dbFile.getAbsolutePath());
            }
        }
        // The cache depth is static, so it is put back to 6 after every test.
        Dir.setCacheDepth(6);
    }

    @Test
    public void testChoosePeriod() throws Exception {
        // Walks spans of 1 to 14999 days, all starting at day period 1, for a 400x400 sidebar
        // chart with bars at most 3 wide.
        for (int i = 1; i < 15000; i ++) {
            Period periodStart = new Period(PeriodUnit.DAY, 1, tzDefault);
            Period periodEnd = new Period(PeriodUnit.DAY, i, tzDefault);

            LocChartParams params = ChartLocation.SIDEBAR.getParams();
            params.setMaxBarWidth(3);
            params.setDimension(400, 400);

            PeriodUnit periodUnit = CalculatedBucketGraphXY.choosePeriod(periodStart.getStartDate(), periodEnd.getEndDate(), params);
            // Spans under 124 days use DAY, under 862 WEEK, under 3741 MONTH, under 11233 QUARTER,
            // and longer ones YEAR. The span length is the failure message, so a shifted boundary
            // shows up at once.
            if (i < 124)
                assertEquals(i + "", periodUnit, PeriodUnit.DAY);
            else if (i < 862)
                assertEquals(i + "", periodUnit, PeriodUnit.WEEK);
            else if (i < 3741)
                assertEquals(i + "", periodUnit, PeriodUnit.MONTH);
            else if (i < 11233)
                assertEquals(i + "", periodUnit, PeriodUnit.QUARTER);
            else
                assertEquals(i + "", periodUnit, PeriodUnit.YEAR);
        }
    }

    @Test
    public void testDates() throws DbException, BucketGraph.InvalidBucketException {
        GregorianCalendar cal = new GregorianCalendar(tzDefault);
        // Calendar months start at zero, so 0 is January and 3 is April.
        Date date1 = getDate(cal, 1970, 0, 1);
        Date date2 = getDate(cal,1970, 0, 2);
        Date date3 = getDate(cal,1970, 3, 1);

        assertEquals(TestUtils.formatDate(date1, tzDefault), "Thu Jan 01 00:00:00 PST 1970");
        assertEquals(TestUtils.formatDate(date2, tzDefault), "Fri Jan 02 00:00:00 PST 1970");
        assertEquals(TestUtils.formatDate(date3, tzDefault), "Wed Apr 01 00:00:00 PST 1970");

        Period period1 = new Period(PeriodUnit.DAY, date1, tzDefault);
        Period period2 = new Period(PeriodUnit.DAY, date2, tzDefault);
        Period period3 = new Period(PeriodUnit.DAY, date3, tzDefault);

        // With both explicit dates null, the start is worked out from the day buckets and comes to
        // midnight on 1 January 1970 in PST.
        Pair<Date, Date> dates = CalculatedBucketGraphXY.calculateDates(null, null, period1.getBucket(), period3.getBucket(), tzDefault, false);
        assertEquals(TestUtils.formatDate(dates.getFirst(), tzDefault), "Thu Jan 01 00:00:00 PST 1970");
        // The same call a second time must give the same start.
        dates = CalculatedBucketGraphXY.calculateDates(null, null, period1.getBucket(), period3.getBucket(), tzDefault, false);
        assertEquals(TestUtils.formatDate(dates.getFirst(), tzDefault), "Thu Jan 01 00:00:00 PST 1970");
    }

    /**
     * Sets the date and zeroes hour, minute and second in the calendar's own zone, then returns
     * the instant.
     */
    private Date getDate(Calendar cal, int year, int month, int day) {
        cal.set(year, month, day, 0, 0, 0);
        return cal.getTime();
    }

    @Test
    public void testEarlyDate() throws DbException {
        GregorianCalendar cal = new GregorianCalendar(tzDefault);
        Date date1 = getDate(cal, 1970, 0, 2);
        Date date2 = getDate(cal,2010, 4, 20);

        // Records +10 then -5 at the root, 40 years apart, once on branch "b" and once with a null
        // branch.
        bucketGraph.addRevision(Path.ROOT, "b", date1, 10, "a", true, 0);
        bucketGraph.addRevision(Path.ROOT, "b", date2, -5, "a", true, 0);
        bucketGraph.addRevision(Path.ROOT, null, date1, 10, "a", true, 0);
        bucketGraph.addRevision(Path.ROOT, null, date2, -5, "a", true, 0);
        ParameterSetQuery parameterSetQuery = new ParameterSetQuery();
        // There are no assertions: the test passes if building the series over this long span
        // throws nothing, first for the unfiltered query and then for branch "b".
        CalculatedBucketGraphXY graph = bucketGraph.getXYSeries(parameterSetQuery, null, null, ChartLocation.MAIN.getParams(), 10, false, null);
        parameterSetQuery.setBranch("b");
        graph = bucketGraph.getXYSeries(parameterSetQuery, null, null, ChartLocation.MAIN.getParams(), 10, false, null);
    }

}
