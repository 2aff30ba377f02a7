/*
 * Static helpers that read, create and delete RevisionComment entities through the session
 * HibernateUtil.currentSession supplies, so every call works in that shared session and whatever
 * transaction the caller has open. Creation first looks for an existing row with the same comment
 * and revision and reuses it, keeping one RevisionComment per pair.
 */
package com.evbevex.crucible.model.managers;

import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.crucible.model.Comment;
import com.evbevex.crucible.model.FileRevision;
import com.evbevex.crucible.model.FileRevisionExtraInfo;
import com.evbevex.crucible.model.RevisionComment;

import java.util.Date;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

public class RevisionCommentManager {

  private static Session session() {
    return HibernateUtil.currentSession();
  }

  /**
   * Create and return the RevisionComment; or return it if it already exists.
   */
  public static RevisionComment createAndAddRevisionComment(Comment comment,
                                                            FileRevisionExtraInfo frx,
                                                            FileRevision revision) {
    // Returning the existing match keeps the comment and revision pair unique; frx is then neither
    // updated nor compared with it.
    RevisionComment rc = getRevisionComment(comment, revision);
    if (rc != null) {
      return rc;
    }
    rc = new RevisionComment(frx);
    rc.setComment(comment);
    rc.setRevision(revision);
    rc.setCreateDate(new Date());

    // The new comment is added to frx's collection before it is saved in the current session.
    frx.addRevisionComment(rc);
    session().save(rc);
    return rc;
  }

  public static RevisionComment getById(Integer id) {
    return (RevisionComment) session().get(RevisionComment.class, id);
  }


  private static RevisionComment getRevisionComment(Comment comment, FileRevision revision) {
    Query q = session()
            .createQuery("select rc from RevisionComment rc where rc.comment = :comment and rc.revision = :revision");
    q.setEntity("comment", comment);
    q.setEntity("revision", revision);
    // uniqueResult yields null when nothing matches and throws if more than one row does.
    return (RevisionComment) q.uniqueResult();
  }


  public static List getRevisionComments() {
    return session().createQuery("from RevisionComment").list();
  }

  public static void deleteRevisionComment(RevisionComment rc) {
    session().delete(rc);
  }
}
