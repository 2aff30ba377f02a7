/*
 * Turns one Subversion log message into a MessageInfo that holds a ChangeInfo per changed path,
 * recording line counts, node properties and whether the node is a file. processMessage sorts the
 * changed paths, then tries one recursive diff rooted above all of them, then falls back to
 * single-path diffs, full-content exports or directory walks. Diff output goes to temporary files
 * and is parsed by SvnDiffParser into a shared DiffListener, whose entries are merged into the
 * MessageInfo and then cleared. Progress text is swapped into RepositoryStatus and later restored,
 * and its stop flag is checked between the larger steps. The listener, the parser context and the
 * saved status are instance state that is reused across messages.
 */
package com.evbevex.fisheye.svn.diff;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.io.IOHelper;
import com.evbevex.fisheye.io.LineReader;
import com.evbevex.fisheye.io.ReaderLineReader;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryClientException;
import com.evbevex.fisheye.rep.RepositoryStatus;
import com.evbevex.fisheye.svn.RepositoryWalker;
import com.evbevex.fisheye.svn.SvnAction;
import com.evbevex.fisheye.svn.SvnLogicalPathMatcher;
import com.evbevex.fisheye.svn.SvnRepositoryInfo;
import com.evbevex.fisheye.svn.SvnThrottledClient;
import com.evbevex.fisheye.svn.util.ChangePathUtil;
import com.evbevex.fisheye.svn.util.SvnURLDecoder;
import com.evbevex.fisheye.util.LineCountingInputStream;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.tigris.subversion.javahl.ChangePath;
import org.tigris.subversion.javahl.Info;
import org.tigris.subversion.javahl.Info2;
import org.tigris.subversion.javahl.LogMessage;
import org.tigris.subversion.javahl.NodeKind;
import org.tigris.subversion.javahl.PropertyData;
import org.tigris.subversion.javahl.Revision;

/**
 * Computes per-path change details for one revision at a time, calling the throttled client for
 * diffs, info, properties and exports.
 */
public class DiffProcessor {
    /**
     * Receives progress text and engine error text, and is polled for stop requests throughout.
     */
    private final RepositoryStatus statusReporter;
    private final SvnRepositoryInfo repositoryInfo;
    private final SvnThrottledClient client;
    /**
     * Shared parser: its context path and revision must be set before each process call, because
     * those tell it which path and revision the parsed hunks belong to.
     */
    private SvnDiffParser diffParser;

    /**
     * Gathers ChangeInfo per path from every parsed diff; it is reset when getRequiredInfo starts
     * and again after its contents are copied into the MessageInfo.
     */
    private DiffListener listener;
    /**
     * The status text that was showing before this class put up its own message, kept so it can be
     * put back.
     */
    private String savedStatus;
    /**
     * The message this class last set, or null when none is active; resetStatusMessage compares
     * against it so that it never overwrites a message set by someone else.
     */
    private String ourStatus;
    /**
     * Scratch directory under the repository temp dir that receives exported file content for line
     * counting.
     */
    private File exportDir;

    public DiffProcessor(SvnRepositoryInfo repInfo, SvnThrottledClient client, RepositoryStatus status) {
        this.listener = new DiffListener();
        this.repositoryInfo = repInfo;
        this.client = client;
        this.statusReporter = status;
        this.diffParser = new SvnDiffParser(repInfo.getLocale());
        this.exportDir = new File(repInfo.getRepoTempDir(), "export");
        // Created up front so that File.createTempFile in addNewFileChangeInfo has an existing
        // directory to write into.
        this.exportDir.mkdirs();
    }

    /**
     * Wraps both numbers as javahl revisions and asks the client for a diff of path from startRev
     * to endRev, with endRev also passed ahead of the pair, writing into diffFile's absolute path;
     * recurse controls whether children are included.
     */
    private void doDiff(String path, long startRev, long endRev, File diffFile, boolean recurse) throws RepositoryClientException {
        Revision startRevision = new Revision.Number(startRev);
        Revision endRevision = new Revision.Number(endRev);
        client.diff(path, endRevision, startRevision, endRevision, diffFile.getAbsolutePath(), recurse, true, true, false);
    }

    /**
     * Restores any earlier message of ours first, so savedStatus always holds the status from
     * before this class took over. Example: status "Idle"; setting "A" saves "Idle"; setting "B"
     * first puts "Idle" back, then saves "Idle" again and shows "B".
     */
    private void setStatusMessage(String message) {
        resetStatusMessage();
        this.savedStatus = statusReporter.getMessage();
        this.ourStatus = message;
        statusReporter.setMessage(message);
    }

