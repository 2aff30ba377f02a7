/*
 * Finds the changeset ids for revisions at a file, directly in a directory or anywhere under it,
 * within a date window and optional changeset bounds, returning at most the configured count. The
 * constructor narrows the date window once; findRecentChangeSets then runs the path query, storing
 * the matching revids in mMatchingRevids before traverseByDate reads them. traverseByDate walks
 * the date-to-revid table one date at a time and sends each revid found in both sets through
 * extractResult and addToResults. mResults keeps insertion order and ends the walk once it reaches
 * mMaxReturn.
 */
package com.evbevex.fisheye.rep;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.RecentChangesParams;
import com.evbevex.fisheye.infinitydb.query3.AndQuery3;
import com.evbevex.fisheye.infinitydb.query3.Query3;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.lucene.LuceneConnection;
import com.evbevex.fisheye.rep.impl.CommonQuery3Helper;
import com.evbevex.fisheye.rep.impl.CommonSchema;
import com.evbevex.fisheye.util.CompareUtil;
import com.evbevex.fisheye.util.MinMaxLongRange;
import com.evbevex.obfuscate.idbk4ui8v._AndSpace;
import com.evbevex.obfuscate.idbk4ui8v._Cu;
import com.evbevex.obfuscate.idbk4ui8v._ItemSpace;
import com.evbevex.obfuscate.idbk4ui8v._ItemSubspace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

public abstract class RecentChangesSearcher {

    private final LuceneConnection conn;
    private final _ItemSpace db;
    private final RecentChangesParams params;
    private long mMinDate;
    private long mMaxDate;
    private final int mMaxReturn;
    private final Path searchDir;

    private final LinkedHashSet<String> mResults;
    private _ItemSpace mMatchingRevids;
    private final int mSearchDirection;
    private final ChangeSet mMaxChangeset;
    private final ChangeSet mMinChangeset;
    /**
     * Most recently added id, so runs of revids from the same changeset are dropped without a set
     * lookup.
     */
    private        String mLastChangeset = null;

    private boolean caseSensitive;

    public RecentChangesSearcher(LuceneConnection conn, _ItemSpace db, RecentChangesParams params, DirInfo di, boolean caseSensitive) {
        this.conn = conn;
        this.db = db;
        this.params = params;

        mMinDate = params.getMinDate();
        mMaxDate = params.getMaxDate();
        mMaxReturn = params.getMaxReturn();
        searchDir = params.getPath();
        mMaxChangeset = params.getMaxChangeset();
        mMinChangeset = params.getMinChangeset();


        mSearchDirection = params.getSearchDirection();
        this.caseSensitive = caseSensitive;


        // Capped at 1000 so a huge max-return value does not preallocate a huge table; the +1
        // leaves room for the final add.
        mResults = new LinkedHashSet<String>(Math.min(mMaxReturn, 1000)+1);

        // Changeset bounds also tighten the date window, e.g. a max date of 500 with a max
        // changeset dated 300 gives mMaxDate 300, so the walk stops sooner.
        if(mMaxChangeset != null) mMaxDate = Math.min(mMaxDate, mMaxChangeset.getDate());
        if(mMinChangeset != null) mMinDate = Math.max(mMinDate, mMinChangeset.getDate());

        // The subtree date range is only applied off the root and only when set; it can shrink the
        // window further but never widen it.
        if(di != null && !searchDir.isRoot()) {
            MinMaxLongRange range = di.getSubTreeDateRange();
            if(range.isSet()) {
                mMaxDate = Math.min(mMaxDate, range.getMax());
                mMinDate = Math.max(mMinDate, range.getMin());
            }
        }
    }

    /**
     * Return ids of changesets associated with revisions of the requested directory or file matching the requested
     * range of dates or changesets.
     *
     * @return List of changeset ids
     */
    public List<String> findRecentChangeSets() throws DbException, IOException {
        final long t0 = System.currentTimeMillis();

        // build query
        AndQuery3 q;
        // A file takes precedence over the directory; otherwise isRecursive picks between
        // everything under searchDir and its direct children only.
        if(params.getFile() != null) {
            q = CommonQuery3Helper.findRevisionsAtPathQuery3(params.getFile(), isCaseSensitive());
        } else if(params.isRecursive()) {
            q = CommonQuery3Helper.findRevisionsUnderDirQuery3(searchDir, isCaseSensitive());
        } else {
            q = CommonQuery3Helper.findRevisionsInDirQuery3(searchDir, isCaseSensitive());
        }

        final Query3 constraint = params.getConstraint();
        if(constraint != null) {
            q.addClause(constraint);
        }

        final long t1 = System.currentTimeMillis();

        // execute it and get matching revids
        mMatchingRevids = q.asItemSpace(db, conn);

        final long t2 = System.currentTimeMillis();

        traverseByDate(db);

        final long t3 = System.currentTimeMillis();


        
        // extract cs ids from result intersection 
        List<String> results = new ArrayList<String>(mResults.size());
        for (String csid : mResults) {
            results.add(csid);
        }
        
        // Direction 0 walks newest-first already; direction 1 collected the oldest matches
        // forward, so reversing also puts them newest-first, e.g. dates 1..10 with max 3 give
        // 3,2,1 instead of 10,9,8. Any other value walks forward but is not reversed.
        if(mSearchDirection == 1) Collections.reverse(results);
        
        final long t4 = System.currentTimeMillis();
        if(Logs.PERF_LOG.isDebugEnabled()) {
            Logs.PERF_LOG.debug("findRecentChangeSets()  on " + searchDir +
                    " nresults="+results.size() +
                    " in "+(t1-t0) + "ms + " +
                    (t2-t1) + "ms using " + q + " + " +
                    (t3-t2) + "ms + " +
                    (t4-t3) + "ms");
        }

        
        return results;
    }

