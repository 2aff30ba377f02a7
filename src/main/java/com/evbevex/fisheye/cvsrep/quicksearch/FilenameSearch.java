/*
 * Finds repository paths that match a quick-search term and records them as file and directory
 * matches in a shared TermResults. search() first tries the name taken from the term against the
 * lowercase-filename table, by exact id when that name is stored and otherwise by walking every
 * stored name through the glob. It falls back to scanning every stored path when the term has a
 * path separator or nothing has been found. Each hit is classified by fileTypeAtRev or
 * fileTypeAtPath and handed to filesFound (type 1) or dirsFound (type 2), which drop duplicates
 * and paths outside topPath. Once either collector overflows, keepSearching() sets truncated and
 * the scans stop early; addMatchingPaths then turns each non-empty collector into one match.
 */
package com.evbevex.fisheye.cvsrep.quicksearch;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.infinitydb.UniqueStringTable;
import com.evbevex.fisheye.infinitydb.query3.AndQuery3;
import com.evbevex.fisheye.infinitydb.query3.TermQuery3;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.impl.CommonQuery3Helper;
import com.evbevex.fisheye.rep.impl.CommonSchema;
import com.evbevex.fisheye.svn.SvnLogicalPathMatcher;
import com.evbevex.fisheye.util.AntGlob;
import com.evbevex.obfuscate.idbk4ui8v._Cu;
import com.evbevex.obfuscate.idbk4ui8v._ItemSpace;

