/*
 * Imports Perforce changelists into a per-repository revision store and search index. A scan
 * slurps blocks of changelists. For each file it picks add, edit, delete, copy or move handling by
 * action, source path and prior rows, then inserts a revision with its ancestor link and line
 * counts. Labels are then replayed as tags, and changed revisions and HEAD file content are
 * indexed in batches with resume checkpoints. start() must run before any scan method, since the
 * client and the DAO used everywhere are only created there. Branch update times and branch specs
 * are kept across blocks so each file revision can be assigned a branch name.
 */
package com.evbevex.fisheye.perforce;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.cvsrep.search.SearchManager;
import com.evbevex.fisheye.diff.Hunk;
import com.evbevex.fisheye.io.IOHelper;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.perforce.client.P4ChangeList;
import com.evbevex.fisheye.perforce.client.P4ChangePath;
import com.evbevex.fisheye.perforce.client.P4Client;
import com.evbevex.fisheye.perforce.client.P4ClientException;
import com.evbevex.fisheye.perforce.client.P4ClientFactory;
import com.evbevex.fisheye.perforce.client.P4FileSpec;
import com.evbevex.fisheye.perforce.client.P4Fix;
import com.evbevex.fisheye.perforce.client.P4InputDemuxer;
import com.evbevex.fisheye.perforce.client.P4Job;
import com.evbevex.fisheye.perforce.client.P4Label;
import com.evbevex.fisheye.perforce.client.P4Process;
import com.evbevex.fisheye.perforce.client.P4Visitor;
import com.evbevex.fisheye.perforce.db.P4RevInfo;
import com.evbevex.fisheye.perforce.db.P4RevInfoDAO;
import com.evbevex.fisheye.perforce.search.P4QueryEvaluator;
import com.evbevex.fisheye.rep.AncestorLink;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryCache;
import com.evbevex.fisheye.rep.RepositoryClientException;
import com.evbevex.fisheye.rep.RepositoryScanner;
import com.evbevex.fisheye.rep.RepositoryStatus;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.fisheye.rep.RevListCache;
import com.evbevex.fisheye.util.LineCountingInputStream;
import com.evbevex.fisheye.util.Throttle;
import com.evbevex.fisheye.util.Timer;
import com.evbevex.fisheye.util.bitset.SegmentedIntSet;
import com.evbevex.fisheye.util.bitset.SortedIntSet;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

public class P4Scanner extends RepositoryScanner {
    /**
     * Built once in the constructor and also handed to the cache, so the scanner and the cache
     * create clients from the same factory and throttle.
     */
    private final P4ClientFactory clientFactory;

    /**
     * Assigned only in start(); any method that uses it before then would throw
     * NullPointerException.
     */
    private P4Client client;

    /**
     * Obtained from the P4Cache in start(), after the client; every revision, tag, job and
     * line-count write goes through it.
     */
    private P4RevInfoDAO dao;

    /**
     * Number of revisions loaded before each indexer batch and checkpoint commit in
     * indexRevisions, and also the interval for its progress message.
     */
    private static final int BATCH_SIZE = 400;
    /**
     * Upper bound on files in one line-count pass in processChangeList, so a changelist adding
     * many files is streamed in chunks rather than in one request.
     */
    private static final int ADDEDFILE_BATCHSIZE = 2000;

    /** map branchName -> update time */
    private Map<String, Long> branchTimes = new HashMap();
    /** map branchName -> branchSpec */
    private Map<String, P4BranchSpec> branchSpecs = new HashMap();

    private boolean createOnDemand;

    /**
     * The cache is installed before the search manager is built, because getP4Cache() casts
     * whatever getCache() returns; reversing those steps would hand the evaluator a missing cache.
     */
    public P4Scanner(String rname, P4RepositoryInfo repInfo, Throttle throttle, RepositoryStatus status) {
        super(rname, repInfo, status, repInfo.isCaseSensitive());
        final P4Cache cache = new P4Cache(repInfo);
        setCache(cache);
        setSearchManager(new SearchManager(new P4QueryEvaluator(getP4Cache())));

        clientFactory = new P4ClientFactory(repInfo, throttle);
        cache.setClientFactory(clientFactory);
        // getRevList stops fetching further blocks once its result holds at least this many
        // changelists.
        setCommitBlockSize(200L);
    }

    /**
     * The parent start() runs first, then the client is created, then the DAO; a client creation
     * failure is rethrown as DbException so callers handle one exception type.
     */
    public void start() throws IOException, DbException {
        super.start();
        try {
            client = clientFactory.createClient();
            client.setRepoStatus(getStatus());
        } catch (P4ClientException e) {
            throw new DbException(e);
        }
        dao = getP4Cache().createDAO();
    }

    /**
     * Fetches changelists in windows of blockLookAhead numbers, merging them into one map until
     * the range is exhausted, at least getCommitBlockSize() changelists are held, or repeated
     * failures shrink the window to zero. Example: start 1, end 20000, no failures gives window
     * 1..8192; if that yields fewer than 200 changelists, the next window is 8193..16384.
     */
    protected Map<Long, P4ChangeList> getRevList(long startRevision, long endRevision) throws RepositoryClientException {
        Map<Long, P4ChangeList> result = null;
        long blockStart = startRevision;

        // stagger the calls to get revision information to get
        // an idea of how much data the initial query can cope with.
        long blockLookAhead = 8192;
        long blockEnd;
        do {
            // The window is [blockStart, blockStart + blockLookAhead - 1], clipped to endRevision
            // when the end falls inside it.
            if (endRevision > (blockStart + blockLookAhead)) {
                blockEnd = (blockStart + blockLookAhead) - 1;
            } else {
                blockEnd = endRevision;
            }
            try {
                // slurpRevisionBlock calls the same method with 0 and true in these positions, so
                // the two callers request different data.
                Map<Long, P4ChangeList> revs = client.getChangeLists(blockStart, blockLookAhead, blockEnd, false);
                if (result == null) {
                    result = revs;
                } else {
                    // we've already got some results..
                    result.putAll(revs);
                }

                // blockStart only moves on success, so a failed window is retried from the same
                // start with a smaller look-ahead.
                blockStart = blockEnd + 1;
                if (blockLookAhead < 8192) {
                    // increase the block look ahead
                    blockLookAhead = blockLookAhead << 1;
                }
            } catch (P4ClientException e) {
                // Successive failures take the look-ahead 8192 -> 2048 -> 512 -> 128 -> 32 -> 8 ->
                // 2 -> 0; after a success at 2048 it grows 4096 -> 8192 and stops growing there.
                Logs.APP_LOG.warn("[" + getRepositoryInfo().getRepositoryDescriptor() + "] Unable to get revlist due to:" +
                        e.getMessage());
                // reduce block look ahead and retry
                blockLookAhead = blockLookAhead >> 2;
            }
        } while ((blockLookAhead != 0) // one block look ahead resulted in too much data
                && (result == null || result.size() < getCommitBlockSize()) // we already have enough data
                && blockStart <= endRevision // there is no more data to get
        );
        // Reaching zero means the smallest window still failed; the exception is thrown even if
        // earlier windows succeeded, so any partial result is discarded.
        if (blockLookAhead == 0) {
            throw new P4ClientException("Unable to get P4 changelists");
        }
        // Whole windows are merged, so the map can hold well over the commit block size.
        return result;
    }

