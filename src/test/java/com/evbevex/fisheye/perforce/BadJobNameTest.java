/*
 * Checks that a Perforce job fix named "-d" is kept after the "bad_job_name" dump is ingested,
 * both on change set 2 and through an EyeQL query, with case-insensitive matching.
 */
package com.evbevex.fisheye.perforce;

import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.search.SearchResults;

import java.util.HashSet;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;

public class BadJobNameTest extends P4TestBase
{

    protected String getDumpName()
    {
        return "bad_job_name";
    }

    public boolean getCaseSensitive()
    {
        return false;
    }

    @Test
    public void testBadJobName() throws DbException
    {
        P4ChangeSet p4ChangeSet = cache.getChangeSet("2");

        // Copying into a HashSet drops duplicate fix names, so the size check counts distinct
        // jobs.
        Set<String> fixes = new HashSet<String>(p4ChangeSet.getFixes());
        Assert.assertEquals("Number of fixes is incorrect", 1, fixes.size());
        Assert.assertTrue("Fix is incorrect", fixes.contains("-d"));


    }

    @Test
    public void testBadJobNameEyeQL() throws Exception
    {
        // The job id is written as a quoted string literal, and exactly one revision in the whole
        // tree must carry it.
        SearchResults collator = testHarness.evaluateQuery("select revisions from dir / where p4:jobid =  \"-d\"");
        int size = collator.size();
        Assert.assertEquals("Result set incorrect size", 1, size);
    }
}
