/*
 * Checks that a parsed RCS file history, once indexed into an InfDbRevisionInfoCache and
 * committed, reads back through the cache's FileHistEAV with the same path, binary flag, keyword
 * expansion, head and main branch. setUp builds a database handle in a temporary directory and
 * wraps it in a cache, using Mockito mocks for the repository config and the indexing context.
 * tearDown closes that handle.
 */
package com.evbevex.fisheye.cvsrep.cache.infdb;

import com.evbevex.fisheye.FisheyeTestUtil;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.RepositoryConfig;
import com.evbevex.fisheye.RepositoryModificationTracker;
import com.evbevex.fisheye.cvsrep.RcsFileHistoryFactory;
import com.evbevex.fisheye.cvsrep.cache.CvsFileHistory;
import com.evbevex.fisheye.infinitydb.InfinityDbHandle;
import com.evbevex.fisheye.rep.IndexingContext;
import com.evbevex.fisheye.rep.impl.NullLicenseEnforcer;

import java.io.File;
import java.util.Collections;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mockito;

public final class FileInfoEAVTest {

    private InfDbRevisionInfoCache cache;
    private InfinityDbHandle dbh;

    @Before
    public void setUp() throws Exception {
        File f = FisheyeTestUtil.createTempDir("fileinfoeavtest");
        dbh = new InfinityDbHandle(new File(f, "data.bin"));
        IndexingContext indexingContext = Mockito.mock(IndexingContext.class);
        RepositoryModificationTracker tracker = Mockito.mock(RepositoryModificationTracker.class);
        // Without this stub the mocked context would return null for its modification tracker.
        // With it, the cache gets a mock tracker instead.
        Mockito.when(indexingContext.getRepositoryModificationTracker()).thenReturn(tracker);
        cache = new InfDbRevisionInfoCache(Mockito.mock(RepositoryConfig.class), indexingContext, dbh, new NullLicenseEnforcer());
        // The cache is opened once here, before the test calls getFileHistEAV or index.
        cache.open();
    }

    @After
    public void tearDown() throws Exception {
        dbh.close();
    }

    @Test
    public void testCRUD() throws Exception {
        // Both paths go through the same cache in turn, so the second file is indexed into a store
        // that already holds the first.
        subtestCheckCRUD(new Path("test/testfiles/simple/simple1.txt"));
        subtestCheckCRUD(new Path("test/testfiles/CRU478/a.txt"));
    }

    private void subtestCheckCRUD(Path path) throws Exception {
        FileHistEAV eav = cache.getFileHistEAV();

        RcsFileHistoryFactory.Result hist = FisheyeTestUtil.parseTestRcsFile(path);
        cache.index(Collections.singletonList(hist));
        // The commit sits between index and load, so the read-back sees the committed history.
        cache.commit();

        CvsFileHistory h = eav.load(path, "foo");
        Assert.assertEquals(hist.getHistory().getPath(), h.getPath());
        Assert.assertEquals(hist.getHistory().isBinary(), h.isBinary());
        Assert.assertEquals(hist.getHistory().getExpand(), h.getExpand());
        Assert.assertEquals(hist.getHistory().getHead(), h.getHead());
        Assert.assertEquals(hist.getHistory().getMainBranch(), h.getMainBranch());
    }
}
