/*
 * Tests for the bucket storage, which keeps per-branch, per-period totals of revision changes.
 * Each test starts from a fresh on-disk database that feeds both a BucketGraph, which records
 * revisions, and an InfinityDBConnector, which keeps the path index and raw bucket rows. The tests
 * check the collector's full dump, with the directory cache turned off and on, and the query
 * results taken between the two batches of revisions in addData. Expected strings are compared
 * whole, so any change to row order, key format or number layout breaks them.
 */
package com.atlassian.fisheye.bucket;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.infinitydb.InfinityDbHandle;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.impl.CommonSchema;
import com.evbevex.fisheye.rep.impl.CommonStringTables;
import com.evbevex.fisheye.test.FisheyeTestEnv;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public final class BucketDataTest {

    /**
     * Collector under test; it shares the database handle with the connector, so revisions it
     * records land in the same store the connector indexed.
     */
    private BucketGraph dataCollector;
    /**
     * Connector used to fill the path index and to write and dump raw bucket rows directly.
     */
    private InfinityDBConnector con;
    private Date date1;
    private Date date2;
    private InfinityDbHandle dbHandle;

    private final File dbFile = new File(FisheyeTestEnv.WORKSPACE_DIR, "output/testdb.idb");
    /**
     * A fixed zone, so the day periods behind date1 and date2 fall at the same instants on any
     * machine.
     */
    private final TimeZone tzDefault = TimeZone.getTimeZone("Australia/Perth");
    private final boolean caseSensitive = true;

    @Before
    public void setUp() throws Exception {
        // Start instants of day periods 1 and 2; in the dumps, revisions dated date1 land in
        // bucket 0 and those dated date2 in bucket 1.
        date1 = new Period(PeriodUnit.DAY, 1, tzDefault).getStartDate();
        date2 = new Period(PeriodUnit.DAY, 2, tzDefault).getStartDate();
        // Removes any database file left by an earlier run, so each test starts empty and the
        // expected sums hold.
        if (dbFile.exists()) {
            if (!dbFile.delete()) {
                throw new RuntimeException("Unable to delete Database file: " + dbFile.getAbsolutePath());
            }
        }
        dbHandle = new InfinityDbHandle(dbFile);
        // Each collaborator gets its own CommonStringTables, but both sit on the one handle and
        // the same "test" name.
        dataCollector = new BucketGraph(dbHandle, "test", caseSensitive, new CommonStringTables(dbHandle), null);
        con = new InfinityDBConnector(dbHandle, "test", caseSensitive, new CommonStringTables(dbHandle));
    }

    @After
    public void tearDown() throws Exception {
        // The handle is closed before the file is deleted, so the database has let go of the file
        // first.
        dbHandle.close();
        dataCollector = null;
        if (dbFile.exists()) {
            if (!dbFile.delete()) {
                throw new RuntimeException("Unable to delete Database file: " + dbFile.getAbsolutePath());
            }
        }
        // The cache depth is static, so it is restored to 6 after every test; without this, the -2
        // or 12 set by a test would leak into later tests.
        Dir.setCacheDepth(6);
    }

    @Test
    public void testAddToData() throws Exception {
        Path path1 = new Path("/test.java");
        // Writes one insertion straight through the connector: path /test.java, branch MAIN,
        // values 5 and 1, under key 0 (the leading 0L).
        con.addToData(0L,new ParameterSetInsertion(path1, "MAIN", 1, 5, 1, "Anna", false, 0), CommonSchema.BucketDataNew.A_DATA);
        StringBuffer sb = new StringBuffer();
        con.dataToString(0L,"", sb, CommonSchema.BucketDataNew.A_DATA);
        // The single insertion fans out into four rows, one per pair of extension (.java or
        // __ALL_EXTENSIONS__) and author (anna or __ALL_AUTHORS__). "Anna" shows up lowercased.
        assertEquals(sb.toString(),
            "\n[MAIN, .java, __ALL_AUTHORS__] 0-1=[5,1] " +
                "\n[MAIN, .java, anna] 0-1=[5,1] " +
                "\n[MAIN, __ALL_EXTENSIONS__, __ALL_AUTHORS__] 0-1=[5,1] " +
                "\n[MAIN, __ALL_EXTENSIONS__, anna] 0-1=[5,1] ");
    }

    @Test
    public void testBucketDataCollectorNoCache() throws DbException, IOException {
        // At this depth the dump holds only per-file "data" rows, with no directory "cache" rows.
        Dir.setCacheDepth(-2);
        addData();
        // File rows hold per-bucket sums, not running totals. For example, test/test.java gets 7 +
        // 5 in bucket 0, giving [12,2], and 15 + 7 in bucket 1, giving [22,2]. A negative change
        // is stored as it is, as the -10 for test/test/test/test.java shows.
        assertEquals(dataCollector.toStringFull(),
            "\ndata/test.java data [TRUNK, .java, __ALL_AUTHORS__] 0-1=[8,1] " +
                "\ndata/test.java data [TRUNK, .java, anna] 0-1=[8,1] " +
                "\ndata/test.java data [TRUNK, __ALL_EXTENSIONS__, __ALL_AUTHORS__] 0-1=[8,1] " +
                "\ndata/test.java data [TRUNK, __ALL_EXTENSIONS__, anna] 0-1=[8,1] " +
                "\ntest/test/test/test.java data [TRUNK, .java, __ALL_AUTHORS__] 0-0=[23,1] 0-1=[-10,1] " +
                "\ntest/test/test/test.java data [TRUNK, .java, anna] 0-0=[23,1] 0-1=[-10,1] " +
                "\ntest/test/test/test.java data [TRUNK, __ALL_EXTENSIONS__, __ALL_AUTHORS__] 0-0=[23,1] 0-1=[-10,1] " +
                "\ntest/test/test/test.java data [TRUNK, __ALL_EXTENSIONS__, anna] 0-0=[23,1] 0-1=[-10,1] " +
                "\ntest/test.java data [TRUNK, .java, __ALL_AUTHORS__] 0-0=[12,2] 0-1=[22,2] " +
                "\ntest/test.java data [TRUNK, .java, anna] 0-0=[12,2] 0-1=[22,2] " +
                "\ntest/test.java data [TRUNK, __ALL_EXTENSIONS__, __ALL_AUTHORS__] 0-0=[12,2] 0-1=[22,2] " +
                "\ntest/test.java data [TRUNK, __ALL_EXTENSIONS__, anna] 0-0=[12,2] 0-1=[22,2] " +
                "\ntest/test.xml data [TRUNK, .xml, __ALL_AUTHORS__] 0-0=[25,2] 0-1=[20,1] " +
                "\ntest/test.xml data [TRUNK, .xml, anna] 0-0=[25,2] 0-1=[20,1] " +
                "\ntest/test.xml data [TRUNK, __ALL_EXTENSIONS__, __ALL_AUTHORS__] 0-0=[25,2] 0-1=[20,1] " +
                "\ntest/test.xml data [TRUNK, __ALL_EXTENSIONS__, anna] 0-0=[25,2] 0-1=[20,1] " +
                "\ntest/test2/test.java data [TRUNK, .java, __ALL_AUTHORS__] 0-0=[20,1] " +
                "\ntest/test2/test.java data [TRUNK, .java, anna] 0-0=[20,1] " +
                "\ntest/test2/test.java data [TRUNK, __ALL_EXTENSIONS__, __ALL_AUTHORS__] 0-0=[20,1] " +
                "\ntest/test2/test.java data [TRUNK, __ALL_EXTENSIONS__, anna] 0-0=[20,1] " +
                "\ntest.java data [TRUNK, .java, __ALL_AUTHORS__] 0-1=[20,2] " +
                "\ntest.java data [TRUNK, .java, anna] 0-1=[20,2] " +
                "\ntest.java data [TRUNK, __ALL_EXTENSIONS__, __ALL_AUTHORS__] 0-1=[20,2] " +
                "\ntest.java data [TRUNK, __ALL_EXTENSIONS__, anna] 0-1=[20,2] " +
                "\ntest2/test.java data [TRUNK, .java, __ALL_AUTHORS__] 0-0=[12,1] 0-1=[7,1] " +
                "\ntest2/test.java data [TRUNK, .java, anna] 0-0=[12,1] 0-1=[7,1] " +
                "\ntest2/test.java data [TRUNK, __ALL_EXTENSIONS__, __ALL_AUTHORS__] 0-0=[12,1] 0-1=[7,1] " +
                "\ntest2/test.java data [TRUNK, __ALL_EXTENSIONS__, anna] 0-0=[12,1] 0-1=[7,1] ");
    }

    @Test
    public void testBucketDataCollectorWithCache() throws DbException, IOException {
        // At this depth every indexed directory, including the root (printed with an empty name),
        // also gets "cache" rows that total the files below it.
        Dir.setCacheDepth(12);
        addData();

        // Root .java bucket 0 is 12 (test/test.java) + 20 (test/test2) + 12 (test2) + 23
        // (test/test/test) = 67 over 5 revisions. Adding test.xml's 25 gives the all-extensions
        // [92,7].
        assertEquals(dataCollector.toStringFull(),
            "\n cache [TRUNK, .java, __ALL_AUTHORS__] 0-0=[67,5] 0-1=[47,7] " +
                "\n cache [TRUNK, .java, anna] 0-0=[67,5] 0-1=[47,7] " +
                "\n cache [TRUNK, .xml, __ALL_AUTHORS__] 0-0=[25,2] 0-1=[20,1] " +
                "\n cache [TRUNK, .xml, anna] 0-0=[25,2] 0-1=[20,1] " +
                "\n cache [TRUNK, __ALL_EXTENSIONS__, __ALL_AUTHORS__] 0-0=[92,7] 0-1=[67,8] " +
                "\n cache [TRUNK, __ALL_EXTENSIONS__, anna] 0-0=[92,7] 0-1=[67,8] " +
                "\ndata cache [TRUNK, .java, __ALL_AUTHORS__] 0-1=[8,1] " +
                "\ndata cache [TRUNK, .java, anna] 0-1=[8,1] " +
                "\ndata cache [TRUNK, __ALL_EXTENSIONS__, __ALL_AUTHORS__] 0-1=[8,1] " +
                "\ndata cache [TRUNK, __ALL_EXTENSIONS__, anna] 0-1=[8,1] " +
                "\ndata/test.java data [TRUNK, .java, __ALL_AUTHORS__] 0-1=[8,1] " +
                "\ndata/test.java data [TRUNK, .java, anna] 0-1=[8,1] " +
                "\ndata/test.java data [TRUNK, __ALL_EXTENSIONS__, __ALL_AUTHORS__] 0-1=[8,1] " +
                "\ndata/test.java data [TRUNK, __ALL_EXTENSIONS__, anna] 0-1=[8,1] " +
                "\ntest cache [TRUNK, .java, __ALL_AUTHORS__] 0-0=[55,4] 0-1=[12,3] " +
                "\ntest cache [TRUNK, .java, anna] 0-0=[55,4] 0-1=[12,3] " +
                "\ntest cache [TRUNK, .xml, __ALL_AUTHORS__] 0-0=[25,2] 0-1=[20,1] " +
                "\ntest cache [TRUNK, .xml, anna] 0-0=[25,2] 0-1=[20,1] " +
                "\ntest cache [TRUNK, __ALL_EXTENSIONS__, __ALL_AUTHORS__] 0-0=[80,6] 0-1=[32,4] " +
                "\ntest cache [TRUNK, __ALL_EXTENSIONS__, anna] 0-0=[80,6] 0-1=[32,4] " +
                "\ntest/test cache [TRUNK, .java, __ALL_AUTHORS__] 0-0=[23,1] 0-1=[-10,1] " +
                "\ntest/test cache [TRUNK, .java, anna] 0-0=[23,1] 0-1=[-10,1] " +
                "\ntest/test cache [TRUNK, __ALL_EXTENSIONS__, __ALL_AUTHORS__] 0-0=[23,1] 0-1=[-10,1] " +
                "\ntest/test cache [TRUNK, __ALL_EXTENSIONS__, anna] 0-0=[23,1] 0-1=[-10,1] " +
                "\ntest/test/test cache [TRUNK, .java, __ALL_AUTHORS__] 0-0=[23,1] 0-1=[-10,1] " +
                "\ntest/test/test cache [TRUNK, .java, anna] 0-0=[23,1] 0-1=[-10,1] " +
                "\ntest/test/test cache [TRUNK, __ALL_EXTENSIONS__, __ALL_AUTHORS__] 0-0=[23,1] 0-1=[-10,1] " +
                "\ntest/test/test cache [TRUNK, __ALL_EXTENSIONS__, anna] 0-0=[23,1] 0-1=[-10,1] " +
                "\ntest/test/test/test.java data [TRUNK, .java, __ALL_AUTHORS__] 0-0=[23,1] 0-1=[-10,1] " +
                "\ntest/test/test/test.java data [TRUNK, .java, anna] 0-0=[23,1] 0-1=[-10,1] " +
                "\ntest/test/test/test.java data [TRUNK, __ALL_EXTENSIONS__, __ALL_AUTHORS__] 0-0=[23,1] 0-1=[-10,1] " +
                "\ntest/test/test/test.java data [TRUNK, __ALL_EXTENSIONS__, anna] 0-0=[23,1] 0-1=[-10,1] " +
                "\ntest/test.java data [TRUNK, .java, __ALL_AUTHORS__] 0-0=[12,2] 0-1=[22,2] " +
                "\ntest/test.java data [TRUNK, .java, anna] 0-0=[12,2] 0-1=[22,2] " +
                "\ntest/test.java data [TRUNK, __ALL_EXTENSIONS__, __ALL_AUTHORS__] 0-0=[12,2] 0-1=[22,2] " +
                "\ntest/test.java data [TRUNK, __ALL_EXTENSIONS__, anna] 0-0=[12,2] 0-1=[22,2] " +
                "\ntest/test.xml data [TRUNK, .xml, __ALL_AUTHORS__] 0-0=[25,2] 0-1=[20,1] " +
                "\ntest/test.xml data [TRUNK, .xml, anna] 0-0=[25,2] 0-1=[20,1] " +
                "\ntest/test.xml data [TRUNK, __ALL_EXTENSIONS__, __ALL_AUTHORS__] 0-0=[25,2] 0-1=[20,1] " +
                "\ntest/test.xml data [TRUNK, __ALL_EXTENSIONS__, anna] 0-0=[25,2] 0-1=[20,1] " +
                "\ntest/test2 cache [TRUNK, .java, __ALL_AUTHORS__] 0-0=[20,1] " +
                "\ntest/test2 cache [TRUNK, .java, anna] 0-0=[20,1] " +
                "\ntest/test2 cache [TRUNK, __ALL_EXTENSIONS__, __ALL_AUTHORS__] 0-0=[20,1] " +
                "\ntest/test2 cache [TRUNK, __ALL_EXTENSIONS__, anna] 0-0=[20,1] " +
                "\ntest/test2/test.java data [TRUNK, .java, __ALL_AUTHORS__] 0-0=[20,1] " +
                "\ntest/test2/test.java data [TRUNK, .java, anna] 0-0=[20,1] " +
                "\ntest/test2/test.java data [TRUNK, __ALL_EXTENSIONS__, __ALL_AUTHORS__] 0-0=[20,1] " +
                "\ntest/test2/test.java data [TRUNK, __ALL_EXTENSIONS__, anna] 0-0=[20,1] " +
                "\ntest.java data [TRUNK, .java, __ALL_AUTHORS__] 0-1=[20,2] " +
                "\ntest.java data [TRUNK, .java, anna] 0-1=[20,2] " +
                "\ntest.java data [TRUNK, __ALL_EXTENSIONS__, __ALL_AUTHORS__] 0-1=[20,2] " +
                "\ntest.java data [TRUNK, __ALL_EXTENSIONS__, anna] 0-1=[20,2] " +
                "\ntest2 cache [TRUNK, .java, __ALL_AUTHORS__] 0-0=[12,1] 0-1=[7,1] " +
                "\ntest2 cache [TRUNK, .java, anna] 0-0=[12,1] 0-1=[7,1] " +
                "\ntest2 cache [TRUNK, __ALL_EXTENSIONS__, __ALL_AUTHORS__] 0-0=[12,1] 0-1=[7,1] " +
                "\ntest2 cache [TRUNK, __ALL_EXTENSIONS__, anna] 0-0=[12,1] 0-1=[7,1] " +
                "\ntest2/test.java data [TRUNK, .java, __ALL_AUTHORS__] 0-0=[12,1] 0-1=[7,1] " +
                "\ntest2/test.java data [TRUNK, .java, anna] 0-0=[12,1] 0-1=[7,1] " +
                "\ntest2/test.java data [TRUNK, __ALL_EXTENSIONS__, __ALL_AUTHORS__] 0-0=[12,1] 0-1=[7,1] " +
                "\ntest2/test.java data [TRUNK, __ALL_EXTENSIONS__, anna] 0-0=[12,1] 0-1=[7,1] ");

    }

    /**
     * Registers a small tree in the index, then records revisions in two batches, with the bucket
     * queries checked between them. Both dump tests depend on these exact values.
     */
    private void addData() throws DbException, IOException {
        Path path1 = new Path("/test.java");
        Path path2 = new Path("/test/test.java");
        Path path2xml = new Path("/test/test.xml");
        Path path3 = new Path("/data/test.java");

        Path path4 = new Path("/test/test/test/test.java");
        Path path5 = new Path("/test/test2/test.java");
        Path path6 = new Path("/test2/test.java");

        // The root and every directory and file are indexed before any revision is recorded. Index
        // paths have no leading slash, while the revision paths above have one.
        con.addDirToIndex(new Path(""));

        con.addDirToIndex(new Path("data/"));
        con.addFileToIndex(new Path("data/test.java"));
        con.addDirToIndex(new Path("test/"));
        con.addDirToIndex(new Path("test/test/"));
        con.addDirToIndex(new Path("test/test/test/"));
        con.addFileToIndex(new Path("test/test/test/test.java"));
        con.addFileToIndex(new Path("test/test.java"));
        con.addFileToIndex(new Path("test/test.xml"));
        con.addDirToIndex(new Path("test/test2/"));
        con.addFileToIndex(new Path("test/test2/test.java"));
        con.addFileToIndex(new Path("test.java"));

        con.addDirToIndex(new Path("test2/"));
        con.addFileToIndex(new Path("test2/test.java"));

        // First batch. Bucket 0 (date1) gets 7 + 5 + 5 = 17 from 3 revisions, and bucket 1 (date2)
        // gets 10 + 15 + 7 + 20 + 8 = 60 from 5.
        dataCollector.addRevision(path1, "TRUNK", date2, 10, "Anna", false, 0);
        dataCollector.addRevision(path2, "TRUNK", date2, 15, "Anna", false, 0);
        dataCollector.addRevision(path2, "TRUNK", date1, 7, "Anna", false, 0);
        dataCollector.addRevision(path2, "TRUNK", date1, 5, "Anna", false, 0);
        dataCollector.addRevision(path2xml, "TRUNK", date1, 5, "Anna", false, 0);
        dataCollector.addRevision(path2, "TRUNK", date2, 7, "Anna", false, 0);
        dataCollector.addRevision(path2xml, "TRUNK", date2, 20, "Anna", false, 0);
        dataCollector.addRevision(path3, "TRUNK", date2, 8, "Anna", false, 0);

        ParameterSetQuery params = new ParameterSetQuery();
        params.setBranch("TRUNK");
        // Query results are running totals, with the bucket's own increment in brackets. Bucket 1
        // shows 17 + 60 = 77 (+60) and 3 + 5 = 8 (+5).
        assertEquals("{TRUNK={0={0=[17(+17),3(+3)], 1=[77(+60),8(+5)]}}}", dataCollector.getBuckets(params).toString());
        params.setPath(new Path("test"));
        // Restricted to "test": bucket 0 is still 17 from 3, and bucket 1 adds 15 + 7 + 20 = 42
        // from 3, so it shows 59 and 6.
        assertEquals("{TRUNK={0={0=[17(+17),3(+3)], 1=[59(+42),6(+3)]}}}", dataCollector.getBuckets(params).toString());
        params.setExtension(".java");
        // This replaces the "test" path with the parent of /test.java, so the query covers every
        // .java file in the tree.
        params.setPath(path1.getParent());
        // .java only: bucket 0 is 7 + 5 = 12 from 2, and bucket 1 adds 10 + 15 + 7 + 8 = 40 from
        // 4, giving 52 and 6.
        assertEquals("{TRUNK={0={0=[12(+12),2(+2)], 1=[52(+40),6(+4)]}}}", dataCollector.getBuckets(params).toString());

        // Second batch, after the queries. It adds deeper paths, a negative change and a second
        // date1 change to test.xml, which becomes [25,2].
        dataCollector.addRevision(path1, "TRUNK", date2, 10, "Anna", false, 0);
        dataCollector.addRevision(path4, "TRUNK", date2, -10, "Anna", false, 0);
        dataCollector.addRevision(path5, "TRUNK", date1, 20, "Anna", false, 0);
        dataCollector.addRevision(path6, "TRUNK", date1, 12, "Anna", false, 0);
        dataCollector.addRevision(path4, "TRUNK", date1, 23, "Anna", false, 0);
        dataCollector.addRevision(path6, "TRUNK", date2, 7, "Anna", false, 0);
        dataCollector.addRevision(path2xml, "TRUNK", date1, 20, "Anna", false, 0);

    }

    @Test
    public void testBucketData() {
        // BucketDataDiffs on its own, with no database: add(key, bucket, a, b) sums a and b into
        // that bucket under the key.
        BucketDataDiffs bucketData = new BucketDataDiffs("TRUNK");
        bucketData.add(0L,0, 20, 10);
        bucketData.add(0L,1, 15, 25);
        bucketData.add(0L,1, 10, 20);
        bucketData.add(0L,2, 1, 3);
        // Bucket 1 gets 15 + 10 = 25 and 25 + 20 = 45. Buckets hold plain sums, not running
        // totals, and the branch name is not printed.
        assertEquals("{0={0=[20,10], 1=[25,45], 2=[1,3]}}", bucketData.toString());
    }
}