    /**
     * Undoes setStatusMessage, but only while our own message is still showing.
     */
    private void resetStatusMessage() {
        // only re-set the current status if it is what we set.
        if (ourStatus != null) {
            String current = statusReporter.getMessage();
            // If another component has replaced our message in the meantime, its text is left in
            // place.
            if (current.equals(ourStatus)) {
                statusReporter.setMessage(this.savedStatus);
            }
            // Cleared in both cases, so a second reset does nothing.
            ourStatus = null;
        }
    }


    /**
     * Fetches a recursive diff from rev-1 to rev for each root, parses it into the shared
     * listener, and then removes from requiredPaths every path the listener now has an entry for.
     * Callers read what is left in requiredPaths as the paths still to be handled. The stop flag
     * is checked once, before any root.
     */
    private void processPathSet(MessageInfo messageInfo, Set<Path> diffRootSet, List<ChangePath> requiredPaths) throws RepositoryClientException, SvnDiffParsingException, IOException {
        if (statusReporter.isStopRequested()) {
            return;
        }
        final long rev = messageInfo.getRevisionNumber();

        for (Path diffRootPath : diffRootSet) {
            setStatusMessage("Fetching combined diff for " + diffRootPath + " in revision " + rev + " in " + repositoryInfo.getRepositoryDescriptor() );
            ReaderLineReader reader = null;

            File diffFile = null;
            boolean retainDiff = false;
            try {
                // A fresh temp file for each root, in the repository temp dir.
                diffFile = File.createTempFile("FESVNW_", "", repositoryInfo.getRepoTempDir());

                // The diff always covers exactly this revision; for revision 1 the start is 0.
                final long startRev = rev - 1;
                messageInfo.getChangePath(diffRootPath);
                doDiff(repositoryInfo.getPathURL(diffRootPath, rev), startRev, rev, diffFile, true);

                FileInputStream fis = new FileInputStream(diffFile);
                InputStreamReader isr = new InputStreamReader(fis, repositoryInfo.getDefaultCharset());
                reader = new ReaderLineReader(LineReader.Mode.MODE_MIXED, new BufferedReader(isr));
                // Context is set before process so that the hunks' relative paths resolve under
                // this root.
                diffParser.setContextPath(diffRootPath);
                diffParser.setContext(diffFile, rev);
                diffParser.process(reader, listener);
            }
            catch (SvnDiffParsingException e) {
                Logs.APP_LOG.error("Unable to parse diff - retaining " + diffFile.getAbsolutePath());
                if (Logs.APP_LOG.isDebugEnabled()) {
                    retainDiff = true;
                }
                throw e;
            }

            finally {
                // Runs for client errors as well, so a failed diff leaves no temp file behind
                // before the exception reaches doCombinedDiffs.
                IOHelper.close(reader);
                if (!retainDiff && diffFile != null) {
                    diffFile.delete();
                }
            }

            // The listener is not reset between roots, so paths matched by an earlier root still
            // count. Example: requiredPaths [/a/x, /b/y] and root /a yields /a/x, leaving [/b/y].
            Iterator<ChangePath> i = requiredPaths.iterator();
            while (i.hasNext()) {
                ChangePath changePath = i.next();
                Path path = messageInfo.getLocalPath(changePath);
                if (listener.getChangeInfos().containsKey(path)) {
                    i.remove();
                }
            }
        }
    }

    /**
     * For changed paths that were not copied, are not deletes, and are visible in the repository
     * at this revision, asks for node info whenever no ChangeInfo exists yet or the existing one
     * is not marked as a file, and sets the file flag from the node kind.
     */
    private void confirmNodeTypes(LogMessage message, MessageInfo messageInfo) {
        Map<Path, ChangeInfo> changeInfos = messageInfo.getChangeInfos();

        ChangePath[] changePaths = message.getChangedPaths();
        for (ChangePath changePath : changePaths) {
            if (changePath.getCopySrcPath() == null && repositoryInfo.isPathInRepo(changePath.getPath(), message.getRevisionNumber())) {
                Path physicalPath = messageInfo.getLocalPath(changePath);
                ChangeInfo changeInfo = changeInfos.get(physicalPath);
                if ((changeInfo == null || !changeInfo.isFileDiff()) && !SvnAction.isDeleteAction(changePath.getAction())) {
                    try {
                        // The empty entry is added before the info lookup, so it stays even when
                        // the lookup throws.
                        if (changeInfo == null) {
                            changeInfo = new ChangeInfo();
                            changeInfos.put(physicalPath, changeInfo);
                        }
                        Info2 info = messageInfo.getInfo(client, physicalPath);
                        if (info != null) {
                            changeInfo.setFileDiff(info.getKind() == NodeKind.file);
                        }
                    }
                    catch (RepositoryClientException e) {
                        // may just be a node within a copied or deleted folder - so ignore.
                    }
                }
            }
        }
    }


