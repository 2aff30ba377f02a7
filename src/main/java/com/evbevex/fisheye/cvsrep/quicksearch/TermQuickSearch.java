/*
 * Counts, for each requested term that exists as a stored string term under a path, the revisions
 * below that path carrying it, and also counts the revisions matching any of those terms. search
 * first narrows the caller's words to stored terms equal to one of them ignoring case, through
 * matchingTerms and the revision cache's term visitor. It then builds a path-restricted AND query
 * per term and counts it. Terms with hits are gathered into an OR that is ANDed onto a fresh path
 * query for the union count. The item space and cache come from the engine's revision cache at
 * construction and are shared by every search.
 */
package com.evbevex.fisheye.cvsrep.quicksearch;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.infinitydb.query3.AndQuery3;
import com.evbevex.fisheye.infinitydb.query3.OrQuery3;
import com.evbevex.fisheye.infinitydb.query3.Query3;
import com.evbevex.fisheye.infinitydb.query3.TermQuery3;
import com.evbevex.fisheye.lucene.LuceneConnection;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.impl.CommonQuery3Helper;
import com.evbevex.obfuscate.idbk4ui8v._EntityClass;
import com.evbevex.obfuscate.idbk4ui8v._ItemSpace;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Not efficient: executes querys for each possible matching term, treating its a filter so can be used in an
 * "OR" query.
 *
 */
public class TermQuickSearch implements QuickSearcher.SearchAlgorithm {
    /**
     * Entity classes a term is looked up in; the single-entity constructor wraps its argument in a
     * one-element array.
     */
    private final _EntityClass[] entities;
    private final _ItemSpace db;
    private final RevisionCache cache;
    /**
     * Passed both to the term visitor and to every path query, so the terms discovered and the
     * revisions counted use the same path mode.
     */
    private final boolean findLogical;

    public TermQuickSearch(QuickSearcher searcher, _EntityClass entity, boolean findLogical) throws DbException {
        this(searcher, new _EntityClass[] {entity}, findLogical);
    }

    public TermQuickSearch(QuickSearcher searcher, _EntityClass[] entities, boolean findLogical) throws DbException {
        this.entities = entities;
        this.findLogical = findLogical;
        RepositoryEngine eng = searcher.getEngine();
        cache = eng.getRevisionCache();
        db = eng.getRevisionCache().getInfDb().get();
    }

  public QuickSearchResults.TermResults search(Path path, List<String> origParams) throws IOException, DbException {
    // An empty request yields null rather than an empty result object.
    if (origParams.isEmpty()) { // filter out impossible searches
      return null;
    }

    // convert list of terms into a filter that will match revisions
    Set<String> params = matchingTerms(path, origParams);
    // Null also when no stored term equals any requested word, for example a request for "foo"
    // when no stored term is "foo" in any case.
    if (params.isEmpty()) {
      return null;
    }
    // No connection is opened; every countMatches call below receives null.
    LuceneConnection conn = null;

    QuickSearchResults.TermResults matches = new QuickSearchResults.TermResults();

    // The union begins with the path restriction; a later clause ORs the term queries that had
    // hits, so its count comes from that base plus any of those terms.
    AndQuery3 unionQuery = cache.findRevisionsUnderDirQuery3(path, findLogical);
    OrQuery3 anyTerm = new OrQuery3();

    for (String term : params) {
      AndQuery3 bq = cache.findRevisionsUnderDirQuery3(path, findLogical);

      // The same query object goes into this term's AND and, on a hit, into the union OR.
      Query3 query = makeTermQuery(term);
      bq.addClause(query);
      int count = bq.countMatches(db, conn);
      matches.addMatch(term, count);
      // Terms with zero hits stay out of the OR, though addMatch still records their zero count.
      if (count > 0) {
        anyTerm.addClause(query);
      }
    }
    // The union is counted only when the collected results report a positive count; otherwise the
    // union count is never set.
    if (matches.getResultCount() > 0) {
      unionQuery.addClause(anyTerm);
      int count = unionQuery.countMatches(db, conn);
      matches.setUnionResultCount(count);
    }
    return matches;
  }

    private Query3 makeTermQuery(String term) {
        // A single entity needs no OR wrapper; with several, a term matches if any entity class
        // has it.
        if (entities.length == 1) {
            return new TermQuery3(entities[0], term, null);
        } else {
            OrQuery3 q = new OrQuery3();
            for (_EntityClass entity : entities) {
                q.addClause(new TermQuery3(entity, term, null));
            }
            return q;
        }
    }

    /**
     * The set keeps visit order, drops repeats and stores the spelling found in the cache, not the
     * caller's: a request for "BUG" and "bug" against a stored "bug" yields just "bug".
     */
    private Set<String> matchingTerms(Path path, final List<String> origParams) throws DbException {
        final Set<String> result = new LinkedHashSet<String>(origParams.size());

        for (_EntityClass entity : entities) {
            cache.visitMatchingStringTerms(path, findLogical, entity, new CommonQuery3Helper.StringVisitor() {

                public boolean visit(String text) {

                    for (String param : origParams) {
                        if (text.equalsIgnoreCase(param)) {
                            result.add(text);
                        }
                    }
                    return true;
                }
            });
        }
        return result;
    }
}
