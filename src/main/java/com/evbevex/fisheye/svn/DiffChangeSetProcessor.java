/*
 * Turns Subversion log messages into stored per-path revision records. createChangeSet steps
 * through each changed path of one message and dispatches on its action letter to the deletion,
 * addition, modification, replacement or copy handlers. Each handler builds an SvnRevInfo with
 * createFileRevision and passes it to insertNewRevision, which writes it through the DAO.
 * createInitialImport instead walks the repository tree at the revision before the start and
 * records every path outside tags as added. One borrowed client sits in a shared field between
 * allocateClient and returnClient, and the initialImport flag, set only while an import runs,
 * suppresses creation of missing history.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.io.IOHelper;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.AncestorLink;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryClientException;
import com.evbevex.fisheye.rep.RepositoryStatus;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.fisheye.rep.impl.CommonRevInfoDAO;
import com.evbevex.fisheye.svn.db.SvnRevInfo;
import com.evbevex.fisheye.svn.db.SvnRevInfoDAO;
import com.evbevex.fisheye.svn.diff.ChangeInfo;
import com.evbevex.fisheye.svn.diff.MessageInfo;
import com.evbevex.fisheye.svn.util.ChangePathUtil;
import com.evbevex.fisheye.svn.util.SvnURLDecoder;
import com.evbevex.fisheye.util.LineCountingInputStream;
import com.evbevex.fisheye.util.LineCountingOutputStream;
import com.evbevex.fisheye.util.Timer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import org.tigris.subversion.javahl.ChangePath;
import org.tigris.subversion.javahl.DirEntry;
import org.tigris.subversion.javahl.Info;
import org.tigris.subversion.javahl.Info2;
import org.tigris.subversion.javahl.LogMessage;
import org.tigris.subversion.javahl.PropertyData;
import org.tigris.subversion.javahl.Revision;

/**
 * Every handler shares the client and initialImport fields; only allocateClient, returnClient and
 * requestStop are synchronized.
 */
public class DiffChangeSetProcessor {
    private final SvnRepositoryInfo repositoryInfo;
    private final SvnCache cache;
    private final RepositoryStatus statusReporter;

    /**
     * Non-null only between allocateClient and returnClient; requestStop checks it for null before
     * cancelling.
     */
    private SvnThrottledClient client;
    /**
     * Must be set through setDAO before createChangeSet or createInitialImport, since every
     * handler reads and writes stored history through it.
     */
    private SvnRevInfoDAO dao;
    /**
     * When true, missing history is built on demand: deletions of unknown paths are rebuilt from
     * the repository, modifications with no prior record are filled in, and missing parent
     * directories are inserted. When false these cases are logged and skipped.
     */
    private boolean createAsRequired;
    /**
     * True only while createInitialImport runs, and reset in its finally block. Deletion
     * rebuilding, fill-in of modifications and parent-directory creation all check it and stay off
     * during an import.
     */
    private boolean initialImport = false;

    public DiffChangeSetProcessor(SvnRepositoryInfo repInfo, SvnCache svnCache, RepositoryStatus status) {
        repositoryInfo = repInfo;
        cache = svnCache;
        statusReporter = status;
    }

    public void setDAO(SvnRevInfoDAO dao) {
        this.dao = dao;
    }

    public void setCreateAsRequired(boolean createAsRequired) {
        this.createAsRequired = createAsRequired;
    }

    /**
     * Handles a non-copy replace. It first marks every stored sub path below the target as dead
     * while keeping the target itself, then adds the target with action 'R'. processAddition finds
     * the surviving target record as a live ancestor and builds a replace against it.
     */
    private void processReplacement(SvnMessageContext context, Path destPhysicalPath) throws DbException {
        processDeletion(context, destPhysicalPath, true);
        processAddition(context, destPhysicalPath, 'R');
    }

    /**
     * Marks physicalPath and everything stored below it as dead at this revision, reading the tree
     * as it stood at the previous revision. With subPathsOnly true the path itself is kept. Each
     * dead record links to the sub path's last stored revision and takes over its file type, with
     * its whole line count recorded as removed.
     */
    private void processDeletion(SvnMessageContext context, final Path physicalPath, final boolean subPathsOnly) throws DbException {

        if (context.getContainingCopy(physicalPath) != null) {
            // skip paths that lie within a copy
            return;
        }
        // A one-element array, so the anonymous visitor can count the records it marks dead; a
        // count of zero later triggers createPathForDeletion.
        final int[] size = new int[1];

        dao.visitDirectoryTree(physicalPath, context.getRevision() - 1, new CommonRevInfoDAO.DirectoryTreeVisitor() {
            public void visit(long subPathId, long subPathLastChangeSetId) throws DbException {
                final Path subPath = dao.getPath(subPathId);
                if (subPathsOnly && subPath.equals(physicalPath)) {
                    return;
                }

                // Sub paths for which the current change path is not the most specific one in this
                // revision are left to that more specific change path.
                if (!context.isCurrentMostSpecific(subPath)) {
                    return;
                }

                size[0]++;
                SvnRevInfo revision = createFileRevision(context, subPath);
                revision.setDead(true);

                // The stored revision the sub path had at its last change; -1 means none was
                // found.
                int ancestorRevId = dao.getRevId(subPath, subPathLastChangeSetId);
                String pathContainer = repositoryInfo.getPathMatcher().getContainerId(subPath);
                AncestorLink ancestor = null;
                // Container ids carry a prefix. Under 'tag:' a missing direct ancestor is
                // expected, so it is not logged as an error and the tagged revision is tried
                // instead.
                boolean isTagPath = pathContainer.startsWith("tag:");


                if (ancestorRevId != -1) {
                    ancestor = new AncestorLink(ancestorRevId, 0);
                    revision.setFileType(dao.getFileType(ancestorRevId));
                    // Worked case: an ancestor of 120 lines gives line count 0, 0 added and 120
                    // removed for the dead record.
                    setRevisionLineInfo(revision, 0, 0, dao.getLineCount(ancestorRevId));
                } else {
                    if (!isTagPath) {
                        Logs.APP_LOG.error("Unable to find ancestor of " + subPath + "@" + subPathLastChangeSetId + " for delete operation");
                    }
                }

                if (isTagPath) {
                    Path logicalPath = repositoryInfo.getPathMatcher().getLogicalPath(subPath);
                    String tag = repositoryInfo.getPathMatcher().getTag(subPath);
                    // The revision the tag pointed at for this logical path, looked up at the
                    // current revision.
                    int taggedRevid = dao.getTaggedPathRevid(logicalPath, tag, context.getRevision());
                    // fall back to the tagged revision when there is no direct ancestor

                    if (ancestorRevId == -1 && taggedRevid != -1) {
                        revision.setFileType(dao.getFileType(taggedRevid));
                        setRevisionLineInfo(revision, 0, 0, dao.getLineCount(taggedRevid));
                        ancestorRevId = taggedRevid;
                        ancestor = new AncestorLink(ancestorRevId, 0);
                    }

                    revision.createDeletedHunk();

                    insertNewRevision(context, revision, ancestor);
                    // Detaches the tag from the revision it was attached to, once the dead record
                    // for the tag path is stored.
                    dao.removeTag(taggedRevid, tag);
                } else {
                    revision.createDeletedHunk();

                    insertNewRevision(context, revision, ancestor);
                }
            }
        });

        // Runs only when the visitor marked nothing dead, createAsRequired is set and no import is
        // running. In that case the deleted content is rebuilt from what the repository held at
        // the previous revision.
        if (createAsRequired && !initialImport && size[0] == 0) { // if we didn't find anything to delete
            createPathForDeletion(context, physicalPath);
        }


    }