    /**
     * Handles the paths one at a time with a single scratch diff file, checking for a stop request
     * before each path; the finally block removes the scratch file on a normal return, an early
     * return or an exception.
     */
    private void processChangePaths(MessageInfo messageInfo, List<ChangePath> paths, List<ChangePath> copiedPaths) throws RepositoryClientException, IOException, SvnDiffParsingException {
        if (paths.isEmpty()) {
            return;
        }
        File diffFile = null;
        try {
            diffFile = File.createTempFile("FESVNS_", "", repositoryInfo.getRepoTempDir());
            int count = 0;
            for (ChangePath changePath : paths) {
                count++;
                if (statusReporter.isStopRequested()) {
                    return;
                }
                setStatusMessage("Fetching info " + count + " of " + paths.size() + " for revision " + messageInfo.getRevisionNumber());
                processChangePath(messageInfo, copiedPaths, diffFile, changePath);
            }
        }
        finally {
            if (diffFile != null) {
                if (diffFile.exists()) {
                    diffFile.delete();
                }
            }
        }
    }

    /**
     * Chooses how to describe one path. Added files, and files in copiedPaths, get a full-content
     * line count; other files get a single-file diff; non-file nodes, including ones whose info is
     * null, get a fresh ChangeInfo that carries only their properties.
     */
    private void processChangePath(MessageInfo messageInfo, List<ChangePath> copiedPaths, File diffFile, ChangePath changePath) throws RepositoryClientException, IOException, SvnDiffParsingException {
        Path physicalPath = messageInfo.getLocalPath(changePath);
        String url = repositoryInfo.getPathURL(physicalPath, messageInfo.getRevisionNumber());
        Revision.Number revNumber = new Revision.Number(messageInfo.getRevisionNumber());
        Info2 info = messageInfo.getInfo(client, physicalPath);
        if (info != null && info.getKind() == NodeKind.file) {
            if (SvnAction.isAddAction(changePath.getAction()) || copiedPaths.contains(changePath)) {
                addNewFileChangeInfo(messageInfo, physicalPath);
            } else {
                processChangePathDiff(messageInfo, diffFile, physicalPath, url);
            }
        } else {
            PropertyData[] props = client.properties(url, revNumber, revNumber);
            ChangeInfo changeInfo = new ChangeInfo();
            messageInfo.setChangeInfo(physicalPath, changeInfo);
            setPropertyInfo(props, changeInfo);

        }
    }

    /**
     * Probes the path at the previous revision. If that lookup throws, the file is treated as new
     * and all of its lines are counted; otherwise a non-recursive diff is parsed into the
     * listener.
     */
    private void processChangePathDiff(MessageInfo messageInfo, File diffFile, Path physicalPath, String url) throws RepositoryClientException, SvnDiffParsingException, IOException {
        ReaderLineReader reader = null;
        try {
            boolean previousOk;
            try {
                messageInfo.getInfo(client, physicalPath, messageInfo.getRevisionNumber() - 1);
                previousOk = true;
            }
            catch (RepositoryClientException e) {
                previousOk = false;
            }
            if (previousOk) {
                final long rev = messageInfo.getRevisionNumber();
                doDiff(url, rev - 1, rev, diffFile, false);
                FileInputStream fis = new FileInputStream(diffFile);
                InputStreamReader isr = new InputStreamReader(fis, repositoryInfo.getDefaultCharset());
                reader = new ReaderLineReader(LineReader.Mode.MODE_MIXED, new BufferedReader(isr));
                diffParser.setContext(diffFile, messageInfo.getRevisionNumber());
                // the diff is parsed relative to the parent folder.
                diffParser.setContextPath(physicalPath.getParent());
                diffParser.process(reader, listener);
                // The reader is closed and nulled before the delete so the file is no longer open
                // when it is removed, and so the finally block does not close it twice.
                reader.close();
                reader = null;
                diffFile.delete();
            } else {
                addNewFileChangeInfo(messageInfo, physicalPath);
            }
        }
        finally {
            IOHelper.close(reader);
        }
    }


