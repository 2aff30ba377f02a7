/*
 * Checks that a DVCS cache finds change sets by full or partial id and resolves a file's latest
 * revision through a lazy load. MyCache is a minimal concrete cache: it stubs the
 * repository-specific calls and supplies a real change-set DAO over a temporary database, plus a
 * mocked file-revision DAO. setup builds a new database file and cache before each test, and
 * teardown deletes the file. The partial-id test first stores four linked change sets through the
 * cache's DAO, then queries prefixes, suffixes and unrelated ids.
 */
package com.atlassian.fisheye.dvcs.db;

import com.atlassian.fisheye.dvcs.DvcsCache;
import com.atlassian.fisheye.dvcs.client.DvcsContext;
import com.evbevex.fisheye.LicenseEnforcer;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.ScmType;
import com.evbevex.fisheye.cache.RevisionIdentifier;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.infinitydb.InfinityDbHandle;
import com.evbevex.fisheye.lucene.LuceneConnection;
import com.evbevex.fisheye.lucene.LuceneIndexes;
import com.evbevex.fisheye.rep.Blame;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.IndexingContext;
import com.evbevex.fisheye.rep.Manifest;
import com.evbevex.fisheye.rep.RepositoryStatus;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.fisheye.rep.impl.NullLicenseEnforcer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import org.hamcrest.Matchers;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mockito;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.support.StaticApplicationContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * Loads the test repository context, which setApplicationContext then publishes for static
 * lookups.
 */
@ContextConfiguration("classpath:/test-repository-context.xml")
@RunWith(SpringJUnit4ClassRunner.class)
public class DvcsCacheTest implements ApplicationContextAware
{
    private static final String REPO_NAME = "test-repo";
    private File dbFile;
    private MyCache cache;
    private StaticApplicationContext context;
    /**
     * One mock per test instance, returned by MyCache.getFileRevisionDAO and passed to the
     * change-set DAO built in its constructor; the latest-revision test stubs it.
     */
    private DvcsRevInfoDAO<TestDvcsChangeSetDAO.TestDvcsRevInfo, TestDvcsChangeSetDAO.TestDvcsStringTables> revInfoDAO = Mockito.mock(DvcsRevInfoDAO.class);

    /**
     * Called by the Spring runner before the tests; storing the context in SpringContext lets code
     * that looks beans up statically find them.
     */
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException
    {
        SpringContext.setApplicationContext(applicationContext);
    }

    /**
     * Inner rather than static so it can hand out the enclosing test's mock.
     */
    private class MyCache extends DvcsCache<TestDvcsChangeSetDAO.TestDvcsRevInfo, TestDvcsChangeSetDAO.TestDvcsChangeSet, TestDvcsChangeSetDAO.TestDvcsStringTables>
    {
        private TestDvcsChangeSetDAO csDao;

        protected MyCache(RepositoryStatus status, long cacheSerial, int version, InfinityDbHandle dbh,
                          LuceneConnection<LuceneIndexes> luceneConnection, TestDvcsChangeSetDAO.TestDvcsStringTables stringTables,
                          LicenseEnforcer licenseEnforcer, IndexingContext indexingContext, String repositoryName, DvcsContext context)
        {
            super(status, cacheSerial, version, dbh, luceneConnection, stringTables, licenseEnforcer, indexingContext, repositoryName, context);
            // Returned by getChangeSetDAO and used directly by the test to store data; it shares
            // the cache's database handle, string tables and the mocked file-revision DAO.
            csDao = new TestDvcsChangeSetDAO(status, dbh, stringTables, revInfoDAO, licenseEnforcer);
        }

        public void getBinaryRevision(RevInfoKey key, OutputStream aOut) throws IOException, DbException
        {
        }

        public Map<Path, String> resolveRevisionsForPatch(Map<Path, RevisionIdentifier> patchRevisions) throws DbException
        {
            return null;
        }

        @Override
        public Blame getBlameFallback(RevInfoKey revInfoKey)
                throws DbException, IOException
        {
            return null;
        }

        public ScmType getRepositoryType()
        {
            return ScmType.HG;
        }

        public boolean isCaseSensitive()
        {
            return false;
        }

        @Override
        public DvcsRevInfoDAO<TestDvcsChangeSetDAO.TestDvcsRevInfo, TestDvcsChangeSetDAO.TestDvcsStringTables> getFileRevisionDAO()
        {
            return revInfoDAO;
        }

        @Override
        public DvcsChangeSetDAO<TestDvcsChangeSetDAO.TestDvcsRevInfo, TestDvcsChangeSetDAO.TestDvcsChangeSet, TestDvcsChangeSetDAO.TestDvcsStringTables> getChangeSetDAO()
        {
            return csDao;
        }

        protected DvcsContext getContext()
        {
            return null;
        }

        public Manifest<TestDvcsChangeSetDAO.TestDvcsRevInfo> getManifest(String csid) throws DbException
        {
            return null;
        }
    }

