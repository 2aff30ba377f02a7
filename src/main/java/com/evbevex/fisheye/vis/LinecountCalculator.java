/*
 * Finds revisions under a directory, or at a file path, optionally limited by branch, head-only
 * and authors, and reports each revision's start date, end date and line total to a Visitor. A
 * full collection first visits the branch or trunk "tail" revisions. For CVS branches it then
 * visits origin revisions from before the branch point, clamped to the earliest tail date. An
 * incremental trunk update from a date first reports new end dates for revisions already counted,
 * then visits revisions dated after it. setParams must be called first, and visitData does the
 * per-revision record lookups both paths share.
 */
package com.evbevex.fisheye.vis;

import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.infinitydb.query3.AndQuery3;
import com.evbevex.fisheye.infinitydb.query3.AnyLongRangeQuery3;
import com.evbevex.fisheye.infinitydb.query3.NotQuery3;
import com.evbevex.fisheye.infinitydb.query3.OrQuery3;
import com.evbevex.fisheye.infinitydb.query3.Query3;
import com.evbevex.fisheye.infinitydb.query3.TermQuery3;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.lucene.LuceneConnection;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.impl.CommonQuery3Helper;
import com.evbevex.fisheye.rep.impl.CommonSchema;
import com.evbevex.obfuscate.idbk4ui8v._Cu;
import com.evbevex.obfuscate.idbk4ui8v._ItemSpace;

import java.io.IOException;
import java.util.Iterator;

public class LinecountCalculator {
    private QueryParams params = null;

    // for updates, line count data
    public interface DataVisitor {
        public void visit(int revid, long t0, long t1,
                int total, int added, int removed) throws DbException;
    }

    
    /**
     * Feeds a LinecountCollator: origin points are added with 0 as the last argument and tail
     * points with 1, while an end-date update moves the collator's end point.
     */
    public static class StandardVisitor implements Visitor {
        private final LinecountCollator lc;

        public StandardVisitor(final LinecountCollator lc) {
            this.lc = lc;
        }
        public void visit(final int revid, final long t0, final long t1,
                final int total, final boolean isOrigin) throws DbException {
            if (isOrigin) {
                this.lc.addDatapoint(t0, t1, total, 0);
            } else {
                this.lc.addDatapoint(t0, t1, total, 1);
            }
        }
        public void updateEndDate(final int revid, final long t0, final long t1,
                final int total) throws DbException {
            lc.updateEndPoint(t1, total);
        }
    }
    
    public interface Visitor {
        public void visit(final int revid, final long t0, final long t1,
                final int total, final boolean isOrigin) throws DbException;

        public void updateEndDate(final int revid, final long t0, final long t1,
                final int total)
                throws DbException;
    }

    public LinecountCalculator() {
    }

    public void setParams(final QueryParams params) {
        checkParams(params);
        this.params = params;
    }
    /**
     * Run again by both collect and update because params starts as null until setParams is
     * called.
     */
    private void checkParams(final QueryParams params) {
        if (params == null) {
            throw new IllegalArgumentException("QueryParams must not be null");
        }
    }

    public QueryParams getParams() {
        return params;
    }

    /**
     * Only queries without a branch support incremental updates. Calling this before setParams
     * throws NullPointerException.
     */
    public boolean incrementalUpdateSupported() {
        return params.getBranch() == null;
    }

    /**
     * Full collection over the configured params, with every point passed to v.
     */
    void collectLineCounts(
            final RepositoryEngine rep, final Visitor v)
            throws DbException {
        checkParams(params);
        LuceneConnection conn = rep.getLuceneConnection();
        RevisionCache cache = rep.getRevisionCache();
        _ItemSpace db = cache.getInfDb().get();
        AndQuery3 originQuery = null;
        // A null path counts as a directory, so the under-directory query is used.
        boolean isDir = params.getPath() == null || cache.isDir(params.getPath());
        boolean isCvs = cache.getRepositoryType().equals("cvs");
        String branch = params.getBranch();
        // Only CVS branch queries get an origin query: revisions tagged with this branch's branch
        // point, added later as origin points.
        if (isCvs && branch != null) {
            originQuery = getBasicQuery(isDir,cache.isCaseSensitive());
            originQuery.addClause(new TermQuery3(
                    CommonSchema.E_BP_ON_BRANCH_TO_REVID,
                    branch, null));
        }

        AndQuery3 tailQuery = getBasicQuery(isDir,cache.isCaseSensitive());
        // A branch query matches branch revisions per makeBranchQuery; without a branch only
        // trunk-like revisions are matched.
        if (branch != null) {
            tailQuery.addClause(makeBranchQuery(isCvs,branch));
        } else {
            tailQuery.addClause(
                    CommonQuery3Helper.findTrunkLikeRevisionQuery());
        }
        collectLineCounts(
                db, conn, originQuery, branch, tailQuery, v);
    }

