/*
 * Checks that the job fixes recorded in the simplejob dump reach the cache, EyeQL queries and the
 * changeset searcher. The assertions rely on changeset 1 fixing testjob, changeset 2 fixing
 * CRU-1200 and really_long_job_name, and each changeset yielding exactly one revision for these
 * queries. cache and testHarness are inherited from P4TestBase. Exact matches, regex matches, job
 * field loading and the p4:jobsFixed return column are each checked against those facts.
 */
package com.evbevex.fisheye.perforce;

import com.evbevex.fisheye.cache.InternalRevisionCache;
import com.evbevex.fisheye.cache.RecentChangesParams2;
import com.evbevex.fisheye.csindex.RecentChangesSearcher2;
import com.evbevex.fisheye.perforce.client.P4Job;
import com.evbevex.fisheye.perforce.db.P4RevInfo;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.search.SearchResults;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;

/**
 * Tests the simple job format.
 */
public class SimpleJobTest extends P4TestBase {
    /**
     * Name handed to the base class to pick the dump fixture these tests assert against.
     */
    @Override
    protected String getDumpName() {
        return "simplejob";
    }

    @Test
    public void testJobSlurping() throws DbException {
        P4ChangeSet c = cache.getChangeSet("1");
        // Copied into a set so the count is of distinct jobs and the order from getFixes does not
        // matter.
        Set<String> fixes = new HashSet<String>(c.getFixes());
        Assert.assertEquals("Number of fixes is incorrect", 1, fixes.size());
        Assert.assertTrue("Fix is incorrect", fixes.contains("testjob"));
        c = cache.getChangeSet("2");
        fixes = new HashSet<String>(c.getFixes());
        Assert.assertEquals("Number of fixes is incorrect", 2, fixes.size());
        Assert.assertTrue("Fix is incorrect", fixes.contains("CRU-1200"));
        Assert.assertTrue("Fix is incorrect", fixes.contains("really_long_job_name"));
    }

    @Test
    public void testFixesEyeQL() throws Exception {
        // Exact match on one job id: only changeset 2 fixes CRU-1200, so one revision is expected.
        SearchResults collator = testHarness.evaluateQuery("select revisions from dir / where p4:jobid =  \"CRU-1200\"");
        int size = collator.size();
        Assert.assertEquals("Result set incorrect size", 1, size);
        SearchResults.RevisionResultsIterator results = collator.iterateRevisions(0);
        FileRevision rev = results.nextItem();
        Assert.assertEquals("Incorrect revision returned", "2", rev.getChangeSetId());
        // Check Blah
        collator = testHarness.evaluateQuery("select revisions from dir / where p4:jobid =  \"Blah\"");
        // No job in the dump is named Blah, so the result is empty.
        size = collator.size();
        Assert.assertEquals("Result set incorrect size", 0, size);
        // really_long_job_name should be fixed
        collator = testHarness.evaluateQuery("select revisions from dir / where p4:jobid =  \"really_long_job_name\"");
        size = collator.size();
        Assert.assertEquals("Result set incorrect size", 1, size);
        results = collator.iterateRevisions(0);
        rev = results.nextItem();
        Assert.assertEquals("Incorrect revision returned", "2", rev.getChangeSetId());
        // testjob should be fixed
        collator = testHarness.evaluateQuery("select revisions from dir / where p4:jobid =  \"testjob\"");
        size = collator.size();
        Assert.assertEquals("Result set incorrect size", 1, size);
        results = collator.iterateRevisions(0);
        rev = results.nextItem();
        Assert.assertEquals("Incorrect revision returned", "1", rev.getChangeSetId());
    }

