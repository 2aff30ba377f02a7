/*
 * Groups cached CVS revisions into changesets, a bounded batch per call. process walks the to-do
 * index E_CSTODO_TO_REVID one date at a time, stopping at the first date not earlier than
 * noLaterThan. For each date it loads the revisions, sorts them by path and revision, and passes
 * each to assignToChangeset. assignToChangeset looks for changeset markers with the same comment,
 * branch and lowercased author, dated up to ten minutes before the revision. It joins the greatest
 * such changeset unless that one already holds the path, in which case it creates a new one.
 * foundChanges is reset by each processSomeChangesets call and set once any revision is assigned.
 */
package com.evbevex.fisheye.cvsrep.cache;

import com.evbevex.fisheye.cvsrep.cache.infdb.InfDbRevisionInfoCache;
import com.evbevex.fisheye.cvsrep.cache.infdb.RevInfoEAV;
import com.evbevex.fisheye.infinitydb.InfinityDbHandle;
import com.evbevex.fisheye.infinitydb.query3.AndQuery3;
import com.evbevex.fisheye.infinitydb.query3.AnyLongRangeQuery3;
import com.evbevex.fisheye.infinitydb.query3.TermQuery3;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryStatus;
import com.evbevex.fisheye.rep.impl.CommonSchema;
import com.evbevex.obfuscate.idbk4ui8v._Cu;
import com.evbevex.obfuscate.idbk4ui8v._ItemSpace;

