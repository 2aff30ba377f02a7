/*
 * Checks, against mocked Perforce collaborators, which branches
 * P4RepoBranches.updateBranchMappings fetches from the client and stores back, based on branch
 * timestamps and stored branch specs. Each test passes its own maps and sets to
 * createP4RepoBranches, and the stubs read and write those same instances. A test can therefore
 * seed inputs, run an update, inspect what was fetched and stored, then change the inputs and run
 * again on the same object. The client stub reports current branch times and records every spec
 * fetch, while the overridden DAO supplies previously stored times and specs and records every
 * storeBranch call.
 */
package com.evbevex.fisheye.perforce;

import com.evbevex.fisheye.RepositoryConfig;
import com.evbevex.fisheye.perforce.client.P4Client;
import com.evbevex.fisheye.perforce.db.P4RevInfoDAO;
import com.evbevex.fisheye.rep.RepositoryStatus;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.mockito.invocation.InvocationOnMock;
import org.mockito.stubbing.Answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Matchers.anyLong;
import static org.mockito.Matchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

public class P4RepoBranchesTest {
    /**
     * Builds a P4RepoBranches wired to mocks whose answers come from the caller's collections:
     * fetchedBranches and storedBranchTimes are outputs that the stubs fill, and the other
     * arguments are read each time a stub is called, so changes made between updates take effect.
     */
    public P4RepoBranches createP4RepoBranches(final Map<String, Long> initialBranchTimes,
            final Map<String, Long> branchTimesFromClient,
            final Map<String, Long> storedBranchTimes,
            final Set<String> fetchedBranches,
            final Set<String> branchesInRepo,
            final Collection<P4BranchSpec> initialBranchSpecs) throws Exception {
        P4RepositoryInfo repositoryInfo = mock(P4RepositoryInfo.class);
        when(repositoryInfo.isCaseSensitive()).thenReturn(true);
        // A path counts as in the repository only if its first argument, the branch name, is in
        // branchesInRepo; the revision argument is ignored.
        when(repositoryInfo.isPathInRepo(anyString(), anyLong())).thenAnswer(new Answer<Boolean>() {
            public Boolean answer(InvocationOnMock invocation) throws Throwable {
                return branchesInRepo.contains((String)invocation.getArguments()[0]);
            }
        });

        RepositoryConfig config = mock(RepositoryConfig.class);
        when(config.getStatus()).thenReturn(new RepositoryStatus("foo"));

        P4Client client = mock(P4Client.class);
        // Returns the caller's map itself, so entries put into branchTimesFromClient after
        // construction are seen by later updates.
        when(client.getBranchUpdateTimes()).thenReturn(branchTimesFromClient);
        // Every spec fetch is logged in fetchedBranches, which is how the tests count the branches
        // that were rescanned.
        when(client.getBranchSpec(anyString())).thenAnswer(new Answer<P4BranchSpec>() {
            public P4BranchSpec answer(InvocationOnMock invocation) throws Throwable {
                String branchName = (String)invocation.getArguments()[0];
                fetchedBranches.add(branchName);
                return makeBranchSpec(branchName);
            }
        });
                
        P4Scanner scanner = mock(P4Scanner.class);
        when(scanner.getClient()).thenReturn(client);
        when(scanner.getRepositoryInfo()).thenReturn(repositoryInfo);
        when(scanner.getStatus()).thenReturn(new RepositoryStatus("foo"));

        // The DAO is built with null collaborators and only the two methods the tests observe are
        // overridden: loadBranches copies the seeded times and specs into the collections passed
        // in, and storeBranch records each branch's new time by name, a later store for the same
        // name overwriting the earlier one.
        P4RevInfoDAO fileRevDao = new P4RevInfoDAO(null, null, false, null, null) {
            @Override public void loadBranches(Map<String, Long> branchTimes, List<P4BranchSpec> branchSpecs) {
                branchTimes.putAll(initialBranchTimes);
                branchSpecs.addAll(initialBranchSpecs);
            }

            @Override
            public void storeBranch(P4BranchSpec branchSpec, long newTime) {
                storedBranchTimes.put(branchSpec.getName(), newTime);
            }
        };
        return new P4RepoBranches(fileRevDao, scanner) {};
    }

    /**
     * Builds a spec named after the branch with one mapping whose two path arguments are both the
     * branch name, the same shape the client stub returns.
     */
    private P4BranchSpec makeBranchSpec(String branchName) {
        P4BranchSpec spec = new P4BranchSpec(branchName);
        spec.addMapping(new P4BranchMapping(false, branchName, branchName));
        return spec;
    }