    /**
     * The cast holds because the constructor always installs a P4Cache.
     */
    public P4Cache getP4Cache() {
        return (P4Cache) getCache();
    }

    protected void validateRepo() throws ConfigException {
        // Uses the client created in start(), so validation must come after it.
        P4RepoTester tester = new P4RepoTester(client);
        tester.testConnection();
    }

    /**
     * Processes one block and returns the last changelist number actually fetched, which the
     * caller can use as the next resume point. Example: asking for 100..300 when the server only
     * has up to 250 returns 250; an empty result returns the requested endRevision unchanged.
     */
    protected long slurpRevisionBlock(long startRevision, long endRevision) throws RepositoryClientException, DbException {
        Timer timer = new Timer("Slurping from " + startRevision + " to " + endRevision);
        // Branch specs are refreshed before any path is processed, because addPathInfo reads
        // branchSpecs to name each revision's branch.
        updateBranchMappings();
        // request this range from client
        SortedMap<Long, P4ChangeList> changeLists = client.getChangeLists(startRevision, 0, endRevision, true);
        // Jobs are resolved up front for every changelist in the block, before any of them are
        // processed.
        Map<String, P4Job> jobInfo = getJobInfo(changeLists);
        // Now process each change list
        if (changeLists.size() != 0) {
            Long firstFetched = changeLists.firstKey();
            endRevision = changeLists.lastKey();

            getStatus().setMessage("Processing changelists " + firstFetched + " to " + endRevision);
            // This second message replaces the first one set just above.
            getStatus().setMessage("Processing " + changeLists.size() + " change lists");

            for (P4ChangeList changeList : changeLists.values()) {
                // Stopping here leaves the rest of the block unprocessed; nothing already written
                // is rolled back.
                if (getStatus().isStopRequested()) {
                    break;
                }
                processChangeList(changeList);
            }
        }
        // Jobs are written only after every changelist has been processed, and are not written at
        // all if a stop was requested.
        if (!jobInfo.isEmpty() && !getStatus().isStopRequested()) {
            for (Map.Entry<String, P4Job> entry : jobInfo.entrySet()) {
                dao.updateJob(entry.getValue());
            }
        }
        timer.end();
        return endRevision;
    }

    /**
     * Reloads only the branches whose server update time is newer than the one recorded in
     * branchTimes. Example: stored 100 and server 150 triggers a reload; stored 100 and server 100
     * does not. Branches with a null time are never recorded or loaded. On a stop request the
     * remaining branches keep their old times, so the next call picks them up.
     */
    private void updateBranchMappings() throws P4ClientException {
        Map<String, Long> updatedTimes = client.getBranchUpdateTimes();
        // load branch info we need
        for (Map.Entry<String, Long> entry : updatedTimes.entrySet()) {
            String branchName = entry.getKey();
            Long newTime = entry.getValue();
            if (newTime != null) {
                Long oldTime = branchTimes.get(branchName);
                if (oldTime == null || newTime > oldTime) {
                    branchTimes.put(branchName, newTime);
                    // todo: use same p4 connection
                    loadBranchInfo(branchName);
                }
            }
            if (getStatus().isStopRequested()) {
                return;
            }
        }
    }

    /**
     * Keeps a spec only when at least one mapping has both its from and its to path inside the
     * repository. If none qualify, branchSpecs is left as it was for that name.
     */
    private void loadBranchInfo(String branchName) throws P4ClientException {
        P4BranchSpec branchSpec = client.getBranchSpec(branchName);
        if (branchSpec == null) {
            return;
        }
        for (P4BranchMapping mapping : branchSpec.getMappings()) {
            // todo: throttle wildcard mappings
            if (getRepositoryInfo().isPathInRepo(mapping.getTo(), -1) && getRepositoryInfo().isPathInRepo(mapping.getFrom(), -1)) {
                branchSpecs.put(branchSpec.getName(), branchSpec);
                // matched one; thats enough
                break;
            }
        }
    }

    /**
     * Makes sure every directory above the file exists before the row is inserted, then returns
     * the new revision id from the DAO. A null ancestor inserts a revision with no parent link.
     */
    private int insertNewRevision(P4RevInfo revInfo, AncestorLink ancestor)
            throws DbException {
        createParentDir(revInfo.getPath().getParent());
        return dao.insertNew(revInfo, ancestor, getRepositoryInfo().isStoreDiffs());
    }

    /**
     * Walks up until it finds an existing directory or the root, then creates the missing ones on
     * the way back down, parents first. Example: for /a/b with only / present, it creates /a and
     * then /a/b.
     */
    private void createParentDir(Path dir) throws DbException {
        if (!dao.existsDir(dir)) {
            if (!dir.isRoot()) {
                createParentDir(dir.getParent());
            }
            dao.createDir(dir);
        }
    }

    /**
     * Fills the changelist-level fields shared by every file in the changelist. The branch "head"
     * and file type 2 set here are placeholders that addPathInfo overwrites, so addPathInfo must
     * run after this method.
     */
    private P4RevInfo createFileRevision(P4ChangeList changeList, P4ChangePath changePath) {
        final P4RevInfo revision = new P4RevInfo();

        revision.setP4ChangeSetId(changeList.getId());
        revision.setAuthor(changeList.getAuthor());
        revision.setDate(changeList.getDate());
        revision.setComment(changeList.getComment());

        // Server paths are mapped to repository-local paths per changelist id, so the same server
        // path can map differently in different changelists.
        revision.setPath(getRepositoryInfo().getLocalPath(changePath.getPath(), changeList.getId()));

        revision.setBranch("head");
        revision.setTrunkLike(true); // i.e. dont bother looking for ancestors
        revision.setHunks(changePath.getHunks());
        revision.setFileType(2);

        // Every job fixed by the changelist is attached to each file revision in it.
        for (P4Fix fix : changeList.getFixes()) {
            revision.addFix(fix.getJobName());
        }
        return revision;
    }