    @Before
    public void setup() throws IOException
    {
        // The helper returns a unique path with no file behind it, so the database starts empty
        // for each test.
        dbFile = TestDvcsChangeSetDAO.getInfDBTestFile("testdvcscachetest.idb");
        InfinityDbHandle dbHandle = new InfinityDbHandle(dbFile);
        TestDvcsChangeSetDAO.TestDvcsStringTables stringTables = new TestDvcsChangeSetDAO.TestDvcsStringTables(dbHandle);
        // Lucene connection, indexing context and DVCS context are null; the tests only exercise
        // change-set lookups and the latest-revision lookup.
        cache = new MyCache(new RepositoryStatus(REPO_NAME), 99, 99, dbHandle, null, stringTables, new NullLicenseEnforcer(), null, REPO_NAME, null);
    }

    @After
    public void teardown()
    {
        dbFile.delete();
    }

    @Test
    public void testGetExistsCSByPartialHash() throws Exception
    {
        // Stores four change sets whose 12-character ids share their first two characters and
        // differ at the third.
        TestDvcsChangeSetDAO.createSimpleTestData(cache.csDao);

        // Prefixes of 3 to 11 characters, from "cs0" up to "cs012345678" for CS0, must each
        // resolve to the one stored id they begin.
        for (int i = 3; i < TestDvcsChangeSetDAO.CS0.length(); ++i)
        {
            testExistsSubString(TestDvcsChangeSetDAO.CS0, i);
            testExistsSubString(TestDvcsChangeSetDAO.CS1, i);
            testExistsSubString(TestDvcsChangeSetDAO.CS2, i);
            testExistsSubString(TestDvcsChangeSetDAO.CS3, i);
        }

        // Dropping the first 1 to 11 characters, as in "s0123456789" for i = 1, gives strings that
        // begin none of the ids, so each must be reported absent.
        for (int i = 1; i < TestDvcsChangeSetDAO.CS0.length(); ++i)
        {
            testNotExistsSubString(TestDvcsChangeSetDAO.CS0, i);
            testNotExistsSubString(TestDvcsChangeSetDAO.CS1, i);
            testNotExistsSubString(TestDvcsChangeSetDAO.CS2, i);
            testNotExistsSubString(TestDvcsChangeSetDAO.CS3, i);
        }

        // Ids that were never stored must be absent, whether they are 40 characters long or
        // longer.
        Assert.assertFalse(cache.existsChangeSet("1111111111111111111111111111111111111111"));
        Assert.assertFalse(cache.existsChangeSet("aaaaaaaafffffffffffff5555555532283463784"));
        Assert.assertFalse(cache.existsChangeSet("abcdefabcdefabcdefabcdefabcdefabcdefabcd"));
        Assert.assertFalse(cache.existsChangeSet("2587349825749327590834275984375908324750"));
        Assert.assertFalse(cache.existsChangeSet("1111111111111111111111111111111122222222"));
        Assert.assertFalse(cache.existsChangeSet("11111111111111111111111111111111222222227597435987459"));
        // CS0 plus one extra character is absent: a query longer than a stored id does not match
        // it.
        Assert.assertFalse(cache.existsChangeSet("cs01234567891"));
        // A null id must give false.
        Assert.assertFalse(cache.existsChangeSet(null));
    }

    @Test
    public void getLatestFileRevision_shouldReturnLazyRev() throws Exception {
        Path path = new Path("/foobar");
        // The stubs say the path's latest revision id is 16 and that loadLazy(16) yields the mock,
        // so returning that same instance shows the cache went through loadLazy.
        Mockito.when(revInfoDAO.getLatestPathRevid(path)).thenReturn(16);
        TestDvcsChangeSetDAO.TestDvcsRevInfo rev = Mockito.mock(TestDvcsChangeSetDAO.TestDvcsRevInfo.class);
        Mockito.when(revInfoDAO.loadLazy(16)).thenReturn(rev);

        TestDvcsChangeSetDAO.TestDvcsRevInfo result = cache.getLatestFileRevision(path);
        Assert.assertThat(result, Matchers.sameInstance(rev));
    }

    private void testExistsSubString(String cs, int i) throws DbException
    {
        String partialHash = cs.substring(0, i);

        String testComment = "Looking for: \"" + partialHash + "\"";
        Assert.assertTrue(testComment, cache.existsChangeSet(partialHash));
        // Beyond existence, the partial id must fetch the change set whose full id is the original
        // string.
        Assert.assertEquals(testComment, cs, ((TestDvcsChangeSetDAO.TestDvcsChangeSet) cache.getChangeSet(partialHash)).getId());
    }

    private void testNotExistsSubString(String cs, int i) throws DbException
    {
        String partialHash = cs.substring(i);
        Assert.assertFalse("Looking for: \"" + partialHash + "\"", cache.existsChangeSet(partialHash));
    }
}
