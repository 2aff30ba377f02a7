/*
 * Tests ViewCommitGraphAction.getRecentlyActiveBranches. A subclass of the action serves an
 * in-memory revision cache of twelve changesets, each on its own branch and one month apart, and
 * repository lookups are mocked. In both cases the result has five entries, with "default" first.
 * For an HG repository the next entries are "root:" and the branches of the newest changesets. For
 * SVN, "root:" is absent and the next four are branch9 down to branch6.
 */
package com.evbevex.fisheye.vis;

import com.atlassian.fecru.util.ListIterable;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.RepositoryConfig;
import com.evbevex.fisheye.ScmType;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.config.RepositoryManager;
import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.DummyChangeSet;
import com.evbevex.fisheye.rep.DummyRevisionCache;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.util.SortedList;
import com.evbevex.fisheye.web.DummyCommitterUserMappingManager;
import com.google.common.collect.Sets;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mockito;

public class ViewCommitGraphActionTest
{
    /**
     * A changeset stub with its own id, date and single branch; every other ChangeSet method comes
     * from DummyChangeSet.
     */
    private static class TestChangeSet extends DummyChangeSet
    {
        private final String csid;
        private final long createDate;
        private final Set<String> branches;


        private TestChangeSet(final String csid, final long createDate, final String branch)
        {
            this.csid = csid;
            this.createDate = createDate;
            this.branches = Sets.newHashSet(branch);
        }

        @Override
        public String getId()
        {
            return csid;
        }

        @Override
        public long getDate()
        {
            return createDate;
        }

        @Override
        public Date getDateValue()
        {
            return new Date(createDate);
        }

        @Override
        public Set<String> getBranches()
        {
            return branches;
        }
    }

    /**
     * A non-static inner class whose anonymous cache reads the outer test's state. Null is passed
     * for every collaborator except the repository manager and the committer mapping manager.
     */
    private class TestViewRepositoryGraphAction extends ViewCommitGraphAction
    {
        private final List<ChangeSet> changesets;
        private final String defaultBranch;

        private TestViewRepositoryGraphAction(final RepositoryManager repositoryManager, final String defaultBranch, final List<ChangeSet> changesets)
        {
            super(repositoryManager, null, null, null, null, null, null, null, null, new DummyCommitterUserMappingManager());
            this.defaultBranch = defaultBranch;
            this.changesets = changesets;
        }


        /**
         * This initializer runs after super(...) but before the constructor body assigns
         * defaultBranch and changesets. It works because the anonymous cache reads those fields
         * only when its methods are called.
         */
        private RevisionCache revCache = new DummyRevisionCache()
        {
            @Override
            public String getDefaultBranch()
            {
                return defaultBranch;
            }

            @Override
            public FileRevision findFileRevision(final Path path, final String revision) throws DbException
            {
                return null;
            }

            @Override
            public ListIterable<ChangeSet> getChangeSets()
            {
                return new ListIterable<ChangeSet>()
                {
                    // The list is kept in date order, so iterator() walks oldest first.
                    // iteratorFromEnd() starts past the last element, so previous() yields the
                    // newest first.
                    public ListIterator<ChangeSet> iterator()
                    {
                        return changesets.listIterator();
                    }

                    public ListIterator<ChangeSet> iteratorFromEnd()
                    {
                        return changesets.listIterator(changesets.size());
                    }
                };
            }
        };

        @Override
        protected RevisionCache getRevisionCache()
        {
            return revCache;
        }
    }

    /**
     * The comparator orders changesets by date ascending, so the newest-first additions in setUp
     * end up with "zero" first and "root" last.
     */
    private List<ChangeSet> changesets = new SortedList<ChangeSet>(
            (left, right) -> left.getDateValue().compareTo(right.getDateValue())
    );

