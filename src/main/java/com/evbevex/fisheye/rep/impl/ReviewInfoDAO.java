/*
 * Keeps the repository's review index in the database behind dbh in step with Crucible's Hibernate
 * data, recording for each revision which reviews include it and whether any closed, open or draft
 * review contains it. slurp runs one Hibernate transaction and hands the session to doSlurp, which
 * picks a full rebuild or an incremental pass from the stored cru.version property and the
 * caller's reindex flag. The rebuild clears the index through blowaway, drops pending reindex
 * messages and re-inserts one set of entries per FileRevisionExtraInfo row through
 * addRevisionToReview. The incremental pass replays each pending CrucibleReindexMessage through
 * processRevision and then deletes it. doSlurp commits dbh, and slurp's finally block calls
 * dbh.rollback whatever the outcome.
 */
package com.evbevex.fisheye.rep.impl;

import com.evbevex.crucible.fisheye.CrucibleReindexMessage;
import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.crucible.hibernate.TxHelper;
import com.evbevex.crucible.model.FileRevision;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.State;
import com.evbevex.crucible.model.managers.FRXManager;
import com.evbevex.crucible.model.managers.ReviewManager;
import com.evbevex.crucible.model.managers.StateManager;
import com.evbevex.crucible.revision.source.Source;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.infinitydb.InfinityDbHandle;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryStatus;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.fisheye.util.Timer;
import com.evbevex.obfuscate.idbk4ui8v._Cu;
import com.evbevex.obfuscate.idbk4ui8v._EntityClass;
import com.evbevex.obfuscate.idbk4ui8v._k4ui8vIDB;

import java.io.IOException;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;

public class ReviewInfoDAO {

    /**
     * State names grouped by metastate and read once at construction; processRevision passes each
     * group to ReviewManager to count the reviews in that group that contain a revision.
     */
    private final String[] closedStates = StateManager.INSTANCE.getClosedStateNames();
    private final String[] openStates = StateManager.INSTANCE.getOpenStateNames();
    private final String[] draftStates = StateManager.INSTANCE.getDraftStateNames();

    private final InfinityDbHandle dbh;
    private final CommonRevInfoDAO rdao;
    private final String repname;
    private final CommonUtilDAO util;
    private final RepositoryStatus status;

    /**
     * Stored under cru.version when a rebuild starts; doSlurp compares the stored value with 1 to
     * decide whether the existing index can be updated incrementally.
     */
    private static final int CACHE_VER = 1;

    public ReviewInfoDAO(InfinityDbHandle dbh, CommonRevInfoDAO rdao, String repname, RepositoryStatus status) {
        this.dbh = dbh;
        this.rdao = rdao;
        this.repname = repname;
        this.status = status;
        // CommonUtilDAO works on the same handle as this class, so the cru.version property it
        // holds goes into the same commit as the index entries.
        this.util = new CommonUtilDAO(dbh, rdao.getStringTables());
    }

    /**
     * Returns true when index data changed. If no Hibernate session can be had, the failure is
     * logged at info level, nothing is indexed, false is returned and the status message is still
     * cleared. A HibernateException during the pass becomes a DbException. The finally block rolls
     * back dbh, then the Hibernate transaction if it was not committed, then closes the session;
     * an IOException from the dbh rollback is thrown as a DbException and skips both Hibernate
     * cleanup calls.
     */
    public boolean slurp(boolean reindex) throws DbException {
        TxHelper txHelper = new TxHelper();
        try {
            Session session = null;
            try {
                session = HibernateUtil.currentSession();
            } catch(HibernateException e) {
                Logs.APP_LOG.info("Could not get session, skipping slurp",e);
            }
            boolean result = false;
            if (session != null) {
                txHelper.beginTx();
                result = doSlurp(session, reindex);
                // The Hibernate commit makes the deletions of processed reindex messages
                // permanent; it runs after doSlurp, which has already committed the database side.
                txHelper.commitTx();
            }
            status.setMessage(null);
            return result;
        } catch (HibernateException e) {
            throw new DbException(e);
        } finally {
            try {
                dbh.rollback();
            } catch (IOException e) {
                throw new DbException(e);
            }
            txHelper.rollbackTxIfNotCommited();
            txHelper.closeSession();
        }
    }

    private boolean doSlurp(Session session, boolean requestReindex) throws DbException {
        try {
            long ver = util.getLongProperty("cru.version", -1L);
            // Example: on a first run nothing is stored, ver is -1 and a rebuild runs; with a
            // stored 1 and requestReindex false the incremental path runs; any other stored value
            // forces a rebuild.
            boolean reindex = ver != 1 || requestReindex;
            boolean updated;
            if (reindex) {
                util.setLongProperty("cru.version", CACHE_VER);

                updated = true;
                // blowaway is skipped when no version was ever stored (ver -1).
                if (ver != -1)
                    blowaway();
                doFullscan(session);
            } else {
                updated = doIncremental(session);
            }

            // One commit covers the changes of either path, including the cru.version property
            // written above.
            dbh.commit();
            return updated;
        } catch (IOException e) {
            throw new DbException(e);
        }

    }

