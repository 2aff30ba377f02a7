/*
 * Keeps a cached CVS repository in step with the files on disk, driven by repeated calls to ping.
 * The first successful ping upgrades the store, runs a full scan and calculates author blame.
 * Later pings run a full scan when one was requested or the configured period has passed, and
 * otherwise read records appended to the CVS history file since the last scan. Records of type
 * 'A', 'M' or 'R' collect directories that are scanned in batches, and any 'T' record turns the
 * follow-up changeset scan into a full scan. After each ping a registered listener hears whether
 * the updater found changes.
 */
package com.evbevex.fisheye.cvsrep.cache;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Check for changes to the a CVS repository by either:
 * 1. Occasional full-scans of the whole repository
 * 2. Scanning the CVS history file which is a list of update events from all clients
 *    updating this repository.
 */
public class CvsHistoryChangeDetector {
    private final CachedCvsRepositoryUpdater mUpdater;
    private final File mHistoryFile;

    /**
     * Milliseconds between periodic full scans; zero disables them.
     */
    private final long mFullScanPeriod;
    private final boolean mPeriodicFullScanEnabled;

    private long mLastFullScan = 0;
    /**
     * Starts at -1 so the first history check sees a change whenever the file exists.
     */
    private long mHistoryLastMod = -1;
    /**
     * Byte offset where the next history read starts: the start of the file's last line as seen
     * before the previous scan, so that line is read again.
     */
    private long mStartOfLastLine = 0;

    private boolean mNeedsFullScan;
    /**
     * Volatile so that a request set from another thread is seen by the thread calling ping.
     */
    private volatile boolean mFullscanRequested = false;

    /**
     * Directories named by history records since the last batch, waiting for scanDirs.
     */
    private Set<String> mDirsTouched = new HashSet<String>();

    private static final int MAX_BATCH = 100;
    private final String mPrefix;

    private boolean mRunOnce = false;
    private RevisionCache.CacheListener cacheListener;

    public CvsHistoryChangeDetector(CachedCvsRepositoryUpdater updater, File historyFile, long fullScanPeriod, String stripPrefix) {
        mUpdater = updater;
        mHistoryFile = historyFile;
        mFullScanPeriod = fullScanPeriod;
        mPeriodicFullScanEnabled = (mFullScanPeriod != 0);
        // Stored without a leading or trailing slash so that it compares with directories cleaned
        // the same way in foundModifiedFile.
        mPrefix = cleanDirString(stripPrefix);
    }

    public void setCacheListener(RevisionCache.CacheListener cacheListener) {
        this.cacheListener = cacheListener;
    }

    public void requestFullscan() {
        mFullscanRequested = true;
    }

    /**
     * resetFoundChanges comes first so that foundChanges reflects only this ping. If the initial
     * scan throws, mRunOnce stays false and the next ping retries it before anything else.
     */
    public void ping() {
        mUpdater.resetFoundChanges();

        if (!mRunOnce) {
            doRunOnce();
        } else if (mFullscanRequested) {
            mFullscanRequested = false;
            doPeriodicScan();
        } else if (mPeriodicFullScanEnabled && (mLastFullScan + mFullScanPeriod < System.currentTimeMillis())) {
            doPeriodicScan();
        } else {
            doScanHistoryFile();
        }

        if (mUpdater.foundChanges() && cacheListener != null) {
            cacheListener.cacheUpdated();
        }
    }

    private void doScanHistoryFile() {
        try {
            // The timestamp is read before scanning, so a write during the scan changes it again
            // and the next ping rescans.
            long hlm = mHistoryFile.lastModified();
            if (mHistoryFile.isFile() && hlm != mHistoryLastMod) {
                Logs.APP_LOG.debug("history file modified " + mHistoryFile);
                // The new offset is taken before reading but stored only after the scan succeeds,
                // so a failed scan retries from the old offset on the next ping.
                long startOfLastLine = CvsHistoryReader.findStartOfLastLine(mHistoryFile);
                scanHistoryFile();
                mHistoryLastMod = hlm;

                mStartOfLastLine = startOfLastLine;
            }
        } catch (Exception e) {
            Logs.APP_LOG.error("problem scanning history file " + mHistoryFile, e);
        }
    }

    /**
     * mLastFullScan advances only on success, so a failed periodic scan is retried on the next
     * ping. A requested scan that fails is not retried, because ping clears the flag first.
     */
    private void doPeriodicScan() {
        try {
            Logs.APP_LOG.info("periodic full scan");
            long startTime = System.currentTimeMillis();
            mUpdater.fullSlurp(startTime);
            mLastFullScan = System.currentTimeMillis();
        } catch (Exception e) {
            Logs.APP_LOG.error("problem with periodic scan", e);
        }
    }

