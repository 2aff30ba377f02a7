package com.evbevex.fisheye.cvsrep.search.query;

import com.evbevex.fisheye.search.ClauseVisitor;
import com.evbevex.fisheye.search.QueryBuilder;

import org.apache.lucene.analysis.Analyzer;

/**
 * A builder that takes a clause and turn it into a query
 */
public class CVSQueryBuilder extends QueryBuilder implements ClauseVisitor {

    public CVSQueryBuilder(Analyzer analyzer) {
        // The true flag is passed to QueryBuilder together with the analyzer.
        super(analyzer, true);
    }
}
