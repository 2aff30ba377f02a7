/*
 * Turns changes to review file-revision links into reindex work. Saving or deleting a
 * FileRevisionExtraInfo, flushing one whose frr property is present, or flushing a Review whose
 * stateName changed sends the affected records through updatedFrr. For each repository-backed file
 * revision not yet seen for that review, updatedFrr saves a CrucibleReindexMessage through the
 * session and records the repository name. afterTransactionCompletion then requests an incremental
 * Crucible scan from each recorded repository. setSession must be called before any callback
 * reaches updatedFrr.
 */
package com.evbevex.crucible.hibernate;

import com.evbevex.crucible.fisheye.CrucibleReindexMessage;
import com.evbevex.crucible.model.FileRevision;
import com.evbevex.crucible.model.FileRevisionExtraInfo;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.revision.source.Source;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config.RepositoryManager;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.util.CompareUtil;

import java.io.Serializable;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.hibernate.EmptyInterceptor;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.type.Type;

public class AuditInterceptor extends EmptyInterceptor {
    private Session session;
    /**
     * Repository names collected by updatedFrr and scanned after a transaction completes.
     */
    private Set<String> repnames = new HashSet<String>();
    // Review -> Set<FileRevision>
    private final Map<Review, Set<FileRevision>> changedRevisions = new LinkedHashMap<Review, Set<FileRevision>>();

    public void setSession(Session session) {
        this.session = session;
    }


    /**
     * Returning false tells Hibernate the state arrays were not modified.
     */
    public boolean onFlushDirty(Object entity, Serializable id, Object[] currentState, Object[] previousState, String[] propertyNames, Type[] types) {

        if (entity instanceof FileRevisionExtraInfo) {
            FileRevisionExtraInfo frx = (FileRevisionExtraInfo) entity;
            frxChanged(frx, propertyNames, currentState, previousState);
        }
        if (entity instanceof Review) {
            Review review = (Review) entity;
            reviewChanged(review, currentState, previousState, propertyNames);
        }
        return false;
    }

    /**
     * A delete has no later state, so the deleted record's frr is passed as the current value with
     * no previous value.
     */
    public void onDelete(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) {

        if (entity instanceof FileRevisionExtraInfo) {
            FileRevisionExtraInfo frx = (FileRevisionExtraInfo) entity;
            frxChanged(frx, propertyNames, state, null);
        }

    }

    public boolean onSave(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) {

        if (entity instanceof FileRevisionExtraInfo) {
            FileRevisionExtraInfo frx = (FileRevisionExtraInfo) entity;
            frxChanged(frx, propertyNames, state, null);
        }
        return false;
    }

    /**
     * The transaction argument is not consulted, so the scan is requested after rollbacks as well
     * as commits.
     */
    public void afterTransactionCompletion(Transaction transaction) {
        if (repnames.isEmpty()) {
            return;
        }
        RepositoryManager rm = AppConfig.getsConfig().getRepositoryManager();
        for (String repname : repnames) {
            RepositoryHandle rh = rm.getRepository(repname);
            if (rh == null) {
                Logs.APP_LOG.warn("could not find repository " + repname);
                continue;
            }
            Logs.APP_LOG.debug("Requesting Crucible scan for " + rh.getName());
            rh.requestCrucibleIncrementalScan();
        }
    }

    private void reviewChanged(Review review, Object[] currentState, Object[] previousState, String[] propertyNames) {
        for (int i = 0; i < propertyNames.length; i++) {
            String prop = propertyNames[i];
            // Only a differing stateName counts, so a flush that changes other properties leaves
            // both values equal and records nothing.
            if ("stateName".equals(prop)) {
                String newState = (String) currentState[i];
                String prevState = (String) previousState[i];
                if (!CompareUtil.equals(newState, prevState)) {
                    reviewStateChanged(review);
                }
            }
        }

    }

    private void frxChanged(FileRevisionExtraInfo frx, String[] propertyNames, Object[] currentState, Object[] previousState) {
        Review review = frx.getReview();
        for (int i = 0; i < propertyNames.length; i++) {
            String prop = propertyNames[i];
            // Both the new and the old frr are recorded so that each linked file revision is
            // reindexed; previousState is null for saves and deletes.
            if ("frr".equals(prop)) {
                updatedFrr(review, (FileRevisionExtraInfo) currentState[i]);
                if (previousState != null) {
                    updatedFrr(review, (FileRevisionExtraInfo) previousState[i]);
                }
            }
        }
    }

    private void reviewStateChanged(Review review) {
        // Each extra-info record is passed as the frr argument itself, so its own file revision is
        // recorded under the review.
        for (FileRevisionExtraInfo frx : review.getFrxs()) {
            updatedFrr(review, frx);
        }
    }

    /**
     * Incomplete records are logged and skipped rather than thrown.
     */
    private void updatedFrr(Review review, FileRevisionExtraInfo frr) {
        if (frr == null) {
            Logs.APP_LOG.warn("FRX has null frr");
            return;
        }
        if (review == null) {
            Logs.APP_LOG.warn("FRX has null review");
            return;
        }
        FileRevision fr = frr.getFileRevision();
        if (fr == null) {
            Logs.APP_LOG.warn("frr had null file revision");
            return;
        }
        String sourceName = fr.getSourceName();
        // Non-repository sources need no scan and produce no message.
        if (!Source.isRepositorySource(sourceName)) {
            return;
        }

        // Dedup per review: if the old and new frr share one FileRevision, the second call returns
        // here and only one message is saved. This depends on the equality of Review and
        // FileRevision.
        Set<FileRevision> alreadySeen = changedRevisions.get(review);
        if (alreadySeen == null) {
            alreadySeen = new HashSet<FileRevision>();
            changedRevisions.put(review, alreadySeen);
        } else if (alreadySeen.contains(fr)) {
            return;
        }
        alreadySeen.add(fr);

        String repname = Source.getRepositorySourceIdentifier(sourceName);
        if (Logs.APP_LOG.isDebugEnabled()) {
            Logs.APP_LOG.debug("log fr update " + review.getPermaId() + " " + repname + " " + fr.getRevInfoKey());
        }

        repnames.add(repname);
        CrucibleReindexMessage update = new CrucibleReindexMessage();
        update.setReview(review);
        update.setFileRevision(fr);
        session.save(update);
    }
}
