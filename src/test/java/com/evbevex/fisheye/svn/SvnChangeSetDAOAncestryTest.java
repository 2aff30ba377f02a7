/*
 * Runs the shared non-DVCS changeset ancestry tests against a Subversion cache loaded from the
 * "ancestry" dump, and overrides four cases with Subversion-specific expectations. The base class
 * gets its cache through a supplier. Each call of the supplier sets up a fresh SvnTestBase and
 * wraps its cache in a DisposableRevisionCache. Calling dispose on that wrapper tears down the
 * same SvnTestBase. Before comparing, the base class applies a comment filter that drops the
 * changesets Subversion records when a branch is copied.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.rep.impl.ancestry.ChangeSetDAOAncestryTestBase;
import com.evbevex.fisheye.rep.impl.ancestry.NonDvcsChangeSetDAOAncestryTestBase;
import com.google.common.base.Predicate;
import com.google.common.base.Supplier;

import org.junit.Test;

public class SvnChangeSetDAOAncestryTest extends NonDvcsChangeSetDAOAncestryTestBase
{
    /**
     * Supplier.get cannot throw checked exceptions, so any failure in setUp is rethrown wrapped in
     * a RuntimeException and reaches the base class as an unchecked error.
     */
    private static final Supplier<ChangeSetDAOAncestryTestBase.DisposableRevisionCache> REVISION_CACHE_SUPPLIER = () -> {
        try {
            SvnTestBase test = new SvnTestBase()
            {
                @Override
                protected String getDumpFile()
                {
                    return "ancestry";
                }
            };
            test.setUp();
            return new ChangeSetDAOAncestryTestBase.DisposableRevisionCache()
            {
                @Override
                public RevisionCache getCache()
                {
                    // getCache is cast to RevisionCache. If the test base supplied any other cache
                    // type, the cast would fail with a ClassCastException.
                    return (RevisionCache) test.getCache();
                }

                @Override
                public void dispose() throws Exception
                {
                    // Tearing down the captured SvnTestBase here ties the cache's lifetime to this
                    // wrapper, so the base class must call dispose once it is done with the cache.
                    test.tearDown();
                }
            };
        } catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    };

    /**
     * Excludes any changeset whose comment begins with "created branch", such as the copy commit
     * that creates a branch. The matching is a plain prefix check and is case-sensitive.
     */
    private static final Predicate<ChangeSet> NON_BRANCH_CREATION_CHANGESET = changeSet -> !changeSet.getComment().startsWith("created branch");

    public SvnChangeSetDAOAncestryTest()
    {
        super(REVISION_CACHE_SUPPLIER);
    }

    @Override
    public Predicate<ChangeSet> getCommentFilter()
    {
        return NON_BRANCH_CREATION_CHANGESET;
    }

    @Override
    @Test
    public void testCaseD() throws Exception
    {
        // On the default branch, case-d expects commits d6, d5-merge, d3 and d2 in that order,
        // with d4 given separately as the branch point rather than in the commit list.
        testCase(getCache().getDefaultBranch(), "case-d", ancestry().commmits("commit-d6", "commit-d5-merge", "commit-d3", "commit-d2").branchPoint("commit-d4"));
    }

    @Override
    @Test
    public void testCaseE() throws Exception
    {
        testCase(getCache().getDefaultBranch(), "case-e", ancestry().commmits("commit-e7", "commit-e6-merge", "commit-e5", "commit-e4", "commit-e2").branchPoint("commit-e3"));
    }

    @Override
    @Test
    public void testCaseN() throws Exception
    {
        testCase(getCache().getDefaultBranch(), "case-n", ancestry().commmits("commit-n6-merge", "commit-n5", "commit-n4", "commit-n3", "commit-n2").branchPoint("commit-n1"));
    }

    @Override
    @Test
    public void testCaseS() throws Exception
    {
        // case-s is the smallest case: one expected commit, s3, with s2 as its branch point.
        testCase(getCache().getDefaultBranch(), "case-s", ancestry().commmits("commit-s3").branchPoint("commit-s2"));
    }
}
