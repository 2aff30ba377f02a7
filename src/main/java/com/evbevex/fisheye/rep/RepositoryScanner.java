/*
 * Scans one repository into a local revision cache and Lucene indexes, leaving the
 * repository-specific work to subclasses through abstract hooks. start() prepares the cache
 * directories, the index connection and the database handle, and must run before ping(). ping()
 * calls slurp(), which takes the repository lock without waiting, honours a pause left by an
 * earlier failure, and then runs slurpRepository(). That method moves a persisted indexing phase
 * from 0 to 1 to 2 and back to 0: revisions are fetched and committed in blocks, then metadata and
 * content are indexed for the range between the phase-2 and phase-1 revision marks. Progress,
 * errors and stop requests all pass through the shared RepositoryStatus.
 */
package com.evbevex.fisheye.rep;

import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.cache.RevisionCacheProperties;
import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.cvsrep.search.SearchManager;
import com.evbevex.fisheye.infinitydb.InfinityDbHandle;
import com.evbevex.fisheye.infinitydb.InfinityDbUtil;
import com.evbevex.fisheye.io.IOHelper;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.lucene.LuceneConnection;
import com.evbevex.fisheye.rep.impl.UpgradeDataFilenameSearch;
import com.evbevex.fisheye.util.Timer;
import com.evbevex.fisheye.util.bitset.SortedIntSet;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.lucene.analysis.Analyzer;

public abstract class RepositoryScanner {

    /**
     * Number of revisions per committed block in processRevisions; each block ends at
     * revListCache.getBlockEnd of this value.
     */
    private long commitBlockSize = 100;

    private final RepositoryStatus statusReporter;
    private Analyzer masterAnalyzer;
    private LuceneConnection connection;
    private InfinityDbHandle dbh;
    private RepositoryIndexer indexer;
    private RepositoryCache cache;
    private File cacheDir, indexBaseDir, revCacheDir, propFile;

    /**
     * Set after a failed slurp; while pauseStartTime is less than PAUSE_PERIOD ago, slurp returns
     * early without touching the repository.
     */
    private volatile boolean isPaused = false;
    private volatile boolean isStarted = false;
    /**
     * Stays -1 until the first failure sets it to the current time.
     */
    private long pauseStartTime = -1;
    /**
     * 120000 ms.
     */
    private static final long PAUSE_PERIOD = 1000 * 120; // 2 mins

    private String repoName;

    /**
     * Taken by accessRepository and freed by releaseRepository; slurp uses a zero wait, so
     * overlapping slurps skip instead of queueing.
     */
    private volatile ReentrantLock repositoryAccess;
    private RevisionCache.CacheListener cacheListener;
    /**
     * Passed to InfinityDbHandle in start(), so it must be set before start() to have any effect.
     */
    private long cacheSize = 1024 * 1024 * 5; // default to 5M
    private SearchManager searchManager;
    private final RepositoryInfo repositoryInfo;
    /**
     * Revision list fetched through getRevList; updateRevList trims and extends it, and
     * processRevisions consumes it block by block.
     */
    private RevListCache revListCache = new RevListCache();

    public static final String IMPORT_NONE = "none";
    public static final String IMPORT_WITHOUT_TAGS = "notags";


    private boolean caseSensitive;

    public RepositoryScanner(String name, RepositoryInfo repInfo, RepositoryStatus status, boolean caseSensitive) {

        this.repoName = name;
        this.repositoryInfo = repInfo;
        this.statusReporter = status;
        this.indexer = new RepositoryIndexer();
        this.repositoryAccess = new ReentrantLock();
        this.caseSensitive = caseSensitive;
    }

    /**
     * Also registers the cache's event multicaster as the listener, so notifyUpdate reaches
     * whatever listens on that cache.
     */
    protected void setCache(RepositoryCache cache) {
        this.cache = cache;
        setCacheListener(cache.getEventMulticaster());
    }

    public void setSearchManager(SearchManager searchManager) {
        this.searchManager = searchManager;
    }

    public void setMasterAnalyzer(Analyzer masterAnalyzer) {
        this.masterAnalyzer = masterAnalyzer;
    }