    /**
     * For CVS only revisions modified on the branch match; other repository types also match
     * revisions present but unmodified on it.
     */
    private Query3 makeBranchQuery(final boolean CVS, final String branch) {
        TermQuery3 t = new TermQuery3(
                CommonSchema.E_MOD_ON_BRANCH_TO_REVID,
                branch, null);
        if (CVS) {
            return t;    
        }
        OrQuery3 q = new OrQuery3();
        q.addClause(t);
        q.addClause(new TermQuery3(
                CommonSchema.E_UNMOD_ON_BRANCH_TO_REVID,
                branch, null));
        return q;
    }

    /**
     * update to events newer than fromDate,
     * update a point for a revision we have before fromDate but whose
     * enddate changed to after fromDate.
     * Assign new datapoints to visitor.
     * @param rep
     * @param fromDate
     * @param v
     * @throws DbException
     */
    public void updateLineCounts(
            final RepositoryEngine rep,
            final long fromDate,
            final Visitor v) throws DbException {
        checkParams(params);
        if (!incrementalUpdateSupported()) {
            throw new IllegalArgumentException("incremental update not supported for " + params);
        }
        LuceneConnection conn = rep.getLuceneConnection();
        RevisionCache cache = rep.getRevisionCache();
        _ItemSpace db = cache.getInfDb().get();
        boolean isDir = params.getPath() == null || cache.isDir(params.getPath());
        try {
            // First pass: trunk revisions not dated after fromDate but whose end date is, i.e.
            // already counted and alive at fromDate. Their points exist, so only updateEndDate is
            // sent.
            AndQuery3 subtractExtantQuery = getBasicQuery(isDir,cache.isCaseSensitive());
            subtractExtantQuery.addClause(CommonQuery3Helper.findTrunkLikeRevisionQuery());
            // == extant at fromDate, we subtract before we update with recent history
            subtractExtantQuery.addClause(new NotQuery3(new AnyLongRangeQuery3(
                    CommonSchema.E_DATE_TO_REVID,
                    fromDate, false, Long.MAX_VALUE, true)));
            subtractExtantQuery.addClause(new AnyLongRangeQuery3(
                    CommonSchema.E_DATE_END_TO_REVID,
                    fromDate, false, Long.MAX_VALUE, true));
            _ItemSpace subtractExtantSpace = subtractExtantQuery.asItemSpace(db, conn);
            visitData(db, subtractExtantSpace, null, new DataVisitor() {
                public void visit(final int revid, final long t0, final long t1,
                        final int total, final int added, final int removed)
                        throws DbException {
                    // only revisions that have since ended
                    if (t1 != Long.MAX_VALUE) {
                        v.updateEndDate(revid, t0, t1, total);
                    }
                }
            });
        } catch(IOException e) {
            throw new DbException(e);
        }
        // Second pass: trunk revisions dated after fromDate become new tail points. There is no
        // origin query and no branch point, so end dates come from A_DATE_END.
        AndQuery3 tailQuery = getBasicQuery(isDir,cache.isCaseSensitive()); // no branch filtering
        tailQuery.addClause(CommonQuery3Helper.findTrunkLikeRevisionQuery());
        tailQuery.addClause(new AnyLongRangeQuery3(
                CommonSchema.E_DATE_TO_REVID,
                fromDate, false, Long.MAX_VALUE, true));
        collectLineCounts(
                db, conn, null, null, tailQuery, v);
    }

    /**
     * Adds the path filter with the repository's case sensitivity. When head-only is set, it also
     * adds the head-in-branch term, or the head-in-any-branch term without a branch. A non-empty
     * author list adds an OR over its non-null authors.
     */
    private AndQuery3 getBasicQuery(final boolean ISDIR, final boolean sensitive) {
        AndQuery3 q;
        if (ISDIR) {
            q = CommonQuery3Helper.findRevisionsUnderDirQuery3(params.getPath(),
                    sensitive);
        } else {
            q = CommonQuery3Helper.findRevisionsAtPathQuery3(params.getPath(), sensitive);
        }
        if (params.isHeadOnly()) {
            if (params.getBranch() != null) {
                q.addClause(new TermQuery3(
                        CommonSchema.E_HEAD_IN_BRANCH_TO_REVID,
                        params.getBranch(),
                        null));
            } else {
                q.addClause(new TermQuery3(
                        CommonSchema.E_HEAD_IN_ANY_BRANCH_REVIDS,
                        _Cu.alloc(),
                        null));
            }
        }
        if (!params.getAuthors().isEmpty()) {
            OrQuery3 aq = new OrQuery3();
            for (Iterator iterator = params.getAuthors().iterator(); iterator.hasNext();) {
                String author = (String) iterator.next();
                if (author != null) {
                    aq.addClause(
                            new TermQuery3(
                                    CommonSchema.E_AUTHOR_TO_REVID,
                                    author, null)
                    );
                }
            }
            q.addClause(aq);
        }
        return q;
    }

