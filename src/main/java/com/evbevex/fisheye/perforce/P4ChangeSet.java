/*
 * Adapts the shared revid-based change set to Perforce. Key lookups, revision loading, review
 * lookups and fix lookups are each delegated to the Perforce revision DAO given at construction,
 * so every change set reads through that same DAO.
 */
package com.evbevex.fisheye.perforce;

import com.evbevex.fisheye.perforce.db.P4RevInfoDAO;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.fisheye.rep.RevidChangeSet;
import com.evbevex.fisheye.rep.impl.CommonRevInfoDAO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Perforce ChangeSet implementation.
 */
public class P4ChangeSet extends RevidChangeSet {
    private P4RevInfoDAO dao;

    public P4ChangeSet(P4RevInfoDAO dao) {
        this.dao = dao;
    }

    protected CommonRevInfoDAO getCommonDAO() {
        return dao.getCommonRevInfoDAO();
    }

    protected RevInfoKey getRevInfoKey(int revid) throws DbException {
        return dao.getKey(revid);
    }

    protected FileRevision loadRevision(int revid) throws DbException {
        return dao.load(revid);
    }

    public Set getReviewIds() throws DbException {
        return dao.getCommonRevInfoDAO().getReviewsForRevids(revids);
    }

    /**
     * Fixes are looked up for the first revision's revid only. They are copied into a new list so
     * they can be sorted in natural string order without touching the collection the DAO returned.
     */
    public Collection<String> getFixes() throws DbException {
        FileRevision firstRev = getFirstRevision();
        List<String> fixes = new ArrayList<String>(dao.getFixes(firstRev.getRevID()));
        Collections.sort(fixes);
        return fixes;
    }
}