    /**
     * Builds dead records for a path that has no stored history, asking the repository what
     * existed there at the previous revision. It returns quietly if the repository knows nothing
     * of the path. A directory is listed recursively and each entry gets its own dead record with
     * no ancestor, then the path itself gets one. The client is always returned in finally, and
     * client failures are rethrown as DbException.
     */
    private void createPathForDeletion(SvnMessageContext context, Path physicalPath) throws DbException {
        allocateClient();

        long previous = context.getRevision() - 1;
        Revision prevRev = new Revision.Number(previous);

        try {
            String url = repositoryInfo.getPathURL(physicalPath, previous);
            Info2 info = context.getMessageInfo().getInfo(client, physicalPath, previous);
            if (info == null) {
                // nothing known about the path before this revision
                return;
            }

            // The file type starts at 1 and becomes 2 for a directory; the listed entries below
            // use the same mapping.
            int fileType = 1;

            if (info.getKind() == org.tigris.subversion.javahl.NodeKind.dir) {
                fileType = 2;

                // The recursive flag lists the whole subtree, with the previous revision used as
                // both the peg and the operative revision.
                DirEntry[] entries = client.list(url, prevRev, prevRev, true);



                for (DirEntry entry : entries) {
                    // Listed entry paths are relative to the listed URL, so they are joined onto
                    // the physical path.
                    Path subPath = new Path(physicalPath, entry.getPath());

                    SvnRevInfo subRev = createFileRevision(context, subPath);
                    subRev.setFileType(entry.getNodeKind() == org.tigris.subversion.javahl.NodeKind.dir ? 2 : 1);
                    subRev.setDead(true);
                    subRev.createDeletedHunk();

                    insertNewRevision(context, subRev, null);
                }

            }

            // The path's own record is inserted after all of its children.
            SvnRevInfo revision = createFileRevision(context, physicalPath);
            revision.setFileType(fileType);
            revision.setDead(true);
            revision.createDeletedHunk();
            insertNewRevision(context, revision, null);
        }
        catch (RepositoryClientException e) {
            throw new DbException(e);
        }
        finally {
            returnClient();
        }
    }

    /**
     * Borrows a client from the cache into the shared field. Every caller pairs it with
     * returnClient in a finally block, and the synchronization with requestStop means a stop
     * request sees either the live client or null.
     */
    private synchronized void allocateClient() throws DbException {
        client = cache.allocateClient();
    }

    /**
     * Hands the client back and clears the field, so a later requestStop does not cancel a client
     * that was already returned.
     */
    private synchronized void returnClient() {
        cache.returnClient(client);
        client = null;
    }


    /**
     * Fills in the branch, the trunk-like flag and the logical path, choosing by the prefix of the
     * path's container id. Trunk paths are trunk-like and take the trunk name; branch paths take
     * the branch name. Tag paths get an empty branch here, which insertNewRevision later replaces.
     * Any other path is trunk-like on branch 'root:'.
     */
    private void setPathInfo(SvnRevInfo revision) {
        SvnLogicalPathMatcher pathMatcher = repositoryInfo.getPathMatcher();
        String containerId = pathMatcher.getContainerId(revision.getPath());
        String branchName;
        boolean isTrunkLike;

        if (containerId.startsWith("trunk:")) {
            isTrunkLike = true;
            branchName = pathMatcher.getTrunk(revision.getPath());
        } else if (containerId.startsWith("branch:")) {
            isTrunkLike = false;
            branchName = pathMatcher.getBranch(revision.getPath());
        } else if (containerId.startsWith("tag:")) {
            isTrunkLike = false;
            branchName = "";
        } else {
            isTrunkLike = true;
            branchName = "root:";
        }
        revision.setBranch(branchName);
        revision.setTrunkLike(isTrunkLike);
        revision.setLogicalPath(pathMatcher.getLogicalPath(revision.getPath()));
    }

