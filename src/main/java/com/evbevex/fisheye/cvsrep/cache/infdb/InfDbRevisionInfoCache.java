/*
 * Implements the CVS revision cache on an InfinityDB-backed InfDbCache. Directory data goes to
 * DirInfoEAV, file histories to FileHistEAV, and revision and changeset data to RevInfoEAV, and
 * all three share one CommonStringTables. open must run before the other methods because it builds
 * these helpers. setCaseSensitive only affects them if it is called before open, since the flag is
 * passed in there. Write methods end in touch, which stores the current time as LAST_MODIFIED and
 * keeps it in memory. Changeset ids are strings in their own unique table, and existence is a
 * lookup in that table.
 */
package com.evbevex.fisheye.cvsrep.cache.infdb;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cvsrep.RcsFileHistory;
import com.evbevex.fisheye.cvsrep.cache.CachedChangesetUpdater;
import com.evbevex.fisheye.cvsrep.cache.CvsCSID;
import com.evbevex.fisheye.cvsrep.cache.CvsDirInfo;
import com.evbevex.fisheye.cvsrep.cache.CvsRevInfo;
import com.evbevex.fisheye.cvsrep.cache.MutableRevisionInfoCache;
import com.evbevex.fisheye.infinitydb.InfDbCache;
import com.evbevex.fisheye.infinitydb.InfinityDbHandle;
import com.evbevex.fisheye.infinitydb.UniqueStringTable;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.DirInfo;
import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RepositoryStatus;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.fisheye.rep.impl.CommonRevInfoDAO;
import com.evbevex.fisheye.rep.impl.CommonStringTables;