    /**
     * Entry point for one revision: sort the changed paths, fetch whatever diffs are needed, then
     * confirm node types and handle copies from outside the view. Any exception that is not
     * already an SvnDiffException is wrapped with the revision number.
     */
    public MessageInfo processMessage(LogMessage message) throws SvnDiffException {
        try {
            Logs.APP_LOG.debug("Processing message " + message.getRevisionNumber() + " in " + repositoryInfo.getRepositoryDescriptor() );
            MessageInfo messageInfo = new MessageInfo(repositoryInfo, message);
            ChangePath[] changePaths = message.getChangedPaths();
            if (changePaths != null) {

                // Changed paths outside the repository view, other than deletes; any such path
                // disables the combined-diff attempt.
                List<ChangePath> excludedDiffs = getExcludedPaths(messageInfo, changePaths);
                List<ChangePath> diffsRequired = new ArrayList<ChangePath>();
                List<ChangePath> newDirs = new ArrayList<ChangePath>();
                List<ChangePath> copiedFiles = new ArrayList<ChangePath>();

                examinePaths(messageInfo, changePaths, newDirs, copiedFiles, diffsRequired);

                // Additions of plain directories, and paths that need nothing, leave both lists
                // empty, so no diffs are fetched.
                if (diffsRequired.size() + copiedFiles.size() > 0) {
                    // We have work to do!
                    getRequiredInfo(messageInfo, diffsRequired, copiedFiles, changePaths, excludedDiffs);
                }


                // Both follow-up steps call the client again, so they are skipped once a stop is
                // requested.
                if (!statusReporter.isStopRequested()) {
                    confirmNodeTypes(message, messageInfo);
                    processOutsideCopy(message, messageInfo);
                }

            }
            // The status is restored and the engine error cleared only on the success path.
            resetStatusMessage();
            statusReporter.setEngineError("");
            return messageInfo;
        }
        catch (Exception e) {
            if (e instanceof SvnDiffException) {
                throw ((SvnDiffException) e);
            }
            throw new SvnDiffException(message.getRevisionNumber(), e);
        }
    }

    /**
     * Tries one combined diff unless the root was added or excluded paths exist. Whatever that
     * leaves in combinedPaths goes through processChangePaths, and if that fails without a prior
     * combined attempt, the combined diff is tried then. Anything still left raises
     * SvnDiffException. Example: only /trunk/a.txt is modified; the combined diff at /trunk
     * matches it, the list empties, and the listener's entry is merged.
     */
    private void getRequiredInfo(MessageInfo messageInfo, List<ChangePath> diffsRequired, List<ChangePath> copiedPaths, ChangePath[] changePaths, List<ChangePath> excludedDiffs) throws RepositoryClientException, SvnDiffParsingException, IOException, SvnDiffException {
        listener.reset();
        List<ChangePath> combinedPaths = new ArrayList<ChangePath>(diffsRequired);
        combinedPaths.addAll(copiedPaths);
        if (combinedPaths.size() == 0) {
            // no diffs to fetch.
            return;
        }

        // if the base of the repository was added in this revision then combined diff gen won't work we should treat this
        // revision as a clean paths case

        boolean isRootAdded = isRootAdded(messageInfo, changePaths);
        boolean combinedDiffAtempted = false;
        if (isRootAdded || excludedDiffs.size() > 0) {
            if (combinedPaths.size() > 0) {
                Logs.APP_LOG.debug("Skipping combined diff due to presence of excluded files");
            }
        } else {
            // we can often get away with a couple of combined diff in instead of a range of single diffs.
            combinedDiffAtempted = true;
            try {
                doCombinedDiffs(messageInfo, combinedPaths, changePaths);
            }
            catch (RepositoryClientException e) {
                // do nothing, will happen in processChangePaths
            }
        }

        if (combinedPaths.size() != 0) {
            try {
                processChangePaths(messageInfo, combinedPaths, copiedPaths);
                // Also runs when processChangePaths returned early on a stop request, so a stopped
                // run does not trip the missing-diffs check below.
                combinedPaths.clear();
            }
            catch (RepositoryClientException e) {
                // combined diff has already failed, rethrow
                if (combinedDiffAtempted) {
                    Logs.APP_LOG.error("SVN Error diffing revision " + messageInfo.getRevisionNumber(), e);
                    throw e;
                } else {
                    Logs.APP_LOG.warn("Unable to process single diffs for " + messageInfo.getRevisionNumber(), e);
                }
            }
        }


        // repeat for normal case -  no harm done if we already fetched everything.
        if (!isRootAdded && !combinedDiffAtempted && combinedPaths.size() != 0) {
            doCombinedDiffs(messageInfo, combinedPaths, changePaths);
        }


        // Paths still present matched neither the combined diffs nor the single-path handling.
        if (combinedPaths.size() != 0) {
            Logs.APP_LOG.error("Not all required diffs fetched - missing diffs = " + combinedPaths);
            throw new SvnDiffException("Unable to get diffs for rev " + messageInfo.getRevisionNumber());
        }

        // copy the changes from the listener into our change infos.
        if (!statusReporter.isStopRequested()) {
            addListenerChangeInfo(messageInfo);
        }
    }

