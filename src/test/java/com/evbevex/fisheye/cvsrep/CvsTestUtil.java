/*
 * Builds a standalone CVS revision cache over a CVSROOT directory without booting the application.
 * It ensures a Spring context with a blame fallback cache exists, then creates a repository,
 * temporary Lucene and InfinityDB stores, and an indexing context with a mocked modification
 * tracker. It walks the repository tree to index each file's history before wrapping these pieces
 * in a CvsCache.
 */
package com.evbevex.fisheye.cvsrep;

import com.evbevex.crucible.util.DummyEventPublisher;
import com.evbevex.fisheye.FisheyeTestUtil;
import com.evbevex.fisheye.LicenseEnforcer;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.RepositoryConfig;
import com.evbevex.fisheye.RepositoryModificationTracker;
import com.evbevex.fisheye.config.AllowRules;
import com.evbevex.fisheye.config.BlameScmFallbackCache;
import com.evbevex.fisheye.config.IndexingConfig;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.crossrepo.BranchIndexer;
import com.evbevex.fisheye.crossrepo.PathIndexer;
import com.evbevex.fisheye.crossrepo.PathIndexerCache;
import com.evbevex.fisheye.cvsrep.cache.CvsCache;
import com.evbevex.fisheye.cvsrep.cache.infdb.InfDbRevisionInfoCache;
import com.evbevex.fisheye.infinitydb.InfinityDbHandle;
import com.evbevex.fisheye.lucene.CrossRepLuceneIndex;
import com.evbevex.fisheye.lucene.LuceneConnection;
import com.evbevex.fisheye.lucene.LuceneIndexes;
import com.evbevex.fisheye.rep.IndexingContext;
import com.evbevex.fisheye.rep.RepositoryStatus;
import com.evbevex.fisheye.rep.impl.CommonIndexer;
import com.evbevex.fisheye.rep.impl.NullLicenseEnforcer;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.lucene.analysis.SimpleAnalyzer;
import org.mockito.Mockito;
import org.springframework.context.support.StaticApplicationContext;

public class CvsTestUtil {
    private static final String REPO_NAME = "test";

    /**
     * Shared by every cache built here. isOfIndexableSize accepts any path and length, regardless
     * of the 100*1024 = 102400 byte value returned by getMaxIndexableSize.
     */
    private static final IndexingConfig indexingConfig = new IndexingConfig() {
        // Created once with the class, so every getStatus call returns the same instance.
        private final RepositoryStatus status = new RepositoryStatus(REPO_NAME);

        public boolean isContentIndexingEnabled() {
            return true;
        }

        public long getMaxIndexableSize() {
            return 100*1024;
        }

        public boolean isOfIndexableSize(Path path, long length, String reason) {
            return true;
        }

        public RepositoryStatus getStatus() {
            return status;
        }
    };

    public static CvsCache makeRevisionCache(File cvsroot) throws Exception {
        // Uses the default CVS encoding from CvsScmConfig.
        return makeRevisionCache(cvsroot, CvsScmConfig.DEFAULT_CVS_ENCODING);
    }
    public static CvsCache makeRevisionCache(File cvsroot, Charset cs) throws Exception {
        // a BlameScmFallbackCache must be available from the Spring context
        if (!SpringContext.isSetup()) {
            final StaticApplicationContext context = new StaticApplicationContext();
            SpringContext.setApplicationContext(context);
            context.registerSingleton("blameScmFallbackCache", BlameScmFallbackCache.class);
        }

        // The allow rules are built from two empty lists.
        CvsRepository rep = new CvsRepository(REPO_NAME, new AllowRules(new ArrayList<>(), new ArrayList<>()), cvsroot, cs);
        LuceneConnection<LuceneIndexes> idx = new LuceneConnection<LuceneIndexes>
                (FisheyeTestUtil.createTempFile("fisheye"), new SimpleAnalyzer(), LuceneIndexes.activeValues());
        LicenseEnforcer licenseEnforcer = new NullLicenseEnforcer();

        // Each call makes a new temporary directory that holds both the InfinityDB data file and
        // the cross-repository index.
        File cachedir = FisheyeTestUtil.createTempDir("fisheye");
        InfinityDbHandle dbh = new InfinityDbHandle(new File(cachedir,"data.bin"));

        CrossRepLuceneIndex crossRepLuceneIndex = new CrossRepLuceneIndex(cachedir);

        RepositoryModificationTracker modificationTracker = Mockito.mock(RepositoryModificationTracker.class);
        IndexingContext indexingContext = new IndexingContext(crossRepLuceneIndex, null, null,
                modificationTracker,
                new PathIndexer(crossRepLuceneIndex, new PathIndexerCache(new DummyEventPublisher())),
                new BranchIndexer(crossRepLuceneIndex));

        InfDbRevisionInfoCache db = new InfDbRevisionInfoCache(Mockito.mock(RepositoryConfig.class),
                indexingContext, dbh, licenseEnforcer);
        // The database has to be open before fudgeScan indexes into it.
        db.open();

        // Populates the store from the root down before the CvsCache is built over it.
        fudgeScan(db,rep,Path.ROOT);

        return new CvsCache(-1L, -1, db, idx, rep, indexingConfig, new CommonIndexer(),
                licenseEnforcer, null, indexingContext, new RepositoryStatus(REPO_NAME));
    }

    /**
     * Indexes one directory's file histories as a single batch and commits them, then recurses
     * depth first into each subdirectory. A directory with no files still indexes an empty list
     * and commits.
     */
    private static void fudgeScan(InfDbRevisionInfoCache db, CvsRepository rep, Path path) throws Exception {
        Path[] files = rep.listFiles(path);
        List<RcsFileHistoryFactory.Result> hists = new LinkedList<RcsFileHistoryFactory.Result>();
        for (Path file : files) {
            RcsFileHistory hist = rep.getFileHistoryInfo(file);
            // Only the history is supplied; the first Result argument is null.
            hists.add(new RcsFileHistoryFactory.Result(null,hist));
        }
        db.index(hists);
        db.commit();

        Path[] subdirs = rep.listDirs(path);
        for (Path dir : subdirs) {
            fudgeScan(db,rep,dir);
        }
    }
}