    /**
     * Creates revinfo objects for all the added, edited and deleted files on a single change list
     * and stores them, then updates the line counts of the added files.
     */
    private void processChangeList(P4ChangeList changeList) throws DbException, P4ClientException {
        // Per path the order is: build the revision, copy in per-file data, then dispatch on the
        // action. Dispatch reads the file revision, line deltas and branch that addPathInfo sets.
        Timer timer = new Timer("Processing changelist " + changeList.getId());
        getStatus().setMessage("Processing changelist " + changeList.getId());
        Map<P4FileSpec, P4ChangePath> addedFiles = new HashMap();
        for (P4ChangePath changePath : changeList.getChangePaths()) {
            // Paths outside the repository's included paths are skipped entirely, so they never
            // get rows or line counts.
            if (!getRepositoryInfo().isPathInRepo(changePath.getPath(), changeList.getId())) {
                continue;
            }
            final P4RevInfo revInfo = createFileRevision(changeList, changePath);
            addPathInfo(revInfo, changePath);
            processAction(changeList, changePath, revInfo, addedFiles);
        }

        // update line-counts for the newly added files
        do {
            // Each pass takes and removes at most 2000 entries; the last pass takes the rest and
            // clears the map. Example: 4500 added files are counted as 2000, 2000 and then 500.
            // The body always runs once, and an empty map returns immediately from
            // updateAddedFileLineCounts.
            if (addedFiles.size() >= ADDEDFILE_BATCHSIZE) {
                // only do the first ADDEDFILE_BATCHSIZE files in this batch
                Map<P4FileSpec, P4ChangePath> batch = new HashMap();
                int count = 0;
                // Entries are removed through the iterator as they are copied, so the loop
                // condition below sees the shrinking map.
                for (Iterator<Map.Entry<P4FileSpec, P4ChangePath>> i = addedFiles.entrySet().iterator(); i.hasNext();) {
                    Map.Entry<P4FileSpec, P4ChangePath> entry = i.next();
                    batch.put(entry.getKey(), entry.getValue());
                    i.remove();
                    count++;
                    if (count >= ADDEDFILE_BATCHSIZE) {
                        break;
                    }
                }
                updateAddedFileLineCounts(changeList.getId(), batch);
            } else {
                updateAddedFileLineCounts(changeList.getId(), addedFiles);
                addedFiles.clear();
            }
        } while (!addedFiles.isEmpty());

        timer.end();
    }

    /**
     * Replaces the provisional line counts of newly added text files with counts taken from their
     * content. It first tries one combined stream of all files except unicode and utf16 ones. If
     * that stream failed, or any file was not counted exactly once, it re-streams every file in
     * addedFiles one by one.
     */
    private void updateAddedFileLineCounts(final long csid, final Map<P4FileSpec, P4ChangePath> addedFiles) throws P4ClientException {
        if (addedFiles.isEmpty()) {
            return;
        }
        // A private copy, so the key removals below do not touch the caller's batch.
        final Map<P4FileSpec, P4ChangePath> files = new HashMap(addedFiles);
        final Set<P4FileSpec> processedFiles = new HashSet();
        final Set<P4FileSpec> duplicateFiles = new HashSet();
        // leave out the unicode and utf16 files
        final Map<P4FileSpec, P4ChangePath> multiStreamFiles = new HashMap();
        for (Map.Entry<P4FileSpec, P4ChangePath> entry : files.entrySet()) {
            String fileType = entry.getValue().getFileType();
            // Unicode and utf16 files stay in files but are kept out of the combined stream, so
            // whenever one is present files cannot end up empty and the one-by-one pass always
            // runs.
            if  (!fileType.equals("unicode") && !fileType.equals("utf16")) {
                multiStreamFiles.put(entry.getKey(), entry.getValue());
            }
        }

        // The callback writes the first count reported for each file; a repeat marks that file as
        // a duplicate but leaves the first count in place. A DbException is only logged, and the
        // file still counts as processed.
        P4MultiLineCountStream output = new P4MultiLineCountStream(multiStreamFiles, new P4MultiLineCountStream.CountVisitor() {
            public void visit(P4FileSpec file, int count) {
                if (processedFiles.contains(file)) {
                    duplicateFiles.add(file);
                } else {
                    processedFiles.add(file);
                    try {
                        updateLineCount(file, count, csid);
                    } catch (DbException e) {
                        Logs.APP_LOG.warn("[" + getRepositoryInfo().getRepositoryDescriptor() + "] Unable to update line count for : " + file);
                    }
                }
            }
        });
        // Set to false when the combined stream throws, which forces the one-by-one pass
        // regardless of which files were counted.
        boolean streamed = true;
        try {
            client.streamMultipleContent(multiStreamFiles.keySet(), new P4Visitor.ProcessOutputVisitor() {
                public void visit(P4Process p4Process, InputStream is) throws P4Visitor.VisitorException {
                    try {
                        IOHelper.copyStream(is, output);
                        IOHelper.close(is);
                    } catch (IOException e) {
                        throw new P4Visitor.VisitorException(e);
                    }
                }
            });

        } catch (P4ClientException e) {
            streamed = false;
            Logs.APP_LOG.debug("[" + getRepositoryInfo().getRepositoryDescriptor() + "] Multiple streaming failed", e);
        } finally {
            // The counting stream is closed whether or not streaming succeeded.
            IOHelper.close(output);
        }
        // work out which files were not processed exactly once
        processedFiles.removeAll(duplicateFiles);
        files.keySet().removeAll(processedFiles);

        if (streamed && files.isEmpty()) {
            return; // done all streaming
        }
        // fall back to streaming the added files one by one
        for (Map.Entry<P4FileSpec, P4ChangePath> entry : addedFiles.entrySet()) {
            final P4FileSpec file = entry.getKey();
            final P4ChangePath changePath = entry.getValue();
            try {
                // Counts lines byte-wise, except that unicode files are read in BOM mode; utf16
                // files fall through to byte mode. A failure for one file is logged at debug
                // level, and the loop moves on to the next file.
                client.streamContent(file, null, new P4Visitor.ProcessOutputVisitor() {
                    public void visit(P4Process p4Process, InputStream is)
                            throws P4Visitor.VisitorException {
                        LineCountingInputStream.CharMode charMode = LineCountingInputStream.CharMode.BYTES;
                        // todo: remove all this unicode muddle
                        String fileType = changePath.getFileType();
                        if (fileType.equals("unicode")) {
                            charMode = LineCountingInputStream.CharMode.BOM;
                        }
                        LineCountingInputStream lcis = new LineCountingInputStream(is, charMode);
                        try {
                            // see if we get any line breaks
                            lcis.readFully();
                            lcis.close();
                            updateLineCount(file, lcis.getLineCount(), csid);
                        } catch (Exception e) {
                            throw new P4Visitor.VisitorException(e);
                        }
                    }
                });
            } catch (P4Visitor.VisitorException e) {
                Logs.APP_LOG.debug("[" + getRepositoryInfo().getRepositoryDescriptor() + "] Unable to get content for " + file, e);
            } catch (P4ClientException e) {
                Logs.APP_LOG.debug("[" + getRepositoryInfo().getRepositoryDescriptor() + "] Unable to get content for " + file, e);
            }
        }
    }