    private void doRunOnce() {
        try {
            Logs.APP_LOG.debug("starting CVS history file updater on " + mHistoryFile.getAbsolutePath() + ", " +
                    (mPeriodicFullScanEnabled ? "fullscan every " + mFullScanPeriod + "ms" : "periodic fullscan disabled"));
            // A missing or unreadable history file is only logged; the initial full scan still
            // runs.
            if (mHistoryFile.isFile()) {
                if (!mHistoryFile.canRead()) {
                    Logs.APP_LOG.error("I don't have read access to " + mHistoryFile.getAbsolutePath());
                }
            } else {
                Logs.APP_LOG.error("no such file " + mHistoryFile.getAbsolutePath());
            }

            mUpdater.upgrade();
            Logs.APP_LOG.info("initial full scan");
            // The offset is taken before the full scan, so lines appended while it runs are read
            // by the first history scan.
            mStartOfLastLine = CvsHistoryReader.findStartOfLastLine(mHistoryFile);
            long startTime = System.currentTimeMillis();
            mUpdater.fullSlurp(startTime);
            mUpdater.calculateAuthorBlame();
            mLastFullScan = System.currentTimeMillis();
            // Set last, so any exception above leaves the initial run to be repeated.
            mRunOnce = true;
        } catch (Exception e) {
            Logs.APP_LOG.error("problem with initial scan", e);
        }
    }

    private void scanHistoryFile() throws IOException, DbException {
        long t0 = System.currentTimeMillis();
        Logs.APP_LOG.debug("starting scan of history file at offset " + mStartOfLastLine + " at starttime " + t0);
        // Both per-scan accumulators are reset, so directories or tag flags from an earlier failed
        // scan do not carry over.
        mNeedsFullScan = false;

        mDirsTouched.clear();
        CvsHistoryReader hreader = new CvsHistoryReader(mHistoryFile);
        try {
            hreader.restore(mStartOfLastLine);
            CvsHistoryReader.Record rec;
            while ((rec = hreader.nextRecord()) != null) {
                switch (rec.op) {
                    case 'A':
                    case 'M':
                    case 'R':
                        // For these record types the code takes field 3 as the directory and field
                        // 5 as the file.
                        String dir = rec.fields[3];
                        String file = rec.fields[5];
                        foundModifiedFile(dir, file);
                        break;
                    case 'T':
                        String module = rec.fields[5];
                        foundRemoteTag(module);
                        break;
                    default:
                        // ignore other record types
                }
            }
        } finally {
            hreader.close();
        }
        // Scans the directories left over, fewer than MAX_BATCH, before the changeset or full
        // scan.
        scanDirs();

        long startTime = System.currentTimeMillis();
        // One tag record anywhere in the batch replaces the changeset scan with a full scan.
        if (mNeedsFullScan) {
            Logs.APP_LOG.info("full scan");
            mUpdater.fullSlurp(startTime);
        } else {
            mUpdater.scanForChangesets(startTime);
        }
    }

    /**
     * Example with prefix "cvsroot/proj": the directory "/cvsroot/proj/src/" cleans to
     * "cvsroot/proj/src", loses the prefix to become "/src", and cleans again to "src".
     * Directories without the prefix are kept as cleaned.
     */
    private void foundModifiedFile(String dir, String file) throws DbException {
        Logs.APP_LOG.debug("history: modified " + dir + " " + file);

        // strip the configured prefix off the directory reported by CVS
        if (mPrefix != null) {
            dir = cleanDirString(dir);
            if (dir.startsWith(mPrefix)) {
                dir = dir.substring(mPrefix.length());
                dir = cleanDirString(dir);
                Logs.APP_LOG.debug("history: prefix stripped to " + dir);
            }
        }

        mDirsTouched.add(dir);
        // The set holds distinct directories, so a batch is flushed once 100 different ones are
        // collected.
        if (mDirsTouched.size() >= MAX_BATCH) scanDirs();
    }

    private void scanDirs() throws DbException {
        if (mDirsTouched.isEmpty()) return;
        for (String dir : mDirsTouched) {
            mUpdater.scanDir(new Path(dir));
        }
        mDirsTouched.clear();
    }

    private void foundRemoteTag(String module) {
        // any tag record triggers a full scan
        Logs.APP_LOG.debug("history: tag " + module);
        mNeedsFullScan = true;
    }

    /**
     * Removes at most one leading and one trailing slash: "//a/" becomes "/a". Null passes through
     * unchanged.
     */
    private static String cleanDirString(String stripPrefix) {
        if (stripPrefix != null) {
            if (stripPrefix.startsWith("/")) stripPrefix = stripPrefix.substring(1);
            if (stripPrefix.endsWith("/")) stripPrefix = stripPrefix.substring(0, stripPrefix.length() - 1);
        }
        return stripPrefix;
    }
}
