/*
 * Checks how ChangeSetHolder orders a changeset's branch names and how the shared activity
 * comparators treat holders. Each test builds a changeset from an anonymous DummyChangeSet or a
 * TestChangeSetImpl, pairs it with a mocked Context, and asserts on the result. getSortedBranches
 * must put the context's default branch first and sort the rest by name. The ascending and
 * descending comparators must equate holders for the same revision, time and repository, and must
 * separate holders whose repository names differ.
 */
package com.evbevex.fisheye.web;

import com.atlassian.fisheye.activity.ActivityItemComparators;
import com.evbevex.fisheye.model.manager.CommitterUserMappingManager;
import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.rep.ChangeSetImplTest;
import com.evbevex.fisheye.rep.DummyChangeSet;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.not;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

public class ChangeSetHolderTest {

    /**
     * Recreated before every test by setUp, so stubbing such as getDefaultBranch in one test never
     * leaks into another; unstubbed calls return Mockito's defaults.
     */
    private ChangeSetHolder.Context contextMock;

    @Before
    public void setUp() throws Exception {
        contextMock = mock(ChangeSetHolder.Context.class);
    }

    @Test
    public void testGetSortedBranches() throws Exception {
        // The branches come from a HashSet, whose iteration order is unspecified, so any ordering
        // seen in the asserts has to come from getSortedBranches itself.
        ChangeSet cs = new DummyChangeSet() {
            @Override
            public Set<String> getBranches() {
                Set<String> branches = new HashSet<String>();
                branches.add("master");
                branches.add("default");
                branches.add("mainline");
                branches.add("trunk");
                branches.add("branch-1");
                branches.add("20pc-seb-html-emails");
                return branches;
            }
        };


        when(contextMock.getDefaultBranch()).thenReturn("mainline");

        ChangeSetHolder csHolder = new ChangeSetHolder(cs, contextMock, true, new DummyCommitterUserMappingManager());

        Iterable<String> branches = csHolder.getSortedBranches();

        Iterator<String> iterator = branches.iterator();

        // hasNext is checked before next so that an empty result fails with this message rather
        // than with NoSuchElementException.
        assertThat("Branches are not empty", iterator.hasNext(), is(true));

        // By name alone "mainline" would come fourth; here it is moved to the front because it
        // matches the stubbed default branch.
        assertThat("First branch is the default branch", iterator.next(), is("mainline"));
        // The rest follow plain String order: "20pc-seb-html-emails" precedes "branch-1" because
        // the digit '2' sorts before any lowercase letter.
        assertThat(iterator.next(), is("20pc-seb-html-emails"));
        assertThat(iterator.next(), is("branch-1"));
        assertThat(iterator.next(), is("default"));
        assertThat(iterator.next(), is("master"));
        assertThat(iterator.next(), is("trunk"));

        // Confirms the default branch is not repeated among the sorted rest, so exactly six
        // entries come back.
        assertThat("There are no more branches", iterator.hasNext(), is(false));
    }


    @Test
    public void testGetSortedBranchesWithNoDefault() throws Exception {
        ChangeSet cs = new DummyChangeSet() {
            @Override
            public Set<String> getBranches() {
                Set<String> branches = new HashSet<String>();
                branches.add("master");
                branches.add("default");
                branches.add("mainline");
                branches.add("trunk");
                branches.add("branch-1");
                branches.add("20pc-seb-html-emails");
                return branches;
            }
        };

        // without a default branch the branches are sorted purely by name
        when(contextMock.getDefaultBranch()).thenReturn(null);

        ChangeSetHolder csHolder = new ChangeSetHolder(cs, contextMock, true, new DummyCommitterUserMappingManager());

        Iterable<String> branches = csHolder.getSortedBranches();

        Iterator<String> iterator = branches.iterator();

        assertThat("Branches are not empty", iterator.hasNext(), is(true));

        assertThat(iterator.next(), is("20pc-seb-html-emails"));
        assertThat(iterator.next(), is("branch-1"));
        assertThat(iterator.next(), is("default"));
        // With no default, "mainline" keeps its alphabetical slot between "default" and "master".
        assertThat(iterator.next(), is("mainline"));
        assertThat(iterator.next(), is("master"));
        assertThat(iterator.next(), is("trunk"));

        assertThat("There are no more branches", iterator.hasNext(), is(false));
    }

    @Test
    public void testSorting() throws Exception {
        // One timestamp is shared by all three changesets, so time cannot break ties between them.
        Date now = new Date();
        
        CommitterUserMappingManager committerUserMappingManager = mock(CommitterUserMappingManager.class);

        // changeset holder 1 from repo1, same as its duplicate
        ChangeSetHolder.Context contextRep1 = mock(ChangeSetHolder.Context.class);
        when(contextRep1.getRepoName()).thenReturn("rep1");
        // cs1 and cs1Dup are distinct objects built from the same revision "123", time and
        // repository "rep1", so a result of 0 shows the comparison works by value rather than by
        // identity.
        ChangeSetHolder cs1 = new ChangeSetHolder(new ChangeSetImplTest.TestChangeSetImpl("123", now.getTime(), "rep1"), contextRep1, false, committerUserMappingManager);
        ChangeSetHolder cs1Dup = new ChangeSetHolder(new ChangeSetImplTest.TestChangeSetImpl("123", now.getTime(), "rep1"), contextRep1, false, committerUserMappingManager);

        // changeset holder 2 from repo2
        ChangeSetHolder.Context contextRep2 = mock(ChangeSetHolder.Context.class);
        when(contextRep2.getRepoName()).thenReturn("rep2");
        // Only the repository differs from cs1 ("rep2" in both the changeset and its context), so
        // a non-zero result shows the repository name takes part in the comparison.
        ChangeSetHolder cs2 = new ChangeSetHolder(new ChangeSetImplTest.TestChangeSetImpl("123", now.getTime(), "rep2"), contextRep2, false, committerUserMappingManager);

        assertThat("same changesets from same repo equal by compareTo (asc)", ActivityItemComparators.asc().compare(cs1, cs1Dup), is(0));
        assertThat("changesets from different repositories, even when made at the same time and with same revision number, differ (asc)", ActivityItemComparators.asc().compare(cs1, cs2), not(is(0)));
        // The same expectations are repeated for desc, so both orderings must agree on which
        // holders tie and which do not.
        assertThat("same changesets from same repo equal by compareTo (desc)", ActivityItemComparators.desc().compare(cs1, cs1Dup), is(0));
        assertThat("changesets from different repositories, even when made at the same time and with same revision number, differ (desc)", ActivityItemComparators.desc().compare(cs1, cs2), not(is(0)));
    }
}