    /**
     * One recursive diff at the common root first; if the client fails, one diff for each distinct
     * first-level component of the changed paths. Example: /trunk/a and /branches/b fall back to
     * diffs at /trunk and at /branches. Parse errors are not caught here.
     */
    private void doCombinedDiffs(MessageInfo messageInfo, List<ChangePath> combinedPaths, ChangePath[] changePaths) throws SvnDiffParsingException, RepositoryClientException, IOException {
        Path diffRootPath = getDiffRootPath(messageInfo, combinedPaths, changePaths);
        try {
            Set<Path> diffPaths = new HashSet<Path>();
            diffPaths.add(diffRootPath);
            processPathSet(messageInfo, diffPaths, combinedPaths);
        }
        catch (RepositoryClientException e) {
            Logs.APP_LOG.debug("Unable to get combined diff for " + diffRootPath + ":" + messageInfo.getRevisionNumber(), e);
            // now process each first level path separately.
            Set<Path> firstLevelPaths = getFirstLevelPaths(messageInfo, combinedPaths);
            processPathSet(messageInfo, firstLevelPaths, combinedPaths);
        }
    }

    /**
     * A path with no components, the repository root, adds no entry; the set removes duplicates
     * such as two files under /trunk.
     */
    private Set<Path> getFirstLevelPaths(MessageInfo messageInfo, List<ChangePath> paths) {
        Set<Path> firstLevelPaths = new HashSet<Path>(paths.size());
        for (ChangePath changePath : paths) {
            Path path = messageInfo.getLocalPath(changePath);
            if (path.numComponents() > 0) {
                Path first = new Path(path.getComponent(0));
                firstLevelPaths.add(first);
            }
        }
        return firstLevelPaths;
    }

    /**
     * Starts at the common root of the changed paths mapped to a local path at this revision, and
     * climbs while that root is itself a changed path, stopping at the repository root. Example:
     * changes /trunk/dir and /trunk/dir/f give common root /trunk/dir, which is changed, so the
     * diff root becomes /trunk.
     */
    private Path getDiffRootPath(MessageInfo messageInfo, List<ChangePath> paths, ChangePath[] changePaths) {
        Path rootPath = repositoryInfo.getLocalPath(ChangePathUtil.getCommonRoot(paths), messageInfo.getRevisionNumber());
        while (!rootPath.isRoot()) {
            // If this path isn't one of the changed paths we should be ok.
            ChangePath rootChange = messageInfo.getChangePath(rootPath);
            if (rootChange == null) {
                break;
            }
            rootPath = rootPath.getParent();
        }
        return rootPath;
    }

    /**
     * Reset after merging so the next message starts with an empty listener.
     */
    private void addListenerChangeInfo(MessageInfo messageInfo) {
        messageInfo.addChangeInfoMap(listener.getChangeInfos());
        listener.reset();
    }

    /**
     * Collects changed paths that fall outside the repository view, skipping deletes by their 'D'
     * action code.
     */
    private List<ChangePath> getExcludedPaths(MessageInfo messageInfo, ChangePath[] changePaths) {
        List<ChangePath> excludedDiffs = new ArrayList<ChangePath>();
        for (ChangePath changePath : changePaths) {
            char action = changePath.getAction();
            Path localPath = messageInfo.getLocalPath(changePath);
            if (!repositoryInfo.isPathInRepo(localPath) && action != 'D') {
                excludedDiffs.add(changePath);
            }
        }
        return excludedDiffs;
    }

