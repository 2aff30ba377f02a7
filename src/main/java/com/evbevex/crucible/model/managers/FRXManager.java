package com.evbevex.crucible.model.managers;

import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.crucible.model.FileRevision;
import com.evbevex.crucible.model.FileRevisionExtraInfo;
import com.evbevex.crucible.model.Review;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * Lookups and creation of FileRevisionExtraInfo, reached through its frr pair of review and file
 * revision.
 */
public class FRXManager {
    private static Session session() {
        return HibernateUtil.currentSession();
    }

    public static FileRevisionExtraInfo getByPermaId(String permaId) {
        return getById(FileRevisionExtraInfo.getIdFromPermaId(permaId));
    }

    public static FileRevisionExtraInfo getById(Integer id) {
        // A null id returns null without a query; getByPermaId relies on this when no id can be
        // taken from the perma id.
        return (id == null) ? null : (FileRevisionExtraInfo) session().get(FileRevisionExtraInfo.class, id);
    }

    public static FileRevisionExtraInfo createAndAddFRX(FileRevision fr, Review review) {
        // Get-or-create keeps at most one FRX per review and file revision, which getFRExtraInfo
        // needs because uniqueResult throws on more than one match.
        FileRevisionExtraInfo frx = getFRExtraInfo(fr, review);
        if (frx == null) {
            frx = new FileRevisionExtraInfo(review, fr, new Date());
            // The review's collection is updated along with the save, so the loaded review sees
            // the new FRX without a reload.
            review.getFrxs().add(frx); // bidirectional wire
            session().save(frx);
        }
        return frx;
    }

    /**
     * Finds the existing FRX for the given file revision in the review, or null if there is none.
     */
    public static FileRevisionExtraInfo getFRExtraInfo(FileRevision fr, Review review) {
        Query q = session().createQuery("select frx from FileRevisionExtraInfo frx where frx.frr.review = :review and frx.frr.fileRevision = :fr");
        q.setEntity("review", review);
        q.setEntity("fr", fr);
        return (FileRevisionExtraInfo) q.uniqueResult();
    }

    public static List<FileRevisionExtraInfo> getFRExtraInfos(FileRevision fr) {
        Query q = session().createQuery("select frx from FileRevisionExtraInfo frx where frx.frr.fileRevision = :fr");
        q.setEntity("fr", fr);
        return q.list();
    }

    public static List<FileRevisionExtraInfo> getFRExtraInfos(String path, Review review) {
        Query q = session().createQuery("select frx from FileRevisionExtraInfo frx where frx.frr.review = :review and frx.frr.fileRevision.spr.path = :path");
        q.setEntity("review", review);
        q.setString("path", path);
        return q.list();
    }

    public static void delete(FileRevisionExtraInfo frx) {
        session().delete(frx);
    }

    /**
     * Get the FRXs for a review
     *
     * @param review the Review to get the associated FRXs for
     * @return uncheckedList(List<FileRevisionExtraInfo>)
     */
    public static List getFRXs(Review review) {
        return getFRXs(review, null, false);
    }


    /**
     * Get the FRXs for a review that has a timestamp less than or equal to 'whenAdded'. If 'before' is false then
     * return the FRXs that have a timestamp that is greater than or equal to 'whenAdded'
     *
     * @param review     the Review to get the associated FRXs for
     * @param whenAdded  the time stamp
     * @param before     is read as before or at (when true) and after or at in when false
     * @return uncheckedList(List<FileRevisionExtraInfo>)
     */
    public static List getFRXs(Review review, Date whenAdded, boolean before) {
        String qstr = "select frx from FileRevisionExtraInfo frx where frx.frr.review = :review";
        if (whenAdded != null) {
            // With whenAdded null, no time filter is added and before is ignored. Both bounds are
            // inclusive, so an FRX stamped exactly at whenAdded is in both the before and the
            // after lists.
            qstr += " and frx.whenAdded " + (before ? "<=" : ">=") + " :timeStamp";
        }
        Query q = session().createQuery(qstr);
        q.setEntity("review", review);
        if (whenAdded != null) {
            q.setTimestamp("timeStamp", whenAdded);
        }
        List l = q.list();
        // Read-only view of the query result.
        return Collections.unmodifiableList(l);
    }

    public static List<FileRevision> getFileRevisions(Review review) {
        Query q = session().createQuery("select fr from FileRevisionExtraInfo frx, FileRevision fr where frx.frr.review = :review and fr = frx.frr.fileRevision");
        q.setEntity("review", review);
        // Copied into a LinkedList so caller edits leave the query result alone; checkedList makes
        // adding anything but a FileRevision throw ClassCastException. The query sets no order.
        return (List<FileRevision>) Collections.checkedList(new LinkedList(q.list()), FileRevision.class);
    }
}
