package com.evbevex.fisheye.cvsrep.cache;

import com.evbevex.fisheye.cache.RecentChangesParams;
import com.evbevex.fisheye.lucene.LuceneConnection;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RecentChangesSearcher;

import java.io.IOException;

/**
 * Recent-changes search over a CVS repository; results are changeset ids.
 */
public class CVSRecentChangesSearcher extends RecentChangesSearcher {
    private final RevisionInfoCache db;

    public CVSRecentChangesSearcher(LuceneConnection conn, RevisionInfoCache db, RecentChangesParams params, boolean caseSensitive) throws DbException {
        // The searcher is scoped to the dir info found for the params' path.
        super(conn, db.getInfDb().get(), params, db.findDirInfo(params.getPath()), caseSensitive);
        this.db = db;
    }

    /**
     * Revisions not yet grouped into a changeset give null.
     */
    protected String extractResult(int revid) throws IOException, DbException {
        // The changeset id goes back as text.
        CvsCSID id = db.getChangeSetId(revid);
        return id == null ? null : id.toString();
    }
}
