/*
 * Runs a filename search for each term against the revision cache's database, gathering everything
 * into one shared results object. If the results hold an exact path match, a redirect to that
 * path's browse page is set. FilenameItemMatch is a single match carrying a file flag, a collapsed
 * flag and a directory map built from its sub-results. A logical path matcher is passed in only
 * when the revision cache is an SvnCache.
 */
package com.evbevex.fisheye.cvsrep.quicksearch;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.svn.SvnCache;
import com.evbevex.fisheye.svn.SvnLogicalPathMatcher;
import com.evbevex.fisheye.util.HierarchicalPathCollector;
import com.evbevex.fisheye.web.UrlHelper;
import com.evbevex.obfuscate.idbk4ui8v._ItemSpace;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class FilenameQuickSearch implements QuickSearcher.SearchAlgorithm {

  /**
   * The directory map is filled once, in the constructor, from subResults.
   */
  public static class FilenameItemMatch extends QuickSearchResults.ItemMatch {
    final boolean mFile;
    final boolean sameLogicalsCollapsed;
    final HierarchicalPathCollector mPathMap = new HierarchicalPathCollector();

    public FilenameItemMatch(String item, int count, List subResults, boolean subResultsTruncated, boolean isFile, boolean sameLogicalsCollapsed) {
      super(item, count, subResults, subResultsTruncated);
      mFile = isFile;
      this.sameLogicalsCollapsed = sameLogicalsCollapsed;
      mPathMap.addAll(subResults);
    }

    public boolean isFile() {
      return mFile;
    }

    public boolean isSameLogicalsCollapsed() {
      return sameLogicalsCollapsed;
    }

    public Map getDirectoryMap() {
      return mPathMap.getDirectoryMap();
    }
  }


  private final RepositoryEngine eng;
  private final SvnCache svnCache;


  public FilenameQuickSearch(QuickSearcher searcher) {
    this.eng = searcher.getEngine();
    RevisionCache rc = eng.getRevisionCache();
    // For any other cache type svnCache stays null, so processFilenameTerm passes a null matcher.
    if (rc instanceof SvnCache) svnCache = (SvnCache) rc;
    else svnCache = null;
  }

  public QuickSearchResults.TermResults search(Path path, List<String> params) throws IOException, DbException {
    // No terms gives null rather than empty results.
    if (params.isEmpty()) {
      return null;
    }

    QuickSearchResults.TermResults matches = new QuickSearchResults.TermResults();
    for (String term : params) {
      processFilenameTerm(path, term, matches);
    }

    // The cast requires that any exact match FilenameSearch records be a Path.
    Path exactMatch = (Path) matches.getExactMatch();
    if (exactMatch != null) {
      UrlHelper url = new UrlHelper();
      // The match's getPath() value follows the repository name, so repository "repo" and path
      // "a/b.txt" give /browse/repo/a/b.txt.
      url.setUrl("/browse/" + eng.getName() + "/" + exactMatch.getPath());
      matches.setExactMatchRedirect(url);
    }
    return matches;
  }


  private void processFilenameTerm(Path path, String term, QuickSearchResults.TermResults matches) throws DbException, IOException {
    // The cache and database are fetched again for each term. The search uses the cache's case
    // sensitivity and adds its matches to the shared results object.
    RevisionCache cache = eng.getRevisionCache();
    _ItemSpace db = cache.getInfDb().get();
    SvnLogicalPathMatcher matcher = (svnCache != null) ? svnCache.getPathMatcher() : null;
    FilenameSearch fs = new FilenameSearch(db, matches, path, term, matcher, cache.isCaseSensitive());
    fs.search();
  }
}
