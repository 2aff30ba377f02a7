/*
 * Evaluates search queries against a Subversion repository by supplying the base evaluator with
 * this cache, its Lucene connection and a combined query. createQuery3 limits results to revisions
 * under the query's from path and, when a where clause is present, adds that clause as translated
 * by a fresh SVNQueryBuilder.
 */
package com.evbevex.fisheye.svn.search;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.cvsrep.search.query.BaseQueryEvaluator;
import com.evbevex.fisheye.cvsrep.search.query.Clause;
import com.evbevex.fisheye.cvsrep.search.query.FishQuery;
import com.evbevex.fisheye.infinitydb.query3.AndQuery3;
import com.evbevex.fisheye.infinitydb.query3.Query3;
import com.evbevex.fisheye.lucene.LuceneConnection;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.impl.CommonQuery3Helper;
import com.evbevex.fisheye.search.QueryBuilder;
import com.evbevex.fisheye.svn.SvnCache;

import java.io.IOException;

/**
 * SVN-specific implementation of QueryEvaluator -mainly.. it the really does the
 * same thing that the base ones does.
 */
public class SVNQueryEvaluator extends BaseQueryEvaluator {

    private final SvnCache cache;

    public SVNQueryEvaluator(SvnCache cache) {
        this.cache = cache;
    }

    /**
     * The SvnCache itself serves as the revision cache.
     */
    protected RevisionCache getRevisionCache() {
        return cache;
    }

    protected LuceneConnection getLuceneConnection() {
        return cache.getLuceneConnection();
    }

    protected AndQuery3 createQuery3(FishQuery query) throws IOException, DbException {
        Path fromPath = query.getFromPath();
        // A query with no from path uses a new, empty Path instead of failing.
        if (fromPath == null)
            fromPath = new Path();

        AndQuery3 bq = CommonQuery3Helper.findRevisionsUnderDirQuery3(fromPath, isCaseSensitive());
        Clause where = query.getWhereClause();
        if (where != null) {
            QueryBuilder qb = new SVNQueryBuilder(cache);
            where.accept(qb);
            Query3 q = qb.getQuery();
            // If the builder produced no query, nothing is added and only the directory
            // restriction applies.
            if (q != null) {
                bq.addClause(q);
            }
        }
        return bq;
    }
}