    /**
     * Records one log message. Each change path is taken in the context's order; paths outside the
     * repository are skipped, and an unknown action letter is only logged. A DbException is logged
     * and rethrown, which stops the rest of the changeset. Revision properties are stored last,
     * even when the message has no change paths.
     */
    public void createChangeSet(LogMessage message, MessageInfo messageInfo) throws DbException {
        Timer timer = new Timer("Creating Changeset " + message.getRevisionNumber());
        SvnMessageContext context = new SvnMessageContext(repositoryInfo, message, messageInfo);
        Path rootPath = new Path("/");
        // The root is created only when '/' has no stored change and this message has no change
        // path covering '/'. A message that touches the root itself is left to the loop.
        boolean createRoot = dao.getLatestPathChange(rootPath) == -1 && context.getMostSpecificChange(rootPath) == null;
        if (createRoot) {
            createRootDir(context);
        }
        if (context.hasChangePaths()) {
            long rev = context.getRevision();
            statusReporter.setMessage("Creating changeset " + rev);
            Logs.APP_LOG.info("Creating changeset " + rev);

            // isCurrentPathCopy and the handlers' context queries take no change path, so they
            // rely on the context's iterator having moved to the path now being handled.
            Iterator iterator = context.getPathIterator();
            while (iterator.hasNext()) {
                ChangePath changePath = (ChangePath) iterator.next();
                Path physicalPath = messageInfo.getLocalPath(changePath);

                if (!repositoryInfo.isPathInRepo(physicalPath)) {
                    continue;
                }

                Logs.APP_LOG.debug("Processing change path" + changePath.getPath() + "@" + rev);
                char action = changePath.getAction();

                // The copy source path and whether it is available are computed for every path,
                // but only the copy branches of 'A' and 'R' read them.
                Path sourcePhysicalPath = repositoryInfo.getLocalPath(changePath.getCopySrcPath(), changePath.getCopySrcRevision());
                boolean sourceAvailableInRepo = repositoryInfo.isPathInRepo(sourcePhysicalPath, changePath.getCopySrcRevision());

                try {
                    switch (action) {
                        case 'D':
                            processDeletion(context, physicalPath, false);
                            break;
                        case 'A':
                            // If the copy source lies outside the tracked repository there is no
                            // stored history to link, so the content is listed from the repository
                            // and added as new. Otherwise each source sub path is copied with an
                            // ancestor link.
                            if (context.isCurrentPathCopy()) {
                                if (!sourceAvailableInRepo) {
                                    processAdditionalEntry(physicalPath, context);
                                } else {
                                    processCopyAdd(context, sourcePhysicalPath, changePath.getCopySrcRevision(), physicalPath, action);
                                }
                            }
                            else {
                                processAddition(context, physicalPath, action);
                            }
                            break;
                        case 'M':
                            processModification(context, physicalPath);
                            break;
                        case 'R':
                            // A copying replace first marks the old subtree below the target dead,
                            // keeping the target, then copies over it. processCopyPath then finds
                            // the target's previous record and, because the action is 'R', counts
                            // lines against it.
                            if (context.isCurrentPathCopy()) {
                                if (sourceAvailableInRepo) {
                                    processDeletion(context, physicalPath, true);
                                    processCopyAdd(context, sourcePhysicalPath, changePath.getCopySrcRevision(), physicalPath, action);
                                }
                                else {
                                    processAdditionalEntry(physicalPath, context);
                                }
                            } else {
                                processReplacement(context, physicalPath);
                            }
                            break;
                        default:
                            Logs.APP_LOG.error("Unknown SVN action on change - " + action + " on path " + changePath.getPath() + ", revision = " + rev);
                    }
                }
                catch (DbException e) {
                    e.printStackTrace();
                    Logs.APP_LOG.error("Unable to process change path \"" + changePath.getPath() + "\" in revision " + context.getRevision(), e);
                    throw e;
                }
            }
        }
        // Runs for every log message, whether or not any change path was processed.
        storeRevProps(context);
        timer.end();
    }

    private void storeRevProps(SvnMessageContext context) throws DbException {
        dao.storeRevProps(context.getRevision(), context.getRevProps());
    }

