/*
 * Tests how CalculatedBucketGraphXY turns per-key, per-bucket line totals from a
 * BucketDataCollectionTotalled into JFreeChart XY series. Each test fills a collection with
 * BucketDataTotalled entries and checks its toString to pin the input. It then builds a graph and
 * compares getLinecountCollection with an expected map from series name to x-to-y points, using
 * assertExpectedResult. The cases cover the series limit and the Other series that absorbs the
 * remaining keys, renaming of the special author and extension keys, data outside the requested
 * range, yearly buckets for a long range, and empty input. Every bucket is an offset from
 * endPeriod, so the expectations do not depend on that bucket's actual number.
 */
package com.atlassian.fisheye.bucket;

import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.vis.LocChartParams;

import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import junit.framework.TestCase;

import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class CalculatedBucketGraphXYTest extends TestCase
{
    /**
     * Both the collections and every expected Period use this one zone, so the bucket numbers in
     * the input and the millisecond times in the expected points are worked out the same way.
     */
    private final TimeZone tzDefault = TimeZone.getTimeZone("Australia/Perth");
    private final Date endDate = new GregorianCalendar(2012, 11, 1).getTime();
    private final Period endPeriod = new Period(endDate, tzDefault);
    /**
     * Bucket number of the period holding endDate; every test uses it as the latest bucket, and
     * the fields below count back from it.
     */
    private final int bucket_0 = endPeriod.getBucket();

    // Check a bunch of buckets before endPeriod
    private final int bucket_1 = bucket_0 - 1;
    /**
     * No field or entry exists for bucket_0 - 2, so testDatesOutside can check that the graph
     * still gives a point for that empty bucket.
     */
    private final int bucket_3 = bucket_0 - 3;
    private final int bucket_4 = bucket_0 - 4;

    /**
     * Shared by every collection built here; testBadData passes the same DAY unit and zone
     * directly.
     */
    private PeriodUnit periodUnit = PeriodUnit.DAY;
    private TimeZone timeZone = tzDefault;

    public void testGraphMaxPlus1() throws BucketGraph.InvalidBucketException, DbException
    {
        BucketDataCollectionTotalled collection = new BucketDataCollectionTotalled(periodUnit, timeZone);
        // The last four arguments are the line delta, count delta, line total and count total, as
        // toString shows: in testDatesOutside, (-1, 2, 14, 5) prints as 14(-1),5(+2).
        collection.add(new BucketDataTotalled("D", bucket_0, 100, 1, 100, 1));
        collection.add(new BucketDataTotalled("B", bucket_0, 105, 1, 105, 1));
        collection.add(new BucketDataTotalled("E", bucket_0, 109, 1, 109, 1));
        collection.add(new BucketDataTotalled("C", bucket_0, 105, 1, 105, 1));

        // toString keeps the keys in insertion order and prints each bucket as
        // bucket=[total(+delta),count(+delta)] under an inner key 0; the expected series names
        // below carry the same -0 suffix.
        assertEquals(collection.toString(), "{" +
                "D={0={" + bucket_0 + "=[100(+100),1(+1)]}}, " +
                "B={0={" + bucket_0 + "=[105(+105),1(+1)]}}, " +
                "E={0={" + bucket_0 + "=[109(+109),1(+1)]}}, " +
                "C={0={" + bucket_0 + "=[105(+105),1(+1)]}}" +
                "}");

        // Four keys against a limit of 3: the graph keeps E (109) and B (105) and sums D and C
        // into one Other series, 100 + 105 = 205. C ties B at 105 but still goes to Other, so the
        // outcome of that tie is part of what is asserted.
        CalculatedBucketGraphXY graph = new CalculatedBucketGraphXY(collection, true, PeriodUnit.DAY, "repo", 3, BreakdownOption.NONE, false);


        // Top 3 committers
        Map<String, Map<Long, Integer>> expectedResult = new LinkedHashMap<String, Map<Long, Integer>>();
        // Each expected series opens with a zero point one millisecond before the bucket starts,
        // then has a point at the bucket's end time holding the total for that key.
        Map<Long, Integer> result_e = new LinkedHashMap<Long, Integer>();
        result_e.put(endPeriod.getStartTime() - 1, 0); //first point
        result_e.put(endPeriod.getEndTime(), 109);
        // The insertion order here follows the falling totals, but assertExpectedResult looks
        // series up by name, so the order is not checked.
        expectedResult.put("E-0", result_e);
        Map<Long, Integer> result_b = new LinkedHashMap<Long, Integer>();
        result_b.put(endPeriod.getStartTime() - 1, 0); //first point
        result_b.put(endPeriod.getEndTime(), 105);
        expectedResult.put("B-0", result_b);
        Map<Long, Integer> result_other = new LinkedHashMap<Long, Integer>();
        result_other.put(endPeriod.getStartTime() - 1, 0); //first point
        result_other.put(endPeriod.getEndTime(), 100+105);
        expectedResult.put("Other-0", result_other);
        
        assertExpectedResult(graph.getLinecountCollection(), expectedResult);

    }

    public void testGraphMax() throws BucketGraph.InvalidBucketException, DbException
    {
        BucketDataCollectionTotalled collection = new BucketDataCollectionTotalled(periodUnit, timeZone);
        collection.add(new BucketDataTotalled("D", bucket_0, 100, 1, 100, 1));
        collection.add(new BucketDataTotalled("B", bucket_0, 105, 1, 105, 1));
        collection.add(new BucketDataTotalled("E", bucket_0, 109, 1, 109, 1));

        assertEquals(collection.toString(), "{" +
                "D={0={" + bucket_0 + "=[100(+100),1(+1)]}}, " +
                "B={0={" + bucket_0 + "=[105(+105),1(+1)]}}, " +
                "E={0={" + bucket_0 + "=[109(+109),1(+1)]}}" +
                "}");

        // Exactly three keys against a limit of 3: each key keeps its own series and no Other
        // series is made.
        CalculatedBucketGraphXY graph = new CalculatedBucketGraphXY(collection, true, PeriodUnit.DAY, "repo", 3, BreakdownOption.NONE, false);


        // Top 3 committers
        Map<String, Map<Long, Integer>> expectedResult = new LinkedHashMap<String, Map<Long, Integer>>();
        Map<Long, Integer> result_e = new LinkedHashMap<Long, Integer>();
        result_e.put(endPeriod.getStartTime() - 1, 0); //first point
        result_e.put(endPeriod.getEndTime(), 109);
        expectedResult.put("E-0", result_e);
        Map<Long, Integer> result_b = new LinkedHashMap<Long, Integer>();
        result_b.put(endPeriod.getStartTime() - 1, 0); //first point
        result_b.put(endPeriod.getEndTime(), 105);
        expectedResult.put("B-0", result_b);
        Map<Long, Integer> result_other = new LinkedHashMap<Long, Integer>();
        result_other.put(endPeriod.getStartTime() - 1, 0); //first point
        result_other.put(endPeriod.getEndTime(), 100);
        // Despite the variable name, this expects D's own series at 100, not an Other series.
        expectedResult.put("D-0", result_other);

        assertExpectedResult(graph.getLinecountCollection(), expectedResult);

    }

    public void testGraphLessThanMax() throws BucketGraph.InvalidBucketException, DbException
    {
        BucketDataCollectionTotalled collection = new BucketDataCollectionTotalled(periodUnit, timeZone);
        collection.add(new BucketDataTotalled("D", bucket_0, 100, 1, 100, 1));
        collection.add(new BucketDataTotalled("B", bucket_0, 105, 1, 105, 1));

        assertEquals(collection.toString(), "{" +
                "D={0={" + bucket_0 + "=[100(+100),1(+1)]}}, " +
                "B={0={" + bucket_0 + "=[105(+105),1(+1)]}}" +
                "}");

        // Fewer keys than the limit, so both keys appear under their own names.
        CalculatedBucketGraphXY graph = new CalculatedBucketGraphXY(collection, true, PeriodUnit.DAY, "repo", 3, BreakdownOption.NONE, false);


        // Top 3 committers
        Map<String, Map<Long, Integer>> expectedResult = new LinkedHashMap<String, Map<Long, Integer>>();
        Map<Long, Integer> result_b = new LinkedHashMap<Long, Integer>();
        result_b.put(endPeriod.getStartTime() - 1, 0); //first point
        result_b.put(endPeriod.getEndTime(), 105);
        expectedResult.put("B-0", result_b);
        Map<Long, Integer> result_other = new LinkedHashMap<Long, Integer>();
        result_other.put(endPeriod.getStartTime() - 1, 0); //first point
        result_other.put(endPeriod.getEndTime(), 100);
        expectedResult.put("D-0", result_other);

        assertExpectedResult(graph.getLinecountCollection(), expectedResult);

    }

    public void testGraphReplaceKeyMax() throws BucketGraph.InvalidBucketException, DbException
    {
        BucketDataCollectionTotalled collection = new BucketDataCollectionTotalled(periodUnit, timeZone);
        collection.add(new BucketDataTotalled("D", bucket_0, 100, 1, 100, 1));
        collection.add(new BucketDataTotalled("__NO_AUTHOR__", bucket_0, 105, 1, 105, 1));
        collection.add(new BucketDataTotalled("__NO_EXTENSION__", bucket_0, 109, 1, 109, 1));

        assertEquals(collection.toString(), "{" +
                "D={0={" + bucket_0 + "=[100(+100),1(+1)]}}, " +
                "__NO_AUTHOR__={0={" + bucket_0 + "=[105(+105),1(+1)]}}, " +
                "__NO_EXTENSION__={0={" + bucket_0 + "=[109(+109),1(+1)]}}" +
                "}");

        // With no merging, the special keys only get new labels in the series names:
        // __NO_EXTENSION__ becomes None and __NO_AUTHOR__ becomes No author.
        CalculatedBucketGraphXY graph = new CalculatedBucketGraphXY(collection, true, PeriodUnit.DAY, "repo", 3, BreakdownOption.NONE, false);


        // Top 3 committers
        Map<String, Map<Long, Integer>> expectedResult = new LinkedHashMap<String, Map<Long, Integer>>();
        Map<Long, Integer> result_e = new LinkedHashMap<Long, Integer>();
        result_e.put(endPeriod.getStartTime() - 1, 0); //first point
        result_e.put(endPeriod.getEndTime(), 109);
        expectedResult.put("None-0", result_e);
        Map<Long, Integer> result_b = new LinkedHashMap<Long, Integer>();
        result_b.put(endPeriod.getStartTime() - 1, 0); //first point
        result_b.put(endPeriod.getEndTime(), 105);
        expectedResult.put("No author-0", result_b);
        Map<Long, Integer> result_other = new LinkedHashMap<Long, Integer>();
        result_other.put(endPeriod.getStartTime() - 1, 0); //first point
        result_other.put(endPeriod.getEndTime(), 100);
        expectedResult.put("D-0", result_other);

        assertExpectedResult(graph.getLinecountCollection(), expectedResult);

    }

    public void testGraphReplaceKeyMaxPlus2() throws BucketGraph.InvalidBucketException, DbException
    {
        // add keys which shouldn't be replaced
        BucketDataCollectionTotalled collection = new BucketDataCollectionTotalled(periodUnit, timeZone);
        collection.add(new BucketDataTotalled("D", bucket_0, 100, 1, 100, 1));
        collection.add(new BucketDataTotalled("__NO_AUTHOR__", bucket_0, 105, 1, 105, 1));
        collection.add(new BucketDataTotalled("__NO_EXTENSION__", bucket_0, 109, 1, 109, 1));
        collection.add(new BucketDataTotalled("B", bucket_0, 105, 1, 105, 1));
        collection.add(new BucketDataTotalled("E", bucket_0, 109, 1, 109, 1));

        assertEquals(collection.toString(), "{" +
                "D={0={" + bucket_0 + "=[100(+100),1(+1)]}}, " +
                "__NO_AUTHOR__={0={" + bucket_0 + "=[105(+105),1(+1)]}}, " +
                "__NO_EXTENSION__={0={" + bucket_0 + "=[109(+109),1(+1)]}}, " +
                "B={0={" + bucket_0 + "=[105(+105),1(+1)]}}, " +
                "E={0={" + bucket_0 + "=[109(+109),1(+1)]}}" +
                "}");

        // Five keys against a limit of 3: the two 109 totals stay (__NO_EXTENSION__ labelled None,
        // and E), and D, __NO_AUTHOR__ and B are summed into Other, 100 + 105 + 105 = 310, so no
        // No author series is expected.
        CalculatedBucketGraphXY graph = new CalculatedBucketGraphXY(collection, true, PeriodUnit.DAY, "repo", 3, BreakdownOption.NONE, false);

        // Top 3 committers
        Map<String, Map<Long, Integer>> expectedResult = new LinkedHashMap<String, Map<Long, Integer>>();
        Map<Long, Integer> result_e = new LinkedHashMap<Long, Integer>();
        result_e.put(endPeriod.getStartTime() - 1, 0); //first point
        result_e.put(endPeriod.getEndTime(), 109);
        expectedResult.put("None-0", result_e);
        Map<Long, Integer> result_b = new LinkedHashMap<Long, Integer>();
        result_b.put(endPeriod.getStartTime() - 1, 0); //first point
        result_b.put(endPeriod.getEndTime(), 109);
        expectedResult.put("E-0", result_b);
        Map<Long, Integer> result_other = new LinkedHashMap<Long, Integer>();
        result_other.put(endPeriod.getStartTime() - 1, 0); //first point
        result_other.put(endPeriod.getEndTime(), 100 + 105 + 105);
        expectedResult.put("Other-0", result_other);

        assertExpectedResult(graph.getLinecountCollection(), expectedResult);

    }

    public void testDatesOutside() throws DbException, BucketGraph.InvalidBucketException
    {
        BucketDataCollectionTotalled collection = new BucketDataCollectionTotalled(periodUnit, timeZone);
        // Running totals go 10, 15, 14, 15 across bucket_4, bucket_3, bucket_1 and bucket_0; the
        // -1 delta at bucket_1 makes the total drop from 15 to 14.
        collection.add(new BucketDataTotalled("A", bucket_4, 10, 2, 10, 2));
        collection.add(new BucketDataTotalled("A", bucket_3, 5, 1, 15, 3));
        collection.add(new BucketDataTotalled("A", bucket_1, -1, 2, 14, 5));
        collection.add(new BucketDataTotalled("A", bucket_0, 1, 4, 15, 9));

        assertEquals(collection.toString(), "{" +
                "A={0={" + bucket_4 +"=[10(+10),2(+2)], " + bucket_3  +"=[15(+5),3(+1)], " + bucket_1 + "=[14(-1),5(+2)], " + bucket_0 + "=[15(+1),9(+4)]}}" +
                "}");

        LocChartParams params = new LocChartParams();
        params.setDimension(200, 200);

        // A single day bucket, bucket_1, whose start and end dates become the range the graph is
        // asked for.
        Period period = new Period(PeriodUnit.DAY, bucket_1, tzDefault);

        // Even though the range covers only bucket_1, the expected series has points from bucket_4
        // through bucket_0, so the data on both sides of the range is still plotted.
        CalculatedBucketGraphXY graph = new CalculatedBucketGraphXY(collection, true, period.getStartDate(), period.getEndDate(), "repo", params, 10, false, null, BreakdownOption.NONE, false, false);

        Period p = new Period(endDate, tzDefault);
        // Steps back four buckets from endDate's period to line up with bucket_4, then moves
        // forward one bucket at a time to build the expected points.
        p.setToNextBucket(-4);

        Map<String, Map<Long, Integer>> expectedResult = new LinkedHashMap<String, Map<Long, Integer>>();
        Map<Long, Integer> result_e = new LinkedHashMap<Long, Integer>();
        result_e.put(p.getStartTime() - 1, 0);
        result_e.put(p.getEndTime(), 10);
        p.setToNextBucket(1);
        result_e.put(p.getEndTime(), 15);
        // This step reaches bucket_0 - 2, which has no entry; the expected 15 is the total carried
        // on from bucket_3.
        p.setToNextBucket(1);
        result_e.put(p.getEndTime(), 15);
        p.setToNextBucket(1);
        result_e.put(p.getEndTime(), 14);
        p.setToNextBucket(1);
        result_e.put(p.getEndTime(), 15);
        expectedResult.put("A-0", result_e);

        assertExpectedResult(graph.getLinecountCollection(), expectedResult);

        // Building a second graph from the same collection and range must give the same series.
        graph = new CalculatedBucketGraphXY(collection, true, period.getStartDate(), period.getEndDate(), "repo", params, 10, false, null, BreakdownOption.NONE, false, false);

        assertExpectedResult(graph.getLinecountCollection(), expectedResult);

        // change period back to year

        graph = new CalculatedBucketGraphXY(collection, true, new Date(0), endDate, "repo", params, 10, false, null, BreakdownOption.NONE, false, false);

        // For the range from the epoch to endDate, the expected points come from the year holding
        // endDate: zero just before the year starts and the latest total, 15, at its end, so the
        // day data is summed into yearly buckets.
        Period p2 = new Period(PeriodUnit.YEAR, endDate, tzDefault);

        expectedResult = new LinkedHashMap<String, Map<Long, Integer>>();
        result_e = new LinkedHashMap<Long, Integer>();
        result_e.put(p2.getStartTime() - 1, 0);
        result_e.put(p2.getEndTime(), 15);
        expectedResult.put("A-0", result_e);

        assertExpectedResult(graph.getLinecountCollection(), expectedResult);

    }

    public void testBadData() throws DbException, BucketGraph.InvalidBucketException
    {
        BucketDataCollectionTotalled collection = new BucketDataCollectionTotalled(PeriodUnit.DAY, tzDefault);

        LocChartParams params = new LocChartParams();
        params.setDimension(200, 200);

        //should return nothing for an empty graph and start date at the epoch with no data
        CalculatedBucketGraphXY graph = new CalculatedBucketGraphXY(collection, true, new Date(0), endDate, "repo", params, 10, false, null, BreakdownOption.NONE, false, false);

        // With an empty expected map, assertExpectedResult only checks that the series count is
        // zero.
        assertExpectedResult(graph.getLinecountCollection(), Collections.EMPTY_MAP);

        //should return nothing for empty graph and null start date
        graph = new CalculatedBucketGraphXY(collection, true, null, null, "repo", params, 10, false, null, BreakdownOption.NONE, false, false);

        assertExpectedResult(graph.getLinecountCollection(), Collections.EMPTY_MAP);
    }

    /**
     * The series count must equal the expected size, and each expected point must exist with a
     * matching y. Points a series has beyond the expected ones are not checked, so extra points
     * still pass.
     */
    private void assertExpectedResult(XYSeriesCollection lc, Map<String, Map<Long, Integer>> expectedResult)
    {
        assertEquals(lc.getSeriesCount(), expectedResult.size());
        for (Map.Entry<String, Map<Long, Integer>> e : expectedResult.entrySet())
        {
            XYSeries series = lc.getSeries(e.getKey());
            Map<Long, Integer> expectedValues = e.getValue();
            for (Map.Entry<Long, Integer> e2 : expectedValues.entrySet())
            {
                // indexOf looks for the exact x value, so the expected times must match the
                // graph's millisecond values, including the start-minus-one zero point.
                int i = series.indexOf(e2.getKey());
                assertTrue(i >= 0);
                // Both sides are compared as ints, so the graph's y values are truncated by
                // intValue before the check.
                assertEquals(e2.getValue().intValue(), series.getY(i).intValue());
            }
        }
    }

}
