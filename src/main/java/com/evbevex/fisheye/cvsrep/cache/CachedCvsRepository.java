/*
 * Serves read requests for one CVS repository by combining three sources. Paths, revision info,
 * file histories and changeset membership come from the RevisionInfoCache. Recent-changeset and
 * partial-id searches go through a RepositoryIndex built on the Lucene connection. File text,
 * binary content and blame are read from the RCS files through the CvsRepository. Changeset ids
 * arrive as strings and are parsed into CvsCSID; an id that fails to parse gives null or an empty
 * list rather than an exception.
 */
package com.evbevex.fisheye.cvsrep.cache;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.BaseRevisionCache;
import com.evbevex.fisheye.cache.RecentChangesParams;
import com.evbevex.fisheye.cvsrep.Annotator;
import com.evbevex.fisheye.cvsrep.CvsRepository;
import com.evbevex.fisheye.cvsrep.KeywordExpansion;
import com.evbevex.fisheye.cvsrep.RCSParser;
import com.evbevex.fisheye.cvsrep.RcsFileHistoryFactory;
import com.evbevex.fisheye.cvsrep.Revision;
import com.evbevex.fisheye.infinitydb.InfinityDbHandle;
import com.evbevex.fisheye.infinitydb.query3.AndQuery3;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.lucene.LuceneConnection;
import com.evbevex.fisheye.rep.Blame;
import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.fisheye.rep.impl.CommonQuery3Helper;
import com.evbevex.fisheye.rep.impl.CommonRevInfoDAO;
import com.evbevex.fisheye.rep.impl.CommonStringTables;

import gnu.trove.TIntArrayList;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * CachedCvsRepository connects the CVS repository to the cached data(db OR index) for one repository.
 * <p>
 * There is one CachedCvsRepository for each CvsRepository.
 * <p>
 * see CachedCvsRepositoryUpdater for the updating side
 * <p>
 */
public class CachedCvsRepository extends BaseRevisionCache {

    private final RevisionInfoCache mDB;
    private final RepositoryIndex mIndex;
    private final CvsRepository mRep;

    /**
     * Starts at 1 and changes only through setCacheSerialNumber.
     */
    private long cacheSerialNumber = 1;

    public CachedCvsRepository(RevisionInfoCache db, LuceneConnection index, CvsRepository rep, boolean contentIndexingEnabled) {
        // mDB must be assigned before the next line, because isCaseSensitive() reads it while the
        // index is being built.
        mDB = db;
        mIndex = new RepositoryIndex(index, db, rep, contentIndexingEnabled, isCaseSensitive());
        mRep = rep;
    }

    public long getCacheSerialNumber() {
        return cacheSerialNumber;
    }

    public void setCacheSerialNumber(long cacheSerialNumber) {
        this.cacheSerialNumber = cacheSerialNumber;
    }

    public RepositoryIndex getIndex() {
        return mIndex;
    }

    public Path[] listFiles(Path dir) throws DbException {
        return mDB.listFiles(dir);
    }

    public Path[] listDirs(Path dir) throws DbException {
        return mDB.listDirs(dir);
    }

    public boolean isFile(Path path) throws DbException {
        return mDB.isFile(path);
    }

    public boolean isDir(Path path) throws DbException {
        // The root counts as a directory without a cache lookup.
        return path.isRoot() || mDB.isDir(path);
    }

    public List<String> findRecentChangeSetIds(RecentChangesParams params) throws DbException {
        return mIndex.findRecentChangeSetIds(params);
    }

    /**
     * The first step is timed and logged. Results keep the order the index returned the ids in. An
     * id that CvsCSID.parse rejects gives a null entry, because getChangeSet(String) returns null
     * for it.
     */
    public List findRecentChangeSets(RecentChangesParams params) throws DbException {
        long t0 = System.currentTimeMillis();
        List<String> ids = findRecentChangeSetIds(params);
        long t1 = System.currentTimeMillis();
        Logs.PERF_LOG.info("recent changesets in " + (t1 - t0) + "ms (" + ids.size() + " results)");

        // hmm, we need an ordered list
        List<ChangeSet> results = new ArrayList<ChangeSet>(ids.size());
        for (String id : ids) {
            ChangeSet cs = getChangeSet(id);
            results.add(cs);
        }
        return results;
    }

    public FileRevision getRevisionInfo(RevInfoKey key) throws DbException {
        return mDB.findRevInfo(key);
    }

    public FileRevision getRevisionInfo(int revid) throws DbException {
        return mDB.findRevInfo(revid);
    }

    public FileRevision getFileRevision(int revid) throws DbException {
        return getRevisionInfo(revid);
    }

    public FileRevision getFileRevision(RevInfoKey rkey) throws DbException {
        return getRevisionInfo(rkey);
    }

    /**
     * physicalOnly does not affect the lookup; the cache's history for the path is returned as is.
     */
    public FileHistory getFileHistory(Path lpath, boolean physicalOnly) throws DbException {
        return mDB.findFileHistory(lpath);
    }

    /**
     * Goes through the one-argument getFileHistory, so physicalOnly is ignored here too.
     */
    public FileHistory getFullFileHistory(Path path, boolean physicalOnly) throws DbException {
        return getFileHistory(path);
    }

