/*
 * Runs a FishQuery and returns its SearchResults, possibly failing with I/O, Lucene query parse or
 * database errors.
 */
package com.evbevex.fisheye.cvsrep.search.query;

import com.evbevex.fisheye.cvsrep.search.SearchResults;
import com.evbevex.fisheye.rep.DbException;

import java.io.IOException;

import org.apache.lucene.queryParser.ParseException;

public interface QueryEvaluator {
    SearchResults performQuery(FishQuery iq) throws IOException, ParseException, DbException;
}