    private void updateLineCount(P4FileSpec p4FileSpec, int lineCount, long csid) throws DbException {
        // The key pairs the local path with the changelist id as a string, matching the rev that
        // indexContentFileByFile later parses back into a changelist id.
        Path repoPath = getRepositoryInfo().getLocalPath(p4FileSpec.getPath(), csid);
        RevInfoKey key = new RevInfoKey(repoPath, Long.toString(csid));
        dao.updateLineCount(key, lineCount, lineCount, 0);

        P4RepositoryInfo repInfo = (P4RepositoryInfo) getRepositoryInfo();
        // The hunk is only added when the repository stores diffs, the same condition
        // insertNewRevision passes to the DAO.
        if (repInfo.isStoreDiffs()) {
            Hunk hunk = new Hunk(0, 1, 0, lineCount);
            dao.addHunk(key, hunk);
        }
    }

    /**
     * Gets the perforce job information for a changelist.
     *
     * @param changeLists A collection of P4ChangeList instances.
     * @return A Map of perforce job Id to P4Job instances.
     */
    private Map<String, P4Job> getJobInfo(Map<Long, P4ChangeList> changeLists) throws P4ClientException {
        // Makes one getJob call per distinct job name across the whole block. containsKey is used
        // rather than a null check, so a job fetched as null is still not fetched again.
        Map<String, P4Job> jobs = new HashMap();
        for (P4ChangeList changeList : changeLists.values()) {
            for (P4Fix p4Fix : changeList.getFixes()) {
                String jobName = p4Fix.getJobName();
                if (!jobs.containsKey(jobName)) {
                    jobs.put(jobName, client.getJob(jobName));
                }
            }
        }
        return jobs;
    }

    private void processAction(P4ChangeList changeList, P4ChangePath changePath,
                               P4RevInfo revInfo, Map<P4FileSpec, P4ChangePath> addedFiles)
            throws DbException, P4ClientException {
        // A path with no action is logged and skipped, so no revision row is created for it.
        if (changePath.getAction() == null) {
            Logs.APP_LOG.error("[" + getRepositoryInfo().getRepositoryDescriptor() + "] No action on " + changePath + " in change list: " + changeList);
            return;
        }
        try {
            if (changePath.getAction().equals("add")) {
                processAdd(changeList, changePath, revInfo, addedFiles);
            } else if (changePath.getAction().equals("edit")) {
                processEdit(changeList, changePath, revInfo, addedFiles);
            } else if (changePath.getAction().equals("delete")) {
                processDelete(changeList, changePath, revInfo);
            } else if (changePath.getAction().equals("branch")) {
                processBranch(changeList, changePath, revInfo, addedFiles);
            } else if (changePath.getAction().equals("import")) {
                processImport(changeList, changePath, revInfo, addedFiles);
            } else if (changePath.getAction().equals("integrate")) {
                processIntegrate(changeList, changePath, revInfo, addedFiles);
            } else if (changePath.getAction().equals("purge")) {
                processPurge(changeList, changePath, revInfo);
            } else {
                // Unrecognised actions are logged and produce no revision row.
                Logs.APP_LOG.error("[" + getRepositoryInfo().getRepositoryDescriptor() + "] Unknown action: " + changePath.getAction());
            }
        } catch (DbException e) {
            // add contextual information
            Logs.APP_LOG.debug("[" + getRepositoryInfo().getRepositoryDescriptor() + "] Error processing path " + changePath + " in change list " + changeList);
            // Only DbException gets this extra context before being rethrown; P4ClientException
            // propagates without it.
            throw e;
        }
    }

    /**
     * A purged file is recorded exactly as a delete.
     */
    private void processPurge(P4ChangeList changeList, P4ChangePath changePath, P4RevInfo revInfo) throws DbException {
        processDelete(changeList, changePath, revInfo);
    }

    /**
     * Returns the name of the first loaded spec with a mapping matching the path, or "head" if
     * none match. branchSpecs is a HashMap, so when two specs match the same path, which one wins
     * depends on hash iteration order.
     */
    private String getChangePathBranch(final P4ChangePath changePath) {
        for (Iterator<Map.Entry<String, P4BranchSpec>> iterator = branchSpecs.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<String, P4BranchSpec> entry = iterator.next();
            String name  = entry.getKey();
            P4BranchSpec branchSpec = entry.getValue();
            for (P4BranchMapping mapping : branchSpec.getMappings()) {
                if (mapping.matches(changePath)) {
                    return name;
                }
            }
        }
        // no match - return default
        return "head";
    }

    /**
     * Returns the live map used during scanning, not a copy.
     */
    public Map getBranchSpecs() {
        return branchSpecs;
    }

    private void processAdd(P4ChangeList changeList, P4ChangePath changePath, P4RevInfo revInfo, Map<P4FileSpec, P4ChangePath> addedFiles)
            throws DbException, P4ClientException {
        Logs.APP_LOG.debug("[" + getRepositoryInfo().getRepositoryDescriptor() + "] Processing add in " + changeList.getId() + " for " + changePath);
        // Binary files are never queued, so their line count stays at the value computed below.
        revInfo.setAdded(true);
        if (!revInfo.isBinary()) {
            addedFiles.put(changePath.getFileSpec(), changePath);
        }
        // A provisional count, added minus removed; queued text files get it replaced once
        // processChangeList streams their content.
        revInfo.setLineCount(revInfo.getLinesAdded() - revInfo.getLinesRemoved());
        insertNewRevision(revInfo, null);
    }

    private void processImport(P4ChangeList changeList, P4ChangePath changePath, P4RevInfo revInfo, Map<P4FileSpec, P4ChangePath> addedFiles)
            throws DbException, P4ClientException {
        // treat as integrate
        processIntegrate(changeList, changePath, revInfo, addedFiles);
    }