    public void setFailFast(boolean failFast) {
        indexer.setFailFast(failFast);
    }

    /**
     * The index, revision-cache and property-file paths all derive from this, so it must be called
     * before start().
     */
    public void setCacheDir(File cacheDir) {
        this.cacheDir = cacheDir;
        indexBaseDir = new File(cacheDir, "idx");
        revCacheDir = new File(cacheDir, "revcache");
        propFile = new File(cacheDir, "cache.properties");
    }

    /**
     * Does nothing when the property file is absent, since that is a fresh cache; a stored version
     * that differs from cacheVersion wipes the cache directory.
     */
    private void upgradeIfNecessary(File propsFile, String cacheVersion) throws IOException {
        if (propsFile.isFile()) {
            RevisionCacheProperties props = RevisionCacheProperties.readExisting(propsFile);
            String currentVersion = props.getVersion();
            if (!cacheVersion.equals(currentVersion)) {
                upgrade();
            }
        }
    }

    /**
     * Notifies the external world that this cache has been updated.
     */
    protected void notifyUpdate() {
        if (cacheListener != null) {
            cacheListener.cacheUpdated();
        }
    }

    private void upgrade() {
        Logs.APP_LOG.info("Repository cache format has changed in this version, upgrading " + cacheDir);
        // start() recreates the directories with mkdirs right after this call.
        IOHelper.recursiveDelete(cacheDir, 2);
    }

    /**
     * Order matters: the version check may wipe the cache, so directories, index and database are
     * set up only afterwards, and the cache receives the database, Lucene connection and analyzer
     * before cache.start().
     */
    public void start() throws IOException, DbException {

        upgradeIfNecessary(propFile, getCacheVersion());

        cacheDir.mkdirs();
        revCacheDir.mkdirs();
        connection = new LuceneConnection(indexBaseDir, masterAnalyzer, 2);
        // A missing property file means a first run: the file is written with the current version
        // and the Lucene indexes are created anew.
        boolean firstslurp = !propFile.exists();
        if (firstslurp) {
            RevisionCacheProperties.createNew(propFile, getCacheVersion());
            connection.createIndexes(true);
        } else {
            // remove any lingering locks
            connection.killLuceneLocks();
        }


        File dbfile = new File(revCacheDir, "data.bin");
        InfinityDbUtil.createIfNeccessary(dbfile);
        dbh = new InfinityDbHandle(dbfile, cacheSize);

        // Clears any pause left from an earlier run.
        isPaused = false;
        // read current cache serial number
        cache.setCacheSerialNumber(RevisionCacheProperties.readExisting(propFile).getSerial());
        cache.setDatabase(getDB());
        cache.setLuceneConnection(getLuceneConnection());
        cache.setMasterAnalyzer(getMasterAnalyzer());
        cache.start();

        indexer.setConnection(getLuceneConnection());

    }

    public RepositoryStatus getStatus() {
        return statusReporter;
    }

    public void optimize() throws DbException {
        statusReporter.setMessage("Optimizing index");
        try {
            connection.optimize();
        }
        finally {
            statusReporter.setMessage("");
        }

    }

    /**
     * Returns true when the cache has not recorded a finished initial scan; a DbException also
     * yields true.
     */
    public boolean wantsInitialSlurp() {
        try {
            return !cache.isInitialScanDone();
        } catch (DbException e) {
            // if we dont know then lets assume the worst and return true
            return true;
        }
    }