import gnu.trove.TLongHashSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class FilenameSearch {
    private final _ItemSpace db;
    /**
     * Shared sink for the file and directory matches; addMatch appends to it.
     */
    private final QuickSearchResults.TermResults matches;
    private final Path topPath;
    private final String term;
    private final SvnLogicalPathMatcher matcher;
    private final PathCollector filesFound;
    private final PathCollector dirsFound;
    private final AntGlob glob;
    private final String lcfilename;
    /**
     * When true, the filename tables are skipped and only the full-path scan runs.
     */
    private final boolean containsDirSep;

    /**
     * Base collector: add() limits, dedupes and filters by pathid, while subclasses decide how a
     * kept Path is stored and how it becomes a match.
     */
    abstract class PathCollector {
        /**
         * Every pathid already kept; a pathid seen again, as happens when many revisions share a
         * path, is ignored.
         */
        final TLongHashSet pathids = new TLongHashSet();
        /**
         * Set once an add is attempted while size() already exceeds MAX_SUB_RESULTS;
         * keepSearching() polls it to stop the scans.
         */
        boolean oversize = false;
        abstract int size();

        abstract void addImpl(long pathid, Path p);
        abstract void addToMatches(String termUsed, boolean isfile);

        /**
         * The path string is read from E_PATHS before the duplicate check, so this lookup runs
         * even for a pathid that is already kept.
         */
        void add(long pathid) throws DbException {
            String path = UniqueStringTable.get(db, CommonSchema.E_PATHS, pathid);
            add(pathid,path);
        }

        void add(final long pathid, CharSequence path) {
            // With MAX_SUB_RESULTS at 100, up to 101 entries are stored: at size 100 the check
            // fails and the add proceeds, and only the next call, even one for a duplicate, sets
            // oversize.
            if (size() > QuickSearcher.SearchAlgorithm.MAX_SUB_RESULTS) {
                oversize = true;
                return;
            }
            if (pathids.contains(pathid)) {
                return;
            }

            Path p = new Path(path);
            // Paths outside topPath are neither stored nor remembered in pathids.
            if(p.hasPrefix(topPath)) {
                pathids.add(pathid);
                addImpl(pathid,p);
            }
        }
    }

    /**
     * Keeps physical paths in arrival order, one per distinct pathid.
     */
    class NormalPathCollector extends PathCollector {
        final List<Path> paths = new LinkedList<Path>();

        int size() {
            return paths.size();
        }

        void addImpl(long pathid, Path p) {
            paths.add(p);
        }

        void addToMatches(String termUsed, boolean isfile) {
            if(!paths.isEmpty()) {
                // truncated is shared, so an overflow in the other collector also marks this
                // collector's match as truncated.
                addMatch(termUsed, paths, oversize || truncated, isfile, false);
            }
        }
    }

    /**
     * Groups physical paths by the logical path the matcher reports, so several copies of one
     * logical file can be shown once.
     */
    class LogicalPathCollector extends PathCollector {
        // logical ==> list of physical paths
        LinkedHashMap<Path, List<Path>> map = new LinkedHashMap<Path, List<Path>>();

        int size() {
            return map.size();
        }

        void addImpl(final long pathid, Path physicalPath) {
            // A path the matcher cannot map is used as its own logical path.
            Path logicalPath = matcher.getLogicalPath(physicalPath);
            if(logicalPath == null)
                logicalPath = physicalPath;
            List<Path> l = map.get(logicalPath);
            if(l == null) {
                l = new LinkedList<Path>();
                l.add(physicalPath);
                map.put(logicalPath, l);
            } else {
                // ensure that the trunk path appears first in this list
                if (matcher.getTrunk(physicalPath) != null) {
                    l.add(0, physicalPath);
                } else {
                    l.add(physicalPath);
                }
            }
        }

        /**
         * Emits one representative per logical path, the head of each list, which is a trunk path
         * whenever any of that list's paths is one.
         */
        void addToMatches(String termUsed, boolean isfile) {
            if(!map.isEmpty()) {
                List<Path> result = new ArrayList<Path>(map.size());
                for (List<Path> l:map.values()) {
                    result.add(l.get(0));
                }
                
                // Example: trunk and branch copies of one file give two pathids but one result
                // entry, so 1 != 2 marks the match as collapsed.
                boolean sameLogicalsCollapsed = result.size() != pathids.size();

                addMatch(termUsed, result, oversize || truncated, isfile, sameLogicalsCollapsed);
            }
        }

    }

    /**
     * Sticky: once keepSearching() sees an overflow it stays true for the rest of this search.
     */
    private boolean truncated = false;

    /**
     * Only passed on to findRevisionsUnderDirQuery3 when filename ids are mapped to revisions.
     */
    private boolean caseSensitive;

    public FilenameSearch(_ItemSpace db, QuickSearchResults.TermResults matches, Path topPath, String term,
                          SvnLogicalPathMatcher matcher, boolean caseSensitive) {
        this.db = db;
        this.matches = matches;
        this.topPath = topPath;
        this.term = term;
        this.matcher = matcher;
        this.caseSensitive = caseSensitive;

        // Without a matcher every physical path is its own result; with one, results are grouped
        // by logical path.
        if(matcher==null) {
            filesFound = new NormalPathCollector();
            dirsFound = new NormalPathCollector();
        } else {

            filesFound = new LogicalPathCollector();
            dirsFound = new LogicalPathCollector();
        }



        // add '*' before and after term to match any file with the term as a substring
        this.glob = AntGlob.containsWildcards(term)
                ? new AntGlob(term)
                : new AntGlob("*" + term + "*");


        // Path.parseName takes the name from the term; lowercased in Locale.US, it is the key for
        // the exact E_LCFILENAMES lookup in search().
        String filename = Path.parseName(term);
        this.lcfilename = filename.toLowerCase(Locale.US);
        this.containsDirSep = AntGlob.containsPathSeperator(term);
    }


    /**
     * Files and directories are both gathered into the same matches; a term with a path separator
     * skips both filename searches and goes straight to pathSearch.
     */
    public void search() throws DbException, IOException {
        if(!containsDirSep) {
            // only search filenames if there is no path separator in the search term
            long filenameid = UniqueStringTable.find(db, CommonSchema.E_LCFILENAMES, lcfilename);
            // find returns -1 when lcfilename is not stored; only then does the slower walk over
            // every filename run.
            if(filenameid != -1) {
                exactFilenameSearch(filenameid);
            } else {
                globFilenameSearch();
            }
        }

        // getResultCount sums every match in matches, so results already in the container also
        // suppress this fallback.
        if(containsDirSep || matches.getResultCount() == 0) {
            // if there are no matching files, then try doing a filepath search
            pathSearch();
        }
    }


    /**
     * Matches the glob against every full path in E_PATHS and classifies each hit by
     * fileTypeAtPath; matches are reported under the glob's pattern.
     */
    private void pathSearch() throws DbException {
        UniqueStringTable.Visitor v = new UniqueStringTable.Visitor() {
            // One row buffer per visitor, reused by fileTypeAtPath and fileTypeAtRev for every
            // visited path.
            _Cu row = _Cu.alloc();
            public boolean visit(long pathid, CharSequence str) {
                try {
                    if (glob.matches(str, false)) {
                        // Types other than 1 or 2, including -1 when neither lookup finds the
                        // pathid, are skipped.
                        int type = fileTypeAtPath(row, pathid);
                        if (type == 1) {
                            filesFound.add(pathid,str);
                        } else if(type == 2) {
                            dirsFound.add(pathid,str);
                        }
                    }
                } catch (IOException e) {
                    // A failing lookup is only logged, and the walk moves on to the next path.
                    Logs.APP_LOG.info("problem in quicksearch", e);
                }
                // False once either collector is oversize, which also sets truncated.
                return keepSearching();
            }
        };

        // visit every pathid and path, checking for a match
        UniqueStringTable.visit(db,CommonSchema.E_PATHS,v);

        addMatchingPaths(glob.pattern());
    }

    /**
     * Tests the glob against each lowercase filename and maps every matching filename id to its
     * paths; a failure for one filename is logged and skipped.
     */
    private void globFilenameSearch() throws DbException {
        UniqueStringTable.Visitor v = new UniqueStringTable.Visitor() {
            public boolean visit(long fnameid, CharSequence fname) {
                if (glob.matches(fname, false)) {
                    try {
                        mapFilenamesToPaths(fnameid);
                    } catch (Exception e) {
                        Logs.APP_LOG.info("problem doing quicksearch", e);
                    }
                }
                return keepSearching();
            }
        };

        UniqueStringTable.visit(db, CommonSchema.E_LCFILENAMES, v);

        addMatchingPaths(glob.pattern());
    }

    /**
     * Reports the matches under the raw term, not the glob pattern.
     */
    private void exactFilenameSearch(long filenameid) throws DbException, IOException {
        mapFilenamesToPaths(filenameid);
        addMatchingPaths(term);
    }

    /**
     * Files are added before directories, and each collector adds at most one match, none when it
     * is empty.
     */
    private void addMatchingPaths(String termUsed) {
        filesFound.addToMatches(termUsed,true);
        dirsFound.addToMatches(termUsed,false);
    }

    private int fileTypeAtPath(_Cu row, long pathid) throws IOException {
        row.clear();
        row.append(CommonSchema.E_PATH_ID_TO_REVID).append(pathid);
        // pl marks the end of the key prefix; when db.next finds a row under it, the long at pl is
        // taken as the revid and narrowed to int.
        int pl = row.length();
        if(db.next(row,pl)) {
            int revid = (int)row.longAt(pl);
            // The row is reused; fileTypeAtRev clears it first.
            return fileTypeAtRev(row, revid);
        }

        // pathid may not appear in PATH_ID_TO_REVID index if
        // pathid corresponds to a dir that has been modified,
        // in which case we must take the slower route

        row.clear().append(CommonSchema.DirInfo.ENTITY).append(pathid);
        pl = row.length();
        if(db.next(row,pl)) {
            // found at least one actual entity in the db, so this pathid is indeed used
            // by a dir
            return 2;
        }

        // -1 is neither 1 nor 2, so callers ignore the path.
        return -1;
    }

    /**
     * Retrieves the file type for a revision
     * @param row temporary row object
     * @param revid revid
     * @return dir, file, or unknown, specific to a pathid
     * @throws IOException
     */
    private int fileTypeAtRev(_Cu row, int revid) throws IOException {
        // Clearing is needed because callers pass in a row that still holds their own key.
        row.clear();
        row.append(CommonSchema.RevInfo.ENTITY)
                .append(revid)
                .append(CommonSchema.RevInfo.A_FILETYPE);
        int pl = row.length();
        if(db.next(row,pl)) {
            return (int) row.longAt(pl);
        }

        return -1;
    }

    /**
     * Intersects the revisions under topPath with those whose lowercase filename id is filenameid,
     * then resolves each revision to its pathid and type. Many revisions share one pathid, and the
     * collectors' pathids set keeps each path once.
     */
    private void mapFilenamesToPaths(long filenameid) throws DbException, IOException {
        AndQuery3 q = CommonQuery3Helper.findRevisionsUnderDirQuery3(topPath, caseSensitive);
        q.addClause(new TermQuery3(CommonSchema.E_LCFILENAMEID_TO_REVID, filenameid, null));
        _ItemSpace revs = q.asItemSpace(db, null);

        

        _Cu cu = _Cu.alloc();
        _Cu row = _Cu.alloc();
        while(revs.next(cu)) {
            // The query's rows carry the revid in their first position.
            int revid = (int) cu.longAt(0);

            // grab the pathid for this revid
            row.clear();
            row.append(CommonSchema.RevInfo.ENTITY)
                    .append(revid)
                    .append(CommonSchema.RevInfo.A_PATHID);
            int pl = row.length();
            
            if(db.next(row,pl)) {
                long pathid = row.longAt(pl);
                // row is rebuilt by fileTypeAtRev only after pathid has been read out of it.
                int type = fileTypeAtRev(row, revid);
                if (type == 1) {
                    filesFound.add(pathid);
                } else if(type == 2) {
                    dirsFound.add(pathid);
                }
            }

            // Checked after each revision, so an overflow stops the iteration over the remaining
            // revisions.
            if(!keepSearching()) {
                break;
            }
        }
    }


    /**
     * count is the size of the sub-result list, so the TermResults total grows by the number of
     * paths kept here, at most MAX_SUB_RESULTS plus one.
     */
    private void addMatch(String term, List<Path> exactSubResults, boolean exactTruncated, boolean isFile, boolean sameLogicalsCollapsed) {
        boolean truncated = exactTruncated;
        FilenameQuickSearch.FilenameItemMatch match = new FilenameQuickSearch.FilenameItemMatch(term, exactSubResults.size(),
                exactSubResults,
                truncated,
                isFile,
                sameLogicalsCollapsed
                );
        matches.addMatch(match);
    }


    /**
     * Polled by every scan loop; on overflow it records truncated so the emitted matches carry the
     * truncated flag.
     */
    private boolean keepSearching() {
        boolean stopSearching =
                filesFound.oversize || dirsFound.oversize;
        // if we've found too many paths, then stop accumulating results
        if (stopSearching) {
            truncated = true;
        }
        return !stopSearching;
    }
}