    /**
     * Seeds the store with the repository state at startRevision - 1, so later changesets have
     * ancestors to link to. Records start from the context of the first message in revisions. Each
     * record's revision, comment and author are then overridden per entry, and so is its date when
     * the map holds that revision. Tag paths are skipped by both the walker and the visitor. The
     * client is held for the whole walk.
     */
    public void createInitialImport(final SortedMap revisions, long startRevision) throws DbException {
        initialImport = true;
        statusReporter.setMessage("Importing initial repository state");
        // revisions must not be empty, because SortedMap.firstKey throws on an empty map.
        final LogMessage importMessage = (LogMessage) revisions.get(revisions.firstKey());
        // The message info is null here, so the visitors build and insert records themselves
        // rather than going through the diff-based handlers.
        final SvnMessageContext startContext = new SvnMessageContext(repositoryInfo, importMessage, null);

        RepositoryWalker.Visitor visitor = new RepositoryWalker.Visitor() {

            // Returns null for paths outside the repository or under a tag, and callers treat null
            // as nothing to insert. If the map has no message for the entry's revision, the date
            // set by createFileRevision from the start context stays.
            private SvnRevInfo createRev(Path physicalPath, long revision, int nodeKind, PropertyData[] properties) {
                SvnRevInfo rev = null;
                if (repositoryInfo.isPathInRepo(physicalPath)) {

                    String containerType = repositoryInfo.getPathMatcher().getContainerId(physicalPath);

                    if (!containerType.startsWith("tag:")) {

                        statusReporter.setMessage("Importing " + physicalPath);

                        rev = createFileRevision(startContext, physicalPath);

                        rev.setFileType(nodeKind == org.tigris.subversion.javahl.NodeKind.dir ? 2 : 1);
                        rev.setAdded(true);
                        rev.setSVNRevision(revision);
                        rev.setComment("Created by FishEye for initial repository import");
                        rev.setAuthor("no_author");
                        LogMessage specificMessage = (LogMessage) revisions.get(rev.getSvnRevision());
                        if (specificMessage != null) {
                            rev.setDate(specificMessage.getDate().getTime());
                        }
                        setPathInfo(rev);
                        rev.setProperties(properties);
                    }
                }
                return rev;
            }

            // Handles an entry reached through the repository URL. It returns false without
            // inserting when a stop is requested, the path is outside the repository, the path
            // already has stored history, or the path lies in a tag. Otherwise it returns true,
            // even when createRev gives null.
            public boolean visitRemoteEntry(SvnThrottledClient client, Path localPath, long revision,
                                            Info2 info) throws RepositoryClientException, IOException, DbException {
                if (statusReporter.isStopRequested()) {
                    return false;
                }

                if (!repositoryInfo.isPathInRepo(localPath)) {
                    return false;
                }
                // Paths that already have any stored change are left alone, so running the import
                // again does not store them twice.
                long latestCsid = dao.getLatestPathChange(localPath);
                if (latestCsid != -1) {
                    return false;  // we already have at least one change in the DB
                }
                String tag = repositoryInfo.getPathMatcher().getTag(localPath);
                if (tag != null) {
                    return false; // don't import anything in a tag
                }

                // Properties and content are read at this entry's revision, used as both the peg
                // and the operative revision.
                String pathURL = repositoryInfo.getPathURL(localPath, revision);
                Revision.Number rev = new Revision.Number(revision);
                PropertyData[] properties = client.properties(pathURL, rev, rev);

                SvnRevInfo revInfo = createRev(localPath, revision, info.getKind(), properties);

                if (revInfo != null) {
                    // Only files (type 1) are streamed to count lines. If the fetch fails with a
                    // client error, the count read so far is still recorded, for example 0 when
                    // nothing arrived. If an IOException occurs, the line info is left unset.
                    if (revInfo.getFileType() == 1) {
                        LineCountingOutputStream lcos = new LineCountingOutputStream();
                        try {
                            try {
                                client.streamFileContent(pathURL, rev, lcos);
                            }
                            catch (RepositoryClientException e2) {
                                Logs.APP_LOG.warn("Unable to get initial content for " + localPath, e2);
                            }
                            // A new file's line count equals its lines added, with none removed.
                            setRevisionLineInfo(revInfo, lcos.getLineCount(), lcos.getLineCount(), 0);
                        }
                        catch (IOException e) {
                            Logs.APP_LOG.warn("Unable to get initial content for " + localPath, e);
                        }
                        finally {
                            IOHelper.close(lcos);
                        }

                    }
                    revInfo.createAdditionHunk();
                    insertNewRevision(startContext, revInfo, null);
                }
                return true;
            }

            // Handles an entry from a local working copy. The server path is the entry URL with
            // the repository root URL cut off, URL-decoded as UTF-8, then mapped to a physical
            // path at this revision. For example, a URL that extends the root by /trunk/a%20b.txt
            // gives /trunk/a b.txt before mapping.
            public boolean visitWorkingCopyEntry(SvnThrottledClient client, File wcFile, Info fileInfo,
                                                 long revision) throws RepositoryClientException, IOException, DbException {
                if (statusReporter.isStopRequested()) {
                    return false;
                }

                Path localPath;

                try {
                    String serverPath = fileInfo.getUrl().substring(fileInfo.getRepository().length());
                    serverPath = SvnURLDecoder.decode(serverPath, "UTF-8");
                    localPath = repositoryInfo.getLocalPath(serverPath, revision);
                }
                catch (UnsupportedEncodingException e) {
                    throw new DbException(e);
                }

                // Properties are read from the local working-copy file, not from the server.
                PropertyData[] properties = client.properties(wcFile.getAbsolutePath());
                SvnRevInfo svnRevInfo = createRev(localPath, revision, fileInfo.getNodeKind(), properties);

                if (svnRevInfo != null) {
                    // Lines are counted by reading the whole working-copy file. A read error is
                    // only logged and leaves the line info unset.
                    if (fileInfo.getNodeKind() == org.tigris.subversion.javahl.NodeKind.file) {
                        FileInputStream fis = null;
                        LineCountingInputStream lcis = null;
                        try {
                            fis = new FileInputStream(wcFile);
                            lcis = new LineCountingInputStream(fis);
                            lcis.readFully();
                            setRevisionLineInfo(svnRevInfo, lcis.getLineCount(), lcis.getLineCount(), 0);
                        }
                        catch (IOException e) {
                            Logs.APP_LOG.warn("Unable to get content info for working copy file: " + wcFile.getAbsolutePath(), e);
                        }
                        finally {
                            IOHelper.close(fis);
                            IOHelper.close(lcis);
                        }
                    }

                    svnRevInfo.createAdditionHunk();
                    insertNewRevision(startContext, svnRevInfo, null);

                }
                return true;
            }
        };
        // One client serves the whole walk. It is returned, and the import flag cleared, in
        // finally even when the walk fails.
        allocateClient();
        try {
            // The walk uses the revision before startRevision, so the first changeset to be
            // processed applies on top of this state.
            RepositoryWalker walker = new RepositoryWalker(repositoryInfo, client, startRevision - 1);
            walker.setSkipTags(true);


            walker.walkDir(new Path("/"), visitor);
        }
        catch (RepositoryClientException e) {
            throw new DbException(e);
        }
        catch (IOException e) {
            throw new DbException(e);
        }
        finally {
            returnClient();
            initialImport = false;
        }
    }

    /**
     * Inserts an added directory record with no ancestor for '/', but only if the store still has
     * no change for it.
     */
    private void createRootDir(SvnMessageContext context) throws DbException {
        Logs.APP_LOG.debug("Creating repository root");
        int revid = (int) dao.getLatestPathChange(new Path("/"));
        if (revid == -1) {
            SvnRevInfo rootRev = createFileRevision(context, new Path("/"));
            rootRev.setFileType(2);
            rootRev.setAdded(true);
            insertNewRevision(context, rootRev, null);
        }
    }

    /**
     * Copies a stored subtree. Each source sub path, as of the source revision, is placed at the
     * same relative path under destPath. For example, source /trunk/src with sub path
     * /trunk/src/a/b.c and destination /branches/x/src gives /branches/x/src/a/b.c. Destinations
     * owned by a more specific change path are skipped. A destination in a tag whose logical path
     * matches the source's is tagged; every other destination is copied as a new record.
     */
    private void processCopyAdd(final SvnMessageContext context, final Path sourcePath, final long sourceChangeSetId, final Path destPath, final char action) throws DbException {
        final SvnLogicalPathMatcher pathMatcher = repositoryInfo.getPathMatcher();

        // copy each sub path, tagging it instead when it keeps its logical path inside a tag
        dao.visitDirectoryTree(sourcePath, sourceChangeSetId, new CommonRevInfoDAO.DirectoryTreeVisitor() {
            public void visit(long subPathId, long subPathChangeSetId) throws DbException {
                Path sourceSubPath = dao.getPath(subPathId);
                Path relativePath = sourceSubPath.getRelativePath(sourcePath);
                Path destSubPath = new Path(destPath, relativePath.toString());

                if (!context.isCurrentMostSpecific(destSubPath)) {
                    return;
                }
                String tag = pathMatcher.getTag(destSubPath);
                boolean applyTag = false;
                if (tag != null) {
                    Path srcLogicalPath = pathMatcher.getLogicalPath(sourceSubPath);
                    Path destLogicalPath = pathMatcher.getLogicalPath(destSubPath);
                    if (destLogicalPath.equals(srcLogicalPath)) {
                        applyTag = true;
                    }
                }

                if (applyTag) {
                    applyTag(context, sourceSubPath, subPathChangeSetId, destSubPath, action);
                } else {
                    processCopyPath(context, sourceSubPath, subPathChangeSetId, destSubPath, action);
                }
            }
        });

    }

