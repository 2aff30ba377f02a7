/*
 * Looks up, creates and deletes ReviewParticipant rows, which pair a review with a user through
 * the ruc component, in the current Hibernate session. createParticipant reuses getByUser, so it
 * does not add a second participant for a user already on the review.
 */
package com.evbevex.crucible.model.managers;

import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.crucible.model.CrucibleUser;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.ReviewParticipant;

import org.hibernate.Query;
import org.hibernate.Session;

public class ParticipantManager {

    private static Session session() {
        return HibernateUtil.currentSession();
    }

    public static ReviewParticipant getById(Integer id) {
        return (ReviewParticipant) session().get(ReviewParticipant.class, id);
    }

    public static ReviewParticipant getByUser(Review review, CrucibleUser user) {
        // A null user short-circuits to null without querying.
        if (user == null) {
            return null;
        }
        Query q = session().createQuery("select p from ReviewParticipant p where p.ruc.review = :review and p.ruc.user = :user ");
        q.setEntity("review", review);
        q.setEntity("user", user);
        return (ReviewParticipant) q.uniqueResult();
    }

    /**
     * With a null user the lookup yields null, so a participant with no user is saved on every
     * call.
     */
    public static ReviewParticipant createParticipant(Review review, CrucibleUser user) {
        ReviewParticipant p = getByUser(review, user);
        if (p != null) {
            return p;
        }
        p = new ReviewParticipant();
        p.setReview(review);
        p.setUser(user);
        session().save(p);
        return p;
    }

    public static void deleteParticipant(ReviewParticipant p) {
        session().delete(p);
    }

}