    /**
     * Sorts the in-view changed paths. Plain file adds and most modifications go to infoRequired;
     * file copies, unless their container id starts with "tag:", go to copiedFiles; and added
     * directories that are plain adds or copied from outside the view become candidates for
     * newDirs. A file copied into a tag container goes into none of the lists.
     */
    private void examinePaths(MessageInfo messageInfo, ChangePath[] changePaths, List<ChangePath> newDirs, List<ChangePath> copiedFiles, List<ChangePath> infoRequired) throws RepositoryClientException {
        SvnLogicalPathMatcher matcher = repositoryInfo.getPathMatcher();
        List<ChangePath> addedDirs = new ArrayList<ChangePath>();
        for (ChangePath changePath : changePaths) {
            Path localPath = messageInfo.getLocalPath(changePath);
            if (repositoryInfo.isPathInRepo(localPath)) {
                String containerId = matcher.getContainerId(localPath);
                long srcRev = changePath.getCopySrcRevision();
                if (changePath.getAction() == 'A') {
                    Info2 pathInfo = messageInfo.getInfo(client, localPath);
                    if (pathInfo != null) {
                        if (pathInfo.getKind() == NodeKind.dir) {
                            // A directory copied from a visible source is left out here, because
                            // its contents are not treated as new.
                            if (srcRev == -1L || !repositoryInfo.isPathInRepo(changePath.getCopySrcPath(), srcRev)) {
                                addedDirs.add(changePath);
                            }
                        } else if (pathInfo.getKind() == NodeKind.file) {
                            if (srcRev != -1L) {
                                // file copied into place - use entire history unless it's in a tags folder.
                                if (!containerId.startsWith("tag:")) {
                                    copiedFiles.add(changePath);
                                }
                            } else {
                                infoRequired.add(changePath);
                            }
                        }

                    }
                } else if (changePath.getAction() != 'D') {
                    // never try to get info for a deleted path.
                    boolean opOnAddedPath = false;
                    // Using the same argument order as the outermost-directory pass below, this
                    // finds whether the path lies under another changed path; if it does, it is
                    // handled like a copy with a full-content count instead of a diff.
                    for (ChangePath path : changePaths) {
                        if (!path.equals(changePath)) {
                            if (ChangePathUtil.isSubPath(path.getPath(), changePath.getPath())) {
                                opOnAddedPath = true;
                                break;
                            }
                        }
                    }
                    if (opOnAddedPath) {
                        copiedFiles.add(changePath);
                    } else {
                        infoRequired.add(changePath);
                    }
                }

            }
        }

        // keep only the outermost added directories
        while (!addedDirs.isEmpty()) {
            // Pops the first candidate, removes later candidates nested inside it, and drops it if
            // it lies inside a later one. Example: [/a, /a/b, /c/d, /c] keeps /a and /c; /a/b is
            // removed, and /c/d is dropped when /c is seen.
            ChangePath addedDir = addedDirs.remove(0);
            boolean candidate = true;
            Iterator<ChangePath> i = addedDirs.iterator();
            while (i.hasNext()) {
                ChangePath changePath = i.next();
                if (ChangePathUtil.isSubPath(addedDir.getPath(), changePath.getPath())) {
                    i.remove();
                } else {
                    if (ChangePathUtil.isSubPath(changePath.getPath(), addedDir.getPath())) {
                        candidate = false;
                        break;
                    }
                }
            }
            if (candidate) {
                if (addedDir.getCopySrcPath() == null || repositoryInfo.isPathInRepo(addedDir.getCopySrcPath(), addedDir.getCopySrcRevision())) {
                    newDirs.add(addedDir);
                }
            }
        }
    }

    /**
     * Decides on the first changed path that maps to the local root, returning true only if that
     * path was added.
     */
    private boolean isRootAdded(MessageInfo messageInfo, ChangePath[] changePaths) {
        for (ChangePath changePath : changePaths) {
            Path localPath = messageInfo.getLocalPath(changePath);
            if (localPath.isRoot()) {
                return (changePath.getAction() == 'A');
            }
        }
        return false;
    }