    /**
     * Records a tag of one source path. It first makes sure the tag root has a record at this
     * revision. A destination other than the tag root is copied only if it already has history;
     * otherwise it gets no record of its own. The tag mapping is then stored and the tag attached
     * to the source's stored revision.
     */
    private void applyTag(SvnMessageContext context, Path sourcePath, long sourceChangeSetId, Path destPath, char action) throws DbException {
        SvnLogicalPathMatcher pathMatcher = repositoryInfo.getPathMatcher();
        Path tagRoot = pathMatcher.getTagRoot(destPath);
        String tag = pathMatcher.getTag(destPath);

        // This runs for every tagged sub path, but updateTagRoot returns early once the root has a
        // record at this revision.
        updateTagRoot(context, tagRoot, tag);

        if (!destPath.equals(tagRoot)) {
            long pathCSID = dao.getLatestPathChange(destPath);
            if (pathCSID != -1) {
                // only copy when the path already has history
                processCopyPath(context, sourcePath, sourceChangeSetId, destPath, action);
            }
        }

        dao.storeTagRevision(tag, destPath, context.getRevision(), sourcePath, sourceChangeSetId);

        // The tag is attached to the source's stored revision id, not to a destination record.
        int taggedRevId = dao.getRevId(sourcePath, sourceChangeSetId);
        dao.addTag(taggedRevId, tag);
    }

    /**
     * Gives the tag root at most one directory record per revision. The record links to the root's
     * previous record unless that record is dead, and is marked added when there is no live
     * ancestor. It is inserted straight through the DAO, skipping insertNewRevision's duplicate
     * and parent checks, and the new record gets the tag.
     */
    private void updateTagRoot(SvnMessageContext context, Path tagRoot, String tag) throws DbException {
        long latestCSID = dao.getLatestPathChange(tagRoot);
        if (latestCSID == context.getRevision()) {
            // we created it already
            return;
        }

        SvnRevInfo tagRootEntry = createFileRevision(context, tagRoot);
        tagRootEntry.setFileType(2);
        AncestorLink tagRootAncestor = null;
        if (latestCSID != -1) {
            int tagRootRevid = dao.getRevId(tagRoot, latestCSID);
            if (!dao.isDeleted(tagRootRevid)) {
                tagRootAncestor = new AncestorLink(tagRootRevid, 0);
            }
        }

        if (tagRootAncestor == null) {
            tagRootEntry.setAdded(true);
        }

        int rootRevId = dao.insertNew(tagRootEntry, tagRootAncestor, repositoryInfo.isStoreDiffs());
        dao.addTag(rootRevId, tag);
    }

    /**
     * Creates the destination record for one copied path, linked to the source's stored revision.
     * The link kind is chosen in order: 1 when the destination is on a branch other than trunk and
     * keeps the source's logical path; 3, with the move flag, when the context reports the
     * source's server path as moved; otherwise 2 with the copy flag. If the source has no stored
     * revision, this is logged and nothing is inserted.
     */
    private void processCopyPath(SvnMessageContext context, Path sourcePath, long sourceChangeSetId, Path destPath, char action) throws DbException {
        SvnLogicalPathMatcher pathMatcher = repositoryInfo.getPathMatcher();
        // A trunk destination takes the trunk name as its branch but is flagged toTrunk, so a copy
        // into trunk never gets link kind 1.
        String branch = pathMatcher.getBranch(destPath);
        boolean toTrunk = false;
        if (branch == null && pathMatcher.getContainerId(destPath).startsWith("trunk:")) {
            branch = pathMatcher.getTrunk(destPath);
            toTrunk = true;
        }


        int sourceRevId = dao.getRevId(sourcePath, sourceChangeSetId);

        Path srcLogicalPath = pathMatcher.getLogicalPath(sourcePath);
        Path destLogicalPath = pathMatcher.getLogicalPath(destPath);

        if (sourceRevId == -1) {
            Logs.APP_LOG.error("Unable to get revid for source revision + " + sourcePath + "@" + sourceChangeSetId);
            Logs.APP_LOG.error("Not creating item at " + destPath + "@" + context.getRevision());
            return;
        }

        SvnRevInfo revision = createFileRevision(context, destPath);
        String serverSourcePath = repositoryInfo.getServerPath(sourcePath, sourceChangeSetId);

        AncestorLink ancestor;
        // Worked case: if /trunk/a.c and /branches/b1/a.c map to the same logical path, the copy
        // to the branch gets kind 1. The same copy into trunk falls through to kind 3 or 2.
        if (branch != null && destLogicalPath.equals(srcLogicalPath) && !toTrunk) {
            ancestor = new AncestorLink(sourceRevId, 1);
        } else if (context.isPathMoved(serverSourcePath)) {
            revision.setMove(true);
            ancestor = new AncestorLink(sourceRevId, 3);
        } else {
            revision.setCopy(true);
            ancestor = new AncestorLink(sourceRevId, 2);
        }

        revision.setFileType(dao.getFileType(sourceRevId));
        int srcLineCount = dao.getLineCount(sourceRevId);
        // When the context has change info for the destination, line counts and properties come
        // from that diff. Without it, the source's properties and line count are carried over
        // unchanged as a full addition.
        ChangeInfo changeInfo = context.getChangeInfo(destPath);

        if (changeInfo != null) {
            revision.setHunks(changeInfo.getHunks());

            int previousRevid = -1;
            long previousCSID = dao.getLatestPathChange(destPath);
            if (previousCSID != -1) {
                previousRevid = dao.getRevId(destPath, previousCSID);
            }

            // A replace over existing history counts lines against the destination's previous
            // record. With a generated diff the count is previous + added - removed, for example
            // 50 + 10 - 4 = 56; otherwise the added count is taken as the whole file. Properties
            // start from that previous record.
            if (previousRevid != -1 && action == 'R') {       // check for path replace operation
                int prevLineCount = dao.getLineCount(previousRevid);
                int lineCount;
                if (changeInfo.isDiffGenerated()) {
                    lineCount = prevLineCount + changeInfo.getNumAdded() - changeInfo.getNumRemoved();
                } else {
                    lineCount = changeInfo.getNumAdded();
                }
                setRevisionLineInfo(revision, lineCount, lineCount, prevLineCount);
                setRevisionProperties(revision, changeInfo, dao.loadSvnProperties(previousRevid));
            } else {
                // Otherwise the path counts as newly added: the added lines make up the whole line
                // count, and properties come only from the change info.
                revision.setAdded(true);
                setRevisionLineInfo(revision, changeInfo.getNumAdded(), changeInfo.getNumAdded(), 0);
                setRevisionProperties(revision, changeInfo, null);
                revision.createAdditionHunk();
            }

        } else {
            revision.setAdded(true);
            revision.setProperties(dao.loadSvnProperties(sourceRevId));
            setRevisionLineInfo(revision, srcLineCount, srcLineCount, 0);
            revision.createAdditionHunk();
        }

        insertNewRevision(context, revision, ancestor);
    }

