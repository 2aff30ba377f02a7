/*
 * Indexes three paths, Test/Test.java, test/Test.java and test/test.java, into an InfinityDB store
 * and adds one revision of each to a BucketGraph. One test runs it case-sensitive and the other
 * case-insensitive. setUp empties the store through an InfinityDBConnector and works out the
 * revision dates. tearDown wipes the data, closes the handle, deletes the file and puts the Dir
 * cache depth back. The assertions compare toStringFull output, which gives one row per file for
 * each pairing of extension and author.
 */
package com.atlassian.fisheye.bucket;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.infinitydb.InfinityDbHandle;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.impl.CommonStringTables;
import com.evbevex.fisheye.test.FisheyeTestEnv;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Checks that BucketGraph keeps or merges files whose names differ only in case, depending on its case sensitivity.
 */
public final class CaseSensitivityTest
{

    private String filename = "testdb.idb";
    private File dbFile = new File(FisheyeTestEnv.WORKSPACE_DIR, "output/" + filename);
    /**
     * Opened when the field is set; JUnit 4 makes a new instance for each test, so each test gets
     * its own handle, which tearDown closes.
     */
    private InfinityDbHandle dbh = new InfinityDbHandle(dbFile);
    private InfinityDBConnector con;
    Date date1;
    Date date2;
    private TimeZone tzDefault = TimeZone.getTimeZone("Australia/Perth");


    @Before
    public void setUp() throws Exception
    {
        // The connector and each test's BucketGraph are built on the same dbh. deleteAllData
        // clears anything a previous run left in the file.
        con = new InfinityDBConnector(dbh, "test", true, new CommonStringTables(dbh));
        con.deleteAllData();

        // Start of day bucket 1 in tzDefault; every revision in both tests is added at date1, so
        // all of them fall into a single bucket.
        date1 = new Period(PeriodUnit.DAY, 1, tzDefault).getStartDate();
        date2 = new Period(PeriodUnit.DAY, 2, tzDefault).getStartDate();
    }

    @After
    public void tearDown() throws Exception
    {
        con.deleteAllData();
        dbh.close();
        dbFile.delete();
        // Each test sets the static Dir cache depth to -1, so it is put back to 6 here to keep the
        // change from reaching other tests.
        Dir.setCacheDepth(6);
    }

    @Test
    public void testCaseSensitive() throws DbException, IOException
    {
        // The third argument is true, so paths that differ only in case stay as separate files.
        BucketGraph bucketGraph = new BucketGraph(dbh, "test", true, new CommonStringTables(dbh), null);
        Dir.setCacheDepth(-1);
        con.addDirToIndex(Path.ROOT);
        // Add "Test" and "test"
        con.addDirToIndex(new Path("Test"));
        con.addFileToIndex(new Path("Test/Test.java"));
        con.addDirToIndex(new Path("test"));
        con.addFileToIndex(new Path("test/Test.java"));
        con.addFileToIndex(new Path("test/test.java"));

        bucketGraph.addRevision(new Path("Test/Test.java"), "TRUNK", date1, 10, "Carol", false, 0);
        bucketGraph.addRevision(new Path("test/Test.java"), "TRUNK", date1, 7, "Carol", false, 0);
        bucketGraph.addRevision(new Path("test/test.java"), "TRUNK", date1, 22, "Carol", false, 0);

        // The author Carol is stored in lowercase as carol. Each revision is also counted under
        // __ALL_EXTENSIONS__ and __ALL_AUTHORS__, which gives four rows per file, each holding
        // [lines, revisions].
        Assert.assertEquals(bucketGraph.toStringFull(), "\n" +
                "Test/Test.java data [TRUNK, .java, __ALL_AUTHORS__] 0-0=[10,1] " +
                "\nTest/Test.java data [TRUNK, .java, carol] 0-0=[10,1] " +
                "\nTest/Test.java data [TRUNK, __ALL_EXTENSIONS__, __ALL_AUTHORS__] 0-0=[10,1] " +
                "\nTest/Test.java data [TRUNK, __ALL_EXTENSIONS__, carol] 0-0=[10,1] " +
                "\ntest/Test.java data [TRUNK, .java, __ALL_AUTHORS__] 0-0=[7,1] " +
                "\ntest/Test.java data [TRUNK, .java, carol] 0-0=[7,1] " +
                "\ntest/Test.java data [TRUNK, __ALL_EXTENSIONS__, __ALL_AUTHORS__] 0-0=[7,1] " +
                "\ntest/Test.java data [TRUNK, __ALL_EXTENSIONS__, carol] 0-0=[7,1] " +
                "\ntest/test.java data [TRUNK, .java, __ALL_AUTHORS__] 0-0=[22,1] " +
                "\ntest/test.java data [TRUNK, .java, carol] 0-0=[22,1] " +
                "\ntest/test.java data [TRUNK, __ALL_EXTENSIONS__, __ALL_AUTHORS__] 0-0=[22,1] " +
                "\ntest/test.java data [TRUNK, __ALL_EXTENSIONS__, carol] 0-0=[22,1] ");

    }

    @Test
    public void testCaseInsensitive() throws DbException, IOException
    {
        // The third argument is false, so paths are compared without regard to case.
        BucketGraph bucketGraph = new BucketGraph(dbh, "test", false, new CommonStringTables(dbh), null);
        Dir.setCacheDepth(-1);
        con.addDirToIndex(Path.ROOT);
        // Add "Test" and "test"
        con.addDirToIndex(new Path("Test"));
        con.addFileToIndex(new Path("Test/Test.java"));
        con.addDirToIndex(new Path("test"));
        con.addFileToIndex(new Path("test/Test.java"));
        con.addFileToIndex(new Path("test/test.java"));

        // In [39,3] the 3 counts the three revisions merged under the lowercase path: one each of
        // 10, 7 and 22 lines.
        bucketGraph.addRevision(new Path("Test/Test.java"), "TRUNK", date1, 10, "Carol", false, 0);
        bucketGraph.addRevision(new Path("test/Test.java"), "TRUNK", date1, 7, "Carol", false, 0);
        bucketGraph.addRevision(new Path("test/test.java"), "TRUNK", date1, 22, "Carol", false, 0);

        // all files end up as lowercase, so there should be only one entry for this file now, and linecount should be 39
        Assert.assertEquals(bucketGraph.toStringFull(), "\n" +
                "test/test.java data [TRUNK, .java, __ALL_AUTHORS__] 0-0=[39,3] " +
                "\ntest/test.java data [TRUNK, .java, carol] 0-0=[39,3] " +
                "\ntest/test.java data [TRUNK, __ALL_EXTENSIONS__, __ALL_AUTHORS__] 0-0=[39,3] " +
                "\ntest/test.java data [TRUNK, __ALL_EXTENSIONS__, carol] 0-0=[39,3] ");

    }

}
