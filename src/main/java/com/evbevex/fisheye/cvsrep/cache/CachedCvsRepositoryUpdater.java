package com.evbevex.fisheye.cvsrep.cache;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cvsrep.CvsRepository;
import com.evbevex.fisheye.cvsrep.CvsRepositoryConfig;
import com.evbevex.fisheye.cvsrep.CvsRepositoryEngine;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.AuthorLinecountCalculator;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryStatus;
import com.evbevex.fisheye.rep.impl.UpgradeDataFilenameSearch;
import com.evbevex.fisheye.util.Disposer;

import java.io.IOException;

/**
 * Runs full scans, single-directory scans and changeset scans into the cache for one CVS
 * repository, one at a time per repository status.
 */
public class CachedCvsRepositoryUpdater {

    private final CvsRepository rep;
    private final CvsRepositoryEngine rcfg;
    private final CvsHistoryChangeDetector mDetector;
    /**
     * Package-visible and reset at the start of each full scan; counts directories visited for
     * progress and the final log line.
     */
    int dirCount;
    private final RepositoryStatus mStatus;
    private boolean foundChanges = false;

    public CachedCvsRepositoryUpdater(CvsRepositoryEngine aCfg) {
        rcfg = aCfg;
        mStatus = rcfg.getStatus();
        rep = rcfg.getRepository();
        CvsRepositoryConfig cfg = rcfg.getCvsCfg();
        mDetector = new CvsHistoryChangeDetector(this, cfg.getHistoryFile(),
            cfg.getFullScanPeriod(), cfg.getHistoryStripPrefix());
        // Calls makeCachedCvsRepository to get its event multicaster; the detector sends cache
        // events to it.
        mDetector.setCacheListener(rcfg.makeCachedCvsRepository().getEventMulticaster());

        // A new updater treats the next fullSlurp as the initial scan, which enables the console
        // start and finish messages.
        mStatus.setDoneFullSlurp(false);
    }

    public CvsHistoryChangeDetector getDetector() {
        return mDetector;
    }

    /**
     * call this to find out if any changes were made.
     */
    public boolean foundChanges() {
        return foundChanges;
    }

    public void resetFoundChanges() {
        foundChanges = false;
    }

    public void requestFullscan() {
        Logs.APP_LOG.info("fullscan requested on " + rep.getName());
        mDetector.requestFullscan();
    }

    /** our repository status */
    public RepositoryStatus getStatus() {
        return mStatus;
    }

    /** scan a repository for changes. */
    public void fullSlurp(final long slurpStartTime) throws DbException {
        MutableRevisionInfoCache db = null;

        // don't want to clean up if we're not going to run this time round
        if (mStatus.isStopRequested()) {
            return;
        }

        // check for re-entrant refreshes. lengthy calcs can otherwise override the repository refresh guard.
        synchronized (this) {
            if (mStatus.isRefreshing()) {
                return;
            }
            mStatus.setRefreshing(true);  // have to be before the db open
        }
        try {
            if (!mStatus.isDoneFullSlurp()) {
                Logs.CONSOLE.info("starting initial scan of repository [" + rcfg.getName() + "]");
            }
            /*
             * fill the cache with all the revision info in this repository.
             * we scan the repository recursively, since that's the quickest way to do it. 
             */
            Logs.PERF_LOG.info("processing /" + rcfg.getName());
            final long t0 = System.currentTimeMillis();
            db = rcfg.makeDataCacheUpdater();

            dirCount = 0;
            // top-level recursive iteration
            scanDirAndFiles(db, new Path());

            final long t1 = System.currentTimeMillis();
            Logs.PERF_LOG.info("done " + rep.getName() + ", slurp time = " + (t1 - t0) + "ms");

            // Skips changeset grouping when stopped, but the finally block still commits the file
            // data.
            if (mStatus.isStopRequested()) {
                return;
            }

            scanChangesets(slurpStartTime, db);
            final long t2 = System.currentTimeMillis();
            if (!mStatus.isDoneFullSlurp()) {
                Logs.CONSOLE.info("finished initial scan of repository [" + rcfg.getName() + "] (visited " + dirCount + " directories)" +
                    " in " + ((t2 - t0) / 1000) + "s");
            }
        } finally {
            mStatus.setRefreshing(false); // DONE SCANNING!
            mStatus.setMessage("");

            // Runs after any exit past the refresh guard, including errors, so the initial-scan
            // messages appear only once.
            mStatus.setDoneFullSlurp(true);

            if (db != null) {
                db.commit();
            }
            db = null;
        }
    }

    /** scan the repository for new changesets. */
    public void scanForChangesets(long slurpStartTime) throws DbException {
        MutableRevisionInfoCache db = null;

        // don't want to clean up if we're not going to run this time round
        if (mStatus.isStopRequested()) {
            return;
        }

        // check for re-entrant refreshes. lengthy calcs can otherwise override the repository refresh guard.
        synchronized (this) {
            if (mStatus.isRefreshing()) {
                return;
            }
            mStatus.setRefreshing(true);  // have to be before the db open
        }
        try {
            db = rcfg.makeDataCacheUpdater();
            scanChangesets(slurpStartTime, db);
        } finally {
            mStatus.setRefreshing(false); // DONE SCANNING!
            mStatus.setMessage("");

            if (db != null) {
                db.commit();
            }
            db = null;
        }
    }