    /**
     * Records a copy whose source is outside the tracked repository as plain additions, listing
     * what the repository holds at this revision. For a directory, the directory itself is added
     * first unless a live record exists up to this revision; then each listed entry below it is
     * added. For a file, listed entry paths are joined onto its parent directory instead. Entries
     * owned by a more specific change path are skipped, and the client is returned in finally.
     */
    private void processAdditionalEntry(Path destPath, SvnMessageContext context) throws DbException {
        allocateClient();
        try {
            String destURL = repositoryInfo.getPathURL(destPath, context.getRevision());

            Revision rev = new Revision.Number(context.getRevision());

            Info2 info = context.getMessageInfo().getInfo(client, destPath);
            boolean isDir = info.getKind() == org.tigris.subversion.javahl.NodeKind.dir;

            if (isDir) {
                boolean dirExists = false;
                // we don't really expect to see directory exists, but just in case
                long dirCSID = dao.getLatestPathChangeUpto(destPath, context.getRevision());
                if (dirCSID != -1) {
                    int revid = dao.getRevId(destPath, dirCSID);
                    dirExists = !dao.isDeleted(revid);
                }
                if (!dirExists) {
                    processAddition(context, destPath, 'A');
                }
            }

            DirEntry[] entries = client.list(destURL, rev, rev, true);

            for (DirEntry entry : entries) {
                Path entryPath;
                if (isDir) {
                    entryPath = new Path(destPath, entry.getPath());
                } else {
                    entryPath = new Path(destPath.getParent(), entry.getPath());
                }

                if (!context.isCurrentMostSpecific(entryPath)) {
                    continue;
                }

                processAddition(context, entryPath, 'A');
            }
        }
        catch (RepositoryClientException e) {
            throw new DbException(e);
        }
        finally {
            returnClient();
        }
    }


    /**
     * Records an added path from this revision's diff info, which must be present. If the path
     * already has a live stored revision, the add is handled as a replace ('R'). A dead previous
     * revision still becomes the ancestor, but the action stays an add. Replaces build on the
     * ancestor's line count and properties. Plain adds take counts from the diff, and a missing
     * diff or one that is not a file diff gives a directory record.
     */
    private void processAddition(SvnMessageContext context, Path physicalPath, char action) throws DbException {
        if (!context.hasMessageInfo()) {
            throw new DbException("Unable to get diff information for revision " + context.getRevision());
        }
        ChangeInfo info = context.getChangeInfo(physicalPath);

        SvnRevInfo revision = createFileRevision(context, physicalPath);
        revision.setAdded(true);

        AncestorLink ancestorLink = null;
        int ancestorRevid = -1;

        long previousRevision = dao.getLatestPathChange(physicalPath);
        if (previousRevision != -1) {
            ancestorRevid = dao.getRevId(physicalPath, previousRevision);
            if (ancestorRevid != -1) {
                if (!dao.isDeleted(ancestorRevid)) {
                    // this is actually a replace operation
                    action = 'R';
                }
                ancestorLink = new AncestorLink(ancestorRevid, 0);
            }
        }

        if (action == 'R') {
            // Without diff info, no ancestor gives a directory record; with an ancestor, its type,
            // line count and properties are copied unchanged.
            if (info == null) {  // sanity check
                if (ancestorRevid == -1) {  // neither diff info nor an ancestor
                    revision.setFileType(2);
                } else {
                    revision.setFileType(dao.getFileType(ancestorRevid));
                    revision.setLineCount(lineCount(ancestorRevid));
                    revision.setProperties(dao.loadSvnProperties(ancestorRevid));
                    revision.createAdditionHunk();
                }
            } else {
                if (ancestorRevid == -1) {  // sanity check fail
                    setRevisionLineInfo(revision, info.getNumAdded(), info.getNumAdded(), 0);
                    setRevisionProperties(revision, info, null);
                    revision.setFileType(info.isFileDiff() ? 1 : 2);
                    if (info.getHunks() == null || info.getHunks().isEmpty()) {
                        revision.createAdditionHunk();
                    } else {
                        revision.setHunks(info.getHunks());
                    }
                } else {
                    // Worked case: a previous count of 40 with a generated diff of 12 added and 5
                    // removed gives 47. A diff that is not generated counts the whole new content
                    // as added, so the count is 12.
                    int previousLineCount = dao.getLineCount(ancestorRevid);
                    int lineCount;
                    if (info.isDiffGenerated()) {
                        lineCount = previousLineCount + info.getNumAdded() - info.getNumRemoved();
                    } else {
                        lineCount = info.getNumAdded();
                    }
                    setRevisionLineInfo(revision, lineCount, lineCount, previousLineCount);
                    setRevisionProperties(revision, info, dao.loadSvnProperties(ancestorRevid));
                    // The replace hunk is built from the ancestor's line count.
                    revision.createReplaceHunk(previousLineCount);
                    revision.setFileType(dao.getFileType(ancestorRevid));
                }
            }
        } else {
            if (info != null && info.isFileDiff()) {
                // A plain file add counts added minus removed; for example, 30 added and 0 removed
                // gives 30.
                setRevisionLineInfo(revision, info.getNumAdded() - info.getNumRemoved(), info.getNumAdded(), info.getNumRemoved());
                setRevisionProperties(revision, info, null);
                revision.createAdditionHunk();
            } else {
                revision.createAdditionHunk();  // shouldn't normally be necessary
                revision.setFileType(2);
                if (info != null) {
                    revision.setProperties(info.getUpdatedProperties());
                }
            }
        }

        insertNewRevision(context, revision, ancestorLink);
    }

    private int lineCount(int ancestorRevid) throws DbException {
        return dao.getLineCount(ancestorRevid);
    }

    /**
     * Sets the three line figures together; the arguments are the line count, then lines added,
     * then lines removed.
     */
    private void setRevisionLineInfo(SvnRevInfo revision, int lineCount, int numAdded, int numRemoved) {
        revision.setLineCount(lineCount);
        revision.setLinesAdded(numAdded);
        revision.setLinesRemoved(numRemoved);
    }