import gnu.trove.TIntArrayList;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CachedChangesetUpdater {
    /**
     * 1000 * 60 * 10 = 600,000 ms, ten minutes: a revision dated T can join a changeset whose
     * marker revision is dated from T - 600,000 up to T inclusive.
     */
    public static final int CHANGESET_DATE_THRESHOLD = 1000 * 60 * 10;
    /**
     * Checked only between dates, so every revision of one date is assigned even when that takes
     * the count past this limit.
     */
    private static final int BATCH_SIZE = 100; // max number of changes to do on a single pass

    /**
     * Sorting with this comparator means revisions of one path within a date are assigned in
     * revision order. Because assignToChangeset refuses a changeset that already holds the path, a
     * second revision of the same path gets a new changeset.
     */
    private static class RevInfoPathComparator implements Comparator<CvsRevInfo> {
        public static final RevInfoPathComparator INSTANCE = new RevInfoPathComparator();

        public int compare(CvsRevInfo left, CvsRevInfo right) {
            int cmp = left.getPath().compareTo(right.getPath());
            if (cmp != 0) {
                return cmp;
            }
            cmp = left.getCvsRevision().compareTo(right.getCvsRevision());
            return cmp;
        }
    }

    private static class NextDateIterator {
        private final _Cu cu = _Cu.alloc();
        private final _ItemSpace db;
        /**
         * Index in cu where the date component starts; everything before it is the
         * E_CSTODO_TO_REVID prefix set in the constructor.
         */
        private final int datePos;

        public NextDateIterator(_ItemSpace db) {
            this.db = db;
            cu.append(RevInfoEAV.E_CSTODO_TO_REVID);
            datePos = cu.length();
        }

        public boolean hasNextDate() throws DbException {
            try {
                // Advances cu while keeping the part before datePos, so the walk stays inside the
                // to-do entity; nextDate and nextRevids are only valid after this returns true.
                return db.next(cu, datePos);
            } catch (IOException e) {
                throw new DbException(e);
            }
        }

        public long nextDate() {
            return cu.longAt(datePos);
        }

        public TIntArrayList nextRevids() throws DbException {
            try {
                // Skips the date and the attribute after it to reach the revid. The do-while
                // records the revid already in cu before calling db.next, which keeps everything
                // up to revidsStart, so only revids stored under this same date are collected.
                int revidsStart = cu.skipLong(datePos);
                int revidPos = cu.skipAttribute(revidsStart);

                TIntArrayList result = new TIntArrayList();
                do {
                    int revid = (int) cu.longAt(revidPos);
                    result.add(revid);
                } while (db.next(cu, revidsStart));
                return result;
            } catch (IOException e) {
                throw new DbException(e);
            }

        }
    }

    private final SimpleDateFormat mStatusDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public boolean foundChanges() {
        return foundChanges;
    }

    private final InfinityDbHandle dbh;
    private boolean foundChanges = false;
    private final InfDbRevisionInfoCache mDB;
    private final RepositoryStatus mStatus;

    public CachedChangesetUpdater(RepositoryStatus st, InfinityDbHandle dbh, InfDbRevisionInfoCache db) {
        mDB = db;
        this.dbh = dbh;
        mStatus = st;
    }

    /**
     * Resetting first means foundChanges() afterwards reports only what this call assigned.
     */
    public void processSomeChangesets(long noLaterThan) throws DbException {
        foundChanges = false;
        process(noLaterThan);
    }

    private void process(long noLaterThan) throws DbException {
        Logs.APP_LOG.debug("Scanning for changesets");
        NextDateIterator dateIterator = new NextDateIterator(dbh.get());
        int numProcessed = 0;
        // The loop continues while at most BATCH_SIZE revisions have been processed, so at most
        // one date group is started after the count reaches 100. A stop request ends it between
        // dates.
        while (dateIterator.hasNextDate() && !mStatus.isStopRequested() && numProcessed <= BATCH_SIZE) {
            long date = dateIterator.nextDate();

            // The current date and everything after it are left in the to-do index for a later
            // pass.
            if (date >= noLaterThan) {
                break;
            }

            mStatus.setMessage("scanning for changesets from " + mStatusDateFormat.format(new Date(date)));
            TIntArrayList revIds = dateIterator.nextRevids();
            List<CvsRevInfo> revs = new ArrayList<CvsRevInfo>(revIds.size());
            for (int i = 0; i < revIds.size(); i++) {
                int revid = revIds.get(i);
                CvsRevInfo ri = mDB.findRevInfo(revid);
                // A revid with no cached revision info is logged and skipped, so it never reaches
                // a changeset.
                if (ri == null) {
                    Logs.APP_LOG.error("BUG: unable to insert revision into a changeset: revid=" + revid);
                } else {
                    revs.add(ri);
                }
            }
            Collections.sort(revs, RevInfoPathComparator.INSTANCE);
            for (CvsRevInfo ri : revs) {
                assignToChangeset(ri);
                foundChanges = true;
                ++numProcessed;
            }
        }
    }

    private void assignToChangeset(CvsRevInfo ri) throws DbException {
        try {
            // Example: a revision dated 1,000,000,000 ms searches markers dated 999,400,000
            // through 1,000,000,000.
            long minDate = ri.getDate() - CHANGESET_DATE_THRESHOLD;
            long maxDate = ri.getDate();
            AndQuery3 q = new AndQuery3();
            q.addClause(new TermQuery3(RevInfoEAV.E_ISCSMARKER_TO_REVID, true, RevInfoEAV.A_REVID));
            long cmtid = mDB.getCommentId(ri.getComment());
            q.addClause(new TermQuery3(CommonSchema.E_COMMENT_ID_TO_REVID, cmtid, null));
            q.addClause(new TermQuery3(CommonSchema.E_MOD_ON_BRANCH_TO_REVID, ri.getBranch(), null));
            String author = ri.getAuthor();
            // A null author is matched as the empty string. Lowercasing with Locale.US keeps the
            // term independent of the default locale.
            if (author == null) {
                author = "";
            }
            q.addClause(new TermQuery3(CommonSchema.E_AUTHOR_TO_REVID, author.toLowerCase(Locale.US), null));
            q.addClause(new AnyLongRangeQuery3(CommonSchema.E_DATE_TO_REVID, minDate, true, maxDate, true));

            CvsCSID destcs = null;
            _ItemSpace ids = q.asItemSpace(dbh.get(), null);
            _Cu cu = _Cu.alloc();
            while (ids.next(cu)) {
                // check the other revisions in the changeset and pick the max csid
                int csrevid = (int) cu.longAt(0);
                CvsRevInfo csri = mDB.findRevInfo(csrevid);
                CvsCSID cs = CvsCSID.parse(csri.getChangeSetId());
                // Of all matching markers, the one whose CvsCSID compares greatest wins.
                if (destcs == null || (destcs.compareTo(cs) < 0)) {
                    destcs = cs;
                }
            }
            // check if there is already an entry for this path
            if (destcs != null && mDB.changesetContainsPath(destcs, ri.getPath())) {
                destcs = null;
            }

            if (destcs == null) {
                // no candidates, create a new one
                destcs = mDB.createNewChangeSetID(ri);
            }
            if (Logs.PERF_LOG.isDebugEnabled()) {
                Logs.PERF_LOG.debug(" " + destcs + " -> " + ri.getRevInfoKey());
            }
            mDB.appendToChangeSet(destcs, Collections.singletonList(ri));
        } catch (IOException e) {
            throw new DbException(e);
        }
    }
}
