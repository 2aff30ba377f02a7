/*
 * Scans a Subversion repository into a local cache and indexes what it stored. Log messages are
 * read through a throttled client. Each revision is paired with its diff information, which comes
 * from a background fetcher thread when a block spans more than one revision step and is computed
 * inline otherwise. Both are handed to a change-set processor that writes the cache. Indexing
 * walks sets of revision ids and physical path ids in batches, recording a scan property and
 * committing after each batch. Metadata updates re-read revision properties from the server and
 * rewrite comment, author and date only where they differ. start must run before any method that
 * uses dao, since dao is created there.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.cvsrep.search.SearchManager;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryClientException;
import com.evbevex.fisheye.rep.RepositoryScanner;
import com.evbevex.fisheye.rep.RepositoryStatus;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.fisheye.rep.RevListCache;
import com.evbevex.fisheye.svn.db.SvnRevInfo;
import com.evbevex.fisheye.svn.db.SvnRevInfoDAO;
import com.evbevex.fisheye.svn.diff.DiffFetcher;
import com.evbevex.fisheye.svn.diff.DiffProcessor;
import com.evbevex.fisheye.svn.diff.MessageInfo;
import com.evbevex.fisheye.svn.diff.SvnDiffException;
import com.evbevex.fisheye.svn.dump.DumpReader;
import com.evbevex.fisheye.svn.search.SVNQueryEvaluator;
import com.evbevex.fisheye.util.ISO8601DateHelper;
import com.evbevex.fisheye.util.Throttle;
import com.evbevex.fisheye.util.Timer;
import com.evbevex.fisheye.util.bitset.SegmentedIntSet;
import com.evbevex.fisheye.util.bitset.SortedIntSet;

import gnu.trove.TLongHashSet;
import gnu.trove.TLongIterator;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.tigris.subversion.javahl.DirEntry;
import org.tigris.subversion.javahl.Info2;
import org.tigris.subversion.javahl.LogMessage;
import org.tigris.subversion.javahl.PropertyData;
import org.tigris.subversion.javahl.Revision;

public class SvnRepositoryScanner extends RepositoryScanner {
    private SvnThrottledClient svnClient;
    private DiffProcessor diffProcessor;
    private DiffChangeSetProcessor creationProcessor;
    private String accessKey;
    /**
     * Number of items gathered before each index batch and progress commit in indexRevisions and
     * indexUpdatedContent.
     */
    private static final int BATCH_SIZE = 200;
    public static final String MD5_SPECIFIER = "md5:";

    /**
     * Highest revision read by getRevList so far. It starts at -1, so a first call with a
     * non-negative end always reads; later calls whose end does not exceed it return null.
     */
    private long lastBlockEnd = -1;
    /**
     * Created in start, so it is null until then; every DAO-backed query here depends on start
     * having run.
     */
    private SvnRevInfoDAO dao;

    /**
     * Optional; when unset, getContentProvider falls back to the cache.
     */
    private SvnContentProvider contentProvider;

    public SvnRepositoryScanner(String name, SvnRepositoryInfo repInfo, SvnPasswordSupplier passwordSupplier, Throttle throttle, RepositoryStatus status) {
        super(name, repInfo, status, repInfo.isCaseSensitive());
        // svnClient and diffProcessor each receive the result of their own createClient call on
        // this factory, and the cache is given the same factory later.
        SvnClientFactory clientFactory = new SvnClientFactory(name, throttle, passwordSupplier, repInfo.getCommandTimeout());
        svnClient = clientFactory.createClient();
        // Uses the client created just above, so that client must exist before this call.
        repInfo.fillInRepositoryBasePathHistory(svnClient);
        SvnCache cache = new SvnCache(repInfo);
        setCache(cache);
        // The evaluator is built from getSvnCache, which only works after setCache has stored the
        // cache on the line before.
        setSearchManager(new SearchManager(new SVNQueryEvaluator(getSvnCache())));
        cache.setClientFactory(clientFactory);
        // This size is the message-count limit that stops the block loop in getRevList.
        setCommitBlockSize(400);
        diffProcessor = new DiffProcessor(repInfo, clientFactory.createClient(), status);
        creationProcessor = new DiffChangeSetProcessor(repInfo, getSvnCache(), status);
    }

    /**
     * Signals whether change sets should be created as required.
     *
     * @param createOnDemand
     */
    protected void setCreateOnDemand(boolean createOnDemand) {
        creationProcessor.setCreateAsRequired(createOnDemand);
    }


    /**
     * Ready to create the first change set of a new repository.
     *
     * @param revListCache
     * @param startRevision
     * @throws DbException
     */
    protected void createInitialImport(RevListCache revListCache, long startRevision) throws DbException {
        creationProcessor.createInitialImport(revListCache.getRevisions(), startRevision);
    }


    protected String getCacheVersion() {
        return "23";
    }

    public SvnCache getSvnCache() {
        return ((SvnCache) getCache());
    }

    private SvnRepositoryInfo getSvnRepositoryInfo() {
        return ((SvnRepositoryInfo) getRepositoryInfo());
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }


    /**
     * Waits up to 100 seconds (waitTime * 1000 ms) for exclusive repository access, and fails with
     * DbException if access is not granted. It then reads the dump file with this scanner as the
     * target. Access is released in finally, even when reading throws.
     */
    public void loadDump(File dumpFile) throws IOException, RepositoryClientException, DbException {
        // access repository for 100 seconds, else break
        long waitTime = 100;
        if (!accessRepository(waitTime * 1000)) {
            throw new DbException("Unable to access repository to perform load after " + waitTime + " seconds");
        }
        try {
            DumpReader reader = new DumpReader(this);
            reader.readDump(dumpFile);
            // Reached only when readDump returns without an exception, so a failed load never
            // marks the full slurp as done.
            if (!getStatus().isDoneFullSlurp()) getStatus().setDoneFullSlurp(true);
        } finally {
            releaseRepository();
        }
    }


    public void start() throws IOException, DbException {
        super.start();
        // The scanner's queries and the creation processor each get a DAO from their own createDAO
        // call.
        dao = getSvnCache().createDAO();
        creationProcessor.setDAO(getSvnCache().createDAO());
    }

    /**
     * Builds the union of revision ids recorded for every physical path in the set. nextSetBit
     * returns -1 past the last bit, which ends the loop; an empty set yields an empty result.
     */
    protected SortedIntSet getPathRevids(SortedIntSet physicalPaths) throws DbException {
        SegmentedIntSet outdatedRevids = new SegmentedIntSet();
        for (int physicalPathId = physicalPaths.nextSetBit(0); physicalPathId >= 0; physicalPathId = physicalPaths.nextSetBit(physicalPathId + 1)) {
            dao.addPathRevIds(outdatedRevids, physicalPathId);
        }
        return outdatedRevids;
    }


    /**
     * Returns null when endRevision is not past lastBlockEnd or when the range is inverted.
     * Otherwise it returns a map from revision number to log message, read in inclusive blocks of
     * up to 1025 revisions. Example: start 1, end 3000, commit block size 400: the first block is
     * 1..1025, and if it yields at least 400 messages the loop stops with lastBlockEnd 1025.
     */
    protected Map<Long, LogMessage> getRevList(long startRevision, long endRevision) throws RepositoryClientException {
        Map<Long, LogMessage> result = null;
        if (endRevision > lastBlockEnd && endRevision >= startRevision) {
            result = new HashMap<Long, LogMessage>();

            // Read the revisions in blocks of at most 1024.
            long blockStart = startRevision;
            long blockEnd;
            do {
                // Example: blockStart 1026 and end 3000 gives blockEnd 2050; blockStart 2051 and
                // end 2500 gives blockEnd 2500.
                if (endRevision > blockStart + 1024) {
                    blockEnd = blockStart + 1024;
                } else {
                    blockEnd = endRevision;
                }
                Revision startRev = new Revision.Number(blockStart);
                Revision endRev = new Revision.Number(blockEnd);
                SvnRepositoryInfo repositoryInfo = getSvnRepositoryInfo();
                // The root is resolved for blockEnd because it can depend on the revision. The
                // fourth argument stops at copies unless base history is followed, and the last
                // argument asks for no changed-path list.
                LogMessage[] messages = svnClient.logMessages(repositoryInfo.getRepositoryRoot(blockEnd), startRev, endRev, !repositoryInfo.isFollowBaseHistory(), false);
                for (LogMessage message : messages) {
                    result.put(message.getRevisionNumber(), message);
                }
                // The block end was already read, so the next block starts one past it.
                blockStart = blockEnd + 1;
            } while (result.size() < getCommitBlockSize() && blockEnd < endRevision);
            lastBlockEnd = blockEnd;

        }
        return result;
    }


    protected SortedIntSet getRevidsInChangeSetRange(long startRevision, long endRevision) throws DbException {
        return dao.getRevidsInChangeSetRange(startRevision, endRevision);
    }

    protected SortedIntSet getPhysicalPaths(long startRevision, long endRevision) throws DbException {
        // Two steps: change sets in the range map to revision ids, and those ids map to the
        // physical paths they touched.
        SortedIntSet revids = dao.getRevidsInChangeSetRange(startRevision, endRevision);
        return dao.getPhysicalPaths(revids);
    }


    /**
     * Loads each revision and indexes the revisions in batches of BATCH_SIZE. After each full
     * batch it stores the last revid as LastMetadataRevid, commits, and clears the processed bits
     * from the caller's set. With 450 ids, commits follow the 200th and 400th ids, and the last 50
     * are indexed after the loop.
     */
    protected void indexRevisions(SortedIntSet revids) throws DbException {
        SvnCache cache = getSvnCache();
        List<SvnRevInfo> revisions = new ArrayList<SvnRevInfo>();
        int count = 0;
        int total = revids.cardinality();
        // A stop request ends the loop early; the statements after the loop still run on whatever
        // batch is left.
        for (int revid = revids.nextSetBit(0); revid >= 0 && !getStatus().isStopRequested(); revid = revids.nextSetBit(revid + 1)) {
            revisions.add(dao.loadRevision(revid));
            count++;
            if (revisions.size() >= BATCH_SIZE) {
                getStatus().setMessage("Indexing revision metadata item " + count + " of " + total);
                getIndexer().indexBatch(revisions);
                revisions.clear();
                cache.setScanProperty("LastMetadataRevid", revid);
                cache.commit();
                clearSetUpto(revids, revid);
            }
        }
        getIndexer().indexBatch(revisions);
        // -1 marks metadata indexing as finished once the final partial batch is indexed.
        cache.setScanProperty("LastMetadataRevid", -1L);
        cache.commit();
        // The bound is one past length(), beyond every set bit in the set.
        clearSetUpto(revids, revids.length() + 1);
    }

    /**
     * For each physical path inside the repository whose container id starts with root: or trunk:,
     * it finds the latest change and exports that revision's content for indexing. The revision
     * must exist, be neither binary nor dead, have the required file type and lack svn:special.
     * One temporary file is reused for every path and deleted in finally.
     */
    protected void indexUpdatedContent(SortedIntSet physicalPaths) throws DbException, IOException {
        SvnCache cache = getSvnCache();
        File contentFile = File.createTempFile("content", null, getRepositoryInfo().getRepoTempDir());
        SvnLogicalPathMatcher pathMatcher = getSvnRepositoryInfo().getPathMatcher();
        try {
            int pathIndex = 0;
            int count = physicalPaths.cardinality();
            for (int physicalPathId = physicalPaths.nextSetBit(0); physicalPathId >= 0 && !getStatus().isStopRequested(); physicalPathId = physicalPaths.nextSetBit(physicalPathId + 1)) {
                pathIndex++;
                Path physicalPath = dao.getPhysicalPath(physicalPathId);
                if (getRepositoryInfo().isPathInRepo(physicalPath)) {
                    String containerId = pathMatcher.getContainerId(physicalPath);
                    if (containerId.startsWith("root:") || containerId.startsWith("trunk:")) {
                        long csid = dao.getLatestPathChange(physicalPath);
                        int revid = dao.getRevId(physicalPath, csid);
                        SvnRevInfo revision = dao.loadRevision(revid);
                        boolean doExport = true;
                        // Checked first so that the later checks never dereference a null
                        // revision.
                        if (revision == null || revision.isBinary() || revision.isDead()) doExport = false;
                        // only plain files are exported
                        if (doExport && revision.getFileType() != 1) doExport = false;
                        if (doExport && revision.getProperties().containsKey("svn:special")) doExport = false;
                        if (doExport) {
                            getStatus().setMessage("Indexing content: " + physicalPath + " (" + pathIndex + " of " + count + ")");
                            exportContent(getContentProvider(), contentFile, physicalPath, revision);
                        }
                    }
                }
                // pathIndex counts every visited path, exported or not, so a checkpoint is
                // committed after every 200 visits.
                if (pathIndex % BATCH_SIZE == 0) {
                    cache.setScanProperty("LastContentRevid", physicalPathId);
                    cache.commit();
                    clearSetUpto(physicalPaths, physicalPathId);
                }
            }
        } finally {
            contentFile.delete();
        }
        // Mark content indexing as complete
        cache.setScanProperty("LastContentRevid", -1L);
        cache.commit();
        clearSetUpto(physicalPaths, physicalPaths.length() + 1);
    }

    /**
     * Deletes the shared file first so content left from the previous path cannot be indexed for
     * this one. A client exception is logged and treated the same as a failed export.
     */
    private void exportContent(SvnContentProvider contentProvider, File contentFile, Path physicalPath, SvnRevInfo revision) throws IOException, DbException {
        contentFile.delete();
        boolean exported = false;
        try {
            exported = contentProvider.exportContent(physicalPath, contentFile, revision.getSvnRevision());
        } catch (RepositoryClientException e) {
            Logs.APP_LOG.warn("Error exporting content for indexing", e);
        }
        if (!exported) {
            Logs.APP_LOG.warn("Skipping " + physicalPath + " as content is not available");
        } else {
            // 1024 * 1024 * 5 is 5,242,880 bytes; because the test is >=, a file of exactly that
            // size is also skipped.
            if (contentFile.length() >= 1024 * 1024 * 5) {
                Logs.APP_LOG.warn("Not indexing contents of HEAD of " + physicalPath + " because its size (" + contentFile.length() + "B) is too large (limit is 5MB)");
            } else {
                // Catches an export that reports success but leaves no file behind.
                if (!contentFile.exists()) {
                    Logs.APP_LOG.error("Not indexing contents of HEAD of " + physicalPath + " because content was not exported");
                } else {
                    // The encoding is looked up per revision before the content is indexed with
                    // it.
                    Charset encoding = contentProvider.getTextEncoding(revision.getRevInfoKey());
                    getIndexer().indexContent(revision, contentFile, encoding);
                }
            }
        }
    }


    protected void validateRepo() throws ConfigException {
        // Settings are checked before the server is pinged, so a configuration error is reported
        // before any access check.
        checkRepoSettings();
        validateAccess();
    }


    /**
     * The thread is a daemon, so it does not keep the JVM alive. The caller feeds messages to the
     * returned fetcher and must call stopProcessing on it.
     */
    private DiffFetcher createDiffFetcherThread() {
        DiffFetcher diffFetcher = new DiffFetcher();
        diffFetcher.setProcessor(diffProcessor);
        Thread fetcherThread = new Thread(diffFetcher, "FishEye SVN Diff Fetcher");
        fetcherThread.setDaemon(true);
        fetcherThread.start();
        return diffFetcher;
    }

    /**
     * Get the latest revision of the repository on the server.
     *
     * @return The latest revision number.
     * @throws ConfigException if the latest revision cannot be determined.
     */
    protected long getLatestRevision() throws RepositoryClientException, ConfigException {
        // Asks info2 for the root at HEAD and prefers the last-changed revision, using the plain
        // revision when that is not positive. With no info entries, it takes the highest
        // last-changed revision in the root listing instead. If the result is still -1, it throws
        // ConfigException.
        SvnRepositoryInfo repInfo = getSvnRepositoryInfo();
        long latestRevision = -1;
        Info2[] info = svnClient.info2(repInfo.getRepositoryRoot(-1), Revision.HEAD, Revision.HEAD, false);
        if (info.length != 0) {
            latestRevision = info[0].getLastChangedRev();
            if (latestRevision <= 0) {
                latestRevision = info[0].getRev();
            }
        } else {
            // fall back to the newest entry of the root listing
            DirEntry[] dirEntries = svnClient.list(repInfo.getRepositoryRoot(-1), Revision.HEAD, Revision.HEAD, false);
            if (dirEntries.length != 0) {
                for (DirEntry entry : dirEntries) {
                    if (entry.getLastChangedRevisionNumber() > latestRevision) {
                        latestRevision = entry.getLastChangedRevisionNumber();
                    }
                }
            }
        }
        if (latestRevision < 0) {
            throw new ConfigException("Unable to determine latest revision of the Subversion repository: " + repInfo.getRepositoryDescriptor());
        }
        return latestRevision;
    }


    protected boolean processTags() throws RepositoryClientException, DbException {
        // Always returns false; no tag processing happens for this repository type.
        return false;
    }


    /**
     * Get the first revision from the server.
     *
     * @return The earliest revision that should be processed.
     */
    protected long getFirstRevision() throws RepositoryClientException {
        // A log from revision 0 to HEAD with a limit of 1 returns the oldest revision. Revision 0
        // maps to 1, and no message (or a negative number) logs a warning and falls back to 1, so
        // the result is never below 1.
        long firstRev = -1;
        SvnRepositoryInfo repositoryInfo = getSvnRepositoryInfo();
        LogMessage[] messages = svnClient.logMessages(repositoryInfo.getRepositoryRoot(-1),
                new Revision.Number(0),
                Revision.HEAD, !repositoryInfo.isFollowBaseHistory(), false, 1);
        // Get the revision info.
        if (messages.length >= 1) {
            firstRev = messages[0].getRevisionNumber();
            if (firstRev == 0) {
                firstRev = 1;
            }
        }
        if (firstRev < 0) {
            Logs.APP_LOG.warn("Unable to determine initial revision in repository");
            firstRev = 1;
        }
        return firstRev;
    }

    private void checkRepoSettings() throws ConfigException {
        // Passes accessKey, which is null unless setAccessKey was called first.
        SvnRepositoryTester tester = new SvnRepositoryTester(svnClient, getSvnRepositoryInfo(), accessKey);
        tester.checkRepoSettings();
    }

    /**
     * Check the repository is alive and suitable for use.
     *
     * @throws com.evbevex.fisheye.config.ConfigException
     *          if invalid.
     */
    protected void validateAccess() throws ConfigException {
        SvnRepositoryInfo repoInfo = getSvnRepositoryInfo();
        SvnRepositoryTester tester = new SvnRepositoryTester(svnClient, repoInfo, accessKey);
        // Pings the root resolved with -1 and reports through the scanner's status.
        tester.pingAndValidateAccess(getSvnRepositoryInfo().getRepositoryRoot(-1), getStatus());
    }


    /**
     * Slurp a block of revisions from the repository.
     *
     * @param startRevision The first revision to slurp.
     * @param endRevision   The last revision to slurp.
     * @return endRevision
     * @throws RepositoryClientException
     */
    protected long slurpRevisionBlock(long startRevision, long endRevision) throws DbException, RepositoryClientException {
        // Reads the log for the whole range with changed paths requested, then builds one change
        // set per message in order. Revision properties are fetched for each revision and attached
        // to its diff information before the change set is created. Returns endRevision even when
        // a stop request ended the loop early.
        Logs.APP_LOG.info("Slurping from " + startRevision + " to " + endRevision);
        Revision startRev = new Revision.Number(startRevision);
        Revision endRev = new Revision.Number(endRevision);
        Timer timer = new Timer("SVN Slurp on " + getRepositoryInfo().getRepositoryDescriptor());
        getStatus().setMessage("Reading revisions " + startRevision + " to " + endRevision + ".");
        SvnRepositoryInfo repositoryInfo = getSvnRepositoryInfo();
        LogMessage[] messages = svnClient.logMessages(repositoryInfo.getRepositoryRoot(endRevision), startRev, endRev, !repositoryInfo.isFollowBaseHistory(), true);
        // Get the extra info.
        if (messages != null) {
            getStatus().setMessage("Fetching diffs.");
            DiffFetcher diffFetcher = null;
            try {
                // This is a difference, not a count: 10 to 11 gives 1 and is processed inline,
                // while 10 to 12 gives 2 and starts the fetcher thread.
                long numRevs = endRevision - startRevision;
                if (numRevs > 1) {
                    diffFetcher = createDiffFetcherThread();
                    diffFetcher.processMessages(messages);
                }
                for (int index = 0; index < messages.length && !getStatus().isStopRequested(); index++) {
                    LogMessage message = messages[index];
                    Logs.APP_LOG.debug("Processing revision " + message.getRevisionNumber() + " in " + getRepositoryInfo().getRepositoryDescriptor());
                    MessageInfo messageInfo;
                    try {
                        if (diffFetcher == null) {
                            // Without a fetcher, the diff is computed inline on this thread by the
                            // scanner's own diff processor.
                            messageInfo = diffProcessor.processMessage(message);
                        } else {
                            messageInfo = diffFetcher.getMessageInfo(message);
                        }
                    } catch (SvnDiffException e) {
                        throw new DbException("Problem getting diff information for rev" + message.getRevisionNumber(), e);
                    }
                    // Missing diff information aborts the whole block with DbException rather than
                    // creating a partial change set.
                    if (messageInfo == null) {
                        throw new DbException("Problem getting diff information for rev" + message.getRevisionNumber());
                    } else {
                        messageInfo.setRevProps(svnClient.revProperties(getSvnRepositoryInfo().getRepositoryRoot(message.getRevisionNumber()),
                                message.getRevision()));
                        getStatus().setMessage("Processing revision " + message.getRevisionNumber());
                        creationProcessor.createChangeSet(message, messageInfo);
                    }
                }
            } finally {
                // Make sure the diff fetcher thread stops
                if (diffFetcher != null) {
                    Logs.APP_LOG.debug("Stopping diff fetcher");
                    // Runs in finally so the background thread is told to stop even when
                    // processing throws.
                    diffFetcher.stopProcessing();
                }
            }
        }
        timer.end();
        return endRevision;
    }

    /**
     * Updates the metadata (except the changed path list) for a specifed range of revisions.
     *
     * @param start The lower limit of the range (inclusive).
     * @param end   The upper limit of the range (inclusive).
     * @throws DbException
     * @throws RepositoryClientException
     */
    public String updateRevisions(long start, long end) throws DbException, RepositoryClientException {

        String resultMessage = null;

        // Waits up to 10 seconds (10000 ms) for access. Returns null on success, or a message when
        // access is refused or when an update was rolled back.
        if (!accessRepository(10000)) {
            resultMessage = "Unable to update revisions as repository is busy with another operation";
        } else {
            boolean rollbackRequired = false;
            SvnCache cache = getSvnCache();
            try {
                // Each change set is committed separately, so a failure only affects the one in
                // progress; the lowest and highest ids are tracked so metadata is reindexed once
                // over that span.
                TLongHashSet changesets = cache.getChangesets(start, end);
                long first = -1;
                long last = -1;
                for (TLongIterator i = changesets.iterator(); i.hasNext();) {
                    long csid = i.next();
                    if (first == -1 || first > csid) first = csid;
                    if (last == -1 || last < csid) last = csid;
                    Logs.APP_LOG.debug("Updating revision:" + csid);
                    // fetch up to date revision info from the server
                    SvnChangeSet changeSet = (SvnChangeSet) cache.getChangeSet(Long.toString(csid));
                    // Fetched before rollbackRequired is set, so a client failure here triggers no
                    // rollback, since earlier change sets are already committed.
                    PropertyData[] revProps = svnClient.revProperties(getSvnRepositoryInfo().getRepositoryRoot(csid), new Revision.Number(csid));
                    rollbackRequired = true;
                    updateChangeSet(cache, changeSet, revProps);
                    cache.commit();
                    rollbackRequired = false;
                }
                // An empty range leaves first at -1, so no reindexing happens.
                if (first != -1 && last != -1) {
                    indexMetadata(first, last);
                }
            } finally {
                if (rollbackRequired) {
                    resultMessage = "Some updates were rolledback due to error"; // rolled back some updates
                    cache.rollback();
                }
                releaseRepository();
            }
        }
        return resultMessage;
    }


    /**
     * Update the metadata if any has changed.
     *
     * @param cache
     * @param changeSet
     * @param revProps
     * @throws com.evbevex.fisheye.rep.DbException
     */
    private void updateChangeSet(SvnCache cache, SvnChangeSet changeSet, PropertyData[] revProps) throws DbException {
        // Property values that are null are ignored. Log, author and date are compared with the
        // cached change set and rewritten only when they differ. Every other property is always
        // written, and its name is collected into revPropSet.
        Set<String> revPropSet = new HashSet<String>();
        for (PropertyData revProp : revProps) {
            String name = revProp.getName();
            String value = revProp.getValue();
            if (value != null) {
                if (name.equals("svn:log")) {
                    if (!value.equals(changeSet.getComment())) {
                        Logs.APP_LOG.debug("Updating svn:log for " + changeSet.getId());
                        updateRevisionComment(cache, changeSet, value);
                    }
                } else if (name.equals("svn:author")) {
                    if (!value.equals(changeSet.getAuthor())) {
                        Logs.APP_LOG.debug("Updating svn:author for " + changeSet.getId());
                        updateRevisionAuthor(cache, changeSet, value);
                    }
                } else if (name.equals("svn:date")) {
                    try {
                        // Parsed to epoch milliseconds so it can be compared with getDate; an
                        // unparseable value is logged and the cached date is kept.
                        long newDate = ISO8601DateHelper.parse(value).getTime();
                        if (newDate != changeSet.getDate()) {
                            Logs.APP_LOG.debug("Updating svn:date for " + changeSet.getId());
                            updateRevisionDate(cache, changeSet, newDate);
                        }
                    } catch (ISO8601DateHelper.InvalidDateException e) {
                        Logs.APP_LOG.error("Unable to update date value: " + value, e);
                    }
                } else {
                    Logs.APP_LOG.debug("Updating " + name + " revprop for " + changeSet.getId());
                    updateRevisionProperty(cache, changeSet, name, value);
                    revPropSet.add(name);
                }
            }
        }
        // The change set id is parsed as a long, matching the Long.toString(csid) key used to look
        // it up in updateRevisions; only names in revPropSet are passed as the set to retain.
        removePurgedRevProps(cache, Long.parseLong(changeSet.getId()), revPropSet);
    }


    /**
     * Delete any cached rev props that have been purged on the server
     *
     * @param csid
     * @param retainSet
     */
    private void removePurgedRevProps(SvnCache cache, long csid, Set retainSet) throws DbException {
        cache.removePurgedRevProps(csid, retainSet);
    }

    private void updateRevisionProperty(SvnCache cache, SvnChangeSet changeSet, String name, String value) throws DbException {
        long csid = Long.parseLong(changeSet.getId());
        cache.updateRevisionProperty(csid, name, value);
    }

    private void updateRevisionComment(SvnCache cache, SvnChangeSet changeSet, String value) throws DbException {
        // The comment is written under every revision key of the change set, i.e. once per file
        // revision it contains.
        for (Iterator<RevInfoKey> i = changeSet.getRevisionInfoKeys(); i.hasNext();) {
            RevInfoKey key = i.next();
            cache.updateRevisionComment(key, value);
        }
    }

    private void updateRevisionAuthor(SvnCache cache, SvnChangeSet changeSet, String value) throws DbException {
        for (Iterator<RevInfoKey> i = changeSet.getRevisionInfoKeys(); i.hasNext();) {
            RevInfoKey key = i.next();
            cache.updateRevisionAuthor(key, value);
        }
    }

    private void updateRevisionDate(SvnCache cache, SvnChangeSet changeSet, long date) throws DbException {
        for (Iterator<RevInfoKey> i = changeSet.getRevisionInfoKeys(); i.hasNext();) {
            RevInfoKey key = i.next();
            cache.updateRevisionDate(key, date);
        }
    }


    /**
     * Ask the SvnRepositorScanner to stop working.
     */
    public void requestStop() {
        // Forwards the request to both processors; the loops in this class separately poll the
        // status stop flag.
        diffProcessor.requestStop();
        creationProcessor.requestStop();
    }


    /**
     * Create a changeset from a log message and its diff information.
     *
     * @param logMessage
     * @param messageInfo
     * @throws DbException
     */
    public void createChangeSet(LogMessage logMessage, MessageInfo messageInfo) throws DbException {
        creationProcessor.createChangeSet(logMessage, messageInfo);
    }

    public void setContentProvider(SvnContentProvider contentProvider) {
        this.contentProvider = contentProvider;
    }

    public SvnContentProvider getContentProvider() {
        SvnContentProvider provider = contentProvider;
        // With no provider set, the cache itself serves as the content provider.
        if (provider == null) {
            provider = getSvnCache();
        }
        return provider;
    }
}
