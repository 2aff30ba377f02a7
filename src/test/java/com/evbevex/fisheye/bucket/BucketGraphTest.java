package com.evbevex.fisheye.bucket;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.infinitydb.InfinityDbHandle;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Line counts booked into the bucket tree as the indexers book them, and read back for a path as
 * the charts read them: per day, per sub-directory, per author, per extension.
 */
public class BucketGraphTest {
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Day 20000 plus one hour and day 20001 plus two hours. Both offsets stay inside the day in
     * GMT, so the two dates fall in consecutive day buckets.
     */
    private static final Date DAY1 = new Date(20000 * DAY + 3600000);
    private static final Date DAY2 = new Date(20001 * DAY + 7200000);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File file;
    private InfinityDbHandle dbh;
    private BucketGraph graph;

    @Before
    public void setUp() throws Exception {
        file = new File(tmp.getRoot(), "data.bin");
        dbh = new InfinityDbHandle(file);
        graph = new BucketGraph(dbh, "rep", true);
        graph.addRevision(new Path("src/a/Foo.java"), "trunk", DAY1, 10, "alice", true);
        graph.addRevision(new Path("src/a/Bar.txt"), "trunk", DAY1, 5, "bob", true);
        graph.addRevision(new Path("src/b/Baz.java"), "trunk", DAY2, 3, "alice", true);
        graph.addRevision(new Path("src/a/Foo.java"), "trunk", DAY2, -4, "alice", true);
        // The only B1 booking: it shows up in the B1 series and in no trunk or "__TRUNKLIKE__"
        // total below.
        graph.addRevision(new Path("src/a/Foo.java"), "B1", DAY2, 7, "bob", false);
        graph.commit();
    }

    @After
    public void tearDown() throws Exception {
        dbh.close();
    }

    private static int bucket(Date d) {
        return new Period(PeriodUnit.DAY, d, TimeZone.getTimeZone("GMT")).getBucket();
    }

    /** key -> "bucket=linecount/revcount ..." in bucket order */
    private static Map<String, String> show(BucketDataCollection c) {
        Map<String, String> result = new TreeMap<String, String>();
        for (Map.Entry<String, BucketData> e : c) {
            StringBuilder sb = new StringBuilder();
            // Bucket numbers are sorted through a TreeMap so the rendered string does not depend
            // on iteration order.
            for (Integer b : new TreeMap<Integer, Object>(toMap(e.getValue())).keySet()) {
                BucketDataElement el = e.getValue().getBucketData(b);
                // b is unboxed here, so == compares bucket numbers rather than Integer objects.
                sb.append(sb.length() == 0 ? "" : " ").append(b == bucket(DAY1) ? "d1" : b == bucket(DAY2) ? "d2" : "" + b)
                        .append("=").append(el.getLinecount()).append("/").append(el.getRevcount());
            }
            result.put(e.getKey(), sb.toString());
        }
        return result;
    }

    private static Map<Integer, Object> toMap(BucketData d) {
        Map<Integer, Object> m = new TreeMap<Integer, Object>();
        for (Map.Entry<Integer, BucketDataElement> e : d) {
            m.put(e.getKey(), e.getValue());
        }
        return m;
    }

    @Test
    public void directoryTotalsPerDay() throws Exception {
        Map<String, String> trunk = show(graph.getBuckets(new ParameterSetRetrieve(new Path("src/a"), true)));
        // without a breakdown the series is named after the branch
        Assert.assertEquals("{(trunk)=d1=15/2 d2=-4/1}", trunk.toString());
        Map<String, String> branch = show(graph.getBuckets(new ParameterSetRetrieve(new Path("src"), "B1", true)));
        Assert.assertEquals("{B1=d2=7/1}", branch.toString());
        // an unknown path has no data
        Assert.assertEquals("{}", show(graph.getBuckets(new ParameterSetRetrieve(new Path("src/c"), true))).toString());
    }

    @Test
    public void breakdownsBySubdirectoryAuthorAndExtension() throws Exception {
        List<String> none = null;
        // Baz.java lands only under "b", on d2, as 3 lines in 1 revision.
        Assert.assertEquals("{a=d1=15/2 d2=-4/1, b=d2=3/1}", show(graph.getBuckets(new ParameterSetRetrieve(
                new Path("src"), "__TRUNKLIKE__", none, none, ParameterSetRetrieve.BreakdownOption.SUBDIR, true))).toString());
        List<String> authors = new ArrayList<String>();
        authors.add("alice");
        authors.add("bob");
        // the breakdowns also hold the all-authors / all-extensions totals, which the charts leave out
        Assert.assertEquals("{__ALL_AUTHORS__=d1=15/2 d2=-1/2, alice=d1=10/1 d2=-1/2, bob=d1=5/1}", show(graph.getBuckets(new ParameterSetRetrieve(
                new Path(""), "__TRUNKLIKE__", none, authors, ParameterSetRetrieve.BreakdownOption.AUTHOR, true))).toString());
        // On d2, .java is again 3 - 4 = -1 over 2 revisions, and .txt has only its day-1 booking.
        Assert.assertEquals("{.java=d1=10/1 d2=-1/2, .txt=d1=5/1, __ALL_EXTENSIONS__=d1=15/2 d2=-1/2}", show(graph.getBuckets(new ParameterSetRetrieve(
                new Path("src"), "__TRUNKLIKE__", none, none, ParameterSetRetrieve.BreakdownOption.EXTN, true))).toString());
        List<String> extns = graph.getAvailableExtensions(new Path("src/a"));
        // Only extensions booked under src/a are listed, in this order.
        Assert.assertEquals(List.of(".java", ".txt"), extns);
    }

    @Test
    public void bookedCountsSurviveReopening() throws Exception {
        dbh.close();
        dbh = new InfinityDbHandle(file);
        BucketGraph reopened = new BucketGraph(dbh, "rep2", true);
        // Only Baz.java's single trunk booking is expected back: 3 lines in 1 revision on day 2.
        Assert.assertEquals("{(trunk)=d2=3/1}", show(reopened.getBuckets(new ParameterSetRetrieve(new Path("src/b/Baz.java"), true))).toString());
    }
}