    /**
     * Starts a record for one path at the context's revision, with its author, date and message.
     * It fills the branch and logical path through setPathInfo and sets the file type to 1, which
     * callers change for directories.
     */
    private SvnRevInfo createFileRevision(SvnMessageContext context, Path physicalPath) {

        SvnRevInfo revision = new SvnRevInfo();
        revision.setSVNRevision(context.getRevision());
        revision.setAuthor(context.getAuthor());
        revision.setDate(context.getDate());
        revision.setComment(context.getMessage());
        revision.setPath(physicalPath);
        setPathInfo(revision);
        revision.setFileType(1);
        return revision;
    }

    /**
     * Records a modification from this revision's diff info, which must be present. With stored
     * history, the previous record is the ancestor. Without history there are three cases. If
     * another change path in this revision applies to the path, the record becomes an add.
     * Otherwise, with createAsRequired set and no import running, fillInRevisionInfo builds it
     * from repository content. Otherwise an error is logged and the record is still processed and
     * inserted.
     */
    private void processModification(SvnMessageContext context, Path physicalPath) throws DbException {

        if (!context.hasMessageInfo()) {
            throw new DbException("Unable to get diff information for revision " + context.getRevision());
        }
        SvnRevInfo revision = createFileRevision(context, physicalPath);
        revision.setModify(true);
        int ancestorRevid = -1;
        AncestorLink ancestorLink = null;

        boolean newlyCreated = false;

        long previousRevision = dao.getLatestPathChange(physicalPath);
        if (previousRevision == -1) {

            // These are the other change paths of this revision that apply to this path, with the
            // current one removed; if the most specific of them is not null, the record is handled
            // as an add.
            List<ChangePath> applicableChanges = context.getApplicableChangePaths(physicalPath);
            applicableChanges.remove(context.getCurrentPath());  // no point on asking for more change info on this path
            ChangePath mostSpecific = ChangePathUtil.getMostSpecific(applicableChanges);
            if (mostSpecific == null) {
                if (createAsRequired) {
                    if (!initialImport) {  // do not do this if creating because of an initial repo import.
                        fillInRevisionInfo(revision); // create this revision from scratch because one is necessary and we don't have the start change
                        newlyCreated = true;
                    }
                } else {
                    Logs.APP_LOG.error("Modification found to " + revision.getRevInfoKey() + " with no previous revision");
                }
            } else {
                //treat this as an ADD
                revision.setModify(false);
                revision.setAdded(true);
            }
        } else {
            ancestorRevid = dao.getRevId(physicalPath, previousRevision);
            if (ancestorRevid != -1) {
                ancestorLink = new AncestorLink(ancestorRevid, 0);
            }

        }

        if (!newlyCreated) {
            ChangeInfo info = context.getChangeInfo(physicalPath);
            int ancestorLineCount = 0;
            Map<String, String> ancestorProperties = new HashMap<String, String>();
            if (ancestorRevid != -1) {
                ancestorLineCount = dao.getLineCount(ancestorRevid);
                ancestorProperties = dao.loadSvnProperties(ancestorRevid);
                revision.setFileType(dao.getFileType(ancestorRevid));
            }
            if (info != null) {
                // Worked case: an ancestor of 100 lines with 7 added and 3 removed gives 104.
                int lineCount = ancestorLineCount + info.getNumAdded() - info.getNumRemoved();
                setRevisionLineInfo(revision, lineCount, info.getNumAdded(), info.getNumRemoved());
                setRevisionProperties(revision, info, ancestorProperties);

                // A modification recast as an add gets a whole-file addition hunk; a true
                // modification keeps the diff's own hunks.
                if (revision.isAdded()) {
                    revision.createAdditionHunk();
                } else {
                    revision.setHunks(info.getHunks());
                }

                // When the diff is not a file diff, the record is typed 2.
                if (!info.isFileDiff()) {
                    revision.setFileType(2);
                }

            } else {
                setRevisionLineInfo(revision, ancestorLineCount, 0, 0);
                revision.setProperties(dao.loadSvnProperties(ancestorRevid));
            }
            // A record that reports binary and had ancestor lines replaces its counts. For
            // example, a 100-line ancestor gives 0 lines, 0 added and 100 removed, with a deleted
            // hunk.
            if (revision.isBinary() && ancestorLineCount != 0) {
                setRevisionLineInfo(revision, 0, 0, ancestorLineCount);
                revision.createDeletedHunk();
            }
        }
        insertNewRevision(context, revision, ancestorLink);
    }

    /**
     * Fills in a record's type, line counts and properties from the repository at the record's own
     * revision. It borrows the shared client itself, so callers must not already hold one. An info
     * failure is tolerated and leaves the type unchanged; for a file, the whole exported content
     * counts as added lines. Properties are always fetched. Their failure, or an IO failure while
     * counting, is rethrown as DbException.
     */
    public void fillInRevisionInfo(SvnRevInfo revision) throws DbException {
        allocateClient();

        try {
            String url = cache.getContentURL(client, revision.getPath(), revision.getSvnRevision());
            Revision rev = new Revision.Number(revision.getSvnRevision());
            Info2 info = null;
            // a RepositoryClientException here is tolerated; it typically indicates a symbolic link
            try {
                Info2[] infoArray = client.info2(url, rev, rev, false);
                // An empty info result is only logged, and info stays null.
                if (infoArray.length == 0) {
                    Logs.APP_LOG.error("Unable to get file node info for " + revision.getRevInfoKey());
                } else {
                    info = infoArray[0];
                }
            }
            catch (RepositoryClientException e) {
                Logs.APP_LOG.debug("Exception getting Info for fill in rev - probably a symbolic link", e);
            }

            if (info != null) {
                revision.setFileType(info.getKind() == org.tigris.subversion.javahl.NodeKind.dir ? 2 : 1);

                if (revision.getFileType() == 1) {
                    RevInfoKey key = revision.getRevInfoKey();
                    int lineCount = getFileSize(key);
                    revision.setLineCount(lineCount);
                    revision.setLinesAdded(lineCount);
                    revision.setLinesRemoved(0);
                    revision.createAdditionHunk();
                }
            }
            PropertyData[] properties = client.properties(url, rev, rev);
            revision.setProperties(properties);
        } catch (IOException e) {
            throw new DbException(e);
        }
        catch (RepositoryClientException e) {
            throw new DbException(e);
        }
        finally {
            returnClient();
        }
    }