    /**
     * Decides how a branched file is recorded. With no source it is an add. With a source outside
     * the repository it is an add at file revision 1 and an edit otherwise. With a source inside
     * the repository it is a copy.
     */
    private void processBranch(P4ChangeList changeList, P4ChangePath changePath, P4RevInfo revInfo, Map<P4FileSpec, P4ChangePath> addedFiles)
        throws DbException, P4ClientException {
        Logs.APP_LOG.debug("[" + getRepositoryInfo().getRepositoryDescriptor() + "] Processing branch in " + changeList.getId() + " for " + changePath);
        if (changePath.getSourceFileSpec() == null) {
            // no source file, treat as an add
            Logs.APP_LOG.debug("[" + getRepositoryInfo().getRepositoryDescriptor() + "] No source path for branch to " + changePath + " in " + changeList.getId());
            processAdd(changeList, changePath, revInfo, addedFiles);
        } else {
            String sourcePath = changePath.getSourceFileSpec().getPath();
            // source is outside this repository
            if (!getRepositoryInfo().isPathInRepo(sourcePath, changeList.getId())) {
                if (changePath.getFileRev() == 1) {
                    // first revision to this path
                    processAdd(changeList, changePath, revInfo, addedFiles);
                } else {
                    processEdit(changeList, changePath, revInfo, addedFiles);
                }
            } else {
                processCopy(changeList, changePath, revInfo, addedFiles);
            }
        }
    }

    /**
     * Links the new revision to the stored revision of its source. If that source revision is
     * unknown, it falls back to an edit when the destination already has a live revision, and to
     * an add otherwise. Ancestor type 3 marks a move, where the source is deleted in the same
     * changelist. Otherwise it is a copy, with type 2 when the source branch equals this
     * revision's branch and type 1 when it does not.
     */
    private void processCopy(P4ChangeList changeList, P4ChangePath changePath,
                             P4RevInfo revInfo, Map<P4FileSpec, P4ChangePath> addedFiles) throws DbException, P4ClientException {
        Logs.APP_LOG.debug("[" + getRepositoryInfo().getRepositoryDescriptor() + "] Processing copy in " + changeList.getId() + " for " + changePath);
        String sourcePath = changePath.getSourceFileSpec().getPath();
        // Non-null only when the source path is also touched in this same changelist, which is how
        // a move is told apart from a copy.
        P4ChangePath sourceChangePath = changeList.getChangePath(sourcePath);
        Path sourceRepoPath = getRepositoryInfo().getLocalPath(sourcePath, changeList.getId());
        int sourceRevId = dao.getRevIdByFileRev(sourceRepoPath, changePath.getSourceFileSpec().getFileRev());
        if (sourceRevId == -1) {
            // source revision unknown
            Path destPath = getRepositoryInfo().getLocalPath(changePath.getPath(), changeList.getId());
            int latestRevId = dao.getLatestPathRevid(destPath);
            if (latestRevId != -1 && !dao.isDeleted(latestRevId)) {
                // revision exists on this branch so this isnt really a copy
                processEdit(changeList, changePath, revInfo, addedFiles);
            } else {
                processAdd(changeList, changePath, revInfo, addedFiles);
            }
        } else {
            String sourceBranch = dao.getBranch(sourceRevId);
            Logs.APP_LOG.debug("[" + getRepositoryInfo().getRepositoryDescriptor() + "] copy branch is " + sourceBranch);
            int ancestorType;
            // revInfo's branch was already set by addPathInfo, so the comparison below uses the
            // destination's mapped branch.
            if (sourceChangePath != null && sourceChangePath.getAction().equals("delete")) {
                revInfo.setMove(true);
                ancestorType = 3;
            } else {
                revInfo.setCopy(true);
                if (sourceBranch.equals(revInfo.getBranch())) {
                    ancestorType = 2;
                } else {
                    ancestorType = 1;
                }
            }
            Logs.APP_LOG.debug("[" + getRepositoryInfo().getRepositoryDescriptor() + "] ancestorType is " + ancestorType);

            // Copied files are not queued for line counting; their line count is taken from the
            // source's stored count instead.
            int sourceLineCount = dao.getLineCount(sourceRevId);
            int currentLineCount;
            // Returns -1 when the destination path has no earlier revision, which makes the copy
            // an add.
            long lastCsid = dao.getLatestPathChange(revInfo.getPath());

            if (lastCsid != -1) {
                int lastRevid = dao.getRevId(revInfo.getPath(), lastCsid);
                // if this is a resurrect to a deleted file, then set as add
                if (dao.isDeleted(lastRevid)) {
                    revInfo.setAdded(true);
                    currentLineCount = 0;
                } else {
                    currentLineCount = dao.getLineCount(lastRevid);
                }
            } else {
                revInfo.setAdded(true);
                currentLineCount = 0;
            }
            Logs.APP_LOG.debug("[" + getRepositoryInfo().getRepositoryDescriptor() + "] last change for path " + lastCsid);
            // Example: source has 120 lines and destination had 100, giving lineCount 120 and
            // linesAdded 20; for a new or resurrected path, current is 0 and linesAdded is 120.
            revInfo.setLineCount(sourceLineCount);
            revInfo.setLinesAdded(sourceLineCount - currentLineCount);
            Logs.APP_LOG.debug("[" + getRepositoryInfo().getRepositoryDescriptor() + "] src line count " + sourceLineCount);
            if (revInfo.isAdded()) {
                revInfo.createAdditionHunk();
            }
            AncestorLink ancestor = new AncestorLink(sourceRevId, ancestorType);
            Logs.APP_LOG.debug("[" + getRepositoryInfo().getRepositoryDescriptor() + "] inserting new revision for " + changePath);
            int newRevid = insertNewRevision(revInfo, ancestor);
            Logs.APP_LOG.debug("[" + getRepositoryInfo().getRepositoryDescriptor() + "] inserted new revision for " + changePath + ", rev id = " + newRevid);
        }
    }

    /**
     * Records a dead revision with zero lines, linked to the preceding file revision. All of that
     * file's previous lines are counted as removed. Without a preceding revision, a warning is
     * logged and the row is inserted with no ancestor, keeping the removed count from addPathInfo.
     */
    private void processDelete(P4ChangeList changeList, P4ChangePath changePath, P4RevInfo revInfo)
            throws DbException {
        Logs.APP_LOG.debug("[" + getRepositoryInfo().getRepositoryDescriptor() + "] Processing delete in " + changeList.getId() + " for " + changePath);
        // get preceding revision; -1 if there is none
        int previousRevid = dao.getRevIdByFileRev(revInfo.getPath(), revInfo.getFileRev() - 1);

        revInfo.setLineCount(0);
        revInfo.setDead(true);

        AncestorLink ancestor = null;
        if (previousRevid == -1) {
            Logs.APP_LOG.warn("[" + getRepositoryInfo().getRepositoryDescriptor() + "] Processing a delete with no previous revision at " + changeList.getId() + " for " + changePath);
        } else {
            ancestor = new AncestorLink(previousRevid, 0);
            int oldLineCount = dao.getLineCount(previousRevid);
            revInfo.setLinesRemoved(oldLineCount);
            revInfo.createDeletedHunk();
        }
        insertNewRevision(revInfo, ancestor);
    }

