/*
 * Serves Subversion repository data to the rest of the application, mostly from an indexed local
 * database and, for file content, annotation, export and symbolic-link resolution, from live SVN
 * clients. Most read methods build a fresh SvnRevInfoDAO over the shared database handle and the
 * string tables created in start, so start has to run before any of them. Methods that talk to the
 * repository borrow a client from the pool set up by setClientFactory and hand it back in a
 * finally block. A logical path matcher maps physical paths to a logical path, container id,
 * branch and tag, so listings, type checks and histories for paths under a tag read the per-tag
 * index entries rather than the physical path's own changes. Paths marked svn:special are followed
 * as links to their target before content is read, annotated or exported.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.PathNotFoundException;
import com.evbevex.fisheye.cache.RecentChangesParams;
import com.evbevex.fisheye.infinitydb.query3.AndQuery3;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.Blame;
import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.DirInfo;
import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RecentChangesSearcher;
import com.evbevex.fisheye.rep.RepositoryCache;
import com.evbevex.fisheye.rep.RepositoryClientException;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.fisheye.rep.SortedMapFileHistory;
import com.evbevex.fisheye.rep.impl.CommonQuery3Helper;
import com.evbevex.fisheye.rep.impl.CommonRevInfoDAO;
import com.evbevex.fisheye.svn.db.SvnQueryHelper;
import com.evbevex.fisheye.svn.db.SvnRevInfo;
import com.evbevex.fisheye.svn.db.SvnRevInfoDAO;
import com.evbevex.fisheye.svn.db.SvnStringTables;
import com.evbevex.fisheye.svn.lucene.SvnRecentChangesSearcher;
import com.evbevex.fisheye.util.SortedMultiMap;

import gnu.trove.TLongHashSet;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.pool.impl.GenericObjectPool;
import org.tigris.subversion.javahl.BlameCallback;
import org.tigris.subversion.javahl.Info2;
import org.tigris.subversion.javahl.NodeKind;
import org.tigris.subversion.javahl.PropertyData;
import org.tigris.subversion.javahl.Revision;

public class SvnCache extends RepositoryCache implements SvnContentProvider {
    /**
     * Stays null until start runs; createDAO passes it straight to every DAO, so DAOs are only
     * usable after start.
     */
    private SvnStringTables svnStringTables;
    private final SvnRepositoryInfo repositoryInfo;

    /**
     * Set only by setClientFactory; allocateClient and returnClient both depend on it.
     */
    private GenericObjectPool clientPool;

    /**
     * Applied to the lowercased mime type with lookingAt, so group 1 is the charset value with any
     * opening quote skipped and the text stopping at a closing quote or semicolon; for
     * "text/plain; charset=\"UTF-8\"" it captures "utf-8".
     */
    private Pattern charsetRegex = Pattern.compile(".*;\\s*charset\\s*=\\s*\"?([^;\"]*)");

    public SvnCache(SvnRepositoryInfo repInfo) {
        super();
        this.repositoryInfo = repInfo;
    }

    /**
     * Up to 50 clients may be borrowed at once and at most 3 are kept idle; a borrow made while 50
     * are out waits up to 20000 ms, and if none frees up borrowObject throws, which allocateClient
     * turns into a DbException.
     */
    public void setClientFactory(SvnClientFactory clientFactory) {
        this.clientPool = new GenericObjectPool(clientFactory);
        clientPool.setMaxActive(50);
        clientPool.setMaxIdle(3);
        clientPool.setWhenExhaustedAction(GenericObjectPool.WHEN_EXHAUSTED_BLOCK);
        clientPool.setMaxWait(20000);
    }

    /**
     * Every client obtained here has to go back through returnClient, as the callers in this class
     * do from finally blocks; otherwise the active count climbs toward 50 and later borrows start
     * to block.
     */
    public SvnThrottledClient allocateClient() throws DbException {
        try {
            return (SvnThrottledClient) clientPool.borrowObject();
        } catch (Exception e) {
            throw new DbException("Unable to allocate an SVN client for " + repositoryInfo.getRepositoryDescriptor(), e);
        }
    }

    /**
     * Accepts null so finally blocks can call it even when allocateClient threw; a failure while
     * returning is only logged, so it never replaces the exception already in flight.
     */
    public void returnClient(SvnThrottledClient client) {
        if (client != null) {
            try {
                clientPool.returnObject(client);
            } catch (Exception e) {
                Logs.APP_LOG.error("Exception returning client instance", e);
            }
        }
    }

    /**
     * Each call builds a new DAO over the shared database, string tables and path matcher; no
     * method here keeps one beyond its own call.
     */
    public SvnRevInfoDAO createDAO() throws DbException {
        return new SvnRevInfoDAO(
                getInfDb(),
                svnStringTables,
                getCommonStringTables(),
                repositoryInfo.getPathMatcher()
        );
    }

    @Override
    public void start() throws IOException, DbException {
        // The superclass start has to come first so getInfDb returns the opened database that the
        // SVN string tables are built on.
        super.start();
        svnStringTables = new SvnStringTables(getInfDb());
    }

    public FileRevision getFileRevision(int revid) throws DbException {
        SvnRevInfoDAO dao = createDAO();
        return dao.loadRevision(revid);
    }

    /**
     * Returns null when the path has no revision row at the key's SVN revision (revid -1); a
     * non-numeric revision string makes Long.parseLong throw NumberFormatException.
     */
    public FileRevision getFileRevision(RevInfoKey rkey) throws DbException {
        SvnRevInfoDAO svnDAO = createDAO();
        Path path = rkey.getPath();
        int revid = svnDAO.getRevId(path, Long.parseLong(rkey.getRev()));
        SvnRevInfo revInfo = null;
        if (revid != -1) {
            revInfo = svnDAO.loadRevision(revid);
            // check for the case of a tag inlink - we need to patch the revision to report the tag root's svn revision
            String container = repositoryInfo.getPathMatcher().getContainerId(path);
            // Tag containers carry a "tag:" prefix; for all other containers the loaded revision
            // is returned unchanged.
            if (container.startsWith("tag:")) {
                // get the tag root's CS corresponding to this RevInfoKey
                // first determine which revision its under
                if (!revInfo.getPath().equals(path)) {
                    Path tagRoot = repositoryInfo.getPathMatcher().getTagRoot(path);
                    int tagRootRevid = svnDAO.getRevId(tagRoot, Long.parseLong(rkey.getRev()));
                    SvnRevInfo tagRev = svnDAO.loadRevision(tagRootRevid);
                    revInfo.setSVNRevision(tagRev.getSvnRevision());
                }
            }
        }
        return revInfo;
    }


    /**
     * The id must be a decimal SVN revision number; any other text returns null instead of
     * throwing, and findRecentChangeSets relies on that to skip it.
     */
    public ChangeSet getChangeSet(String csid) throws DbException {
        SvnRevInfoDAO svnDAO = createDAO();
        long rev = -1;
        try {
            rev = Long.parseLong(csid);
        } catch (NumberFormatException e) {
            return null;
        }
        return svnDAO.loadChangeSet(rev);
    }

    /**
     * The changeset id is the key's revision string itself, so getChangeSet can parse it straight
     * back into a number.
     */
    public String getChangeSetId(RevInfoKey rk) {
        return rk.getRev();
    }

    @Override
    public Path[] listFiles(Path dir) throws DbException {
        // A null tag root means the directory is not inside a tag, so the superclass physical
        // listing is used; otherwise entries come from the tag's index for the matching logical
        // directory.
        Path tagRoot = repositoryInfo.getPathMatcher().getTagRoot(dir);
        Path[] pathArray;
        if (tagRoot == null) {
            pathArray = super.listFiles(dir);
        } else {
            SvnRevInfoDAO svnDAO = createDAO();
            String tag = repositoryInfo.getPathMatcher().getTag(dir);
            Path logicalDir = repositoryInfo.getPathMatcher().getLogicalPath(dir);
            // file type 1: files
            pathArray = getTaggedPaths(svnDAO, logicalDir, 1, tag, tagRoot);
        }
        return pathArray;
    }

    @Override
    public Path[] listDirs(Path dir) throws DbException {
        Path tagRoot = repositoryInfo.getPathMatcher().getTagRoot(dir);
        Path[] pathArray;
        if (tagRoot == null) {
            pathArray = super.listDirs(dir);
        } else {
            SvnRevInfoDAO svnDAO = createDAO();
            String tag = repositoryInfo.getPathMatcher().getTag(dir);
            Path logicalDir = repositoryInfo.getPathMatcher().getLogicalPath(dir);
            // file type 2: directories
            pathArray = getTaggedPaths(svnDAO, logicalDir, 2, tag, tagRoot);
        }
        return pathArray;
    }

    /**
     * Collects the tag's index entries of one file type (1 for files, 2 for directories) under the
     * logical directory, takes the logical tail of each entry's stored path and re-roots it under
     * the tag root, so results are physical paths inside the tag. For tag root /tags/1.0 and a
     * tail of src/A.java the result is /tags/1.0/src/A.java. The HashSet drops paths produced by
     * more than one revid, and the array order is unspecified.
     */
    private Path[] getTaggedPaths(SvnRevInfoDAO svnDAO, Path logicalDir, int fileType, String tag, Path tagRoot) throws DbException {
        List<Integer> revids = svnDAO.getTaggedDirEntries(logicalDir, fileType, tag, -1);
        Set<Path> pathSet = new HashSet<Path>();
        for (Integer revid : revids) {
            RevInfoKey key = svnDAO.getKey(revid);
            Path relativePath = repositoryInfo.getPathMatcher().getLogicalTail(key.getPath());
            pathSet.add(new Path(tagRoot, relativePath.getPath()));
        }
        return pathSet.toArray(new Path[pathSet.size()]);
    }

    /**
     * File type codes are 1 for a file, 2 for a directory and -1 when no revision row is found, so
     * an unknown path is neither a file nor a directory.
     */
    public boolean isFile(Path path) throws DbException {
        String tag = repositoryInfo.getPathMatcher().getTag(path);
        if (tag == null) return getPathFileType(path) == 1;
        else return getTaggedFileType(path, tag) == 1;
    }


    @Override
    public boolean isDir(Path path) throws DbException {
        // The root is answered directly, without any database lookup.
        if (path.isRoot()) return true;
        String tag = repositoryInfo.getPathMatcher().getTag(path);
        if (tag == null) return getPathFileType(path) == 2;
        else return getTaggedFileType(path, tag) == 2;
    }

    @Override
    public RevInfoKey getKey(int revid) throws DbException {
        SvnRevInfoDAO svnDAO = createDAO();
        return svnDAO.getKey(revid);
    }

    /**
     * The -1 argument is passed to the DAO unchanged; a missing tag entry gives -1, which isFile
     * and isDir report as false.
     */
    private int getTaggedFileType(Path physicalPath, String tag) throws DbException {
        SvnRevInfoDAO svnDAO = createDAO();
        Path logicalPath = repositoryInfo.getPathMatcher().getLogicalPath(physicalPath);
        int revid = svnDAO.getTaggedPathRevid(logicalPath, tag, -1);
        if (revid == -1) return -1;
        return svnDAO.getFileType(revid);
    }

    /**
     * Reads the file type from the revision row written by the most recent changeset that touched
     * the path; if that changeset has no row for the path the result is -1.
     */
    private int getPathFileType(Path path) throws DbException {
        SvnRevInfoDAO svnDAO = createDAO();
        long csid = svnDAO.getLatestPathChange(path);
        int revid = svnDAO.getRevId(path, csid);
        if (revid == -1) return -1;
        return svnDAO.getFileType(revid);
    }


    /**
     * Finds the latest changeset touching the physical path, then the path's revision row in it,
     * and loads it through getFileRevision(int).
     */
    public SvnRevInfo getLatestRevision(Path physicalPath) throws DbException {
        SvnRevInfoDAO svnDAO = createDAO();
        long csid = svnDAO.getLatestPathChange(physicalPath);
        int revid = svnDAO.getRevId(physicalPath, csid);
        return (SvnRevInfo) getFileRevision(revid);
    }

    @Override
    public FileRevision getLatestFileRevision(Path path) throws DbException {
        return getLatestRevision(path);
    }

    /**
     * Picks where the changesets come from, then filters them: the physical path's own revisions
     * when physicalOnly is set or the path has no logical mapping, otherwise every revision
     * recorded for its logical path. Revisions are dropped when their logical path differs from
     * the requested one, and under a tag only revisions carrying that tag are kept. The result is
     * keyed by changeset id and may hold several revisions per changeset.
     */
    public FileHistory getFileHistory(Path physicalPath, boolean physicalOnly) throws DbException {
        SvnRevInfoDAO svnDAO = createDAO();
        Path logicalPath = repositoryInfo.getPathMatcher().getLogicalPath(physicalPath);
        String tag = repositoryInfo.getPathMatcher().getTag(physicalPath);

        SortedMultiMap csids;
        if (physicalOnly || logicalPath == null) {
            // Physical revisions are copied into a new SortedMultiMap so both branches feed the
            // loop below with the same structure.
            csids = new SortedMultiMap();
            csids.addAll(svnDAO.getPathRevisions(physicalPath));
        } else {
            csids = svnDAO.getLogicalPathRevisions(logicalPath);
        }

        SortedMultiMap history = new SortedMultiMap();
        for (Iterator i = csids.keySet().iterator(); i.hasNext();) {
            Long csid = (Long) i.next();
            List revids = csids.getList(csid);
            for (Iterator j = revids.iterator(); j.hasNext();) {
                Integer revid = (Integer) j.next();
                SvnRevInfo revision = svnDAO.loadRevision(revid);
                // This check runs whenever a logical path exists, including on the physical-only
                // branch.
                if (logicalPath != null && !logicalPath.equals(revision.getLogicalPath())) {
                    Logs.APP_LOG.debug("Skipping revision as logical path did not match");
                    continue;
                }
                // Outside a tag every revision that passed the logical-path check is kept.
                boolean includeRevision = (tag == null) || revision.getTags().contains(tag);
                if (includeRevision) history.add(csid, revision);
            }
        }
        return new SvnFileHistory(this, physicalPath, history);
    }

    /**
     * Builds a history by walking the file's ancestry from its most recent changeset rather than
     * by listing its own revisions.
     */
    public FileHistory getFullFileHistory(Path path, boolean physicalOnly) throws DbException {
        SvnRevInfoDAO svnDAO = createDAO();
        SortedMultiMap ancestry = new SortedMultiMap();
        SvnLogicalPathMatcher pathMatcher = repositoryInfo.getPathMatcher();
        Path logicalPath = pathMatcher.getLogicalPath(path);
        String containerId = pathMatcher.getContainerId(path);

        // Paths in a tag always use logical lookups, even when physicalOnly is requested.
        boolean useLogical = !physicalOnly || containerId.startsWith("tag:");

        long latestCsid;
        if (useLogical && logicalPath != null) {
            latestCsid = svnDAO.getLatestLogicalPathChange(logicalPath);
        } else {
            latestCsid = svnDAO.getLatestPathChange(path);
        }
        // The starting key pairs the requested physical path with the latest changeset, which may
        // come from the logical path's history; the last addFileAncestry argument passes the
        // physical-only choice through as !useLogical.
        RevInfoKey key = new RevInfoKey(path, Long.toString(latestCsid));
        SortedMapFileHistory.addFileAncestry(this, ancestry, key, true, !useLogical);
        return new SvnFileHistory(this, path, ancestry);
    }


    /**
     * The searcher is scoped to the DirInfo of the requested path and to this repository's case
     * sensitivity; an IOException from the Lucene side is rethrown as a DbException.
     */
    public List<String> findRecentChangeSetIds(RecentChangesParams params) throws DbException {
        try {
            SvnRevInfoDAO svnDAO = createDAO();
            RecentChangesSearcher rcSearcher = new SvnRecentChangesSearcher(svnDAO, getInfDb().get(),
                    getLuceneConnection(), params, findDirInfo(params.getPath()), isCaseSensitive());
            return rcSearcher.findRecentChangeSets();
        } catch (IOException e) {
            throw new DbException(e);
        }
    }


    /**
     * Ids are resolved one at a time through getChangeSet, and any that come back null are
     * skipped, so the list can be shorter than the id list.
     */
    public List<ChangeSet> findRecentChangeSets(RecentChangesParams params) throws DbException {
        List<String> ids = findRecentChangeSetIds(params);
        List<ChangeSet> results = new ArrayList<ChangeSet>();
        for (Iterator i = ids.iterator(); i.hasNext();) {
            String id = (String) i.next();
            ChangeSet cs = getChangeSet(id);
            if (cs != null) results.add(cs);
        }
        return results;
    }


    public void getTextRevision(RevInfoKey key, OutputStream out, String kopt) throws IOException, DbException {
        getTextRevision(key, out, kopt, null);
    }

    /**
     * The same raw bytes as getBinaryRevision are written, with no keyword expansion or
     * symbolic-revision handling.
     */
    public void getTextRevision(RevInfoKey key, OutputStream out, String kopt, String symrev) throws IOException, DbException {
        // kopt and symrev are not used for SVN content
        getBinaryRevision(key, out);
    }

    /**
     * For "text/html; charset=ISO-8859-1" the lowercased match yields "iso-8859-1", which
     * Charset.forName accepts since charset names ignore case. A null mime type, one without a
     * charset parameter, or an unsupported name falls back to the repository's default charset.
     */
    public Charset getMimeTypeCharset(String mimeType) {
        if (mimeType != null) {
            Matcher m = charsetRegex.matcher(mimeType.toLowerCase());
            if (m.lookingAt()) {
                String charset = m.group(1);
                try {
                    return Charset.forName(charset);
                } catch (UnsupportedCharsetException e) {
                    Logs.APP_LOG.error("Charset from " + mimeType + " is not supported.");
                }
            }
        }
        return repositoryInfo.getDefaultCharset();
    }

    /**
     * Any failure, including a non-numeric revision, is logged and rethrown as a DbException; a
     * missing svn:mime-type property still ends in the default charset.
     */
    public Charset getTextEncoding(RevInfoKey rkey) throws DbException {
        try {
            SvnRevInfoDAO dao = createDAO();
            int revid = dao.getRevId(rkey.getPath(), Long.parseLong(rkey.getRev()));
            String mimeType = dao.getSvnProperty(revid, "svn:mime-type");
            return getMimeTypeCharset(mimeType);
        } catch (Exception e) {
            Logs.APP_LOG.error("Exception accessing mime-type of " + rkey.getPath(), e);
            throw new DbException(e);
        }
    }

    /**
     * Writes nothing for a deleted revision, an inaccessible content URL or a directory; the whole
     * file content is held in one byte array before it is written.
     */
    public void getBinaryRevision(RevInfoKey key, OutputStream outputStream) throws IOException, DbException {
        SvnThrottledClient client = null;

        long revision = Long.parseLong(key.getRev());
        Revision rev = new Revision.Number(revision);
        SvnRevInfoDAO dao = createDAO();
        int revid = dao.getRevId(key.getPath(), Long.parseLong(key.getRev()));
        // This check uses only the database, so deleted revisions return before a client is
        // borrowed.
        if (dao.isDeleted(revid)) return;
        try {
            // Link paths resolve to their target's URL here, so the bytes written are the target
            // file's rather than the link text.
            client = allocateClient();
            String contentURL = getContentURL(client, key.getPath(), revision);
            if (contentURL == null) {
                Logs.APP_LOG.warn("Unable to access revision content for " + key + " as it is not accessible");
            } else {
                try {
                    Info2[] info = client.info2(contentURL, rev, rev, false);
                    // A null or empty info result counts as a directory too; returning here still
                    // runs the finally block, so the client goes back to the pool.
                    if (info != null && info.length > 0 && info[0].getKind() == NodeKind.file) {
                        // ok
                    } else {
                        // must be a directory
                        return;
                    }
                } catch (RepositoryClientException e) {
                    // assume it is ok
                    contentURL = repositoryInfo.getPathURL(key.getPath(), revision);
                }
                byte[] content = client.fileContent(contentURL, rev, rev);
                outputStream.write(content);
            }
        } catch (RepositoryClientException e) {
            Logs.APP_LOG.error("Exception loading SVN content for " + key, e);
            throw new DbException("SVN Client exception fetching content: " + e.getMessage(), e);
        } finally {
            returnClient(client);
        }
    }

    /**
     * Annotates a file revision, following a symbolic link to its target; if the target has no
     * indexed revision the original key is annotated instead. Client failures surface as an
     * IOException with the client exception as its cause, and the client always goes back to the
     * pool.
     */
    public Blame getBlame(RevInfoKey revInfoKey) throws DbException, IOException {
        if (!getFileHistory(revInfoKey.getPath()).getRevision(revInfoKey.getRev()).isAnnotatable()) {
            throw new PathNotFoundException("File is not annotatable", revInfoKey);
        }
        SvnThrottledClient client = null;
        try {
            client = allocateClient();
            long rev = Long.parseLong(revInfoKey.getRev());
            Revision endRev = new Revision.Number(rev);
            // if this path is a svn symlink, then we need to annotate the target under its full extent
            RevInfoKey contentKey = getContentRevInfoKey(client, revInfoKey.getPath(), rev);
            if (contentKey == null) {
                throw new PathNotFoundException("File is not annotatable", revInfoKey);
            }
            if (getFileRevision(contentKey) == null) {
                // the content cannot be resolved, like resolving a svn link to outside the repository
                Logs.APP_LOG.warn("Unable to resolve content URL - may be a symbolic link outside repo");
                contentKey = revInfoKey;
            }
            // find the blame chunks for the revInfoKeys contentKey
            List<Blame.BlameChunk> chunks = getBlameChunks(client, rev, endRev, contentKey);
            return new Blame(chunks);
        } catch (RepositoryClientException e) {
            IOException ioe = new IOException("Exception getting SVN blame for " + revInfoKey + ": " + e.getMessage());
            ioe.initCause(e);
            throw ioe;
        } finally {
            returnClient(client);
        }
    }

    private List<Blame.BlameChunk> getBlameChunks(SvnThrottledClient client, long rev, Revision endRev, RevInfoKey contentKey) throws DbException, RepositoryClientException {
        Path path = contentKey.getPath();
        final int totalLines = getFileRevision(contentKey).getLineCount();
        final List<Blame.BlameChunk> chunks = new ArrayList<Blame.BlameChunk>();
        final SortedMultiMap fileAncestry = new SortedMultiMap();
        SortedMapFileHistory.addFileAncestry(this, fileAncestry, contentKey, true, true);
        String pathURL = repositoryInfo.getPathURL(path, rev);
        Iterator revs = fileAncestry.iterator();
        // The first revision the ancestry iterator yields supplies the date given to placeholder
        // revisions.
        final FileRevision firstRev = revs.hasNext() ? (FileRevision) revs.next() : null;
        if (pathURL == null) {
            Logs.APP_LOG.warn("Unable to annotate " + path + "@" + rev + " as the content is not accessible");
        } else {
            BlameCallback callback = new BlameCallback() {
                private int lineNum = 0;
                long currentRev = -1;
                Blame.BlameChunk currentChunk = null;

                public void singleLine(Date date, long revision, String author, String line) {
                    // Extra lines beyond the indexed count are ignored, so chunk lengths never add
                    // up to more than that count.
                    if (lineNum >= totalLines) return;
                    // On the first line currentRev is still -1, which is what sends it into this
                    // branch before currentChunk is ever read.
                    if ((currentRev != revision) || (currentChunk.getLength() >= 8000)) {
                        List revList = fileAncestry.getList(revision);
                        FileRevision fileRev;
                        // A revision missing from this file's ancestry gets a placeholder that
                        // carries only its number and the first ancestry revision's date.
                        if (revList != null) {
                            fileRev = (FileRevision) revList.get(0);
                        } else {
                            SvnRevInfo placeHolder = new SvnRevInfo();
                            placeHolder.setRevision(Long.toString(revision));
                            if (firstRev != null) placeHolder.setDate(firstRev.getDate());
                            fileRev = placeHolder;
                        }
                        currentRev = revision;
                        currentChunk = new Blame.BlameChunk(fileRev, lineNum, lineNum);
                        chunks.add(currentChunk);
                    } else {
                        currentChunk.incLength(1);
                    }
                    lineNum++;
                }
            };
            // Blame runs from revision 0 up to endRev, pegged at endRev, so line numbers refer to
            // the file as it is at that revision.
            client.blame(pathURL, endRev, Revision.getInstance(0), endRev, callback);
        }
        return chunks;
    }

    /**
     * SVN changeset ids are exact revision numbers, so no similar or partial id lookups are
     * offered; both methods return an empty list.
     */
    public List<String> getSimilarChangeSetIds(String id) throws DbException {
        return Collections.emptyList();
    }

    public List<String> findSimilarPartialChangeSetIds(String partialId) throws DbException {
        return Collections.emptyList();
    }

    public SvnLogicalPathMatcher getPathMatcher() {
        return repositoryInfo.getPathMatcher();
    }

    public String getImpliedBranch(Path physicalPath) {
        return repositoryInfo.getPathMatcher().getBranch(physicalPath);
    }

    /**
     * Uses the logical-directory query only when it is requested and the directory has a logical
     * mapping; otherwise it falls back to the physical directory query, which follows the
     * repository's case sensitivity.
     */
    public AndQuery3 findRevisionsUnderDirQuery3(final Path dir, boolean findLogical) {
        if (findLogical) {
           Path logicalPath = getPathMatcher().getLogicalPath(dir);
           if (logicalPath != null) {
               return SvnQueryHelper.findRevisionsUnderLogicalDir3(logicalPath);    
           }
        }
        return CommonQuery3Helper.findRevisionsUnderDirQuery3(dir, isCaseSensitive());
    }

    /**
     * Returns the key whose content really backs path at revnum. activeRev is the latest change to
     * the path at or before revnum, or revnum itself when there is none (-1). A path that is not
     * svn:special maps to itself at activeRev. A special path has its content read at revnum, and
     * text of the form "link target" is resolved against the link's parent, so /trunk/lib/current
     * holding "link v2.jar" leads to /trunk/lib/v2.jar. The visitedPaths set stops a chain of
     * links that loops back on itself.
     */
    public RevInfoKey getContentRevInfoKey(SvnThrottledClient client, Path path, long revnum) throws RepositoryClientException, DbException {
        SvnRevInfoDAO svnDAO = createDAO();
        long activeRev = svnDAO.getLatestPathChangeUpto(path, revnum);
        if (activeRev == -1) activeRev = revnum;
        // we need to know if the spath is a symbolic link for svn
        String svnSpecial = getSvnSpecialValue(client, path, svnDAO, activeRev);
        if (svnSpecial == null) {
            return new RevInfoKey(path, Long.toString(activeRev));
        } else {
            Path resolvedPath = path;
            boolean followingLink = true;
            Set<Path> visitedPaths = new HashSet<Path>();
            visitedPaths.add(path);
            try {
                while (followingLink) {
                    Revision rev = new Revision.Number(revnum);
                    byte[] content = client.fileContent(repositoryInfo.getPathURL(resolvedPath, revnum), rev , rev);
                    // UTF-8 is a charset every Java platform must support, so the catch below is
                    // never reached in practice.
                    String link = new String(content, "UTF-8");
                    if (link.startsWith("link ")) {
                        String linkInfo = link.substring("link ".length());
                        resolvedPath = new Path(resolvedPath.getParent(), linkInfo).normalize();
                        activeRev = svnDAO.getLatestPathChangeUpto(resolvedPath, revnum);
                        if (activeRev == -1) activeRev = revnum;
                        svnSpecial = getSvnSpecialValue(client, resolvedPath, svnDAO, activeRev);
                        // The loop ends when the resolved target is not special, its content does
                        // not start with "link ", or a target already seen is reached again.
                        if (svnSpecial == null) followingLink = false;
                        else if (!visitedPaths.add(resolvedPath)) followingLink = false;
                    } else followingLink = false;
                }
            } catch (UnsupportedEncodingException e) {
                /* wont happen */
            }
            if (resolvedPath == null) {
                activeRev = svnDAO.getLatestPathChangeUpto(path, revnum);
                resolvedPath = path;
            }
            return new RevInfoKey(resolvedPath, Long.toString(activeRev));
        }
    }

    /**
     * Prefers the indexed property when the path has a revision row at activeRev and asks the
     * repository only when it does not; a client failure there is read as "not special". A null
     * result means the path is not a link.
     */
    private String getSvnSpecialValue(SvnThrottledClient client, Path path, SvnRevInfoDAO svnDAO, long activeRev) throws DbException {
        // try first to find the prop in the DB
        String svnSpecial = null;
        int revid = svnDAO.getRevId(path, activeRev);
        if (revid == -1) {
            // ask the repository
            Revision rev = new Revision.Number(activeRev);
            try {
                PropertyData pd = client.propertyGet(repositoryInfo.getPathURL(path, activeRev), "svn:special", rev, rev);
                if (pd != null) svnSpecial = pd.getValue();
            } catch (RepositoryClientException e) {
                // not special
            }
        } else {
            svnSpecial = svnDAO.getSvnProperty(revid, "svn:special");
        }
        return svnSpecial;
    }

    /**
     * The resolved target's URL is pegged at the requested rev, not at the target's own
     * last-change revision.
     */
    public String getContentURL(SvnThrottledClient client, Path path, long rev) throws RepositoryClientException, DbException {
        RevInfoKey resolvedKey = getContentRevInfoKey(client, path, rev);
        if (resolvedKey == null) {
            return null;
        } else {
            return repositoryInfo.getPathURL(resolvedKey.getPath(), rev);
        }
    }

    /**
     * Returns true only when a file was actually exported; an inaccessible URL, a directory or a
     * failed info2 or export call is logged and returns false. Client exceptions raised while
     * resolving links propagate, but the client is still returned.
     */
    public boolean exportContent(Path physicalPath, File contentFile, long revision) throws IOException, DbException, RepositoryClientException {
        SvnThrottledClient client = null;
        boolean contentExported = false;
        try {
            Revision rev = new Revision.Number(revision);
            client = allocateClient();
            // if this path is a svn symlink, then we need to export the target
            String url = getContentURL(client, physicalPath, revision);
            if (url == null) {
                Logs.APP_LOG.warn("Unable to export content as the content for " + physicalPath + "@" + rev + " is not accessible");
            } else {
                try {
                    Info2[] info = client.info2(url, rev, rev, false);
                    // Stricter than getBinaryRevision: exactly one info entry of kind file is
                    // required.
                    if (info.length != 1 || info[0].getKind() != NodeKind.file) {
                        Logs.APP_LOG.error("Not exporting content for " + url + " as it is a directory.");
                    } else {
                        // Forces the export, ignores externals and does not recurse, with LF as
                        // the native line ending.
                        client.doExport(url, contentFile.getAbsolutePath(), rev, rev, true, true, false, "LF");
                        contentExported = true;
                    }
                } catch (RepositoryClientException e) {
                    Logs.APP_LOG.warn("Unable to export content from " + url + " for " + physicalPath + "@" + revision);
                }
            }
        } finally {
            returnClient(client);
        }
        return contentExported;
    }

    /**
     * Unlike getFileRevision(RevInfoKey), the loaded row is returned as stored, with no tag-root
     * revision patching.
     */
    public SvnRevInfo getLatestRevisionUpto(Path path, long revision) throws DbException {
        SvnRevInfoDAO svnDAO = createDAO();
        long csid = svnDAO.getLatestPathChangeUpto(path, revision);
        int revid = svnDAO.getRevId(path, csid);
        return svnDAO.loadRevision(revid);

    }

    public SvnRepositoryInfo getRepositoryInfo() {
        return repositoryInfo;
    }

    @Override
    public CommonRevInfoDAO getCommonRevInfoDAO() throws DbException {
        return createDAO().getCommonRevInfoDAO();
    }

    public boolean isCaseSensitive() {
        return repositoryInfo.isCaseSensitive();
    }

   /**
    * Per-author line counts are offered only when the repository is configured to store diffs.
    */
   public boolean showAuthorLinecount() {
        return repositoryInfo.isStoreDiffs();
    }

    /**
     * Any failure, including a non-numeric revision in the key, is logged and rethrown as a
     * DbException.
     */
    public String getSVNProperty(RevInfoKey rkey, String propertyName) throws DbException {
        try {
            SvnRevInfoDAO dao = createDAO();
            int revid = dao.getRevId(rkey.getPath(), Long.parseLong(rkey.getRev()));
            return dao.getSvnProperty(revid, propertyName);
        } catch (Exception e) {
            Logs.APP_LOG.error("Exception accessing property " + propertyName + " of " + rkey.getPath(), e);
            throw new DbException(e);
        }
    }

    public String getRepositoryType() {
        return "svn";
    }

    public TLongHashSet getChangesets(long start, long end) throws DbException {
        SvnRevInfoDAO svnDAO = createDAO();
        return svnDAO.getChangeSets(start, end);
    }

    public void updateRevisionComment(RevInfoKey key, String comment) throws DbException {
        SvnRevInfoDAO svnDAO = createDAO();
        svnDAO.updateComment(key, comment);
    }

    public void updateRevisionAuthor(RevInfoKey key, String author) throws DbException {
        SvnRevInfoDAO svnDAO = createDAO();
        svnDAO.updateAuthor(key, author);
    }

    public void updateRevisionDate(RevInfoKey key, long date) throws DbException {
        SvnRevInfoDAO svnDAO = createDAO();
        svnDAO.updateDate(key, date);
    }

    public void updateRevisionProperty(long csid, String name, String value) throws DbException {
        SvnRevInfoDAO dao = createDAO();
        dao.updateRevProp(csid, name, value);
    }

    /**
     * Deletes every stored revision property whose name is not in retainSet: with stored svn:log,
     * custom:a and custom:b and a retain set of svn:log and custom:a, only custom:b is removed.
     * The key set is edited in place on the map the DAO returned.
     */
    public void removePurgedRevProps(long csid, Set retainSet) throws DbException {
        SvnRevInfoDAO dao = createDAO();
        Map currentProps = dao.getRevProps(csid);
        currentProps.keySet().removeAll(retainSet);
        dao.removeRevProps(csid, currentProps.keySet());
    }

    /**
     * For a tag path, looks up a revid for the path with -1 as the revision and takes the path
     * from that revid's key before asking the superclass for its DirInfo; all other paths are
     * passed through unchanged.
     */
    @Override
    public DirInfo findDirInfo(Path lpath) throws DbException {
        // use the path matcher to determine if lpath is to a tag:
        SvnLogicalPathMatcher pathMatcher = repositoryInfo.getPathMatcher();
        String containerId = pathMatcher.getContainerId(lpath);
        if (containerId.startsWith("tag:")) {
            SvnRevInfoDAO dao = createDAO();
            int taggedRevid = dao.getRevId(lpath, -1);
            RevInfoKey key = dao.getKey(taggedRevid);
            return super.findDirInfo(key.getPath());
        } else {
            return super.findDirInfo(lpath);
        }
    }
}