    @Test
    public void testTimeStampsAreHonouredAndUnmodifiedBranchesAreNotScannedAtStartup() throws Exception {
        Map<String, Long> initialBranchTimes = new HashMap<String, Long>();
        Map<String, Long> branchTimesFromClient = new HashMap<String, Long>();
        Map<String, Long> storedBranchTimes = new HashMap<String, Long>();
        Set<String> fetchedBranches = new HashSet<String>();
        Set<String> branchesInRepo = new HashSet<String>();
        List<P4BranchSpec> initialBranchSpecs = Arrays.asList(makeBranchSpec("baz"));

        // set up stored branch times
        initialBranchTimes.put("baz", 1L);

        // set up branch times from client
        branchTimesFromClient.put("foo", 1L);
        branchTimesFromClient.put("bar", 2L);
        branchTimesFromClient.put("baz", 1L);

        // foo, bar & baz should all be "in repo"
        branchesInRepo.add("foo");
        branchesInRepo.add("bar");
        branchesInRepo.add("baz");

        // First run: baz already has a stored time of 1 and a stored spec, and the client also
        // reports 1, so it is neither fetched nor stored; foo and bar are unknown, so both are
        // fetched and stored with the client's times 1 and 2.
        P4RepoBranches scanner = createP4RepoBranches(initialBranchTimes, branchTimesFromClient, storedBranchTimes, fetchedBranches, branchesInRepo, initialBranchSpecs);
        scanner.updateBranchMappings();

        assertEquals(2, storedBranchTimes.size());
        assertEquals(1l, (long)storedBranchTimes.get("foo"));
        assertEquals(2l, (long)storedBranchTimes.get("bar"));

        // Two fetches, for foo and bar; baz is absent because its stored time and spec were
        // already current.
        assertEquals(2, fetchedBranches.size());

        // set up stored branch times
        initialBranchTimes.put("foo", 1L);
        initialBranchTimes.put("bar", 2L);

        // set up branch times from client
        branchTimesFromClient.put("foo", 1L);
        branchTimesFromClient.put("bar", 3L);

        // Second run: stored times now equal what the first run wrote and only bar's client time
        // moves from 2 to 3, so bar alone should be fetched and stored; the output collections are
        // cleared so the assertions count this run only.
        storedBranchTimes.clear();
        fetchedBranches.clear();
        scanner.updateBranchMappings();

        assertEquals(1, storedBranchTimes.size());
        assertEquals(3l, (long)storedBranchTimes.get("bar"));

        assertEquals(1, fetchedBranches.size());
        assertTrue(fetchedBranches.contains("bar"));
    }

    @Test
    public void testOutOfRepoBranchesAreScannedOnceOnly() throws Exception {
        Map<String, Long> initialBranchTimes = new HashMap<String, Long>();
        Map<String, Long> branchTimesFromClient = new HashMap<String, Long>();
        Map<String, Long> storedBranchTimes = new HashMap<String, Long>();
        Set<String> fetchedBranches = new HashSet<String>();
        Set<String> branchesInRepo = new HashSet<String>();
        List<P4BranchSpec> initialBranchSpecs = Arrays.asList(makeBranchSpec("baz"));

        initialBranchTimes.put("baz", 1L);
        branchTimesFromClient.put("foo", 1L);
        branchTimesFromClient.put("baz", 1L);

        // branchesInRepo stays empty, so no branch is in the repository; foo is new and should be
        // fetched once and stored with time 1, while baz has a matching stored time and spec and
        // is left alone.
        P4RepoBranches scanner = createP4RepoBranches(initialBranchTimes, branchTimesFromClient, storedBranchTimes, fetchedBranches, branchesInRepo, initialBranchSpecs);
        scanner.updateBranchMappings();

        assertEquals(1, storedBranchTimes.size());
        assertEquals(1l, (long)storedBranchTimes.get("foo"));

        assertEquals(1, fetchedBranches.size());

        // re-run scan
        initialBranchTimes.put("baz", 1L);
        // Second run: foo is now stored at 1 while the client reports 2, so foo is expected to be
        // fetched again and stored at 2, with baz still unchanged.
        initialBranchTimes.put("foo", 1L);
        branchTimesFromClient.put("baz", 1L);
        branchTimesFromClient.put("foo", 2L);

        storedBranchTimes.clear();
        fetchedBranches.clear();
        scanner.updateBranchMappings();

        assertEquals(1, storedBranchTimes.size());
        assertEquals(2l, (long)storedBranchTimes.get("foo"));

        // Exactly one fetch per run, for foo, even though foo lies outside the repository.
        assertEquals(1, fetchedBranches.size());
    }

    @Test
    public void testBranchesWithTimestampsButNoBranchSpecAreScanned() throws Exception {
        Map<String, Long> initialBranchTimes = new HashMap<String, Long>();
        Map<String, Long> branchTimesFromClient = new HashMap<String, Long>();
        Map<String, Long> storedBranchTimes = new HashMap<String, Long>();
        Set<String> fetchedBranches = new HashSet<String>();
        Set<String> branchesInRepo = new HashSet<String>();
        // Unlike the other tests, no specs are seeded, so baz has a stored time but no stored
        // spec.
        List<P4BranchSpec> initialBranchSpecs = Lists.newArrayList();

        // set up stored branch time - note there's no branch spec
        initialBranchTimes.put("baz", 1L);

        // set up branch times from client
        branchTimesFromClient.put("foo", 1L);
        branchTimesFromClient.put("bar", 2L);
        branchTimesFromClient.put("baz", 1L);

        // foo, bar & baz should all be "in repo"
        branchesInRepo.add("foo");
        branchesInRepo.add("bar");
        branchesInRepo.add("baz");

        // baz's stored time matches the client's 1, yet with no stored spec it must still be
        // fetched and stored, so all three branches are fetched and stored with the client's
        // times.
        P4RepoBranches scanner = createP4RepoBranches(initialBranchTimes, branchTimesFromClient, storedBranchTimes, fetchedBranches, branchesInRepo, initialBranchSpecs);
        scanner.updateBranchMappings();

        assertEquals(3, storedBranchTimes.size());
        assertEquals(1l, (long)storedBranchTimes.get("foo"));
        assertEquals(2l, (long)storedBranchTimes.get("bar"));
        assertEquals(1l, (long)storedBranchTimes.get("baz"));

        assertEquals(3, fetchedBranches.size());
    }

}