    /**
     *
     * @param session
     * @return true if updates have been made, false otherwise
     * @throws com.evbevex.fisheye.rep.DbException
     */
    private boolean doIncremental(Session session) throws DbException {
        try {
            Timer timer = new Timer("Review incremental scan for " + repname);

            // pending reindex messages, each deleted once processed
            Query q = session.createQuery(
                    "from CrucibleReindexMessage fru where fru.fileRevision.sourceName = :sourceName " +
                            "order by fru.id asc");
            // Only messages for this repository's source name are read, oldest id first.
            q.setString("sourceName", Source.getRepoSourceName(repname));
            _Cu cu = _Cu.alloc();
            int count = 0;
            for (Object o : q.list()) {
                CrucibleReindexMessage update = (CrucibleReindexMessage) o;
                // The status message is set only when a first message arrives, so an empty queue
                // leaves it as it was.
                if (count == 0) {
                    status.setMessage("Indexing review data.");
                }
                // processRevision recomputes the revision's entries from current Crucible data
                // rather than from the message, so replaying several messages for one revision
                // leads to the same end state.
                processRevision(cu, update.getReview(), update.getFileRevision());
                // The deletion takes effect only when slurp commits the Hibernate transaction.
                session.delete(update);
                ++count;
            }
            Logs.PERF_LOG.debug("indexed " + count + " revision updates.");
            timer.end();
            // True when at least one message was processed, even if processRevision skipped its
            // revision as unknown.
            return count != 0;
        } catch (HibernateException e) {
            throw new DbException(e);
        }

    }

    /**
     * All rows in the db have been deleted. Scan all rows and insert
     * @throws com.evbevex.fisheye.rep.DbException
     */
    private void doFullscan(Session session) throws DbException {
        try {
            status.setMessage("Indexing all review data.");

            Timer timer = new Timer("Review fullscan for " + repname);

            // Pending messages are dropped because this scan reads the current review membership
            // of every revision, which already covers them.
            deleteOldMessages(session);

            // Each row gives path, revision identifier, review id and review state name for one
            // FileRevisionExtraInfo of this repository's source.
            Query q = session.createQuery("select frx.frr.fileRevision.spr.path, " +
                    "   frx.frr.fileRevision.spr.revIdent, " +
                    "   frx.review.id, frx.review.stateName from FileRevisionExtraInfo frx where frx.frr.fileRevision.spr.sourceName = :sourceName" );
            q.setString("sourceName", Source.getRepoSourceName(repname));

            int count = 0;
            _Cu cu = _Cu.alloc();
            for (Object o : q.list()) {
                Object[] rs = (Object[]) o;
                String path = (String) rs[0];
                String revision = (String) rs[1];
                Integer review = (Integer) rs[2];
                String state = (String) rs[3];

                RevInfoKey rik = new RevInfoKey(new Path(path), revision);

                int revid = rdao.getRevId(rik);
                if(revid==-1){
                    // revision not indexed in this repository
                    continue;
                }

                addRevisionToReview(cu, revid, review, state);

                ++count;
                // Progress is reported every 100 indexed rows; skipped rows are not counted.
                if (count % 100 == 0) {
                    status.setMessage("Indexing all review data, " + count + " rows so far.");
                }
            }
            Logs.PERF_LOG.debug("indexed " + count + " Crucible rows.");

            timer.end();
        } catch (HibernateException e) {
            throw new DbException(e);
        }
    }

    /**
     * Deletes the pending reindex messages of this repository.
     *
     * @param session
     */
    private void deleteOldMessages(Session session){
        Query delExisting = session.createQuery(
                    "delete CrucibleReindexMessage where fileRevision in " +
                            "(from FileRevision fr where fr.spr.sourceName = :sourceName)" );
            delExisting.setString("sourceName", Source.getRepoSourceName(repname));
            // Bulk HQL delete; executeUpdate returns the number of rows removed.
            int nDeleted = delExisting.executeUpdate();
            Logs.PERF_LOG.debug("deleted " + nDeleted + " old index messages");

    }
    /**
     * Delete index data for reviews for this repo
     *
     * @throws com.evbevex.fisheye.rep.DbException
     */
    private void blowaway() throws DbException {
        status.setMessage("Removing old review index.");
        try {
            _Cu cu = _Cu.alloc();
            _k4ui8vIDB db = dbh.get();
            // Clears the three metastate subspaces and the review-to-revision subspace, then the
            // review-id attribute of revisions, which removes every kind of entry
            // addRevisionToReview writes.
            cu.clear().append(CommonSchema.E_CLOSEDREVIEW_REVIDS);
            db.deleteSubspace(cu);
            cu.clear().append(CommonSchema.E_OPENREVIEW_REVIDS);
            db.deleteSubspace(cu);
            cu.clear().append(CommonSchema.E_DRAFTREVIEW_REVIDS);
            db.deleteSubspace(cu);
            cu.clear().append(CommonSchema.E_REVIEW_TO_REVID);
            db.deleteSubspace(cu);
            rdao.deleteAttribteOnAllRevisions(CommonSchema.RevInfo.A_REVIEWIDS);
        } catch (IOException e) {
            throw new DbException(e);
        }

    }