    /** look in date order (per search direction) for revids within search area */
    private void traverseByDate(_ItemSpace db) throws DbException, IOException {
        final long startTerm;
        final long endTerm;
        final boolean forward;
        // Direction 0 runs from mMaxDate down to mMinDate; any other value runs from mMinDate up
        // to mMaxDate.
        if(mSearchDirection == 0) {
            startTerm = mMaxDate;
            endTerm = mMinDate;
            forward = false;
        } else {
            startTerm = mMinDate;
            endTerm = mMaxDate;
            forward = true;
        }

        _Cu cu = _Cu.alloc();
        cu.append(CommonSchema.E_DATE_TO_REVID);
        // pl marks where the date begins, just after the table prefix; moves, date reads and the
        // suffix increments all work from this offset.
        final int pl = cu.length();

        // start from startTerm
        cu.append(startTerm);
        // Going backward the seek starts past every entry for startTerm, so that date's revids are
        // still visited.
        if(!forward) cu.appendInfinity(); // seek to far end
        
        _Cu revidCu = _Cu.alloc();
        _AndSpace union = new _AndSpace();

        while(true) {

            final int move = db.move(cu, pl, false, forward, false);

            // A negative move means no further entry in this direction; the size check also
            // catches a limit hit inside the inner loop.
            if(move < 0 || mResults.size() >= mMaxReturn) break;

            int p = pl;
            final long currentdate = cu.longAt(p);

            // check for unwanted dates
            if(forward) {
                if(currentdate > endTerm) {
                    break; // crossed end, no matches
                }
            } else {
                if(currentdate < endTerm) {
                    break; // crossed end, no matches
                }
            }

            // hop the date, find all revids for that date
            p = cu.skipLong(p);
            // Cutting the key after the date makes revidsAtDate cover every revid stored under
            // this date.
            cu.setLength(p);

            final _ItemSubspace revidsAtDate = new _ItemSubspace(db, cu);
            union.clearInputs();
            union.add(mMatchingRevids).add(revidsAtDate);

            revidCu.clear();
            while(union.next(revidCu)) {
                int revid = (int) revidCu.longAt(0);

                addToResults(extractResult(revid), currentdate);


                // Stops mid-date once full; the outer loop's size check then ends the walk.
                if(mResults.size() >= mMaxReturn) break;
            }

            // perturb the low or high bits of the key
            if(forward) {
                cu.incrementSuffix(pl);
            } else {
                cu.decrementSuffix(pl);
            }
        }
    }

    /**
     * Skips null results, repeats of the previous id, ids already collected and ids outside either
     * changeset bound.
     */
    private void addToResults(String csid, long date) {
        if(csid == null) return;
        // dont repeat since we are only looking for repos changesets
        if(csid.equals(mLastChangeset)) return;
        if(mResults.contains(csid)) return;

        if(mMaxChangeset != null && !checkBound(mMaxChangeset, csid, date, params.isMaxChangesetInclusive(), true)) return;
        if(mMinChangeset != null && !checkBound(mMinChangeset, csid, date, params.isMinChangesetInclusive(), false)) return;

        mResults.add(csid);
        mLastChangeset = csid;
    }

    /**
     * With lessThan true the candidate must sort before bound, otherwise after it. Ordering is by
     * date, with the id comparison breaking date ties; the bound's own id passes only when
     * inclusive. E.g. against a max bound dated 300, a changeset at 200 passes, while one at 300
     * passes only if its id compares below the bound's.
     */
    private static boolean checkBound(ChangeSet bound, String csid, long date, boolean inclusive, boolean lessThan) {
        final int idcmp = CompareUtil.compare(csid, bound.getId());
        if(idcmp == 0) return inclusive;

        int datecmp = CompareUtil.compareTo(date, bound.getDate());
        if(datecmp == 0) datecmp = idcmp;

        return lessThan ? datecmp < 0 : datecmp > 0;
    }


    /**
     * Maps a revid to its changeset id; null means no result and is ignored.
     */
    protected abstract String extractResult(int revid) throws IOException, DbException;

    public boolean isCaseSensitive() {
        return caseSensitive;
    }
}