    /**
     * At file revision 1 it records a copy when the source is inside the repository and an add
     * otherwise. Later revisions dispatch on the integration action, with null treated like merge,
     * which is an edit. Unknown integration actions are logged and produce no row.
     */
    private void processIntegrate(P4ChangeList changeList, P4ChangePath changePath, P4RevInfo revInfo, Map<P4FileSpec, P4ChangePath> addedFiles)
            throws DbException, P4ClientException {
        Logs.APP_LOG.debug("[" + getRepositoryInfo().getRepositoryDescriptor() + "] Processing integrate in " + changeList.getId() + " for " + changePath);
        if (changePath.getFileRev() == 1) {
            // first revision to this path
            // could be a branch from outside of this path.
            // could be an import so source file is from local filesystem
            P4FileSpec sourceFileSpec = changePath.getSourceFileSpec();
            if (sourceFileSpec != null && getRepositoryInfo().isPathInRepo(sourceFileSpec.getPath(), changeList.getId())) {
                processCopy(changeList, changePath, revInfo, addedFiles);
            } else {
                processAdd(changeList, changePath, revInfo, addedFiles);
            }
        } else {
            String integrationAction = changePath.getIntegrationAction();
            if (integrationAction == null || integrationAction.equals("merge")) {
                processEdit(changeList, changePath, revInfo, addedFiles);
            } else if (integrationAction.equals("copy")) {
                // The copy case expects a source file spec to be present.
                String sourcePath = changePath.getSourceFileSpec().getPath();
                if (!getRepositoryInfo().isPathInRepo(sourcePath, changeList.getId())) {
                    // source is outside this repository
                    processEdit(changeList, changePath, revInfo, addedFiles);
                } else {
                    processCopy(changeList, changePath, revInfo, addedFiles);
                }
            } else if (integrationAction.equals("edit")) {
                processEdit(changeList, changePath, revInfo, addedFiles);
            } else if (integrationAction.equals("branch")) {
                // processBranch may in turn choose an add, an edit or a copy from the source
                // location and file revision.
                processBranch(changeList, changePath, revInfo, addedFiles);
            } else if (integrationAction.equals("delete")) {
                processDelete(changeList, changePath, revInfo);
            } else {
                Logs.APP_LOG.error("[" + getRepositoryInfo().getRepositoryDescriptor() + "] Unknown integration action: " + integrationAction);
            }
        }
    }

    /**
     * Builds on the preceding file revision's stored line count. Example: 50 lines, +7 and -3
     * gives 54. If there is no preceding revision, or it is deleted, the file is recorded as an
     * add instead, which also queues it for line counting.
     */
    private void processEdit(P4ChangeList changeList, P4ChangePath changePath, P4RevInfo revInfo, Map<P4FileSpec, P4ChangePath> addedFiles)
            throws DbException, P4ClientException {
        Logs.APP_LOG.debug("[" + getRepositoryInfo().getRepositoryDescriptor() + "] Processing edit in " + changeList.getId() + " for " + changePath);
        int previousRevid = dao.getRevIdByFileRev(revInfo.getPath(), revInfo.getFileRev() - 1);
        if (previousRevid == -1) {
            Logs.APP_LOG.warn("[" + getRepositoryInfo().getRepositoryDescriptor() + "] Edit for " + changePath + " with no preceding revision");
        }
        if (previousRevid == -1 || dao.isDeleted(previousRevid)) {
            // no live preceding revision, treat as an add
            processAdd(changeList, changePath, revInfo, addedFiles);
        } else {
            AncestorLink ancestor = new AncestorLink(previousRevid, 0);
            int oldLineCount = dao.getLineCount(previousRevid);
            revInfo.setLineCount(oldLineCount +
                    revInfo.getLinesAdded() - revInfo.getLinesRemoved());
            insertNewRevision(revInfo, ancestor);
        }
    }

    /**
     * Overwrites the placeholders from createFileRevision: file type becomes 1, which is the value
     * indexUpdatedContent requires before indexing content, and the branch comes from the loaded
     * branch specs.
     */
    private void addPathInfo(P4RevInfo revInfo, P4ChangePath changePath) {
        revInfo.setLinesAdded(changePath.getAdded());
        revInfo.setLinesRemoved(changePath.getRemoved());
        Logs.APP_LOG.debug("[" + getRepositoryInfo().getRepositoryDescriptor() + "] Creating revision for " + changePath.getFileSpec() + "@" + revInfo.getP4ChangeSetId());

        revInfo.setUnicode(changePath.getFileType().equals("unicode"));
        revInfo.setBinary(changePath.isBinary());
        revInfo.setFileType(1);
        revInfo.setFileRev(changePath.getFileRev());
        revInfo.setFileSize(changePath.getFileSize());
        revInfo.setP4FileType(changePath.getFileType());
        revInfo.setBranch(getChangePathBranch(changePath));
    }

    protected long getFirstRevision() throws RepositoryClientException {
        return 1;
    }

    protected long getLatestRevision() throws RepositoryClientException, ConfigException {
        return client.getLatestRevision();
    }

    /**
     * One-element arrays act as mutable holders, because the anonymous visitors can only capture
     * effectively final locals. A label is re-read when it has no stored update time (-1) or its
     * access time is newer; otherwise it is left alone. Returns true if any label was refreshed.
     */
    protected boolean processTags() throws RepositoryClientException, DbException {
        final boolean[] changed = new boolean[1];
        changed[0] = false;
        getStatus().setMessage("Processing labels");
        try {
            final int[] count = new int[1];
            client.visitLabels(getRepositoryInfo().getIncludedPaths(), new P4Visitor.LabelVisitor() {
                public void visit(P4Label label) {
                    count[0]++;
                    try {
                        String tag = label.getName();
                        // Labels whose names contain '#' are skipped with a warning.
                        if (tag.indexOf("#") != -1) {
                            // skip label with invalid characters
                            Logs.APP_LOG.warn("[" + getRepositoryInfo().getRepositoryDescriptor() + "] Skipping label with # character: " + tag);
                            return;
                        }
                        long accessTime = dao.getTagUpdateTime(tag);
                        if (accessTime == -1 || label.getAccessTime() > accessTime) {
                            changed[0] = true;
                            // The old tag is removed before its files are re-added, so files
                            // dropped from the label lose the tag.
                            dao.removeTag(tag);
                            // only need to update the ones that have changed
                            client.visitLabelFiles(tag, new P4Visitor.LabeledFileVisitor() {
                                public void visit(String label, P4FileSpec fileSpec) {
                                    try {
                                        Path path = getRepositoryInfo().getLocalPath(fileSpec.getPath(), -1);
                                        int revid = dao.getRevIdByFileRev(path, fileSpec.getFileRev());
                                        dao.addTag(revid, tag);
                                    } catch (DbException e) {
                                        throw new P4Visitor.VisitorException(e);
                                    }
                                }
                            });
                            // The label is fetched again after its files are visited, and that
                            // access time is stored, so the next scan compares against it.
                            label = client.getLabel(label.getName());
                            dao.setTagUpdateTime(label.getName(), label.getAccessTime());
                        }
                    } catch (Exception e) {
                        throw new P4Visitor.VisitorException(e);
                    }
                }
            });
            getStatus().setMessage("Processed " + count[0] + " labels");
        } catch (P4Visitor.VisitorException e) {
            // Causes that are already client or database exceptions are rethrown as they are;
            // anything else is wrapped in DbException.
            if (e.getCause() instanceof RepositoryClientException) {
                throw (RepositoryClientException) e.getCause();
            }
            if (e.getCause() instanceof DbException) {
                throw (DbException) e.getCause();
            }
            throw new DbException(e);
        }
        return changed[0];
    }

