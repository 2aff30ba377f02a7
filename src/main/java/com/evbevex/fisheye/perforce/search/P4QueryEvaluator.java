/*
 * Builds the index query behind a Perforce search. createQuery3 starts from a query selecting
 * revisions under the search's from-path. If there is a where clause, a fresh P4QueryBuilder
 * visits it and the query it produced is ANDed in. The cache supplies the revision cache and
 * Lucene connection that the base evaluator asks for.
 */
package com.evbevex.fisheye.perforce.search;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.cvsrep.search.query.BaseQueryEvaluator;
import com.evbevex.fisheye.cvsrep.search.query.Clause;
import com.evbevex.fisheye.cvsrep.search.query.FishQuery;
import com.evbevex.fisheye.infinitydb.query3.AndQuery3;
import com.evbevex.fisheye.lucene.LuceneConnection;
import com.evbevex.fisheye.perforce.P4Cache;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.impl.CommonQuery3Helper;
import com.evbevex.fisheye.search.QueryBuilder;

import java.io.IOException;

public class P4QueryEvaluator extends BaseQueryEvaluator {

    private P4Cache cache;

    public P4QueryEvaluator(P4Cache cache) {
        this.cache = cache;
    }


    protected RevisionCache getRevisionCache() {
        return cache;
    }

    protected LuceneConnection getLuceneConnection() {
        return cache.getLuceneConnection();
    }

    protected AndQuery3 createQuery3(FishQuery query) throws IOException, DbException {
         Path fromPath = query.getFromPath();
        // A missing from-path is replaced by a new Path rather than passed on as null.
        if (fromPath == null) fromPath = new Path();

        AndQuery3 bq = CommonQuery3Helper.findRevisionsUnderDirQuery3(fromPath, isCaseSensitive());
        Clause where = query.getWhereClause();
        if (where != null) {
           QueryBuilder qb = new P4QueryBuilder(this.cache);

            where.accept(qb);
            com.evbevex.fisheye.infinitydb.query3.Query3 q = qb.getQuery();
            // When the builder yields no query, only the path restriction applies.
            if (q != null) bq.addClause(q);
        }
        return bq;
    }
}
