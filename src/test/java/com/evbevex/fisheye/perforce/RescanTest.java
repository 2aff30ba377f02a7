/*
 * Checks that rescanning a range of Perforce changelists re-reads their metadata and re-indexes
 * only those changelists. setUp borrows a P4Client from the cache and reads its private executor
 * by reflection. createTestJob and fix use that executor to run raw job and fix commands. tearDown
 * returns the client before the base teardown. testRescan links job FE-868 to changelist 4 and
 * checks the job query finds it only after rescan("4", "4"). The second test reads the cross-repo
 * metadata index directly.
 */
package com.evbevex.fisheye.perforce;

import com.atlassian.fecru.search.index.service.DocInfoManager;
import com.evbevex.fisheye.cache.RecentChangesParams2;
import com.evbevex.fisheye.crossrepo.ChangesetDocInfo;
import com.evbevex.fisheye.crossrepo.ChangesetQueryBuilder;
import com.evbevex.fisheye.csindex.RecentChangesSearcher2;
import com.evbevex.fisheye.lucene.CrossRepLuceneIndexes;
import com.evbevex.fisheye.perforce.client.P4CliUtils;
import com.evbevex.fisheye.perforce.client.P4Client;
import com.evbevex.fisheye.perforce.client.P4ClientException;
import com.evbevex.fisheye.perforce.client.P4Exec;
import com.evbevex.fisheye.perforce.client.P4OutputLineProcessor;
import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.search.SearchResults;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class RescanTest extends P4TestBase {

    private P4Exec p4Exec;
    private P4Client p4Client;


    @Override
    protected String getDumpName() {
        return "basic";
    }


    @Override
    @Before
    public void setUp() throws Exception {
        super.setUp();

        p4Client = getCache().allocateClient();

        // the client's executor is private, so read it reflectively
        Field execField = P4Client.class.getDeclaredField("exec");
        execField.setAccessible(true);
        p4Exec = (P4Exec) execField.get(p4Client);

    }

    @Override
    @After
    public void tearDown() throws Exception {
        // The client borrowed in setUp goes back to the cache before the base teardown runs.
        getCache().returnClient(p4Client);

        super.tearDown();
    }

    @Test
    public void testRescan() throws Exception {
        RepositoryEngine engine = testHarness.getEngine();

        RecentChangesSearcher2 searcher = new RecentChangesSearcher2(engine);
        RecentChangesParams2 params = new RecentChangesParams2();

        List<ChangeSet> changeSets = searcher.findRecentChangeSets(params);
        // The same count of four is checked after the rescan, so re-reading changelist 4 must not
        // add a second changeset.
        Assert.assertEquals(4, changeSets.size());

        // check job id query result
        SearchResults collator = testHarness.evaluateQuery("select revisions from dir / where p4:jobid =  \"FE-868\"");

        int size = collator.size();
        // No changeset carries job FE-868 yet.
        Assert.assertEquals("Result set incorrect size", 0, size);

        createTestJob("FE-868");

        // The link is made only on the server; the rescan below re-reads changelist 4 so the query
        // can find it.
        fix(4L, "FE-868");

        // now rescan and see changes
        engine.rescan("4", "4");
        collator = testHarness.evaluateQuery("select revisions from dir / where p4:jobid =  \"FE-868\"");

        size = collator.size();
        Assert.assertEquals("Result set incorrect size", 1, size);

        changeSets = searcher.findRecentChangeSets(params);
        Assert.assertEquals(4, changeSets.size());

    }


    /**
     * Make sure we only reindex the changelists that need to be reindexed.
     */
    @Test
    public void rescanShouldOnlyReindexRequestedChangelists() throws Exception {
        // Rescans changelists 3 through 4 of the four in the dump.
        getEngine().rescan("3", "4");

        // The assertions run inside the callback. The flag set at its end proves the callback ran
        // to completion, so the test cannot pass if withIndexSearcher skipped it.
        final AtomicBoolean testsRan = new AtomicBoolean(false);

        getEngine().getCrossRepLuceneIndex().getConnection().withIndexSearcher(CrossRepLuceneIndexes.METADATA, indexSearcher -> {

            DocInfoManager<ChangesetDocInfo> man = new DocInfoManager<ChangesetDocInfo>(null, indexSearcher.getIndexReader());
            // The first query keeps changeset docs whose indexed value lies between Long.MIN_VALUE
            // and 0, which the assertions expect to be exactly the rescanned ones. The second
            // query takes every changeset doc. Both return only changeset IDs, with
            // Integer.MAX_VALUE as the result limit.
            List<String> reindexedCsDocs = man.findDocs(ChangesetQueryBuilder.newCrossRepoBuilder().changesetsOnly().indexedBetween(Long.MIN_VALUE, 0L).build(), ChangesetDocInfo.CONVERTER_CSID_ONLY, Integer.MAX_VALUE);
            List<String> allCsDocs = man.findDocs(ChangesetQueryBuilder.newCrossRepoBuilder().changesetsOnly().build(), ChangesetDocInfo.CONVERTER_CSID_ONLY, Integer.MAX_VALUE);

            // Changesets 3 and 4 should have been re-indexed
            MatcherAssert.assertThat(reindexedCsDocs, Matchers.containsInAnyOrder("3", "4"));
            // All should still exist
            MatcherAssert.assertThat(allCsDocs, Matchers.containsInAnyOrder("1", "2", "3", "4"));
            testsRan.set(true);

            // The result of withIndexSearcher is discarded; null just satisfies the callback's
            // return type.
            return null;
        });

        Assert.assertTrue(testsRan.get());
    }


    /**
     * Pipes a job spec into "job -i" through the executor and ignores all output lines. A non-null
     * status from executeCommand is treated as failure and thrown. The Description text is
     * indented on the next line, as the spec format expects for a field's body.
     */
    public void createTestJob(String jobName) throws P4ClientException {
        List<String> command = P4CliUtils.tokenizeCommand("job -i");
        String input = "Job: " + jobName + "\n" +
            "Status: open\n" +
            "User: testUser\n" +
            "Description:\n" +
            " Test Job";

        String status = p4Exec.executeCommand(command, input,
            new P4OutputLineProcessor() {
                @Override
                public void processLine(String infoLine, int counter) throws P4ClientException {
                }
            }
        );
        if (status != null) {
            throw new P4ClientException("Exception creating job " + status);
        }
    }

    /**
     * Builds the command from its arguments; for example, fix(4L, "FE-868") gives "fix -c 4
     * FE-868" before tokenizing. It sends no input. A non-null status is thrown as a
     * P4ClientException.
     */
    public void fix(long changeList, String... jobs) throws P4ClientException {
        StringBuilder commandStr = new StringBuilder("fix ");
        commandStr.append("-c ").append(changeList);
        for (String job : jobs) {
            commandStr.append(" ").append(job);
        }

        List<String> command = P4CliUtils.tokenizeCommand(commandStr.toString());
        String status = p4Exec.executeCommand(command, null,
            new P4OutputLineProcessor() {
                @Override
                public void processLine(String infoLine, int counter) throws P4ClientException {
                }
            }
        );

        if (status != null) {
            throw new P4ClientException("Exception applying fixes " + status);
        }
    }

}