    /**
     * @param db
     * @param conn
     * @param originQuery if non null, ditch points on this branch before the origin point.
     * @param bp branch whose branch point extent is used for the origin points
     * @param tailQuery
     * @param v
     */
    private static void collectLineCounts(
            final _ItemSpace db,
            final LuceneConnection conn,
            final Query3 originQuery,
            final String bp,
            final Query3 tailQuery,
            final Visitor v) throws DbException {
        try {
            // Forwards each tail revision as a non-origin point and tracks the earliest start date
            // seen.
            class TailVisitor implements DataVisitor {
                long mindate = Long.MAX_VALUE;
                public void visit(final int revid, final long t0, final long t1,
                        final int total, final int added, final int removed)
                        throws DbException {
                    v.visit(revid, t0, t1, total, false );
                    if (t0 < mindate) {
                        mindate = t0;
                    }
                }
            }
            TailVisitor tailv = new TailVisitor();
            _ItemSpace tailSpace = tailQuery.asItemSpace(db, conn);
            visitData(db, tailSpace, null, tailv);
            // mindate still at Long.MAX_VALUE means no tail revision was visited.
            boolean hasTail = (tailv.mindate != Long.MAX_VALUE);

            // Origin points are only gathered when the branch has its own revisions, since they
            // are clamped to the earliest of them.
            if (originQuery != null && hasTail) {
                final long originClampDate = tailv.mindate;
                _ItemSpace originSpace = originQuery.asItemSpace(db, conn);
                // Passing bp makes visitData take each origin's end date from its branch-point
                // extent for this branch instead of its ordinary end date.
                visitData(db, originSpace, bp, new DataVisitor() {
                    public void visit(final int revid, final long t0, final long t1, final int total,
                            final int added, final int removed) throws DbException
                    {
                        // prune if
                        if (t1 < originClampDate) {
                            // origin ends before the tail chain was origined
                            // further up the chain
                            return;
                        }
                        // For example, with the clamp at 500, an origin starting at 100 is moved
                        // to 499 and one starting at 600 keeps 600; origins ending before 500 were
                        // already dropped.
                        long t0b = Math.max(t0, originClampDate - 1); // poke LC a little
                        
                        v.visit(revid, t0b, t1, total, true);
                    }
                });
            } // else there is no origin data to include
        } catch(IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * For each revision id, looks up its date, then its end date (or its branch-point extent for
     * bp), then its line data. The visitor is called only when all three are found. A missing date
     * or end date logs a warning, while missing line data is skipped silently.
     */
    public static void visitData(final _ItemSpace db,
            final _ItemSpace revids,
            final String bp, final DataVisitor v) throws IOException,
            DbException {
        _Cu cu = _Cu.alloc();
        _Cu data = _Cu.alloc();
        data.append(CommonSchema.RevInfo.ENTITY);
        // Marks the end of the entity prefix; every lookup truncates back to it and appends the
        // revision id and attribute, so one buffer serves all lookups.
        int datap0 = data.length();
        while (revids.next(cu)) {
            // The revision id is the first long of each result, narrowed to int.
            int revid = (int) cu.longAt(0);
            data.setLength(datap0)
                    .append(revid)
                    .append(CommonSchema.RevInfo.A_DATE);
            int pl = data.length();
            // When the lookup succeeds, the value is read at pl, just past the appended key
            // prefix.
            if (db.next(data, pl)) {
                long date = data.longAt(pl);
                data.setLength(datap0)
                        .append(revid);

                if (bp == null) {
                    data.append(CommonSchema.RevInfo.A_DATE_END);
                } else {
                    data.append(CommonSchema.RevInfo.A_BRANCH_POINT_EXTENT)
                    .append(bp);
                }
                pl = data.length();
                if (db.next(data, pl)) {
                    long dateEnd = data.longAt(pl);
                    data.setLength(datap0)
                            .append(revid)
                            .append(CommonSchema.RevInfo.A_LINEDATA);
                    pl = data.length();
                    if (db.next(data, pl)) {
                        // Total, added and removed are stored one after another, and skipLong
                        // advances past each one.
                        int total = (int) data.longAt(pl);
                        pl = data.skipLong(pl);
                        int added = (int) data.longAt(pl);
                        pl = data.skipLong(pl);
                        int removed = (int) data.longAt(pl);
                        v.visit(revid, date, dateEnd, total, added, removed);
                    }
                    // missing line data
                } else {
                    Logs.APP_LOG.warn("no dateEnd stored for revid " + revid);
                }
            } else {
                Logs.APP_LOG.warn("no date stored for revid " + revid);
            }
        }
    }
}