    protected void setCreateOnDemand(boolean createOnDemand) {
        this.createOnDemand = createOnDemand;
    }

    /**
     * Always throws, so this scanner can only build its store by slurping changelists.
     */
    protected void createInitialImport(RevListCache revListCache, long startRevision) throws DbException {
        throw new RuntimeException("Initial import is not supported for Perforce repositories");
    }

    protected void validateAccess() throws ConfigException {
        // todo: the P4RepoTester should use the rep connection throttle
    }

    protected SortedIntSet getRevidsInChangeSetRange(long startRevision, long endRevision) throws DbException {
        return dao.getRevidsInChangeSetRange(startRevision, endRevision);
    }

    /**
     * Collects every revision id of each physical path by walking set bits until nextSetBit
     * returns a negative value.
     */
    protected SortedIntSet getPathRevids(SortedIntSet physicalPaths) throws DbException {
        SegmentedIntSet outdatedRevids = new SegmentedIntSet();
        for (int physicalPathId = physicalPaths.nextSetBit(0); physicalPathId >= 0; physicalPathId = physicalPaths.nextSetBit(physicalPathId + 1)) {
            dao.addPathRevIds(outdatedRevids, physicalPathId);
        }
        return outdatedRevids;
    }

    /**
     * Finds the revisions in the changelist range, then the distinct paths they touch.
     */
    protected SortedIntSet getPhysicalPaths(long startRevision, long endRevision) throws DbException {
        SortedIntSet revids = dao.getRevidsInChangeSetRange(startRevision, endRevision);
        return dao.getPaths(revids);
    }

    /**
     * Loads and indexes revisions in batches of 400. After each batch it records the last revid as
     * the resume point, commits, and clears the bits already done, so a restart resumes after
     * them. Example: 1000 revids are indexed as 400 and 400 inside the loop and 200 after it. The
     * final flush and the reset to -1 run whenever the loop ends, including on a stop request.
     */
    protected void indexRevisions(SortedIntSet revids) throws DbException {
        final RepositoryCache cache = getCache();
        List<P4RevInfo> revisions = new ArrayList();
        int count = 0;
        int total = revids.cardinality();
        for (int revid = revids.nextSetBit(0); revid >= 0 && !getStatus().isStopRequested(); revid = revids.nextSetBit(revid + 1)) {
            count++;
            revisions.add(dao.load(revid));
            if (count % BATCH_SIZE == 0) {
                getStatus().setMessage("Indexing revision metadata item " + count + " of " + total);
            }
            if (revisions.size() >= BATCH_SIZE) {
                getIndexer().indexBatch(revisions);
                revisions.clear();
                cache.setScanProperty("LastMetadataRevid", revid);
                cache.commit();
                clearSetUpto(revids, revid);
            }
        }
        getIndexer().indexBatch(revisions);
        revisions.clear();

        // Reset the resume point to -1 now we are done
        cache.setScanProperty("LastMetadataRevid", -1L);
        cache.commit();
        // clear the entire set
        clearSetUpto(revids, revids.length() + 1);
    }

    protected String getCacheVersion() {
        return "3";
    }

    /**
     * Indexes the HEAD content of each physical path. Binary files, dead revisions, revisions
     * whose file type is not 1, and files of 5,242,880 bytes (5 * 1024 * 1024) or more are
     * skipped. Files are grouped into blocks that flush once the client's maximum file count or
     * byte total is reached. Example: with a byte limit of 1,000,000, three files of 400,000 bytes
     * flush after the third, at 1,200,000. Each flush commits the current physical path id as the
     * resume point.
     */
    protected void indexUpdatedContent(SortedIntSet physicalPaths) throws DbException, IOException {
        final RepositoryCache cache = getCache();
        int pathIndex = 0;
        int count = physicalPaths.cardinality();
        // todo: this should use streaming if the count is high

        Map<P4FileSpec, Long> contentBlock = new HashMap();
        int contentBlockSize = 0;
        final Map<P4FileSpec, P4RevInfo> revInfoMap = new HashMap();

        for (int physicalPathId = physicalPaths.nextSetBit(0); physicalPathId >= 0 && !getStatus().isStopRequested(); physicalPathId = physicalPaths.nextSetBit(physicalPathId + 1)) {
            pathIndex++;
            Path path = dao.getPath(physicalPathId);
            // HEAD is the revision at the path's latest changelist.
            long csid = dao.getLatestPathChange(path);
            int revid = dao.getRevId(path, csid);
            P4RevInfo revision = dao.load(revid);
            if (revision != null && !revision.isBinary() && !revision.isDead()) {
                if (revision.getFileType() != 1) {
                    Logs.APP_LOG.debug("[" + getRepositoryInfo().getRepositoryDescriptor() + "] " +
                            "Not indexing contents of HEAD of " + path + " as this is not a file");
                } else if (revision.getFileSize() >= 5 * 1024 * 1024) {
                    // todo: limit should be configurable
                    Logs.APP_LOG.warn("[" + getRepositoryInfo().getRepositoryDescriptor() + "] " +
                            "Not indexing contents of HEAD of " + path + " because its size (" +
                            revision.getFileSize() + "B) is too large (limit is 5MB)");
                } else {
                    getStatus().setMessage("Indexing content: " + path + " (" + pathIndex + " of " + count + ")");
                    // The file spec is rebuilt from the server path and file revision, so the
                    // print request names exactly the HEAD revision.
                    String serverPath = getRepositoryInfo().getServerPath(revision.getPath(), csid);
                    P4FileSpec fileSpec = new P4FileSpec(serverPath, revision.getFileRev());
                    contentBlock.put(fileSpec, revision.getFileSize());
                    contentBlockSize += revision.getFileSize();
                    revInfoMap.put(fileSpec, revision);
                    if (contentBlock.size() >= client.getMaxPrint() || contentBlockSize >= client.getMaxPrintBytes()) {
                        // index these files
                        indexContentBlock(contentBlock, revInfoMap);
                        contentBlock.clear();
                        contentBlockSize = 0;
                        revInfoMap.clear();
                        cache.setScanProperty("LastContentRevid", physicalPathId);

                        cache.commit();
                        clearSetUpto(physicalPaths, physicalPathId);
                    }
                }
            } else {
                Logs.APP_LOG.debug("[" + getRepositoryInfo().getRepositoryDescriptor() + "] " +
                        "Not indexing contents of HEAD of " + path + " as file is binary or deleted");
            }
        }
        // Flushes the last partial block, then resets the resume point and clears the set, the
        // same way indexRevisions ends.
        indexContentBlock(contentBlock, revInfoMap);

        cache.setScanProperty("LastContentRevid", -1L);
        cache.commit();
        clearSetUpto(physicalPaths, physicalPaths.length() + 1);
    }

