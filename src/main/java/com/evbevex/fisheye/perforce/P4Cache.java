package com.evbevex.fisheye.perforce;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.PathNotFoundException;
import com.evbevex.fisheye.cache.RecentChangesParams;
import com.evbevex.fisheye.infinitydb.query3.AndQuery3;
import com.evbevex.fisheye.io.IOHelper;
import com.evbevex.fisheye.perforce.client.AnnotateCallBack;
import com.evbevex.fisheye.perforce.client.P4Client;
import com.evbevex.fisheye.perforce.client.P4ClientException;
import com.evbevex.fisheye.perforce.client.P4ClientFactory;
import com.evbevex.fisheye.perforce.client.P4FileSpec;
import com.evbevex.fisheye.perforce.client.P4Process;
import com.evbevex.fisheye.perforce.client.P4Visitor;
import com.evbevex.fisheye.perforce.db.P4RevInfo;
import com.evbevex.fisheye.perforce.db.P4RevInfoDAO;
import com.evbevex.fisheye.perforce.db.P4StringTables;
import com.evbevex.fisheye.perforce.search.P4RecentChangesSearcher;
import com.evbevex.fisheye.rep.Blame;
import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RepositoryCache;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.fisheye.rep.SortedMapFileHistory;
import com.evbevex.fisheye.rep.impl.CommonQuery3Helper;
import com.evbevex.fisheye.rep.impl.CommonRevInfoDAO;
import com.evbevex.fisheye.util.SortedMultiMap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The revision cache of a Perforce repository: metadata from the item database, file content and
 * annotation from the server through p4.
 */
public class P4Cache extends RepositoryCache {
    private final P4RepositoryInfo repositoryInfo;
    private P4StringTables p4StringTables;
    private P4ClientFactory clientFactory;
    /**
     * Used for every revision not marked as unicode, until setCharset replaces it.
     */
    private Charset charset = P4RepositoryConfig.DEFAULT_ENCODING;

    public P4Cache(P4RepositoryInfo repositoryInfo) {
        this.repositoryInfo = repositoryInfo;
    }

    public void setClientFactory(P4ClientFactory clientFactory) {
        this.clientFactory = clientFactory;
    }

    public void setCharset(Charset charset) {
        this.charset = charset;
    }

    /**
     * The string tables are made here from the item database, so a DAO made before start gets null
     * string tables.
     */
    @Override
    public void start() throws IOException, DbException {
        super.start();
        p4StringTables = new P4StringTables(getInfDb());
    }

    /**
     * A new DAO is made on every call and none is kept between calls.
     */
    public P4RevInfoDAO createDAO() {
        return new P4RevInfoDAO(getInfDb(), p4StringTables, getCommonStringTables(), isCaseSensitive());
    }

    /**
     * @return the id of the job, or -1 if no revision fixes it
     */
    public long getJobId(String jobName) throws DbException {
        return createDAO().findJobId(jobName);
    }

    /**
     * A client failure becomes a DbException naming the repository.
     */
    private P4Client createClient() throws DbException {
        try {
            return clientFactory.createClient();
        } catch (P4ClientException e) {
            throw new DbException("Unable to create a p4 client for " + repositoryInfo.getRepositoryDescriptor(), e);
        }
    }

    public RevInfoKey getKey(int revid) throws DbException {
        return createDAO().getKey(revid);
    }

    public CommonRevInfoDAO getCommonRevInfoDAO() throws DbException {
        return createDAO().getCommonRevInfoDAO();
    }

    public boolean isFile(Path path) throws DbException {
        P4RevInfoDAO dao = createDAO();
        int revid = dao.getLatestPathRevid(path);
        // A revid of -1 means the path has no revision at all.
        return revid != -1 && dao.getFileType(revid) == 1;
    }

    public FileRevision getFileRevision(int revid) throws DbException {
        return createDAO().load(revid);
    }

