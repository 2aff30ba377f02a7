/*
 * Builds search queries from where clauses for Subversion repositories, giving the shared
 * QueryBuilder the cache's master analyzer.
 */
package com.evbevex.fisheye.svn.search;

import com.evbevex.fisheye.search.ClauseVisitor;
import com.evbevex.fisheye.search.QueryBuilder;
import com.evbevex.fisheye.svn.SvnCache;

public class SVNQueryBuilder extends QueryBuilder implements ClauseVisitor {

    public SVNQueryBuilder(SvnCache cache) {
        super(cache.getMasterAnalyzer(), true);
    }

}
