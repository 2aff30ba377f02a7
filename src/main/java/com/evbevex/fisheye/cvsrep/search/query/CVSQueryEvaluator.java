/*
 * Supplies BaseQueryEvaluator with a repository engine's revision cache and Lucene connection. It
 * builds the query as an AND of the revisions under the query's start path and the translated
 * where clause.
 */
package com.evbevex.fisheye.cvsrep.search.query;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.infinitydb.query3.AndQuery3;
import com.evbevex.fisheye.infinitydb.query3.Query3;
import com.evbevex.fisheye.lucene.LuceneConnection;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.impl.CommonQuery3Helper;
import com.evbevex.fisheye.search.QueryBuilder;

import java.io.IOException;

public class CVSQueryEvaluator extends BaseQueryEvaluator {

    private RepositoryEngine repoEngine;

    public CVSQueryEvaluator(RepositoryEngine repoEngine) {
        this.repoEngine = repoEngine;
    }

    protected RevisionCache getRevisionCache() {
        return repoEngine.getRevisionCache();
    }

    protected LuceneConnection getLuceneConnection() {
        return repoEngine.getLuceneConnection();
    }

    protected AndQuery3 createQuery3(FishQuery query) throws IOException, DbException {
        Path fromPath = query.getFromPath();
        // A null start path is replaced by an empty Path, so the path restriction can still be
        // built.
        if (fromPath == null) {
            fromPath = new Path();
        }
        AndQuery3 bq = CommonQuery3Helper.findRevisionsUnderDirQuery3(fromPath, isCaseSensitive());
        Clause where = query.getWhereClause();
        if (where != null) {
            // The where clause is walked by a CVSQueryBuilder using the engine's master analyzer.
            // If the walk yields no Query3, only the path restriction remains.
            QueryBuilder qb = new CVSQueryBuilder(repoEngine.getCfg().getMasterAnalyzer());
            where.accept(qb);
            Query3 q = qb.getQuery();
            if (q != null) {
                bq.addClause(q);
            }
        }
        return bq;
    }
}