    @Before
    public void setUp() throws Exception
    {
        changesets.clear();
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss");
        // "root" on branch "root:" is the newest and "ten" on "default" is next. parseMillis uses
        // the default time zone, which is harmless because only the relative order matters.
        createChangeSet(changesets, "root", formatter.parseMillis("2011/05/01 12:10:11"), "root:");
        createChangeSet(changesets, "ten", formatter.parseMillis("2011/04/01 12:10:11"), "default");
        createChangeSet(changesets, "nine", formatter.parseMillis("2011/03/01 12:10:11"), "branch9");
        createChangeSet(changesets, "eight", formatter.parseMillis("2011/02/01 12:10:11"), "branch8");
        createChangeSet(changesets, "seven", formatter.parseMillis("2011/01/01 12:10:11"), "branch7");
        createChangeSet(changesets, "six", formatter.parseMillis("2010/12/01 12:10:11"), "branch6");
        createChangeSet(changesets, "five", formatter.parseMillis("2010/11/01 12:10:11"), "branch5");
        createChangeSet(changesets, "four", formatter.parseMillis("2010/10/01 12:10:11"), "branch4");
        createChangeSet(changesets, "three", formatter.parseMillis("2010/09/01 12:10:11"), "branch3");
        createChangeSet(changesets, "two", formatter.parseMillis("2010/08/01 12:10:11"), "branch2");
        createChangeSet(changesets, "one", formatter.parseMillis("2010/07/01 12:10:11"), "branch1");
        createChangeSet(changesets, "zero", formatter.parseMillis("2010/06/01 12:10:11"), "branch0");
    }

    private void createChangeSet(final List<ChangeSet> changesetsForIds, final String csid, final long createDate, final String branchName)
    {
        ChangeSet cs = new TestChangeSet(csid, createDate, branchName);
        changesetsForIds.add(cs);
    }

    @Test
    public void testGetRecentlyActiveBranches() throws Exception
    {
        final String repoName = "Test";

        RepositoryHandle repositoryHandle = Mockito.mock(RepositoryHandle.class);
        RepositoryConfig repositoryConfig = Mockito.mock(RepositoryConfig.class);
        RepositoryManager repositoryManager = Mockito.mock(RepositoryManager.class);

        Mockito.when(repositoryHandle.getName()).thenReturn(repoName);
        Mockito.when(repositoryHandle.getCfg()).thenReturn(repositoryConfig);
        // The type is read from the mocked config at call time, so re-stubbing it later switches
        // these same mocks to SVN.
        Mockito.when(repositoryConfig.getRepositoryType()).thenReturn(ScmType.HG);
        Mockito.when(repositoryManager.getRepository(repoName)).thenReturn(repositoryHandle);

        // first test Mercurial
        TestViewRepositoryGraphAction action = new TestViewRepositoryGraphAction(repositoryManager, "default", changesets);
        // This name must match the key stubbed on the mocked manager, or getRepository returns
        // Mockito's default null.
        action.setRepoName(repoName);

        Set<String> recentlyActiveBranches = action.getRecentlyActiveBranches();

        // Default branch is always included for Mercurial
        Assert.assertEquals(5, recentlyActiveBranches.size());
        // Order is asserted by iterating, so the returned set must keep insertion order: default
        // first, then branches from newest to oldest.
        Iterator<String> iterator = recentlyActiveBranches.iterator();
        Assert.assertEquals("default", iterator.next());
        Assert.assertEquals("root:", iterator.next());
        Assert.assertEquals("branch9", iterator.next());
        Assert.assertEquals("branch8", iterator.next());
        Assert.assertEquals("branch7", iterator.next());
        Assert.assertFalse(iterator.hasNext());

        // Now test non Mercurial

        // We want a new instance of the action so fields are not retained between calls
        action = new TestViewRepositoryGraphAction(repositoryManager, "default", changesets);
        action.setRepoName(repoName);

        // This re-stubbing happens after the new action is built; it still applies because the
        // type is looked up during getRecentlyActiveBranches.
        Mockito.when(repositoryConfig.getRepositoryType()).thenReturn(ScmType.SVN);
        recentlyActiveBranches = action.getRecentlyActiveBranches();

        // default is included by default on all non-Mercurial repositories
        iterator = recentlyActiveBranches.iterator();
        Assert.assertEquals("default", iterator.next());
        // "root:" from the newest changeset is skipped for SVN, so the four entries after default
        // are branch9 through branch6.
        Assert.assertEquals("branch9", iterator.next());
        Assert.assertEquals("branch8", iterator.next());
        Assert.assertEquals("branch7", iterator.next());
        Assert.assertEquals("branch6", iterator.next());
        Assert.assertFalse(iterator.hasNext());
    }
}
