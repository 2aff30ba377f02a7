/*
 * Maps revision ids found by the shared recent-changes search back to Subversion revision strings
 * through the revision-info DAO, while the base searcher receives the connection, item space,
 * params, directory info and case flag.
 */
package com.evbevex.fisheye.svn.lucene;

import com.evbevex.fisheye.cache.RecentChangesParams;
import com.evbevex.fisheye.lucene.LuceneConnection;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.DirInfo;
import com.evbevex.fisheye.rep.RecentChangesSearcher;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.fisheye.svn.db.SvnRevInfoDAO;
import com.evbevex.obfuscate.idbk4ui8v._ItemSpace;

import java.io.IOException;

public class SvnRecentChangesSearcher extends RecentChangesSearcher {
    private SvnRevInfoDAO dao;

    public SvnRecentChangesSearcher(SvnRevInfoDAO dao, _ItemSpace db, LuceneConnection conn, RecentChangesParams params, DirInfo di, boolean caseSensitive) {
        super(conn, db, params, di, caseSensitive);
        this.dao = dao;
    }

    /**
     * Returns null when the DAO holds no key for revid, so such an id yields no revision string.
     */
    protected String extractResult(int revid) throws IOException, DbException {
        RevInfoKey key = dao.getKey(revid);
        if (key == null) return null;
        return key.getRev();
    }
}
