/*
 * Gives each test a BucketGraph over a newly created InfinityDB file in the workspace output
 * directory. Any file left from an earlier run is removed first, and the file is deleted again
 * after the test.
 */
package com.atlassian.fisheye.bucket;

import com.evbevex.fisheye.infinitydb.InfinityDbHandle;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.impl.CommonStringTables;
import com.evbevex.fisheye.test.FisheyeTestEnv;

import java.io.File;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public final class TimezoneLocaleTest
{
    BucketGraph dataCollector;
    File dbFile = new File(FisheyeTestEnv.WORKSPACE_DIR, "output/testdb.idb");
    private InfinityDbHandle dbHandle;

    @Before
    public void setUp() throws Exception
    {
        //clean up any existing db before running tests
        if (dbFile.exists() && !dbFile.delete())
        {
            throw new RuntimeException("Unable to delete Database file: " + dbFile.getAbsolutePath());
        }
        System.out.println("Deleted dbFile " + dbFile.getAbsolutePath());
        dbHandle = new InfinityDbHandle(dbFile);

        dataCollector = new BucketGraph(dbHandle, "test", true, new CommonStringTables(dbHandle), null);
    }

    @After
    public void tearDown() throws Exception
    {
        // The handle is closed before the file is deleted. A file that cannot be deleted fails the
        // teardown as well.
        dbHandle.close();
        dataCollector = null;
        if (dbFile.exists() && !dbFile.delete())
        {
            throw new RuntimeException("Unable to delete Database file: " + dbFile.getAbsolutePath());
        }
        System.out.println("Deleted dbFile " + dbFile.getAbsolutePath());
    }

    @Test
    public void testTimezone() throws DbException
    {
       Assert.assertTrue(true);
    }
}