    /**
     * The RCS file is parsed for its revision tree, which is combined with the cached history;
     * annotation then runs at the key's revision. Both IO and RCS parse failures are rethrown as
     * DbException.
     */
    public Blame getBlame(final RevInfoKey rk) throws DbException {
        RcsFileHistoryFactory.Result hr;
        try {
            hr = mRep.getFileHistory(rk.getPath());
        } catch (IOException e) {
            throw new DbException(e);
        } catch (RCSParser.ParseException e) {
            throw new DbException(e);
        }

        FileHistory hist = getFileHistory(rk.getPath());
        Annotator ann = new Annotator(hist, hr.getTree());
        ann.annotate(new Revision(rk.getRev()));
        return new Blame(ann.getChunks());
    }

    public String getRepositoryType() {
        return "cvs";
    }

    /**
     * An id string that does not parse gives null instead of an empty placeholder.
     */
    public ChangeSet getChangeSet(final String csid) throws DbException {
        CvsCSID id = CvsCSID.parse(csid);
        return (id == null) ? null : getChangeSet(id);
    }

    public String getChangeSetId(RevInfoKey rk) throws DbException {
        CvsCSID id = mDB.getChangeSetId(rk);
        return (id == null) ? null : id.toString();
    }

    public long getLastModifiedDate() throws DbException {
        return mDB.getLastModified();
    }

    @Override
    public void touchLastModifiedDate() throws DbException {
        mDB.touch();
    }

    /**
     * A null id gives an empty LazyChangeSet with a null id, not null. Otherwise the cached revids
     * are wrapped and revision details are left to LazyChangeSet.
     */
    public ChangeSet getChangeSet(CvsCSID csid) throws DbException {
        if (csid == null) {
            // non-changesets - an empty placeholder changeset
            return new LazyChangeSet(null, new TIntArrayList(1), mDB);
        } else {
            TIntArrayList revids = mDB.getChangeSet(csid);
            return new LazyChangeSet(csid, revids, mDB);
        }
    }


    public String getImpliedBranch(Path path) {
        return null;
    }

    public AndQuery3 findRevisionsUnderDirQuery3(Path dir, boolean findLogical) {
        // findLogical is ignored; only the directory and case sensitivity shape the query.
        return CommonQuery3Helper.findRevisionsUnderDirQuery3(dir, isCaseSensitive());
    }

    /**
     * An unparseable id gives an empty list instead of an error.
     */
    public List<String> getSimilarChangeSetIds(final String csid) throws DbException {
        CvsCSID id = CvsCSID.parse(csid);
        if (id != null) {
            return mDB.getSimilarChangeSetIds(id);
        }
        return Collections.emptyList();
    }

    /**
     * A partial id that PartialCvsCSID.parse rejects gives an empty list without querying the
     * index.
     */
    public List<String> findSimilarPartialChangeSetIds(final String partialIdStr) throws DbException {
        PartialCvsCSID partialId = PartialCvsCSID.parse(partialIdStr);
        if (partialId != null) {
            return mIndex.findSimilarPartialChangeSetIds(partialId);
        }
        return Collections.emptyList();
    }

    public Charset getTextEncoding(RevInfoKey key) {
        return mRep.getCharset();
    }

    /**
     * The cached revision supplies the RCS path and CVS revision. A null kopt passes no expansion
     * mode, and symrev feeds the keyword values. An RCS parse failure is logged, then rethrown as
     * an IOException carrying only its message.
     */
    public void getTextRevision(RevInfoKey key, OutputStream aOut, String kopt, String symrev) throws IOException, DbException {
        //  use the data cache to get the RCS filename and revision to use
        try {
            CvsRevInfo info = mDB.findRevInfo(key);
            if (info == null) {
                throw new DbException("revision not found: " + key);
            }
            KeywordExpansion k = kopt == null ? null : KeywordExpansion.parse(kopt);
            KeywordExpansion.KeywordExpansionInfo ki = info.makeKeywordExpansionInfo(symrev);
            mRep.getTextRevision(info.getPath(), info.getCvsRevision(), ki, aOut, k);
        } catch (RCSParser.ParseException e) {
            Logs.APP_LOG.warn("problem getting text revision", e);
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Same lookup as getTextRevision but with no keyword expansion. An unknown key raises
     * DbException, and RCS parse failures become IOException.
     */
    public void getBinaryRevision(RevInfoKey key, OutputStream aOut) throws IOException, DbException {
        //  use the data cache to get the RCS filename and revision to use
        try {
            CvsRevInfo info = mDB.findRevInfo(key);
            if (info == null) {
                throw new DbException("revision not found: " + key);
            }
            mRep.getBinaryRevision(info.getPath(), info.getCvsRevision(), aOut);
        } catch (RCSParser.ParseException e) {
            Logs.APP_LOG.warn("problem getting binary revision", e);
            throw new IOException(e.getMessage());
        }
    }

    public File getFilesystemFileForPath(Path path) throws FileNotFoundException {
        return mRep.getFilesystemFileForPath(path);
    }

    public InfinityDbHandle getInfDb() {
        return mDB.getInfDb();
    }

    @Override
    public CommonStringTables getCommonStringTables() {
        return mDB.getCommonStringTables();
    }

    @Override
    public CommonRevInfoDAO getCommonRevInfoDAO() {
        return mDB.getCommonRevInfoDAO();
    }

    public boolean isCaseSensitive() {
        return mDB.isCaseSensitive();
    }

    public boolean showAuthorLinecount() {
        return true;
    }

    public RcsFileHistoryFactory.Result getFileHistoryResult(Path path) throws IOException, RCSParser.ParseException {
        return mRep.getFileHistory(path);
    }
}
