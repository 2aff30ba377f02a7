/*
 * Integration tests for Subversion-backed repositories. The fixture instances are loaded once for
 * the whole class. Each test then looks up a named repository through the Spring-managed manager,
 * acquires its engine and checks the engine's revision cache against figures known from the
 * fixture data: changeset counts, branch names, authors, line counts, oversize flags and copy
 * parents. The Disposer push in setUpClass is paired with the pop in tearDownClass. The svn10 test
 * runs only when an environment flag is on. The last test checks the native Subversion client
 * version against a system property.
 */
package com.atlassian.fisheye.reptest;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.config.RepositoryManager;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.fisheye.rep.TestFishEyeInstances;
import com.evbevex.fisheye.test.FisheyeTestEnv;
import com.evbevex.fisheye.util.Disposer;

import java.util.List;

import org.apache.subversion.javahl.SVNClient;
import org.hamcrest.Matchers;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SVNReposTest {

    /**
     * Refreshed before every test from the Spring context, which holds the manager only after
     * setUpClass has loaded the fixture instances.
     */
    private RepositoryManager repositoryManager;

    @BeforeClass
    public static void setUpClass() throws Exception
    {
        // The thread-level Disposer is pushed before the instances load, and tearDownClass pops
        // it, so these two calls must stay paired.
        Disposer.pushThreadInstance();
        TestFishEyeInstances.loadSanity1();
    }

    @AfterClass
    public static void tearDownClass()
    {
        Disposer.popThreadInstance();
        TestFishEyeInstances.stop();
    }

    @Before
    public void setup()
    {
        // Looked up per test, although the context it comes from is built only once per class.
        repositoryManager = SpringContext.getComponent(RepositoryManager.class, "repositoryManager");
    }

    @Test public void testSvnRepository() throws RepositoryHandle.StateException {
        RepositoryEngine repositoryEngine = repositoryManager.getRepository("svn").acquireEngine();
        RevisionCache<? extends ChangeSet> revisionCache = repositoryEngine.getRevisionCache();
        // Counting from the root path with a null second argument covers the whole repository,
        // which the fixture puts at 25 changesets.
        final long changeSets = revisionCache.countChangeSets(Path.ROOT, null);
        assertEquals(25L, changeSets);

        // Changeset ids here are Subversion revision numbers passed as strings, so "14" is
        // revision 14.
        final ChangeSet changeSet = revisionCache.getChangeSet("14");
        assertEquals("iterativeReviewsBranch", changeSet.getBranch());
        assertEquals(2L, changeSet.getFileRevisions().size());
        assertEquals("harper", changeSet.getAuthor());
    }

    @Test public void testSvnPropsRepository() throws RepositoryHandle.StateException {
        RepositoryEngine repositoryEngine = repositoryManager.getRepository("svnprops").acquireEngine();
        RevisionCache<? extends ChangeSet> revisionCache = repositoryEngine.getRevisionCache();
        final long changeSets = revisionCache.countChangeSets(Path.ROOT, null);
        assertEquals(4L, changeSets);

        // Looks up the file at revision "4". The fixture edit there both adds and removes exactly
        // one line.
        final FileRevision fileRevision = revisionCache.findFileRevision(new Path("trunk/foo.txt"), "4");
        assertEquals(1L, fileRevision.getLinesAdded());
        assertEquals(1L, fileRevision.getLinesRemoved());
    }

    @Test public void testSvnBibleRepository() throws RepositoryHandle.StateException {
        RepositoryEngine repositoryEngine = repositoryManager.getRepository("svn_bible").acquireEngine();
        RevisionCache<? extends ChangeSet> revisionCache = repositoryEngine.getRevisionCache();
        final long changeSets = revisionCache.countChangeSets(Path.ROOT, null);
        assertEquals(6L, changeSets);

        // bible.txt at revision 4 is treated as oversize.

        final FileHistory fileHistory = revisionCache.getFileHistory(new Path("bible.txt"));
        // Revision "4" is read from the file's full history rather than from findFileRevision, and
        // its oversize flag is then checked.
        final FileRevision revision = fileHistory.getRevision("4");
        assertEquals(1L, revision.getFileType());
        assertTrue(revision.isOversize());
    }

    @Test public void testSvn10Repository() throws RepositoryHandle.StateException {
        //only run if switched on
        RepositoryHandle svn10 = repositoryManager.getRepository("svn10");
        // The assumption comes after the handle lookup but before acquireEngine. When the flag is
        // not the string "true", the test is reported as skipped and no engine is acquired.
        Assume.assumeThat(FisheyeTestEnv.SVN10_ENABLED, Matchers.is("true"));
        RepositoryEngine repositoryEngine = svn10.acquireEngine();
        RevisionCache<? extends ChangeSet> revisionCache = repositoryEngine.getRevisionCache();

        final long changeSets = revisionCache.countChangeSets(Path.ROOT, null);
        assertEquals(327L, changeSets);

        final int branchesCount = revisionCache.getBranches().size();
        assertEquals(42L, branchesCount);

        // A branch-path count gives only the changesets under that branch, here 7 of the
        // repository's 327.
        final long changesetsOnBranch = revisionCache.countChangeSets(new Path("/branches/branch36/"), null);
        assertEquals(7L, changesetsOnBranch);

        // check file history
        final FileHistory fileHistory = revisionCache.getFileHistory(new Path("/trunk/dir0/file1.txt"));
        assertFalse(fileHistory.isBinary());
        // The history records where the trunk file first appears on each branch; on branch13 that
        // is revision 120.
        assertEquals("120", fileHistory.getFirstRevisionOnBranch("branch13"));
        assertTrue(fileHistory.containsRevision("129"));

        // check a FileRevision copy
        final FileRevision fileRevision = revisionCache.findFileRevision(new Path("/branches/branch12/dir0/dir1/file5.txt"), "111");
        assertTrue(fileRevision.isCopy());
        // The logical path drops the branches/branch12 prefix, so a copied file maps to the same
        // logical path as its trunk source.
        assertEquals(new Path("dir0/dir1/file5.txt"), fileRevision.getLogicalPath());

        final List<RevInfoKey> parents = fileRevision.getParents();
        assertEquals(1L, parents.size());
        // The copy made in revision 111 has a single parent: the trunk file at revision 110.
        assertEquals(new RevInfoKey(new Path("trunk/dir0/dir1/file5.txt"), "110"), parents.get(0));

    }

    @Test public void testSvnLibraryVersion() {
        final String expectedSvnVersion = System.getProperty("expected.svn.version");
        // If the system property is unset, the expected value is null and the comparison with the
        // client's version string fails.
        assertEquals(expectedSvnVersion, new SVNClient().getVersion().toString());
    }
}