    /**
     * Streams a whole block in one print request. The demuxer splits the output per file, using
     * contentMap's sizes, and each file is indexed on its first appearance. Files not seen exactly
     * once are re-indexed one by one. That step removes keys from the caller's revInfoMap. If the
     * stream itself throws, the block is only logged and the one-by-one step is skipped.
     */
    private void indexContentBlock(final Map<P4FileSpec, Long> contentMap,
                                   final Map<P4FileSpec, P4RevInfo> revInfoMap) {
        var processedFiles = new HashSet<P4FileSpec>();
        var duplicateFiles = new HashSet<P4FileSpec>();

        try {
            client.streamMultipleContent(contentMap.keySet(), new P4Visitor.ProcessOutputVisitor() {
                public void visit(P4Process p4Process, InputStream is) throws P4Visitor.VisitorException {
                    try {
                        P4InputDemuxer demuxer = new P4InputDemuxer(p4Process, is, contentMap, new P4InputDemuxer.Callback() {
                            // A file seen a second time is only recorded as a duplicate here; it
                            // goes to the one-by-one pass below after its first copy has already
                            // been indexed.
                            public void processFile(P4FileSpec file, InputStream is) {
                                if (processedFiles.contains(file)) {
                                    duplicateFiles.add(file);
                                } else {
                                    try {
                                        processedFiles.add(file);
                                        Reader in = new BufferedReader(new InputStreamReader(is));
                                        P4RevInfo revInfo = revInfoMap.get(file);
                                        // The encoding comes from the cache per revision key and
                                        // is passed to the indexer separately from the reader.
                                        Charset encoding = getCache().getTextEncoding(revInfo.getRevInfoKey());
                                        Logs.APP_LOG.debug("[" + getRepositoryInfo().getRepositoryDescriptor() + "] Indexing streamed content of " + revInfo.getRevInfoKey());
                                        getIndexer().indexContent(revInfo, in, encoding);
                                    } catch (Exception e) {
                                        Logs.APP_LOG.warn("[" + getRepositoryInfo().getRepositoryDescriptor() + "] Error indexing " + file, e);
                                    }
                                }
                            }
                        });
                        demuxer.process();
                    } catch (P4ClientException e) {
                        throw new P4Visitor.VisitorException(e);
                    } catch (IOException e) {
                        throw new P4Visitor.VisitorException(e);
                    }
                }
            });
            // Leaves in revInfoMap only the files that were never seen or were seen more than
            // once.
            processedFiles.removeAll(duplicateFiles);
            revInfoMap.keySet().removeAll(processedFiles);
            if (!revInfoMap.isEmpty()) {
                indexContentFileByFile(revInfoMap);
            }
        } catch (P4ClientException e) {
            Logs.APP_LOG.warn("[" + getRepositoryInfo().getRepositoryDescriptor() + "] Problem streaming content for indexing", e);
        }
    }

    /**
     * Exports each revision to a temporary file in the repository's temp directory, indexes that
     * file, and deletes it in finally. The revision key's rev is parsed as the changelist id used
     * to resolve the server path. Any Throwable is caught per file, so one failure does not stop
     * the rest.
     */
    private void indexContentFileByFile(final Map<P4FileSpec, P4RevInfo> revInfoMap) {
        // add files individually
        for (Map.Entry<P4FileSpec, P4RevInfo> entry : revInfoMap.entrySet()) {
            File contentFile = null;
            P4RevInfo revision = entry.getValue();
            try {
                contentFile = File.createTempFile("fisheye", null, getRepositoryInfo().getRepoTempDir());
                boolean exported = false;
                try {
                    long csid = Long.parseLong(revision.getRevInfoKey().getRev());
                    String repoPath = getRepositoryInfo().getServerPath(revision.getPath(), csid);
                    exported = client.exportContent(repoPath, contentFile, revision.getP4ChangeSetId());
                } catch (RepositoryClientException e) {
                    Logs.APP_LOG.warn("[" + getRepositoryInfo().getRepositoryDescriptor() + "] Error exporting content for indexing", e);
                }
                // A failed export is only logged, and the file is skipped.
                if (!exported) {
                    Logs.APP_LOG.warn("[" + getRepositoryInfo().getRepositoryDescriptor() + "] Skipping " + revision.getPath() + " as content is not available");
                } else if (!contentFile.exists()) {
                    Logs.APP_LOG.error("[" + getRepositoryInfo().getRepositoryDescriptor() + "] Not indexing contents of " + revision.getPath() +
                            " because content was not exported");
                } else {
                    Charset encoding = getCache().getTextEncoding(revision.getRevInfoKey());
                    Logs.APP_LOG.debug("[" + getRepositoryInfo().getRepositoryDescriptor() + "] Indexing content of " + revision.getRevInfoKey());
                    getIndexer().indexContent(revision, contentFile, encoding);
                }
            } catch (Throwable e) {
                Logs.APP_LOG.warn("[" + getRepositoryInfo().getRepositoryDescriptor() + "] Error indexing content for " + revision);
            } finally {
                IOHelper.deleteFile(contentFile);
            }
        }
    }

    /**
     * this should be set before the repo scan starts
     */
    public void setCharset(Charset charset) {
        // Stored on the cache rather than on the scanner.
        getP4Cache().setCharset(charset);
    }

    public void requestStop() {
        // Needs start() to have run, because the client is only assigned there.
        client.cancel();
    }
}
