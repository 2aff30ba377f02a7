/*
 * Represents a changeset as a list of integer revision ids that are resolved through the revision
 * cache only when asked. Date, comment and author are copied once from the first revision at
 * construction. Keys, revisions and review ids are fetched from the cache on every call. An empty
 * id list leaves date at 0 and comment and author null.
 */
package com.evbevex.fisheye.cvsrep.cache;

import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RevInfoKey;

import gnu.trove.TIntArrayList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class LazyChangeSet extends ChangeSet {
    private final TIntArrayList revids;
    private final RevisionInfoCache mDB;
    private final CvsCSID mId;
    private long date = 0;
    private String comment = null;
    private String author = null;

    /**
     * Can throw DbException because it reads the first revision from the cache.
     */
    public LazyChangeSet(CvsCSID newId, TIntArrayList revids, RevisionInfoCache db) throws DbException {
        this.revids = revids;
        mId = newId;
        mDB = db;

        if (revids.size() > 0) {
            int revid = revids.get(0);
            FileRevision first = mDB.findRevInfo(revid);
            init(first);
        }
    }

    public CvsCSID getCvsId() {
        return mId;
    }

    @Override
    public int getRevisionInfosCount() {
        return revids.size();
    }

    @Override
    public Iterator<RevInfoKey> getRevisionInfoKeys() throws DbException {
        List<RevInfoKey> keys = new ArrayList<RevInfoKey>();
        for (int i = 0; i < revids.size(); i++) {
            int revid = revids.get(i);
            keys.add(mDB.getCommonRevInfoDAO().getKey(revid));
        }
        return keys.iterator();
    }

    @Override
    public FileRevision getRevisionInfo(int i) throws DbException {
        int revid = revids.get(i);
        return mDB.findRevInfo(revid);

    }

    protected void init(FileRevision info) {
        date = info.getDate();
        comment = info.getComment();
        author = info.getAuthor();
    }

    @Override
    public Set getReviewIds() throws DbException {
        return mDB.getCommonRevInfoDAO().getReviewsForRevids(revids);
    }

    @Override
    public String getComment() {
        return comment;
    }

    @Override
    public long getDate() {
        return date;
    }

    @Override
    public String getAuthor() {
        return author;
    }

    @Override
    public String getBranch() {
        // A null id gives an empty branch and id, and "-" from toString.
        return mId == null ? "" : mId.getBranch();
    }

    @Override
    public String getId() {
        return mId == null ? "" : mId.toString();
    }

    @Override
    public String toString() {
        return mId == null ? "-" : mId.toString();
    }
}