    /**
     * The key's revision is a change number. One that is not a number throws
     * NumberFormatException, and a path with no revision at that change gives null.
     */
    public FileRevision getFileRevision(RevInfoKey key) throws DbException {
        P4RevInfoDAO dao = createDAO();
        int revid = dao.getRevId(key.getPath(), Long.parseLong(key.getRev()));
        return revid == -1 ? null : dao.load(revid);
    }

    public FileRevision getLatestFileRevision(Path path) throws DbException {
        P4RevInfoDAO dao = createDAO();
        int revid = dao.getLatestPathRevid(path);
        return revid == -1 ? null : dao.load(revid);
    }

    /**
     * An id that is not a number gives null rather than an error.
     */
    public ChangeSet getChangeSet(String csid) throws DbException {
        try {
            return createDAO().loadChangeSet(Long.parseLong(csid));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The change set id is the change number, held as the key's revision.
     */
    public String getChangeSetId(RevInfoKey key) {
        return key.getRev();
    }

    /**
     * A revision that fails to load is left out of the history.
     */
    public FileHistory getFileHistory(Path path, boolean physicalOnly) throws DbException {
        P4RevInfoDAO dao = createDAO();
        SortedMultiMap history = new SortedMultiMap();
        for (Map.Entry<Long, Integer> entry : dao.getPathRevisions(path).entrySet()) {
            P4RevInfo revision = dao.load(entry.getValue());
            if (revision != null) {
                history.add(entry.getKey(), revision);
            }
        }
        return new P4FileHistory(path, history);
    }

    /**
     * The path's history with that of the files it was branched or integrated from.
     */
    public FileHistory getFullFileHistory(Path path, boolean physicalOnly) throws DbException {
        SortedMultiMap ancestry = new SortedMultiMap();
        // A path with no change (-1) gives an empty history. Otherwise the ancestry is followed
        // back from its latest change.
        long latest = createDAO().getLatestPathChange(path);
        if (latest != -1) {
            SortedMapFileHistory.addFileAncestry(this, ancestry, new RevInfoKey(path, Long.toString(latest)), true, true);
        }
        return new P4FileHistory(path, ancestry);
    }

    public List<String> findRecentChangeSetIds(RecentChangesParams params) throws DbException {
        try {
            P4RevInfoDAO dao = createDAO();
            return new P4RecentChangesSearcher(getLuceneConnection(), getInfDb().get(), params, dao, isCaseSensitive()).findRecentChangeSets();
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * Ids whose change set cannot be loaded are dropped from the result.
     */
    public List<ChangeSet> findRecentChangeSets(RecentChangesParams params) throws DbException {
        List<ChangeSet> results = new ArrayList<ChangeSet>();
        for (String id : findRecentChangeSetIds(params)) {
            ChangeSet cs = getChangeSet(id);
            if (cs != null) results.add(cs);
        }
        return results;
    }

    public List<String> getSimilarChangeSetIds(String changeSetId) throws DbException {
        return Collections.emptyList();
    }

    public List<String> findSimilarPartialChangeSetIds(String partialChangeSetId) throws DbException {
        return Collections.emptyList();
    }

    public String getImpliedBranch(Path path) {
        return null;
    }

    public AndQuery3 findRevisionsUnderDirQuery3(Path dir, boolean findLogical) {
        return CommonQuery3Helper.findRevisionsUnderDirQuery3(dir, isCaseSensitive());
    }

    /**
     * A unicode revision is always read as UTF-8, whatever charset is configured. A missing
     * revision falls back to the configured one.
     */
    public Charset getTextEncoding(RevInfoKey key) throws DbException {
        P4RevInfo revision = (P4RevInfo) getFileRevision(key);
        if (revision != null && revision.isUnicode()) {
            return Charset.forName("UTF-8");
        }
        return charset;
    }

    public void getTextRevision(RevInfoKey key, OutputStream out, String kopt, String symrev) throws IOException, DbException {
        // p4 expands no keywords on request, so text and binary content are the same bytes
        getBinaryRevision(key, out);
    }

    /**
     * Writes the file's content at that revision; a deleted revision writes nothing.
     */
    public void getBinaryRevision(RevInfoKey key, final OutputStream out) throws IOException, DbException {
        P4RevInfo revision = (P4RevInfo) getFileRevision(key);
        if (revision == null) {
            throw new PathNotFoundException("No such revision", key);
        }
        if (revision.isDead()) return;
        long csid = Long.parseLong(key.getRev());
        // The server path depends on the change, and the file revision is taken from the item
        // database rather than the key.
        P4FileSpec spec = new P4FileSpec(repositoryInfo.getServerPath(key.getPath(), csid), revision.getFileRev());
        P4Client client = createClient();
        try {
            client.streamContent(spec, null, new P4Visitor.ProcessOutputVisitor() {
                // The visitor closes the process's stream itself. A failure to write to out leaves
                // the visitor wrapped in VisitorException.
                public void visit(P4Process process, InputStream is) throws P4Visitor.VisitorException {
                    try {
                        IOHelper.copyStream(is, out);
                    } catch (IOException e) {
                        throw new P4Visitor.VisitorException(e);
                    } finally {
                        IOHelper.close(is);
                    }
                }
            });
        } catch (P4ClientException e) {
            throw new DbException("Unable to get content of " + key + ": " + e.getMessage(), e);
        }
    }

    /**
     * Annotates the file through "p4 annotate -c", one chunk for each run of lines from one
     * change.
     */
    public Blame getBlame(RevInfoKey key) throws DbException, IOException {
        final FileHistory history = getFullFileHistory(key.getPath());
        FileRevision revision = getFileRevision(key);
        if (revision == null || !revision.isAnnotatable()) {
            throw new PathNotFoundException("File is not annotatable", key);
        }
        final List<Blame.BlameChunk> chunks = new ArrayList<Blame.BlameChunk>();
        // Lines p4 reports beyond this count are ignored.
        final int totalLines = revision.getLineCount();
        long csid = Long.parseLong(key.getRev());
        String serverPath = repositoryInfo.getServerPath(key.getPath(), csid);
        P4Client client = createClient();
        try {
            client.getBlame(serverPath, csid, ((P4RevInfo) revision).isUnicode(), new AnnotateCallBack() {
                private int lineNum = 0;
                // Starts at -1 so that the first line's change differs from it and opens a chunk
                // before currentChunk is read.
                private long currentChange = -1;
                private Blame.BlameChunk currentChunk;

                public void singleLine(long changeId, String line) {
                    if (lineNum >= totalLines) return;
                    // A chunk is closed when the change id changes or when it reaches
                    // MAX_CHUNK_LENGTH lines, so one long run from a single change gives several
                    // chunks.
                    if (changeId != currentChange || currentChunk.getLength() >= Blame.MAX_CHUNK_LENGTH) {
                        FileRevision info = history.getRevision(Long.toString(changeId));
                        if (info == null) {
                            // the line comes from a change outside the file's known history
                            P4RevInfo placeHolder = new P4RevInfo();
                            // The placeholder carries only the change number as its revision.
                            placeHolder.setRevision(Long.toString(changeId));
                            info = placeHolder;
                        }
                        currentChange = changeId;
                        currentChunk = new Blame.BlameChunk(info, lineNum, lineNum);
                        chunks.add(currentChunk);
                    } else {
                        currentChunk.incLength(1);
                    }
                    lineNum++;
                }
            });
        } catch (P4ClientException e) {
            // The client exception is kept as the cause of the IOException.
            IOException ioe = new IOException("Exception getting p4 annotation for " + key + ": " + e.getMessage());
            ioe.initCause(e);
            throw ioe;
        }
        return new Blame(chunks);
    }

    public String getRepositoryType() {
        return P4_REPTYPE;
    }

    public boolean isCaseSensitive() {
        return repositoryInfo.isCaseSensitive();
    }

    /**
     * AuthorLinecountCalculator.calcBlame does nothing unless this returns true.
     */
    public boolean showAuthorLinecount() {
        return repositoryInfo.isStoreDiffs();
    }
}