    @Test
    public void testFixesRegexEyeQL() throws Exception {
        // The regex matches CRU-1200 but neither testjob nor really_long_job_name, so only
        // changeset 2 is returned.
        SearchResults collator = testHarness.evaluateQuery("select revisions from dir / where p4:jobid =~  \"CRU-[0-9]+\"");
        int size = collator.size();
        Assert.assertEquals("Result set incorrect size", 1, size);
        SearchResults.RevisionResultsIterator results = collator.iterateRevisions(0);
        FileRevision rev = results.nextItem();
        Assert.assertEquals("Incorrect revision returned", "2", rev.getChangeSetId());
        // Check Blah
        collator = testHarness.evaluateQuery("select revisions from dir / where p4:jobid =~  \"Blah?\"");
        // "Blah?" accepts "Bla" or "Blah", and no fixed job has either name, so the count is zero.
        size = collator.size();
        Assert.assertEquals("Result set incorrect size", 0, size);
        // really_long_job_name should be fixed
        collator = testHarness.evaluateQuery("select revisions from dir / where p4:jobid =~  \"(really_|long_|job_|name)+\"");
        // The alternation repeats to spell out really_long_job_name, so changeset 2 matches.
        size = collator.size();
        Assert.assertEquals("Result set incorrect size", 1, size);
        results = collator.iterateRevisions(0);
        rev = results.nextItem();
        Assert.assertEquals("Incorrect revision returned", "2", rev.getChangeSetId());
        // testjob should be fixed
        collator = testHarness.evaluateQuery("select revisions from dir / where p4:jobid =~  \"testjob\"");
        size = collator.size();
        Assert.assertEquals("Result set incorrect size", 1, size);
        results = collator.iterateRevisions(0);
        rev = results.nextItem();
        Assert.assertEquals("Incorrect revision returned", "1", rev.getChangeSetId());
        // everything should be fixed
        collator = testHarness.evaluateQuery("select revisions from dir / where p4:jobid =~  \".*\"");
        // ".*" matches every job, so both changesets come back, and the next lines also pin their
        // order as csid 1 then 2.
        size = collator.size();
        Assert.assertEquals("Result set incorrect size", 2, size);
        results = collator.iterateRevisions(0);
        rev = results.nextItem();
        Assert.assertEquals("Incorrect csid", "1", rev.getChangeSetId());
        // The cast requires revisions from this Perforce repository to be P4RevInfo, which carries
        // the set of fixed jobs.
        Set<String> fixes = ((P4RevInfo) rev).getFixedJobs();
        Assert.assertTrue("Changeset (fixes: " + fixes + ") doesn't fix testjob", fixes.contains("testjob"));
        rev = results.nextItem();
        Assert.assertEquals("Incorrect csid", "2", rev.getChangeSetId());
        fixes = ((P4RevInfo) rev).getFixedJobs();
        Assert.assertTrue("Changeset (fixes: " + fixes + ") doesn't fix CRU-1200", fixes.contains("CRU-1200"));
        Assert.assertTrue("Changeset (fixes: " + fixes + ") doesn't fix really_long_job_name", fixes.contains("really_long_job_name"));
    }

    @Test
    public void testJobLoading() throws DbException {
        // Loads the job itself rather than a fix link; its User field must read testuser.
        P4Job job = cache.getJob("CRU-1200");
        Assert.assertNotNull(job);
        Assert.assertEquals("User field not retrieved", "testuser", job.getField("User"));
    }

    @Test
    public void testJobsFixedReturnClause() throws Exception {
        // Column 0 of each row is csid and column 1 is p4:jobsFixed, read as a String array. Rows
        // arrive in csid order 1, 2, as the assertions below require.
        SearchResults collator = testHarness.evaluateQuery("select revisions from dir / return csid, p4:jobsFixed");
        int size = collator.size();
        Assert.assertEquals("Result set incorrect size", 2, size);
        SearchResults.TabularResultsIterator resultsIterator = collator.iterateData(0);
        SearchResults.ResultRow row0 = resultsIterator.nextRow();
        String[] jobsFixed0 = row0.getStringArray(1);
        Assert.assertEquals(1, jobsFixed0.length);
        Assert.assertEquals("testjob", jobsFixed0[0]);
        SearchResults.ResultRow row1 = resultsIterator.nextRow();
        String[] jobsFixed1 = row1.getStringArray(1);
        Set<String> fixedJobs = new HashSet<String>();
        // Changeset 2 fixes two jobs; a set makes the check independent of array order.
        fixedJobs.addAll(Arrays.asList(jobsFixed1));
        Assert.assertEquals(2, fixedJobs.size());
        Assert.assertTrue(fixedJobs.contains("CRU-1200"));
        Assert.assertTrue(fixedJobs.contains("really_long_job_name"));
    }

    @Test
    public void testChangesetSearch() {
        // The cache is cast to InternalRevisionCache for this searcher. The test makes no
        // assertions, so it passes as long as the search for CRU-1200 runs without throwing; the
        // result is only printed.
        RecentChangesSearcher2 recentChangesSearcher2 = new RecentChangesSearcher2((InternalRevisionCache) cache);
        RecentChangesParams2 params = new RecentChangesParams2();
        params.setP4JobFixed("CRU-1200");
        System.out.println(recentChangesSearcher2.findRecentChangeSets(params));
    }
}
