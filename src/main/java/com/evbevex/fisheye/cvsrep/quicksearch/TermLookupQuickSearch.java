package com.evbevex.fisheye.cvsrep.quicksearch;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.infinitydb.UniqueStringTable;
import com.evbevex.fisheye.infinitydb.query3.AndQuery3;
import com.evbevex.fisheye.infinitydb.query3.OrQuery3;
import com.evbevex.fisheye.infinitydb.query3.Query3;
import com.evbevex.fisheye.infinitydb.query3.TermLookupQuery3;
import com.evbevex.fisheye.lucene.LuceneConnection;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.impl.CommonQuery3Helper;
import com.evbevex.obfuscate.idbk4ui8v._EntityClass;
import com.evbevex.obfuscate.idbk4ui8v._ItemSpace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Not efficient: executes querys for each possible matching term, treating its a filter so can be used in an
 * "OR" query.
 *
 */
public class TermLookupQuickSearch implements QuickSearcher.SearchAlgorithm {
    private final _EntityClass entity;
    private final _EntityClass tableclass;
    private final RepositoryEngine eng;
    private final _ItemSpace db;

    public TermLookupQuickSearch(QuickSearcher searcher, _EntityClass tableclass, _EntityClass entity) throws DbException {
        this.entity = entity;
        this.tableclass = tableclass;
        this.eng = searcher.getEngine();
        db = eng.getRevisionCache().getInfDb().get();
    }

  /**
   * Returns null, not an empty result, when there is nothing to search or no stored string equals
   * a parameter ignoring case.
   */
  public QuickSearchResults.TermResults search(Path path, List<String> origParams) throws IOException, DbException {
    if (origParams.isEmpty()) { // filter out impossible searches
      return null;
    }

    // convert list of terms into a filter that will match revisions
    List<String> params = matchingTerms(origParams);
    if (params.isEmpty()) {
      return null;
    }
    LuceneConnection conn = null;

    RevisionCache cache = eng.getRevisionCache();

    QuickSearchResults.TermResults matches = new QuickSearchResults.TermResults();

    // The union starts as the same directory restriction as each per-term query; an OR of the
    // terms with at least one hit is added to it.
    AndQuery3 unionQuery = CommonQuery3Helper.findRevisionsUnderDirQuery3(path, cache.isCaseSensitive());
    OrQuery3 anyTerm = new OrQuery3();

    for (String term : params) {
      AndQuery3 bq = CommonQuery3Helper.findRevisionsUnderDirQuery3(path, cache.isCaseSensitive());

      Query3 query = new TermLookupQuery3(tableclass, entity, term, null);
      bq.addClause(query);
      // The connection is always null here, so counting relies on the item space alone.
      int count = bq.countMatches(db, conn);
      matches.addMatch(term, count);
      if (count > 0) {
        anyTerm.addClause(query);
      }
    }
    // With no hits, no union query is run and the union count stays unset.
    if (matches.getResultCount() > 0) {
      unionQuery.addClause(anyTerm);
      int count = unionQuery.countMatches(db, conn);
      matches.setUnionResultCount(count);
    }
    return matches;
  }

  /**
   * Walks the whole unique string table once and keeps each stored spelling that equals some
   * parameter ignoring case, so "Foo" given for a stored "foo" searches for "foo".
   */
  private List<String> matchingTerms(final List<String> origParams) throws DbException {
    final List<String> result = new ArrayList<String>(origParams.size());

    UniqueStringTable.visit(db, tableclass, new UniqueStringTable.Visitor() {

      public boolean visit(long id, CharSequence s) {
        String text = s.toString();

        for (String param : origParams) {
          if (text.equalsIgnoreCase(param)) {
            // A stored string is added once for every parameter it equals, so duplicate parameters
            // give duplicate terms and duplicate counts.
            result.add(text);
          }
        }
        // Returning true keeps the visit going over the whole table.
        return true;
      }
    });

    return result;
  }
}