    /**
     * Counts lines by exporting the path at the key's revision into a temporary file under the
     * repository temp directory and reading it fully. It returns 0 when the export reports
     * failure. The key's revision must parse as a long, and the temporary file is deleted in every
     * case.
     */
    private int getFileSize(RevInfoKey key) throws IOException, DbException, RepositoryClientException {
        int lineCount = 0;
        LineCountingInputStream lcis = null;
        File contentFile = File.createTempFile("filesize", null, repositoryInfo.getRepoTempDir());
        try {
            long revNumber = Long.parseLong(key.getRev());
            if (cache.exportContent(key.getPath(), contentFile, revNumber)) {
                FileInputStream fis = new FileInputStream(contentFile);
                lcis = new LineCountingInputStream(new BufferedInputStream(fis));
                lcis.readFully();
                lcis.close();
                lineCount = lcis.getLineCount();
            } else {
                Logs.APP_LOG.warn("Unable to determine file size for " + key);
            }
        } finally {
            IOHelper.close(lcis);
            IOHelper.deleteFile(contentFile);
        }
        return lineCount;
    }


    /**
     * Stores one record and returns the new revision id, or -1 when the path already has a record
     * at this revision or a missing parent blocks the insert. Records that are not dead need their
     * parent directories. With createAsRequired set, missing parents are created, except during an
     * import, where the record is inserted without them; without it the insert is refused. Records
     * under a tag get a branch name and the tag attached.
     */
    private int insertNewRevision(SvnMessageContext context, SvnRevInfo revision, AncestorLink ancestorLink) throws DbException {
        int existingRevid = dao.getPureRevId(revision.getPath(), revision.getSvnRevision());
        if (existingRevid != -1) {
            Logs.APP_LOG.error("Attempting to insert a revison which already exists for " + revision.getRevInfoKey());
            return -1;
        }
        SvnLogicalPathMatcher pathMatcher = repositoryInfo.getPathMatcher();

        if (!revision.isDead() && !verifyParentDirs(context, revision.getPath())) {

            if (!createAsRequired) {
                Logs.APP_LOG.error("Not inserting revision " + revision.getPath() + "@" + revision.getSvnRevision() + " because a parent directory is missing");
                return -1;
            }
            if (!initialImport) {  // do not do this if creating because of an initial repo import.
                createParentDirs(context, revision.getPath());
            }
        }
        int revid;

        // Under a tag, the branch is 'tag:' plus the tag name, unless the ancestor is the same
        // path, in which case its branch is inherited. An ancestor at a different path is relinked
        // with kind 1. For example, a tag path whose ancestor is its trunk source gets the 'tag:'
        // branch and link kind 1.
        if (pathMatcher.getContainerId(revision.getPath()).startsWith("tag:")) {
            String tag = pathMatcher.getTag(revision.getPath());
            if (ancestorLink == null) {
                revision.setBranch("tag:" + tag);
            } else {
                int ancestorRevId = ancestorLink.getRevid();
                SvnRevInfo ancestorRev = dao.loadRevision(ancestorRevId);
                if (ancestorRev == null) {
                    Logs.APP_LOG.warn("Unable to find ancestor for " + revision.getRevInfoKey());
                    revision.setBranch("tag:" + tag);
                } else if (ancestorRev.getPath().equals(revision.getPath())) {
                    revision.setBranch(ancestorRev.getBranch());
                } else {
                    revision.setBranch("tag:" + tag);
                    ancestorLink = new AncestorLink(ancestorLink.getRevid(), 1);
                }
            }

            revid = dao.insertNew(revision, ancestorLink, repositoryInfo.isStoreDiffs());
            dao.addTag(revid, tag);
        } else {
            revid = dao.insertNew(revision, ancestorLink, repositoryInfo.isStoreDiffs());
        }
        return revid;

    }

    /**
     * Walks the parent's components from the top. For /a/b/c.txt it checks /a, then /a/b. It
     * inserts a plain directory record for each one that has no stored history and no change path
     * of its own in this revision. Working top-down lets each nested insertNewRevision call find
     * the directories inserted before it.
     */
    private void createParentDirs(SvnMessageContext context, Path path) throws DbException {
        Path parent = path.getParent();
        String[] components = parent.getComponents();
        Path parentPath = new Path();
        for (String component : components) {
            parentPath = new Path(parentPath, component);
            long csid = dao.getLatestPathChange(parentPath);
            if (csid == -1) {

                ChangePath bestChange = context.getMostSpecificChange(parentPath);
                if (bestChange == null) {
                    SvnRevInfo dir = createFileRevision(context, parentPath);
                    dir.setFileType(2);
                    insertNewRevision(context, dir, null);
                }
            }
        }
    }

    /**
     * Checks each ancestor directory up to, but not including, the root. A parent fails when it
     * has no stored history and no change in this revision, or when this revision's most specific
     * change for it is a delete. A parent added in this revision passes even though it is not yet
     * stored.
     */
    private boolean verifyParentDirs(SvnMessageContext context, Path path) throws DbException {
        Path parent = path.getParent();

        while (!parent.isRoot()) {
            long csid = dao.getLatestPathChange(parent);
            ChangePath bestChange = context.getMostSpecificChange(parent);
            if (csid == -1) {

                if (bestChange == null || bestChange.getAction() == 'D') {
                    return false;
                }
            } else {
                if (bestChange != null && bestChange.getAction() == 'D') {
                    return false;
                }
            }
            parent = parent.getParent();
        }
        return true;
    }

    /**
     * Merges properties. It starts from a copy of the ancestor map, or an empty map when that is
     * null, drops the removed keys, then applies the updated ones, so an update wins over a
     * removal of the same key. For example, ancestor {a=1, b=2}, removed [b] and updated {c=3}
     * give {a=1, c=3}.
     */
    private void setRevisionProperties(SvnRevInfo revision, ChangeInfo info, Map<String, String> ancestorProperties) {
        Map<String, String> properties = new HashMap<String, String>();
        if (ancestorProperties != null) {
            properties.putAll(ancestorProperties);
        }
        for (String key : info.getRemovedProperties()) {
            properties.remove(key);
        }
        Map<String, String> updatedProperties = info.getUpdatedProperties();
        for (Map.Entry<String, String> entry : updatedProperties.entrySet()) {
            String key = entry.getKey();
            properties.put(key, entry.getValue());
        }
        revision.setProperties(properties);
    }

    /**
     * Cancels the client that is currently borrowed, if there is one, and does nothing between
     * operations. Synchronizing with returnClient means it never cancels a client that has already
     * been handed back.
     */
    public synchronized void requestStop() {
        if (client != null) {
            client.cancel();
        }
    }
}
