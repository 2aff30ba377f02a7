/*
 * Runs queries through a QueryEvaluator and keeps their results in an LRU cache keyed by the query
 * string. On a miss the cache calls the factory, which evaluates the query; evaluator failures are
 * wrapped for the cache and rethrown as DbException carrying the query string. forceRefresh
 * expires the entry first, so the next lookup evaluates again.
 */
package com.evbevex.fisheye.cvsrep.search;

import com.evbevex.fisheye.cvsrep.search.query.FishQuery;
import com.evbevex.fisheye.cvsrep.search.query.QueryEvaluator;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.util.LRUCache;

import org.apache.lucene.queryParser.ParseException;

public class SearchManager {

  private final LRUCache mQueryResultCache = new LRUCache(50, true, null);
  private final QueryEvaluator evaluator;

  public SearchManager(QueryEvaluator evaluator) {
    this.evaluator = evaluator;
  }

  public SearchResults runQuery(FishQuery query, boolean forceRefresh) throws Exception {
    // The string is the cache key, so queries producing the same string share one result.
    final String qStr = query.makeQueryString();
    if (forceRefresh) {
      // After expiry the get below finds no entry and calls createValue again.
      mQueryResultCache.expire(qStr);
    }
    return getFromCache(qStr, query);
  }

  private SearchResults getFromCache(final String qStr, final FishQuery query) throws Exception {
    LRUCache.ValueFactory factory = new LRUCache.ValueFactory() {

      public Object createValue() throws LRUCache.ValueFactoryException {
        try {
          return executeQueryImpl(query);
        } catch (Exception e) {
          // Any exception is wrapped so it can leave through the factory and is unwrapped into a
          // DbException below.
          throw new LRUCache.ValueFactoryException(e);
        }
      }

      public void updateValue(Object key, Object newval) throws Exception {
        // nothing to update
      }
    };
    try {
      SearchResults collator = (SearchResults) mQueryResultCache.get(qStr, factory);
      return collator;
    } catch (LRUCache.ValueFactoryException e) {
      // The evaluator's original exception is kept as the cause.
      throw new DbException("Problem executing query (" + e.getMessage() + "):" + qStr, e.getException());
    }
  }

  private SearchResults executeQueryImpl(FishQuery query) throws Exception, ParseException {
    return evaluator.performQuery(query);
  }
}
