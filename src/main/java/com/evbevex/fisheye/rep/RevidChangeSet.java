/*
 * Treats a change set as a list of integer revision ids and loads file revisions for them through
 * the subclass's loadRevision. init stores the list and loads the first revision at once, and the
 * author, date, comment and id all come from that first revision. The other revisions are loaded
 * again on every getRevisionInfo call, since nothing here caches them. init must run before any
 * getter, and it reads index 0, so the list must not be empty.
 */
package com.evbevex.fisheye.rep;

import com.evbevex.fisheye.rep.impl.CommonRevInfoDAO;

import gnu.trove.TIntArrayList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A ChangeSet which is composed of revision ids.
 * The first revision in the list is loaded on init, the
 * remaining are loaded on demand by getRevisionInfo.
 */
public abstract class RevidChangeSet extends ChangeSet {

    protected TIntArrayList revids;
    private FileRevision firstRev;

    /**
     * Stays null both before getBranch has run and when no single branch was found, so the flag
     * below is what records that the scan is done.
     */
    private String branch;
    // hack around the fact our branch can be null
    private boolean branchComputed = false;

    /**
     * The list is kept by reference, not copied, so later changes to the caller's list change this
     * change set's revisions and count.
     */
    public void init(TIntArrayList revids) throws DbException {
        this.revids = revids;
        int firstRevId = revids.get(0);
        firstRev = loadRevision(firstRevId);

    }

    protected abstract FileRevision loadRevision(int revid) throws DbException;

    protected abstract RevInfoKey getRevInfoKey(int revid) throws DbException;

    protected FileRevision getFirstRevision() {
        return firstRev;
    }

    public String getAuthor() {
        return firstRev.getAuthor();
    }

    public long getDate() {
        return firstRev.getDate();
    }

    public String getComment() {
        return firstRev.getComment();
    }

    public String getId() {
        return firstRev.getRevision();
    }

    /**
     * The index i is a position in revids, not a revid, and each call loads the revision again.
     */
    public FileRevision getRevisionInfo(int i) throws DbException {
        int revid = revids.get(i);
        return loadRevision(revid);
    }

    public int getRevisionInfosCount() throws DbException {
        return revids.size();
    }

    public Iterator<RevInfoKey> getRevisionInfoKeys() throws DbException {
        List<RevInfoKey> keys = new ArrayList<RevInfoKey>();
        for (int i = 0; i < revids.size(); i++) {
            int revid = revids.get(i);
            keys.add(getRevInfoKey(revid));
        }

        return keys.iterator();
    }

    /**
     * Scans the revisions once and keeps a branch only when exactly one non-null branch appears,
     * ignoring nulls. For example, main, main, null gives main, while main, dev gives null and the
     * loop stops at dev.
     */
    public String getBranch() throws DbException {
        if (!branchComputed) {
            branchComputed = true;
            Set<String> branches = new HashSet<String>();


            for (int i = 0; i < revids.size(); i++) {
                int revid = revids.get(i);
                String branch = getBranchOf(revid);
                if (branch != null)
                    branches.add(branch);
                if (branches.size() > 1)
                    break;   // multiple branches
            }
            if (branches.size() == 1) {
                this.branch = branches.iterator().next();
            }
        }
        return this.branch;
    }

    protected String getBranchOf(int revid) throws DbException {
        return getCommonDAO().getBranchOf(revid);
    }

    protected abstract CommonRevInfoDAO getCommonDAO();
}