    /**
     * Adds the index data for revision 'revid' in review 'reviewid'.
     *
     * @param cu
     * @param revid
     * @throws com.evbevex.fisheye.rep.DbException
     */
    private void addRevisionToReview(_Cu cu, int revid, int reviewid, String reviewState) throws DbException {
        try {
            State state = StateManager.INSTANCE.getStateByName(reviewState);
            _EntityClass metastate = null;

            // Checked in the order closed, open, draft; a state matching none gets no metastate
            // entry but still gets both review links below.
            if (state.isClosedMetaState()) {
                metastate = CommonSchema.E_CLOSEDREVIEW_REVIDS;
            } else if (state.isOpenMetaState()) {
                metastate = CommonSchema.E_OPENREVIEW_REVIDS;
            } else if (state.isDraftMetaState()) {
                metastate = CommonSchema.E_DRAFTREVIEW_REVIDS;
            }

            _k4ui8vIDB db = dbh.get();

            // Example: revision 42 in open review 7 writes E_OPENREVIEW_REVIDS/42,
            // E_REVIEW_TO_REVID/7/42 and E_REVINFO/42/A_REVIEWIDS/7.
            if (metastate != null) {
                // add to the metastate's revids
                cu.clear().append(metastate).append(revid);
                db.insert(cu);
            }
            // add to E_REVIEW_TO_REVID
            cu.clear().append(CommonSchema.E_REVIEW_TO_REVID).append(reviewid).append(revid);
            db.insert(cu);
            // add to rev        
            cu.clear().append(CommonSchema.E_REVINFO).append(revid).append(CommonSchema.RevInfo.A_REVIEWIDS).append(reviewid);
            db.insert(cu);
        } catch (IOException e) {
            throw new DbException(e);
        }
    }


    /**
     * Adds, changes or removes the index data of the revision 'fr'
     * for 'review' and for the review metastates.
     *
     * @param cu
     * @param review
     * @param fr
     *
     * @throws com.evbevex.fisheye.rep.DbException
     */
    private void processRevision(_Cu cu, Review review, FileRevision fr) throws DbException {
        try {
            RevInfoKey rk = fr.getRevInfoKey();
            // A revision that is not indexed in this repository is logged and skipped, and its
            // message is still deleted by the caller.
            int revid = rdao.getRevId(rk);
            if (revid == -1) {
                Logs.APP_LOG.warn("could not find revision " + rk);
                return;
            }

            int reviewid = review.getId();

            // inReview tells whether the revision still belongs to this review in Crucible; it
            // decides both review links, so adding and removing a revision go through the same
            // code.
            boolean inReview = FRXManager.getFRExtraInfo(fr, review)!=null;

            // The metastate flags come from counts over all reviews holding fr, not only this one,
            // so removing fr from one closed review keeps it in E_CLOSEDREVIEW_REVIDS while
            // another closed review still contains it. Example: nClosed 2, nOpen 0 and nDraft 0
            // insert the closed entry and delete the open and draft ones.
            int nClosed = ReviewManager.countReviewsInStateContainingFileRevision(closedStates, fr);
            int nOpen = ReviewManager.countReviewsInStateContainingFileRevision(openStates, fr);
            int nDraft = ReviewManager.countReviewsInStateContainingFileRevision(draftStates, fr);
            

            _k4ui8vIDB db = dbh.get();

            cu.clear().append(CommonSchema.E_REVIEW_TO_REVID).append(reviewid).append(revid);
            insertOrDelete(db, cu, inReview);

            cu.clear().append(CommonSchema.E_REVINFO).append(revid).append(CommonSchema.RevInfo.A_REVIEWIDS).append(reviewid);
            insertOrDelete(db, cu, inReview);

            cu.clear().append(CommonSchema.E_CLOSEDREVIEW_REVIDS).append(revid);
            insertOrDelete(db, cu, nClosed > 0);
            cu.clear().append(CommonSchema.E_OPENREVIEW_REVIDS).append(revid);
            insertOrDelete(db, cu, nOpen > 0);
            cu.clear().append(CommonSchema.E_DRAFTREVIEW_REVIDS).append(revid);
            insertOrDelete(db, cu, nDraft > 0);
        } catch (IOException e) {
            throw new DbException(e);
        }
    }


    /**
     * Inserts the entry when insert is true and deletes it when false, so callers state only
     * whether the entry should exist.
     */
    private void insertOrDelete(_k4ui8vIDB db, _Cu cu, boolean insert) throws IOException {
        if (insert) {
            db.insert(cu);
        } else {
            db.delete(cu);
        }
    }


}