import gnu.trove.TIntArrayList;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class InfDbRevisionInfoCache extends InfDbCache implements MutableRevisionInfoCache {

    private UniqueStringTable mChangesetIdsDB;

    private CommonStringTables commonTables;

    private RevInfoEAV mRevInfoEAV;
    private DirInfoEAV mDirInfoEAV;
    private FileHistEAV mFileHistEAV;
    /**
     * In-memory copy of the LAST_MODIFIED property; null means it has not been read or written yet
     * in this instance.
     */
    private volatile Long lastModified;
    private boolean caseSensitive;


    @Override
    public void open() throws IOException {
        super.open();
        // Created only after super.open, because the string table and helpers need the opened
        // database.
        mChangesetIdsDB = createStringTable(EAV.CHANGESET_ID_DB);
        commonTables = new CommonStringTables(getDatabase());
        mRevInfoEAV = new RevInfoEAV(getDatabase(), commonTables, caseSensitive);
        mDirInfoEAV = new DirInfoEAV(getDatabase(), commonTables, caseSensitive);
        // FileHistEAV receives the same RevInfoEAV so loaded histories resolve their revision ids
        // through it, which is why it is built last.
        mFileHistEAV = new FileHistEAV(getDatabase(), commonTables.pathDB, mRevInfoEAV);
    }

    @Override
    public void touch() throws DbException {
        long ts = System.currentTimeMillis();
        setLastModified(ts);
    }

    FileHistEAV getFileHistEAV() {
        return mFileHistEAV;
    }

    public long getLastModified() throws DbException {
        Long lm = lastModified;
        // The first call reads the stored property, giving -1 when it is absent, and later calls
        // reuse the cached value.
        if (lm == null) {
            lm = getLongProperty("LAST_MODIFIED", -1);
            lastModified = lm;
        }
        return lm;
    }

    private void setLastModified(long v) throws DbException {
        // The store is written before the cache, so if setLongValue throws, the cached value stays
        // as it was.
        setLongValue(EAV.PROP_STORE, "LAST_MODIFIED", v);
        lastModified = v;
    }


    public void putDirInfo(CvsDirInfo d) throws DbException {
        try {
            mDirInfoEAV.update(d);
            touch();
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    public DirInfo findDirInfo(Path path) throws DbException {
        return mDirInfoEAV.load(path);
    }

    public CvsDirInfo findCvsDirInfo(Path path) throws DbException {
        try {
            return mDirInfoEAV.loadCvsInfo(path);
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    public boolean isDir(Path path) throws DbException {
        return mDirInfoEAV.exists(path);
    }

    public Path[] listDirs(Path dir) throws DbException {
        return mRevInfoEAV.listDirs(dir);
    }

    public Path[] listFiles(Path dir) throws DbException {
        return mRevInfoEAV.listFiles(dir);
    }

    public long getLongProperty(String key, long defaultValue) throws DbException {
        return getLongValue(EAV.PROP_STORE, key, defaultValue);
    }

    public void index(List<RcsFileHistory> histories) throws DbException {
        try {
            // Each history updates revision records and then the file entity. touch runs once
            // after the whole batch. An IOException midway leaves the earlier histories written
            // and skips touch.
            for (RcsFileHistory history : histories) {
                mRevInfoEAV.update(history);
                mFileHistEAV.update(history);
            }
            touch();
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    public CvsRevInfo findRevInfo(RevInfoKey key) throws DbException {
        try {
            return mRevInfoEAV.load(key);
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    public FileHistory findFileHistory(Path path) throws DbException {
        try {
            return mFileHistEAV.load(path);
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    public boolean isFile(Path path) throws DbException {
        try {
            return mFileHistEAV.exists(path);
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    public CvsRevInfo findRevInfo(int revid) throws DbException {
        try {
            return mRevInfoEAV.load(revid);
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    public void appendToChangeSet(CvsCSID csid, List<CvsRevInfo> revInfos) throws DbException {
        // touch runs even when the list is empty.
        for (FileRevision ri : revInfos) {
            mRevInfoEAV.updateChangeset(ri, csid);
        }
        touch();
    }

    public CvsCSID createNewChangeSetID(CvsRevInfo marker) throws DbException {

        try {
            // The suffix starts at 0 and rises until an unused id is found. For example, if
            // suffixes 0 and 1 already exist, the loop tries 0, 1 and 2 and returns the id with
            // suffix 2.
            int count = 0;
            boolean found = false;
            CvsCSID id;
            do {
                id = new CvsCSID(marker.getBranch(), marker.getAuthor(), marker.getDate(), count++);
                found = changesetExists(id);
            } while (found);

            // Adding the string reserves it, so the next call with the same branch, author and
            // date gets the next suffix.
            mChangesetIdsDB.add(id.toString());
            mRevInfoEAV.setAsChangesetMarker(marker);
            touch();
            return id;
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * The table reports -1 for a string it does not hold.
     */
    private boolean changesetExists(CvsCSID id) throws DbException {
        return mChangesetIdsDB.find(id.toString()) != -1;
    }

    public CvsCSID getChangeSetId(int revid) throws DbException {
        try {
            return mRevInfoEAV.getChangeSet(revid);
        } catch (IOException e) {
            throw new DbException(e);
        }
    }


    public CvsCSID getChangeSetId(RevInfoKey rk) throws DbException {
        try {
            // The key is resolved to a revision id first because the changeset is looked up by id.
            int revid = mRevInfoEAV.findRevID(rk);
            return mRevInfoEAV.getChangeSet(revid);
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * The scan stops at the first gap: if suffix 1 is missing, suffix 2 is not returned even if it
     * exists. The result is empty when suffix 0 is absent.
     */
    public List<String> getSimilarChangeSetIds(CvsCSID patternID) throws DbException {
        // add changesets until we hit an ID that doesn't exist
        List<String> result = new LinkedList<String>();
        String branch = patternID.getBranch();
        String author = patternID.getAuthor();
        long date = patternID.getDate();
        int count = 0;
        while (true) {
            CvsCSID id = new CvsCSID(branch, author, date, count++);
            if (!changesetExists(id)) break;
            String idstr = id.toString();
            result.add(idstr);
        }
        return result;
    }

    public TIntArrayList getChangeSet(CvsCSID csid) throws DbException {
        // A null id yields an empty list instead of a lookup.
        if (csid == null) return new TIntArrayList(1);
        try {
            return mRevInfoEAV.getChangeSetRevids(csid);
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    public boolean changesetContainsPath(CvsCSID csid, Path path) throws DbException {
        try {
            return mRevInfoEAV.changesetContainsPath(csid, path);
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    public long getCommentId(String comment) throws DbException {
        // Uses find, so an unknown comment yields the table's -1 not-found value and the table is
        // not changed.
        return commonTables.commentDB.find(comment);
    }

    /**
     * Batches are processed and committed one at a time until a round finds no changes. The result
     * is true if any round found changes. For example, rounds reporting true, true, false commit
     * three times and return true.
     */
    public boolean scanForChangesets(long noLaterThan, RepositoryStatus st) throws DbException {
        CachedChangesetUpdater cupdater = new CachedChangesetUpdater(st, this.getDatabase(), this);
        boolean foundChanges = false;
        do {
            cupdater.processSomeChangesets(noLaterThan);
            foundChanges |= cupdater.foundChanges();
            commit();
        } while (cupdater.foundChanges());

        touch();
        return foundChanges;
    }

    public InfinityDbHandle getInfDb() {
        return getDatabase();
    }

    public CommonStringTables getCommonStringTables() {
        return commonTables;
    }

    public CommonRevInfoDAO getCommonRevInfoDAO() {
        return mRevInfoEAV.getCommonRevInfoDAO();
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    /**
     * Read by open when building the helpers, so a change after open does not reach them.
     */
    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }
}