    public void setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
    }

    public LuceneConnection getLuceneConnection() {
        return connection;
    }

    /**
     * Closes the Lucene connection and then the database; a database close failure is only logged.
     */
    public void forceClose() {
        connection.close();
        try {
            dbh.close();
        } catch (IOException e) {
            Logs.APP_LOG.error("Unable to close database", e);
        }
    }

    public Analyzer getMasterAnalyzer() {
        return masterAnalyzer;
    }

    /**
     * Marks the status as refreshing for the whole call; the finally block clears the flag and the
     * message even if slurp throws.
     */
    public void ping() throws DbException, ConfigException {
        try {

            getStatus().setRefreshing(true);

            getStatus().setMessage("Contacting repository.");
            // Before the first full slurp, old-format search data is converted first.
            if (!getStatus().isDoneFullSlurp()) {
                upgradeSearchData();
                Logs.CONSOLE.info("starting initial scan of repository " + repoName);
            }

            Logs.PERF_LOG.info("processing /" + repoName);
            long t0 = System.currentTimeMillis();
            boolean slurpSuccessful = slurp();
            long t1 = System.currentTimeMillis();
            // Example: t0 = 1000 and t1 = 66000 logs 65000ms here and, after integer division, 65s
            // on the console line.
            Logs.PERF_LOG.info("done slurp for /" + repoName + " time = " + (t1 - t0) + "ms");
            // if we successfully did our first slurp then we say we are all setup.
            if (!getStatus().isDoneFullSlurp() && slurpSuccessful) {
                Logs.CONSOLE.info("finished initial scan of repository " + repoName + " in " + (t1 - t0) / 1000 + "s");
                getStatus().setDoneFullSlurp(true);
            }
        } finally {
            getStatus().setRefreshing(false);
            getStatus().setMessage("");
        }
    }

    /**
     * Updates the old-format search data found in the rev db to the new format.
     */
    private void upgradeSearchData() throws DbException {
        // Uses the cache's database and string tables, so the cache must already have been started
        // by start().
        UpgradeDataFilenameSearch up = new UpgradeDataFilenameSearch(repoName, getStatus(), cache.getInfDb(), cache.getCommonStringTables(), caseSensitive);
        up.upgradeIfNecessary();
        up.initAndUpgradeBuckets(cache);
    }

    /**
     * Returns true only when slurpRepository finished with no stop requested; a stop already
     * pending clears the error and message and returns false without locking.
     */
    private boolean slurp() throws ConfigException, DbException {
        if (getStatus().isStopRequested()) {
            getStatus().setEngineError("");
            getStatus().setMessage("");
            return false;
        }

        boolean slurpComplete = false;

        // Validation runs until it succeeds once; on failure startRepo leaves isStarted false and
        // an engine error set, so each later slurp retries it.
        if (!isStarted) {
            startRepo();
            if (!isStarted) {
                return false;
            }
        }

        // we don't want to hang around forever trying to get access to the lock,
        // so we do a try-lock. If we could not get the lock in this fashion,
        // other slurps must be taking place, and they will perform any work that
        // this slurp would have, so skipping this slurp is harmless.
        if (!accessRepository(0)) {
            Logs.APP_LOG.info("Slurp abandoned as repository is currently locked by another operation");
            return false;
        }

        // Stays true unless slurpRepository returns normally, so the finally block rolls back the
        // cache after any exception, including a rethrown ConfigException.
        boolean rollbackRequired = true;

        try {
            if (isPaused) {

                // Example: a pause begun 30000 ms ago gives remaining = (120000 - 30000) / 1000 =
                // 90 seconds; at 119500 ms remaining is 0 and the imminent message is used; past
                // 120000 ms the pause ends and the slurp proceeds.
                long pauseTime = System.currentTimeMillis() - pauseStartTime;
                if (pauseTime <= PAUSE_PERIOD) {
                    long remaining = (PAUSE_PERIOD - pauseTime) / 1000;
                    String error;
                    if (remaining <= 1) {
                        error = "Repository scanner paused - resumption imminent";
                    } else {
                        error = "Repository scanner paused - resuming in " + remaining + " seconds";
                    }
                    getStatus().setEngineError(error);
                    Logs.CONSOLE.info(repositoryInfo.getRepositoryDescriptor() + error);
                    return false;

                } else {
                    Logs.CONSOLE.info("Repository " + repositoryInfo.getRepositoryDescriptor() + " resuming from pause");
                    getStatus().setEngineError("");
                    isPaused = false;
                }
            }

            Logs.APP_LOG.info("Starting slurp of " + repositoryInfo.getRepositoryDescriptor());
            slurpRepository();

            getStatus().setMessage(" ");
            if (!getStatus().isStopRequested()) {
                slurpComplete = true;
            }
            rollbackRequired = false;

        } catch (Throwable e) {
            if (e instanceof ConfigException) {
                throw (ConfigException) e;
            }
            Logs.APP_LOG.error("Problem processing revisions from repo " +
                    repositoryInfo.getRepositoryDescriptor() + " due to " + e.getClass() + " - " + e.getMessage(), e);


            Logs.APP_LOG.error("Repository scanner paused.");
            isPaused = true;
            getStatus().setEngineError("Repository paused due to error - " + e.getClass() + ": " + e.getMessage());
            pauseStartTime = System.currentTimeMillis();
        } finally {
            if (rollbackRequired) {
                Logs.APP_LOG.debug("Rolling back cache changes");
                cache.rollback();
            }
            // Runs on every path after the lock was taken, including the early return while
            // paused.
            releaseRepository();
        }

        // When a stop was requested, whatever is still pending in the database handle is
        // committed; an IOException from the commit surfaces as a DbException.
        if (getStatus().isStopRequested()) {
            try {
                Logs.APP_LOG.debug("Committing cache changes");
                dbh.commit();
            } catch (IOException e) {
                throw new DbException(e);
            }
        }

        return slurpComplete;
    }

    /**
     * Catching Throwable turns any validation failure into an engine error instead of letting it
     * escape from slurp.
     */
    private void startRepo() {
        try {
            validateRepo();
            isStarted = true;
            getStatus().setEngineError("");
        } catch (Throwable t) {
            String message = "Unable to initialise repository " + repositoryInfo.getRepositoryDescriptor() + " due to " + t.getClass().getName() + ":" + t.getMessage();
            Logs.APP_LOG.error(message, t);
            getStatus().setEngineError(message);
        }
    }

    /**
     * Attempts to acquires exclusive access to this repository object (and thus by the db programs it is
     * connected to), waiting up to waitTime millis.
     *
     * @param waitTime The length of time to wait, in ms
     * @return false if the lock was not attained, true otherwise
     */
    protected boolean accessRepository(long waitTime) throws DbException {
        // With waitTime 0 this returns at once; the lock is reentrant, so a thread that already
        // holds it gets it again and must unlock once per acquisition.
        try {
            return repositoryAccess.tryLock(waitTime, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new DbException("Unable to acquire repository access ", e);
        }
    }

    /**
     * Must be called only by the thread holding the lock; ReentrantLock throws
     * IllegalMonitorStateException otherwise.
     */
    protected void releaseRepository() {
        repositoryAccess.unlock();
    }

    public InfinityDbHandle getDB() {
        return dbh;
    }

    public void setCacheListener(
            RevisionCache.CacheListener cacheListener) {
        this.cacheListener = cacheListener;
    }

    /**
     * The phase is read again after each step, so a step that finishes advances to the next one
     * within the same call, while a stop leaves the phase unchanged so the next call resumes
     * there. Line-count blame and listener notification run only if some step reported an update,
     * but the last slurp time is updated on every call that gets this far.
     */
    protected void slurpRepository() throws DbException, ConfigException, IOException, RepositoryClientException {
        validateAccess();

        long indexingState = cache.getIndexingPhase();

        boolean updateOccurred = false;

        if (indexingState == 0L) {
            if (processRevisions()) {
                updateOccurred = true;
            }
            indexingState = cache.getIndexingPhase();
        }

        if (indexingState == 1L) {
            if (processMetadata()) {
                updateOccurred = true;
            }
            indexingState = cache.getIndexingPhase();
        }

        if (indexingState == 2L) {
            if (processContent()) {
                updateOccurred = true;
            }
        }
        statusReporter.updateLastSlurpTime();
        if (updateOccurred) {

            // having finished, lets calc the line authors
            AuthorLinecountCalculator authorLinecountCalculator = new AuthorLinecountCalculator(cache, getStatus(), repoName);
            authorLinecountCalculator.calcBlame();
            notifyUpdate();
        }
    }

    /**
     * A phase-1 revision of 0 marks the first run. Example: first revision 1 and configured start
     * rev 500 makes createOnDemand true and scanning starts at 500. Later runs resume at phase-1
     * revision + 1 and reuse the stored scan properties; a missing CreateOnDemand is recomputed,
     * and a missing StoreDiffs defaults to false and is stored.
     */
    private boolean processRevisions() throws RepositoryClientException, DbException, ConfigException {
        boolean updateOccurred = false;
        RepositoryInfo repositoryInfo = getRepositoryInfo();
        boolean createOnDemand;
        boolean storeDiffs;
        long startRevision;
        boolean initalSlurp;
        // work out if this is our first run-through. If it is, we need to determine the CreateOnDemand property,
        // and perhaps the starting revision.
        if (cache.getPhase1Revision() == 0) {
            long firstRev = getFirstRevision();
            // createOnDemand is decided from the repository's own first revision, before it is
            // raised to the configured start rev below.
            createOnDemand = determineCreateOnDemand(firstRev);

            if (firstRev < repositoryInfo.getStartRev()) {
                firstRev = repositoryInfo.getStartRev();
            }

            storeDiffs = repositoryInfo.isStoreDiffs();
            cache.setScanProperty("StoreDiffs", storeDiffs ? 1L : 0L);

            startRevision = firstRev;
            initalSlurp = true;
        } else {
            initalSlurp = false;
            startRevision = cache.getPhase1Revision() + 1;

            if (cache.hasScanProperty("CreateOnDemand")) {
                createOnDemand = cache.getScanProperty("CreateOnDemand", 0L) == 1L;
            } else {
                long firstRev = getFirstRevision();
                createOnDemand = determineCreateOnDemand(firstRev);
            }
            if (cache.hasScanProperty("StoreDiffs")) {
                storeDiffs = cache.getScanProperty("StoreDiffs", 0L) == 1L;
            } else {
                storeDiffs = false;
                cache.setScanProperty("StoreDiffs", 0L);
            }
        }

        repositoryInfo.setStoreDiffs(storeDiffs);
        setCreateOnDemand(createOnDemand);
        long latestRevision = getLatestRevision();

        // A start rev beyond the latest revision is a configuration error, which slurp rethrows
        // without pausing.
        if (repositoryInfo.getStartRev() > latestRevision) {
            throw new ConfigException("The start-rev value [" + repositoryInfo.getStartRev() + "] is not in the repository range [" + latestRevision + "]");
        }

        // if this is a first-run and we have CreateOnDemand, then create the initial synchronised import (if
        // the import-mode is not none)
        if (initalSlurp && createOnDemand && !repositoryInfo.getImportMode().equals(IMPORT_NONE)) {
            long start = startRevision - 1;
            if (start < 0) {
                start = 1;
            }
            updateRevList(start, startRevision);
            createInitialImport(revListCache, startRevision);
        }

        updateRevList(startRevision, latestRevision);
        getStatus().setEngineError("");


        long commitBlockSize = getCommitBlockSize();
        // After each block the phase-1 revision is set to the block end and committed, so a
        // restart resumes after it; on a stop the block is rolled back and the loop ends. When the
        // list empties it is refilled from end + 1 up to latestRevision.
        while (!revListCache.isEmpty() && !getStatus().isStopRequested()) {
            long start = revListCache.getStartRevision();
            long end = revListCache.getBlockEnd(commitBlockSize);
            slurpRevisionBlock(start, end);
            if (!getStatus().isStopRequested()) {
                getStatus().setMessage("Committing changes from " + start + " - " + end);
                Logs.APP_LOG.debug("Committing changes up to revision " + end);
                cache.setPhase1Revision(end);
                cache.commit();

                updateOccurred = true;

                revListCache.removeUpto(end + 1);
                if (revListCache.isEmpty()) {
                    updateRevList(end + 1, latestRevision);
                }
            } else {
                cache.rollback();
            }
        }

        if (!getStatus().isStopRequested()) {
            // Tag changes are committed only when processTags reports that something changed.
            if (processTags()) {
                cache.commit();
                updateOccurred = true;
            }
        }

        // Without any update the phase stays 0, so slurpRepository skips the metadata and content
        // steps on this call.
        if (!getStatus().isStopRequested() && updateOccurred) {
            cache.setIndexingPhase(1L);
            cache.commit();
        }
        return updateOccurred;
    }

    /**
     * Create-on-demand applies when the repository begins before the configured start rev; the
     * choice is stored as 1 or 0 so later runs reuse it.
     */
    private boolean determineCreateOnDemand(long firstRev) throws DbException {
        boolean createOnDemand = firstRev < repositoryInfo.getStartRev();
        cache.setScanProperty("CreateOnDemand", createOnDemand ? 1L : 0L);
        return createOnDemand;
    }

    /**
     * Indexes metadata from the phase-2 revision + 1 up to the phase-1 revision; the phase-2 mark
     * is not moved here but in processContent, so both steps cover the same range. The phase moves
     * to 2 whenever no stop is requested, even if the range was empty.
     */
    private boolean processMetadata() throws DbException, RepositoryClientException, IOException {
        boolean updateOccurred = false;
        if (!getStatus().isStopRequested()) {
            long startRevision = cache.getPhase2Revision() + 1;
            long latestRevision = cache.getPhase1Revision();
            if (startRevision <= latestRevision) {
                indexMetadata(startRevision, latestRevision);
                if (!getStatus().isStopRequested()) {
                    cache.commit();
                    updateOccurred = true;
                } else {
                    cache.rollback();
                }
            }
        }

        if (!getStatus().isStopRequested()) {
            cache.setIndexingPhase(2L);
            cache.commit();
        }
        return updateOccurred;
    }

    /**
     * Indexes content over the same range as processMetadata, then sets the phase-2 revision to
     * the phase-1 revision so the range is not indexed again. When no stop is requested, the
     * initial scan is marked done and the phase goes back to 0.
     */
    private boolean processContent() throws DbException, IOException {
        boolean updateOccurred = false;
        if (!getStatus().isStopRequested()) {
            long startRevision = cache.getPhase2Revision() + 1;
            long latestRevision = cache.getPhase1Revision();
            if (startRevision <= latestRevision) {
                indexContent(startRevision, latestRevision);
                if (!getStatus().isStopRequested()) {
                    cache.setPhase2Revision(latestRevision);
                    cache.commit();
                    updateOccurred = true;
                } else {
                    cache.rollback();
                }
            }
        }

        if (!getStatus().isStopRequested()) {
            // make sure we mark the first slurp as done, in special circumstances we may not have updated the
            // database since the last slurp, so we need to do
            // this check in here as well as after processRevisions
            if (!cache.isInitialScanDone()) {
                cache.markInitialScanDone();
            }
            cache.setIndexingPhase(0L);
            cache.commit();
        }

        return updateOccurred;
    }

    /**
     * Drops entries below startRevision and fetches only revisions after the last cached one; -1
     * means nothing is cached. Example: cache up to 120 and a request for 100 to 150 drops entries
     * below 100 and fetches 121 to 150, and a cache already ending at endRevision fetches nothing.
     * A null result from getRevList is ignored.
     */
    private void updateRevList(long startRevision, long endRevision) throws RepositoryClientException {
        revListCache.removeUpto(startRevision);
        long lastCached = revListCache.getEndRevision();
        if (lastCached == endRevision) {
            return;
        }

        long searchStart;
        if (lastCached == -1) {
            searchStart = startRevision;
        } else {
            searchStart = lastCached + 1;
        }

        if (searchStart <= endRevision) {
            Map newEntries = getRevList(searchStart, endRevision);
            if (newEntries != null) {
                revListCache.add(newEntries);
            }
        }

    }

    public RepositoryInfo getRepositoryInfo() {
        return repositoryInfo;
    }

    public RepositoryCache getCache() {
        return cache;
    }

    protected RepositoryIndexer getIndexer() {
        return indexer;
    }

    public SearchManager getSearchManager() {
        return searchManager;
    }

    /**
     * Clears every set bit at or below index; for the set {3, 7, 12} and index 7 only 12 is left.
     * Each bit is cleared before nextSetBit(i) runs, so the scan moves on to the next set bit.
     */
    protected void clearSetUpto(SortedIntSet set, long index) {
        for (int i = set.nextSetBit(0); i >= 0 && i <= index; i = set.nextSetBit(i)) {
            set.clear(i);
        }
    }

    /**
     * Updates the metadata index for the changesets in the given range.
     */
    public void indexMetadata(long startRevision, long endRevision) throws DbException, RepositoryClientException {
        Timer timer = new Timer("Indexing revision metadata from changeset " + startRevision + ":" + endRevision);
        getStatus().setMessage("Indexing revision metadata from changeset " + startRevision + " to " + endRevision);
        SortedIntSet revids = getRevidsInChangeSetRange(startRevision, endRevision);

        long lastRevid = getCache().getScanProperty("LastMetadataRevid", -1L);

        if (lastRevid != -1) {
            clearSetUpto(revids, lastRevid);
        }

        getIndexer().deleteMetaData(revids);
        boolean indexedOk = false;
        try {

            indexRevisions(revids);
            if (!getStatus().isStopRequested()) {
                indexedOk = true;
            }
        } finally {
            if (!indexedOk) {
                getIndexer().deleteMetaData(revids);
            }
        }
        timer.end();
    }

    /**
     * Updates the content index for the changesets in the given range.
     */
    public void indexContent(long startRevision, long endRevision) throws DbException, IOException {
        Timer timer = new Timer("Indexing content " + startRevision + ":" + endRevision);
        if (getRepositoryInfo().isContentIndexingEnabled()) {
            getStatus().setMessage("Indexing content from changeset " + startRevision + " to " + endRevision);
            SortedIntSet physicalPaths = getPhysicalPaths(startRevision, endRevision);

            long lastPathId = getCache().getScanProperty("LastContentRevid", -1L);
            if (lastPathId != -1) {
                clearSetUpto(physicalPaths, lastPathId);
            }

            boolean indexedOk = false;
            try {
                deleteContent(physicalPaths);
                indexUpdatedContent(physicalPaths);
                if (!getStatus().isStopRequested()) {
                    indexedOk = true;
                }
            } finally {
                if (!indexedOk) {
                    deleteContent(physicalPaths);
                }
            }
        }

        timer.end();
    }

    /**
     * Maps the path ids to their revids and removes the content documents stored under those
     * revids.
     */
    private void deleteContent(SortedIntSet physicalPaths) throws DbException {
        SortedIntSet outdatedRevids = getPathRevids(physicalPaths);
        getIndexer().deleteContent(outdatedRevids);
    }

    protected long getCommitBlockSize() {
        return commitBlockSize;
    }

    public void setCommitBlockSize(long commitBlockSize) {
        this.commitBlockSize = commitBlockSize;
    }

    /**
     * Slurps a particular block of revisions.
     */
    protected abstract long slurpRevisionBlock(long startRevision, long endRevision) throws DbException, RepositoryClientException;

    /**
     * Compared with the configured start rev to decide create-on-demand and the first revision to
     * scan.
     */
    protected abstract long getFirstRevision() throws RepositoryClientException;

    protected abstract String getCacheVersion();

    protected abstract void validateRepo() throws ConfigException;

    /**
     * Upper bound for fetching the revision list; a configured start rev above it raises a
     * ConfigException.
     */
    protected abstract long getLatestRevision() throws RepositoryClientException, ConfigException;

    /**
     * Returns true when tag changes were written and need committing.
     */
    protected abstract boolean processTags() throws RepositoryClientException, DbException;

    protected abstract void setCreateOnDemand(boolean createOnDemand);

    /**
     * Called only on a first run with create-on-demand and an import mode other than none, with
     * the list covering the revision just before startRevision.
     */
    protected abstract void createInitialImport(RevListCache revList, long startRevision) throws DbException;

    protected abstract void validateAccess() throws ConfigException;

    /**
     * May return null, which leaves the revision list unchanged.
     */
    protected abstract Map getRevList(long startRevision, long endRevision) throws RepositoryClientException;

    protected abstract void indexRevisions(SortedIntSet revids) throws DbException;

    protected abstract SortedIntSet getRevidsInChangeSetRange(long startRevision, long endRevision) throws DbException;

    /**
     * Maps physical path ids to the revids whose content documents deleteContent removes.
     */
    protected abstract SortedIntSet getPathRevids(SortedIntSet physicalPaths) throws DbException;

    protected abstract SortedIntSet getPhysicalPaths(long startRevision, long endRevision) throws DbException;

    protected abstract void indexUpdatedContent(SortedIntSet physicalPaths) throws DbException, IOException;
}
