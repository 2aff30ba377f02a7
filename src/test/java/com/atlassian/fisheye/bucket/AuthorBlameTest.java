/*
 * Records one revision into a BucketGraph backed by a fresh InfinityDB file and compares the full
 * text dump of the graph with an expected string. The test shows how per-author line counts are
 * combined. Author names are lower-cased, and a total row sums the signed counts across all
 * authors. Each row appears under both the file extension and the all-extensions bucket, once as
 * cache and once as per-file data. Setup and teardown each delete the database file, so every run
 * starts empty.
 */
package com.atlassian.fisheye.bucket;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.infinitydb.InfinityDbHandle;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.impl.CommonStringTables;
import com.evbevex.fisheye.test.FisheyeTestEnv;
import com.evbevex.fisheye.util.SumMap;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public final class AuthorBlameTest {


    BucketGraph dataCollector;

    /**
     * The file is deleted before and after each test, so rows from an earlier run cannot show up
     * in the dump.
     */
    File dbFile = new File(FisheyeTestEnv.WORKSPACE_DIR, "output/testdb.idb");
    private InfinityDbHandle dbHandle;

    @Before
    public void setUp() throws Exception {
        if (dbFile.exists() && !dbFile.delete())
            throw new RuntimeException("Unable to delete Database file: " + dbFile.getAbsolutePath());
        dbHandle = new InfinityDbHandle(dbFile);
        // The string tables are built on the same handle as the graph, so both share one database.
        dataCollector = new BucketGraph(dbHandle, "test", true, new CommonStringTables(dbHandle), null);
    }

    @After
    public void tearDown() throws Exception {
        // The handle is closed before the file is deleted, so the delete runs on a file this test
        // no longer holds open.
        dbHandle.close();
        dataCollector = null;
        if (dbFile.exists() && !dbFile.delete())
            throw new RuntimeException("Unable to delete Database file: " + dbFile.getAbsolutePath());
    }

    @Test
    public void testAuthorBlame() throws DbException, IOException {
        InfinityDBConnector con = dataCollector.getConnector();
        // The path is registered with the connector before a revision is recorded against it.
        con.addFileToIndex(new Path("/test.java"));

        Object2IntMap<String> linecountByAuthor = new Object2IntOpenHashMap<String>();
        linecountByAuthor.put("Alice", 32);
        // Negative counts are accepted and kept with their sign. They lower the total instead of
        // being clamped to zero.
        linecountByAuthor.put("Mallory", -15);
        linecountByAuthor.put("Carol", -7);
        // "Alice" is passed both as a key in the count map and as a separate argument. In the
        // dump, only alice and the total get 1 in the second slot.
        dataCollector.addRevision(new Path("test.java"), "MAIN", 0, new SumMap<String>(linecountByAuthor), "Alice", false, 0L);
        // The rows are ordered by extension bucket and then by author. The total row is 32 + (-15)
        // + (-7) = 10 with a second value of 1. Carol and mallory keep their negative counts with
        // a second value of 0.
        Assert.assertEquals(dataCollector.toStringFull(), "\n" +
                " cache [MAIN, .java, __ALL_AUTHORS__] 0-0=[10,1] \n" +
                " cache [MAIN, .java, alice] 0-0=[32,1] \n" +
                " cache [MAIN, .java, carol] 0-0=[-7,0] \n" +
                " cache [MAIN, .java, mallory] 0-0=[-15,0] \n" +
                " cache [MAIN, __ALL_EXTENSIONS__, __ALL_AUTHORS__] 0-0=[10,1] \n" +
                " cache [MAIN, __ALL_EXTENSIONS__, alice] 0-0=[32,1] \n" +
                " cache [MAIN, __ALL_EXTENSIONS__, carol] 0-0=[-7,0] \n" +
                " cache [MAIN, __ALL_EXTENSIONS__, mallory] 0-0=[-15,0] \n" +
                "test.java data [MAIN, .java, __ALL_AUTHORS__] 0-0=[10,1] \n" +
                "test.java data [MAIN, .java, alice] 0-0=[32,1] \n" +
                "test.java data [MAIN, .java, carol] 0-0=[-7,0] \n" +
                "test.java data [MAIN, .java, mallory] 0-0=[-15,0] \n" +
                "test.java data [MAIN, __ALL_EXTENSIONS__, __ALL_AUTHORS__] 0-0=[10,1] \n" +
                "test.java data [MAIN, __ALL_EXTENSIONS__, alice] 0-0=[32,1] \n" +
                "test.java data [MAIN, __ALL_EXTENSIONS__, carol] 0-0=[-7,0] \n" +
                "test.java data [MAIN, __ALL_EXTENSIONS__, mallory] 0-0=[-15,0] ");

    }
}
