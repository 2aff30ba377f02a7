package com.evbevex.fisheye.cvsrep;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.BaseRevisionCache;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.cvsrep.cache.CachedCvsRepository;
import com.evbevex.fisheye.cvsrep.cache.CachedCvsRepositoryUpdater;
import com.evbevex.fisheye.cvsrep.cache.MutableRevisionInfoCache;
import com.evbevex.fisheye.cvsrep.cache.infdb.InfDbRevisionInfoCache;
import com.evbevex.fisheye.cvsrep.search.SearchManager;
import com.evbevex.fisheye.cvsrep.search.query.CVSQueryEvaluator;
import com.evbevex.fisheye.infinitydb.InfinityDbUtil;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.lucene.LuceneConnection;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryEngine;

import java.io.File;
import java.io.IOException;

/**
 * Runs one CVS repository: the RCS files are read directly, their revisions kept in the item
 * database under the cache directory ("revcache") and indexed in Lucene ("idx"). Each slurp pings
 * the history-file change detector.
 */
public class CvsRepositoryEngine extends RepositoryEngine {
    /** how often the history file is looked at */
    private static final long POLL_PERIOD = 60 * 1000L;

    private final CvsRepository repository;
    private LuceneConnection luceneConnection;
    private InfDbRevisionInfoCache dataCache;
    private CachedCvsRepository cache;
    private SearchManager searchManager;
    private CachedCvsRepositoryUpdater updater;

    public CvsRepositoryEngine(CvsRepositoryConfig cfg) {
        super(cfg);
        repository = new CvsRepository(cfg);
    }

    public void startEngine() throws IOException, DbException {
        File indexDir = new File(cacheDir, "idx");
        File revCacheDir = new File(cacheDir, "revcache");
        // Checked before any directory is created. A missing idx directory means a new index is
        // built instead of an existing one being reopened.
        boolean fresh = !indexDir.exists();
        revCacheDir.mkdirs();
        checkIsDir(revCacheDir);
        luceneConnection = new LuceneConnection(indexDir, getCfg().getMasterAnalyzer(), 2);
        if (fresh) {
            // Only a new index is created here, so an existing index keeps its contents.
            luceneConnection.createIndexes(true);
        } else {
            // Only for an existing index: leftover Lucene locks are removed before it is used.
            luceneConnection.killLuceneLocks();
        }
        // The data file must exist before the cache is opened on it.
        InfinityDbUtil.createIfNeccessary(new File(revCacheDir, "data.bin"));
        dataCache = new InfDbRevisionInfoCache();
        // Directory, size and case sensitivity are all set before open().
        dataCache.setCacheDir(revCacheDir);
        dataCache.setCacheSize(getInfDbCacheSize());
        dataCache.setCaseSensitive(true);
        dataCache.open();
        cache = new CachedCvsRepository(dataCache, luceneConnection, repository, getCfg().isContentIndexingEnabled());
        searchManager = new SearchManager(new CVSQueryEvaluator(this));
        // Created last, after every field this engine hands out has been set.
        updater = new CachedCvsRepositoryUpdater(this);
    }

    public CvsRepository getRepository() {
        return repository;
    }

    public CvsRepositoryConfig getCvsCfg() {
        return (CvsRepositoryConfig) getCfg();
    }

    /**
     * Returns the instance built in startEngine, not a new one. It is null before startEngine.
     */
    public CachedCvsRepository makeCachedCvsRepository() {
        return cache;
    }

    /**
     * Returns the same instance that backs the cached repository.
     */
    public MutableRevisionInfoCache makeDataCacheUpdater() {
        return dataCache;
    }

    public SearchManager getSearchManager() {
        return searchManager;
    }

    public LuceneConnection getLuceneConnection() {
        return luceneConnection;
    }

    public RevisionCache getRevisionCache() {
        return cache;
    }

    protected BaseRevisionCache getBaseRevisionCache() {
        return cache;
    }

    public void forceClose() {
        // The null checks allow forceClose after a startEngine that failed partway.
        if (luceneConnection != null) luceneConnection.close();
        if (dataCache != null) dataCache.reallyClose();
        Logs.APP_LOG.debug("Closed engine " + getName());
    }

    public void requestFullscan() {
        updater.requestFullscan();
    }

    public void doSlurp() throws DbException, ConfigException {
        updater.pingSlurp();
    }

    protected long getPollPeriod() {
        return POLL_PERIOD;
    }

    /**
     * The first ping of the change detector makes the initial full scan.
     */
    protected boolean wantInitialSlurp() {
        return true;
    }

    /**
     * Scans the given directory again.
     */
    public void rescan(String path, String type) throws UnsupportedOperationException, IllegalStateException, DbException {
        // The path is wrapped as a repository path and scanned as a directory.
        updater.scanDir(new Path(path));
    }
}
