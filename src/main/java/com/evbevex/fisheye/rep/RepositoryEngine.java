package com.evbevex.fisheye.rep;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.RepositoryConfig;
import com.evbevex.fisheye.bucket.BucketGraph;
import com.evbevex.fisheye.cache.BaseRevisionCache;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.cvsrep.search.SearchManager;
import com.evbevex.fisheye.infinitydb.InfinityDbHandle;
import com.evbevex.fisheye.io.IOHelper;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.lucene.LuceneConnection;
import com.evbevex.fisheye.rep.impl.CommonRevInfoDAO;
import com.evbevex.fisheye.rep.impl.ReviewInfoDAO;
import com.evbevex.fisheye.vis.LineCountDatasetProducer;
import com.evbevex.fisheye.web.dirtree.DirTreeCache;

import java.io.File;
import java.io.IOException;

/**
 * Defines the interface to the portions of the application that need underlying repository access.
 * Primarily the cache-updating processes.
 */
public abstract class RepositoryEngine {

    /** this will let us not block normal traffic while cache is warming up */
    private static final CacheWarmer WARMER;

    static {
        // One daemon warmer thread is shared by all engines, so it never keeps the JVM alive at
        // shutdown.
        WARMER = new CacheWarmer();
        final Thread t = new Thread(WARMER, "FE-CacheWarmer");
        t.setDaemon(true);
        t.start();
    }

    protected final RepositoryConfig cfg;
    protected final File cacheDir;

    private DirTreeCache dtcache = null;
    private LineCountDatasetProducer datasetProducer = null;
    private long infDbCacheSize = 5 * 1024 * 1024;

    public RepositoryEngine(RepositoryConfig cfg) {
        this.cfg = cfg;
        this.cacheDir = cacheDir(cfg);
        // Every new engine begins with its full-slurp flag cleared, whatever state the config held
        // before.
        this.cfg.getStatus().setDoneFullSlurp(false);
    }

    public RepositoryConfig getCfg() {
        return cfg;
    }

    public void addListener(RepositoryListener l) {
        eventMulticaster.addListener(l);
    }

    public void removeListener(RepositoryListener l) {
        eventMulticaster.removeListener(l);
    }


    public LineCountDatasetProducer getDatasetProducer() {
        return datasetProducer;
    }

    public String getName() {
        return cfg.getName();
    }

    public RepositoryStatus getStatus() {
        return cfg.getStatus();
    }


    /** subclass should override {@link #startEngine}  */
    public final void start() throws IOException, DbException {
        // The subclass must set up its revision cache here, because the steps below call
        // getRevisionCache() and attach a listener to it.
        startEngine();

        datasetProducer = new LineCountDatasetProducer(this);
        datasetProducer.clear();

        // The dir tree cache must exist before the listener is registered, since onCacheUpdated
        // invalidates it.
        dtcache = new DirTreeCache(this);

        getRevisionCache().addListener(new RevisionCache.CacheListener() {
            public void cacheUpdated() {
                onCacheUpdated();
            }
        });

        // Asks the warmer to warm this repository in the background right after start, so start
        // does not wait for it.
        WARMER.sendMessage(getName());

        Logs.APP_LOG.debug("Started engine " + getName());
    }

    /**
     * Errors are logged rather than thrown so the calling pool maintenance keeps running. If the
     * Lucene close fails, the database close is skipped.
     */
    void softPassivate() {
        // close connections to lucene and db
        try {
            getLuceneConnection().close();
            RevisionCache cache = getRevisionCache();
            InfinityDbHandle db = cache.getInfDb();
            db.close();
        } catch (Throwable e) {
            // avoid crashing out of repository pool maintenance
            Logs.APP_LOG.warn("problem passivating repository", e);
        }
    }

    /** instruct engine to change DB cache size. */
    void setInfDbCacheSize(long size) {
        // The size is kept even when no cache or database is open yet, so a handle opened later
        // can read it through getInfDbCacheSize.
        infDbCacheSize = size;

        final RevisionCache cache = getRevisionCache();
        if(cache != null) {
            final InfinityDbHandle infDb = cache.getInfDb();
            if(infDb != null) {
                infDb.setCacheSize(size);
            }
        }
    }