    /**
     * The Disposer push and pop are paired in try/finally so the thread-local state is restored
     * even when scanning fails.
     */
    private void scanChangesets(final long slurpStartTime, final MutableRevisionInfoCache aDB) throws DbException {
        final long t0 = System.currentTimeMillis();
        Disposer.pushThreadInstance();
        try {
            mStatus.setMessage("scanning for changesets");

            // OR-ed in so an earlier finding in this round is not cleared.
            foundChanges |= aDB.scanForChangesets(slurpStartTime, getStatus());
        } finally {
            Disposer.popThreadInstance();
        }
        final long t1 = System.currentTimeMillis();
        Logs.PERF_LOG.info(rep.getName() + ": changesets scanned in " + (t1 - t0) + "ms");
    }

    /** scan a single directory. */
    public void scanDir(Path aPath) throws DbException {
        MutableRevisionInfoCache db = null;

        if (mStatus.isStopRequested()) {
            return;
        }

        // check for re-entrant refreshes. lengthy calcs can otherwise override the repository refresh guard.
        synchronized (this) {
            if (mStatus.isRefreshing()) {
                return;
            }
            mStatus.setRefreshing(true);
        }
        try {
            // A path that is not a directory returns without a commit, and the finally block still
            // clears the refreshing flag.
            if (!rep.isDir(aPath)) {
                return;
            }
            try {
                db = rcfg.makeDataCacheUpdater();
                scanDir(db, aPath);
                // Set after any successful scan, whether or not the directory changed.
                foundChanges = true;
            } finally {
                if (db != null) {
                    db.commit();
                }
                db = null;
            }
        } finally {
            mStatus.setRefreshing(false);
            mStatus.setMessage("");
        }
    }

    public void optimize() throws DbException {
        mStatus.setMessage("Optimizing index");
        try {
            final long t0 = System.currentTimeMillis();
            rcfg.getLuceneConnection().optimize();
            final long t1 = System.currentTimeMillis();
            Logs.PERF_LOG.info(rcfg.getName() + " index optimized in " + (t1 - t0) + "ms");
        } finally {
            mStatus.setMessage("");
        }
    }

    /**
     * local recursive iterator. scan then recurse
     * db is non-null here
     *
     * @return true if we updated anything, false otherwise
     */
    private boolean scanDirAndFiles(final MutableRevisionInfoCache aDB, final Path aPath) throws DbException {
        // increment counter
        ++dirCount;

        mStatus.setMessage("processing " + rep.getName() + ":" + aPath.abbreviate(50) + " (" + dirCount + " dirs so far)");

        // scan this dir
        boolean updated = scanDir(aDB, aPath);

        // recurse children
        Path[] dirs = rep.listDirs(aPath);
        for (Path child : dirs) {
            if (mStatus.isStopRequested()) {
                // stopping
                return updated;
            }
            updated |= scanDirAndFiles(aDB, child);
        }
        dirs = null;
        // OR-ed in so an earlier finding is not cleared.
        foundChanges |= updated;
        return updated;
    }

    private boolean scanDir(final MutableRevisionInfoCache aDB, final Path aPath) throws DbException {
        boolean updated;
        try {
            final long t0 = System.currentTimeMillis();

            Disposer.pushThreadInstance();
            CachedDirUpdater updater = new CachedDirUpdater(aPath, rcfg, aDB, mStatus);
            updated = updater.scanPhase1();

            updater = null;
            final long t1 = System.currentTimeMillis();
            Logs.PERF_LOG.info(" processed /" + rep.getName() + ":" + aPath + " in " + (t1 - t0) + "ms " + (updated ? "was updated" : "no change"));
        } finally {
            Disposer.popThreadInstance();
        }
        // OR-ed in so an earlier finding is not cleared.
        foundChanges |= updated;
        return updated;
    }

    public void pingSlurp() {
        mDetector.ping();
    }

    public void upgrade() throws DbException {
        CachedCvsRepository cache = rcfg.makeCachedCvsRepository();
        // Calls makeCachedCvsRepository a second time just to read case sensitivity.
        UpgradeDataFilenameSearch up = new UpgradeDataFilenameSearch(rcfg.getName(), getStatus(), cache.getInfDb(), cache.getCommonStringTables(), rcfg.makeCachedCvsRepository().isCaseSensitive());
        up.upgradeIfNecessary();
        // Runs the filename upgrade, if needed, before the buckets are set up.
        up.initAndUpgradeBuckets(cache);
    }

    // ------------------------------------------------------------------------
    public void calculateAuthorBlame() throws IOException, DbException {
        new AuthorLinecountCalculator(rcfg).calcBlame();
    }

}