    /**
     * For in-view paths copied from a source that is not visible at its source revision, no usable
     * diff exists, so the copied tree is walked at this revision, tags included, and every entry
     * is recorded as new content.
     */
    private void processOutsideCopy(LogMessage message, MessageInfo messageInfo) throws RepositoryClientException, SvnDiffException {
        ChangePath[] changePaths = message.getChangedPaths();
        if (changePaths == null) {
            // no changed paths in this message.
            return;
        }
        for (ChangePath changePath : changePaths) {
            Path localPath = messageInfo.getLocalPath(changePath);
            if (repositoryInfo.isPathInRepo(localPath)) {
                if (changePath.getCopySrcPath() != null) {
                    long srcRevision = changePath.getCopySrcRevision();
                    Path sourcePath = repositoryInfo.getLocalPath(changePath.getCopySrcPath(), srcRevision);
                    if (!repositoryInfo.isPathInRepo(sourcePath, srcRevision)) {
                        // copy from an invisible location
                        RepositoryWalker walker = new RepositoryWalker(repositoryInfo, client, message.getRevisionNumber());
                        walker.setSkipTags(false);

                        RepositoryWalker.Visitor visitor = new RepositoryWalker.Visitor() {
                            // Both visitor methods return false once a stop is requested, and
                            // otherwise return the result of recording the entry.
                            public boolean visitRemoteEntry(SvnThrottledClient client, Path localPath, long revision, Info2 info) throws RepositoryClientException {
                                return !statusReporter.isStopRequested() && addRemoteInfo(info, localPath, messageInfo);
                            }

                            public boolean visitWorkingCopyEntry(SvnThrottledClient client, File wcFile, Info fileInfo, long revision) throws RepositoryClientException {
                                return !statusReporter.isStopRequested() && addWCInfo(wcFile, fileInfo, revision, messageInfo);
                            }
                        };

                        try {
                            walker.walkDir(localPath, visitor);
                        }
                        catch (Exception e) {
                            throw new SvnDiffException("Exception walking dir for " + changePath.getPath() + "@" + message.getRevisionNumber(), e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Working-copy entries that are regular files are counted as new files, and all other entries
     * are treated as directories; other exceptions are wrapped as RepositoryClientException.
     */
    private boolean addWCInfo(File wcFile, Info fileInfo, long revision, MessageInfo messageInfo) throws RepositoryClientException {
        try {
            if (wcFile.isFile()) {
                addNewFileChangeInfoWC(messageInfo, wcFile, fileInfo, revision);
            } else {
                addNewDirChangeInfoWC(messageInfo, wcFile, fileInfo, revision);
            }
            return true;
        }
        catch (Exception e) {
            Logs.APP_LOG.debug("Exception getting Working coy info on " + wcFile + "(" + fileInfo.getUrl() + ") @" + revision);
            if (e instanceof RepositoryClientException) {
                throw ((RepositoryClientException) e);
            }
            throw new RepositoryClientException(e);
        }
    }

    /**
     * Remote entries that are files are counted as new files, and every other kind is recorded as
     * a directory; IOException is wrapped as RepositoryClientException.
     */
    private boolean addRemoteInfo(Info2 info, Path localPath, MessageInfo messageInfo) throws RepositoryClientException {
        try {
            if (info.getKind() == NodeKind.file) {
                addNewFileChangeInfo(messageInfo, localPath);
            } else {
                addNewDirChangeInfo(messageInfo, localPath);
            }
            return true;
        }
        catch (IOException e) {
            throw new RepositoryClientException(e);
        }
    }

    /**
     * Records a directory from the working copy using its properties at the revision. The server
     * path is the entry URL with the repository root URL removed, URL-decoded as UTF-8. Example: a
     * URL ending in /trunk/a%20b after the root gives /trunk/a b, which is then mapped to a local
     * path.
     */
    private void addNewDirChangeInfoWC(MessageInfo messageInfo, File wcFile, Info fileInfo, long revision) throws RepositoryClientException, IOException, DbException {
        ChangeInfo changeInfo = new ChangeInfo();
        changeInfo.setDiffGenerated(false);
        changeInfo.setFileDiff(false);
        Revision rev = new Revision.Number(revision);
        PropertyData[] properties = client.properties(wcFile.getCanonicalPath(), rev, rev);
        setPropertyInfo(properties, changeInfo);
        try {
            String serverPath = fileInfo.getUrl().substring(fileInfo.getRepository().length());
            serverPath = SvnURLDecoder.decode(serverPath, "UTF-8");

            Path localPath = repositoryInfo.getLocalPath(serverPath, revision);
            setStatusMessage("Processing path " + localPath);
            messageInfo.setChangeInfo(localPath, changeInfo);
        }
        catch (UnsupportedEncodingException e) {
            throw new DbException(e);
        }
    }

    /**
     * Same as the directory variant, but also counts the file's lines as added unless its
     * svn:mime-type marks it binary or the file is missing on disk.
     */
    private void addNewFileChangeInfoWC(MessageInfo messageInfo, File wcFile, Info fileInfo, long revision) throws RepositoryClientException, IOException, DbException {
        ChangeInfo changeInfo = new ChangeInfo();
        changeInfo.setDiffGenerated(false);
        changeInfo.setFileDiff(true);
        Revision rev = new Revision.Number(revision);
        PropertyData[] properties = client.properties(wcFile.getCanonicalPath(), rev, rev);
        setPropertyInfo(properties, changeInfo);

        boolean binary = ChangePathUtil.isBinaryMimeType(changeInfo.getUpdatedProperties().get("svn:mime-type"));

        // We only want a line count; for binary files we don't care.
        if (!binary && wcFile.exists()) {
            FileInputStream fis = null;
            LineCountingInputStream lcis = null;
            try {
                fis = new FileInputStream(wcFile);
                lcis = new LineCountingInputStream(new BufferedInputStream(fis));
                lcis.readFully();
                changeInfo.incAdded(lcis.getLineCount());
                changeInfo.setFileDiff(true);
            }
            finally {
                IOHelper.close(fis);
                IOHelper.close(lcis);
            }
        }
        try {
            String serverPath = fileInfo.getUrl().substring(fileInfo.getRepository().length());
            serverPath = SvnURLDecoder.decode(serverPath, "UTF-8");
            Path localPath = repositoryInfo.getLocalPath(serverPath, revision);
            setStatusMessage("Processing path " + localPath);
            messageInfo.setChangeInfo(localPath, changeInfo);
        }
        catch (UnsupportedEncodingException e) {
            throw new DbException(e);
        }
    }

    /**
     * A null property array leaves the ChangeInfo unchanged; each name and value pair is stored
     * through updateProperty.
     */
    private void setPropertyInfo(PropertyData[] properties, ChangeInfo changeInfo) {
        if (properties != null) {
            for (PropertyData property : properties) {
                changeInfo.updateProperty(property.getName(), property.getValue());
            }
        }
    }

    /**
     * An existing entry wins, so a directory that has already been recorded is not fetched again.
     */
    private void addNewDirChangeInfo(MessageInfo messageInfo, Path physicalPath) throws RepositoryClientException {
        // see if we added new dir info
        if (messageInfo.getChangeInfo(physicalPath) != null) {
            return;
        }
        ChangeInfo changeInfo = new ChangeInfo();
        changeInfo.setFileDiff(false);
        changeInfo.setDiffGenerated(false);
        String url = repositoryInfo.getPathURL(physicalPath, messageInfo.getRevisionNumber())  ;
        Revision rev = new Revision.Number(messageInfo.getRevisionNumber());
        PropertyData[] properties = client.properties(url, rev, rev);

        setPropertyInfo(properties, changeInfo);
        setStatusMessage("Processing path " + physicalPath);
        messageInfo.setChangeInfo(physicalPath, changeInfo);
    }

    /**
     * Exports the file at this revision, with LF line endings, into a temp file in exportDir and
     * counts its lines as added, so the content is streamed rather than held in memory. Properties
     * are read first because the binary check depends on svn:mime-type. The temp file is deleted
     * in every case.
     */
    private void addNewFileChangeInfo(MessageInfo messageInfo, Path physicalPath) throws RepositoryClientException, IOException {
        if (messageInfo.getChangeInfo(physicalPath) != null) {
            return;
        }
        String url = repositoryInfo.getPathURL(physicalPath, messageInfo.getRevisionNumber());

        // Don't read the whole file into memory.
        File contentFile = null;
        FileInputStream fis = null;
        LineCountingInputStream lcis = null;

        try {
            contentFile = File.createTempFile("FESVNN_", "", exportDir);

            Revision rev = new Revision.Number(messageInfo.getRevisionNumber());
            ChangeInfo changeInfo = new ChangeInfo();
            changeInfo.setFileDiff(true);
            changeInfo.setDiffGenerated(false);
            PropertyData[] properties = client.properties(url, rev, rev);
            setPropertyInfo(properties, changeInfo);

            boolean binary = ChangePathUtil.isBinaryMimeType(changeInfo.getUpdatedProperties().get("svn:mime-type"));

            // We only want a line count, so we export the file and count its lines.
            // for binary files we don't care.
            if (!binary) {
                Info2 info = messageInfo.getInfo(client, physicalPath);
                if (info != null && info.getKind() == NodeKind.file) {
                    client.doExport(url, contentFile.getAbsolutePath(), rev, rev, true, true, false, "LF");
                    if (contentFile.exists()) {
                        // Special nodes, such as symlinks, keep a zero line count even though
                        // their export exists.
                        if (!changeInfo.getUpdatedProperties().containsKey("svn:special")) {
                            fis = new FileInputStream(contentFile);
                            lcis = new LineCountingInputStream(new BufferedInputStream(fis));
                            lcis.readFully();
                            changeInfo.incAdded(lcis.getLineCount());
                            changeInfo.setFileDiff(true);
                        }
                    }
                } else {
                    Logs.APP_LOG.error("Not exporting content for " + url + " in rev " + messageInfo.getRevisionNumber() + " as it is a directory.");
                    // Returns without recording anything when the info does not report a file.
                    return;
                }
            }

            setStatusMessage("Processing path " + physicalPath);
            messageInfo.setChangeInfo(physicalPath, changeInfo);
        }
        finally {
            IOHelper.close(fis);
            IOHelper.close(lcis);
            IOHelper.deleteFile(contentFile);
        }
    }

    /**
     * Cancels whatever client operation is running; the stop flag that the loops here check is
     * read from statusReporter, not set by this method.
     */
    public void requestStop() {
        // try to interrupt the streams
        client.cancel();
    }
}
