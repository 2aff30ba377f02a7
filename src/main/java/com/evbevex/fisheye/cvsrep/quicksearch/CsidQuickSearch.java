/*
 * Looks up changesets for each search term by exact id, by partial-id match and by similar id,
 * adding each distinct changeset once. When exactly one distinct changeset is found, it sets a
 * redirect to that changeset's changelog page.
 */
package com.evbevex.fisheye.cvsrep.quicksearch;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.web.UrlHelper;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CsidQuickSearch implements QuickSearcher.SearchAlgorithm {
  private final RevisionCache cache;
  private final String repname;

  public CsidQuickSearch(QuickSearcher searcher) {
    RepositoryEngine eng = searcher.getEngine();
    cache = eng.getRevisionCache();
    repname = eng.getName();
  }

  public QuickSearchResults.TermResults search(Path path, List<String> params) throws IOException, DbException {
    // No terms gives null rather than empty results.
    if (params.isEmpty()) {
      return null;
    }
    QuickSearchResults.TermResults matches = new QuickSearchResults.TermResults();
    // Shared across all terms, so a changeset found by several terms or several lookups is added
    // only once.
    Set<String> foundIds = new HashSet<String>();
    for (String term : params) {
      ChangeSet cs = cache.getChangeSet(term);
      // An exact id only counts if its changeset has at least one revision.
      if (cs != null && cs.getRevisionInfosCount() != 0) {
        String csid = cs.getId();
        if (!foundIds.contains(csid)) {
          foundIds.add(csid);
          matches.addMatch(cs, 1);
        }
      }

      for (String csid : cache.findSimilarPartialChangeSetIds(term)) {
        if (!foundIds.contains(csid)) {
          foundIds.add(csid);
          matches.addMatch(cache.getChangeSet(csid), 1);
        }
      }

      for (String csid : cache.getSimilarChangeSetIds(term)) {
        if (!foundIds.contains(csid)) {
          foundIds.add(csid);
          matches.addMatch(cache.getChangeSet(csid), 1);
        }
      }

    }

    // a single match redirects straight to its changeset
    if (foundIds.size() == 1) {
      String csid = foundIds.iterator().next();
      UrlHelper url = new UrlHelper();
      // For example, repository "main" and csid "abc" give the URL /changelog/main with parameter
      // cs=abc.
      url.setUrl("/changelog/" + repname);
      url.getParams().put("cs", csid);
      matches.setExactMatchRedirect(url);
    }
    return matches;
  }
}
