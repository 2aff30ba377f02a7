/*
 * Recent-changes search for Perforce. The base searcher is given the directory info the DAO holds
 * for the requested path, and extractResult maps each matching revid to its revision string
 * through the DAO.
 */
package com.evbevex.fisheye.perforce.search;

import com.evbevex.fisheye.cache.RecentChangesParams;
import com.evbevex.fisheye.lucene.LuceneConnection;
import com.evbevex.fisheye.perforce.db.P4RevInfoDAO;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RecentChangesSearcher;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.obfuscate.idbk4ui8v._ItemSpace;

import java.io.IOException;

/**
 * Perforce recent-changes search
 */
public class P4RecentChangesSearcher extends RecentChangesSearcher {

    private P4RevInfoDAO dao;

    public P4RecentChangesSearcher(LuceneConnection conn, _ItemSpace db,
                                    RecentChangesParams params, P4RevInfoDAO dao, boolean caseSensitive) throws DbException {
        super(conn, db, params, dao.getDirInfo(params.getPath()), caseSensitive);
        this.dao = dao;

    }

    protected String extractResult(int revid) throws IOException, DbException {
        RevInfoKey key = dao.getKey(revid);
        // A revid with no stored key yields null rather than an exception.
        if (key == null) {
            return null;
        } else {
            return key.getRev();
        }
    }
}