    /** provide the DB with a cache size setting */
    protected long getInfDbCacheSize() {
        return infDbCacheSize;
    }

    /**
     * Start the engine.
     *
     * @throws IOException
     * @throws DbException
     */
    public abstract void startEngine() throws IOException, DbException;

    public abstract SearchManager getSearchManager();

    public abstract LuceneConnection getLuceneConnection();

    public abstract RevisionCache getRevisionCache();

    protected abstract BaseRevisionCache getBaseRevisionCache();

    /** kill stuff */
    public abstract void forceClose();

    /**
     * Ask the engine to redo it's full slurp, including server commands, review slurp and rebuild.
     */
    public abstract void requestFullscan();


    /**
     * Ask engine to augment its cache with revision information
     *
     * @throws DbException
     * @throws com.evbevex.fisheye.config.ConfigException
     */
    public abstract void doSlurp() throws DbException, ConfigException;

    /** returns time in millis to wait between slurps, or 0 if it shouldnt. */
    protected abstract long getPollPeriod();

    /** does this engine need a slurp immediately. */
    protected abstract boolean wantInitialSlurp();

    /**
     * re-build part of the cache
     *
     * @param path
     * @param type field to rescan
     * @throws UnsupportedOperationException
     * @throws IllegalStateException
     * @throws RepositoryClientException
     * @throws DbException
     */
    public abstract void rescan(String path, String type) throws UnsupportedOperationException, IllegalStateException, RepositoryClientException, DbException;

    /** called just before unloading to kill any remaining threads etc. */
    public void requestStop() {
    }

    // =======================================================

    public static void deleteCache(RepositoryConfig cfg) {
        // The cache directory is derived from the repository name under the var dir, so a rename
        // points at a different directory.
        IOHelper.recursiveDelete(cacheDir(cfg), 2);
    }

    private static File cacheDir(RepositoryConfig cfg) {
        return new File(AppConfig.getVarDir(), "cache/" + cfg.getName());
    }

    protected static void checkIsDir(File dir) throws IOException {
        if(!dir.isDirectory()) throw new IOException("could not create directory: " + dir.getAbsolutePath());
    }

    public DirTreeCache getDirTreeCache() {
        return dtcache;
    }

    // =======================================================

    private void onCacheUpdated() {
        // Once a stop is requested, updates no longer invalidate the tree, warm the cache or
        // notify listeners.
        if(getStatus().isStopRequested()) return;

        dtcache.invalidate();

        // msg to bkg thread to warmup cache
        WARMER.sendMessage(getName());

        // msg to listeners
        eventMulticaster.fireRepositoryUpdate(getName());
    }

    /**
     * Initialised at declaration, so it exists before the constructor body and any addListener
     * call.
     */
    private final RepositoryEventMulticaster eventMulticaster = new RepositoryEventMulticaster();


    // =======================================================


    /**
     * Update the review cache - for engines that have review support
     * @param reindex
     * @throws DbException
     */
    public void doReviewSlurp(boolean reindex) throws DbException {
        final CommonRevInfoDAO cdao = getBaseRevisionCache().getCommonRevInfoDAO();
        final ReviewInfoDAO dao = new ReviewInfoDAO(getRevisionCache().getInfDb(), cdao, getName(), getStatus());
        // The modification time is touched only when the slurp reports a change.
        boolean updated = dao.slurp(reindex);
        if(updated) {
            getBaseRevisionCache().touchLastModifiedDate();
        }
    }

    private BucketGraph bucketGraph = null;

    /**
     * Built lazily on first use and then reused. Without synchronisation, concurrent first calls
     * may each build one.
     */
    public BucketGraph getBucketGraph() throws DbException {
        if(bucketGraph == null) {
            bucketGraph = new BucketGraph(getRevisionCache().getInfDb(), getName(), getRevisionCache().isCaseSensitive());
        }
        return bucketGraph;
    }

    public void doLinecountReindex() throws DbException {
        getBucketGraph().reloadFromRevisionCache(getRevisionCache(), getStatus());
    }
}
