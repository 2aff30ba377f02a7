package com.evbevex.crucible.notification;

import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.crucible.model.Comment;
import com.evbevex.crucible.model.CrucibleUser;
import com.evbevex.crucible.model.Review;
import com.evbevex.fisheye.logging.Logs;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * Singleton mechanism for generating notifications and processing them.
 * Emails are sent by a timer task in a separate transaction from the one in which
 *  the notifications are generated.
 * Note: if a CrucibleUser is deactivated and still attached as a Reviewer to the review, send no emails.
 * If the actioner is a reviewer, and he opted not to be notified if he were the actioner, don't send him a copy.
 */
public class NotificationManager {

    /**
     * Shared instance; the timer is started and stopped through it.
     */
    public static final NotificationManager INSTANCE = new NotificationManager();

    /**
     * Type codes are stored with each notification, so existing values must not be renumbered.
     */
    public static final Integer TYPE_NONE = new Integer(0);
    public static final Integer TYPE_STATE_CHANGE = new Integer(1);
    public static final Integer TYPE_GENERAL = new Integer(2);
    public static final Integer TYPE_REVIEWER_COMPLETE = new Integer(3);
    public static final Integer TYPE_ALL_COMPLETE = new Integer(4);
    public static final Integer TYPE_COMMENTED = new Integer(5);
    public static final Integer TYPE_REPLIED = new Integer(6);
    public static final Integer TYPE_ALL_NO_LONGER_COMPLETE = new Integer(7);
    public static final Integer TYPE_REVIEWER_INCOMPLETE = new Integer(8);

    // wait in between checks for pending notifications, in milliseconds
    private static final long TIMER_INTERVAL = 1000;

    private Timer timer = null;
    private volatile boolean processing = false;

    public NotificationManager() {
    }

    public synchronized void startNotifier() {
        // abort if already running
        if (timer != null) return;

        timer = new Timer("Notifier");
        TimerTask noteRunner = new TimerTask() {
            public void run() {
                try {
                    // The flag lets stopNotifier wait for a run in progress, because cancelling
                    // the Timer does not interrupt a running task.
                    processing = true;
                    processNotifications();
                } catch (Exception e) {
                    // Errors are logged and not rethrown, because an exception escaping a
                    // TimerTask would end the Timer thread and stop all later runs.
                    Logs.APP_LOG.error("Error while processing notifications: ", e);
                } finally {
                    processing = false;
                }
            }
        };
        // A fixed-delay schedule: the first run is after one second, and each later run starts one
        // second after the previous one ended.
        timer.schedule(noteRunner, TIMER_INTERVAL, TIMER_INTERVAL);
        Logs.APP_LOG.info("Notifier started.");
    }

    public synchronized void stopNotifier() {
        Logs.APP_LOG.debug("Stopping " + NotificationManager.class);

        // only if still running
        if (timer != null) {
            // cancel timer
            timer.cancel();

            // wait until timer task can no longer be running
            try {
                // Waits in 250 ms steps until any run in progress has finished. If interrupted, it
                // stops waiting and returns anyway.
                while (processing) {
                    Thread.sleep(250);
                }
            } catch (InterruptedException ignored) {
            }
        }
        timer = null;
        Logs.APP_LOG.debug(NotificationManager.class + " successfully stopped");
    }

    /**
     * Send emails for outstanding notifications.
     */
    private void processNotifications() {
        try {
            HibernateUtil.beginTransaction();

            Logs.CRUC_NTF_LOG.debug("Processing notifications");

            // send immediate email notifications
            Query q = session().createQuery("from Recipient where email = :email");
            q.setInteger("email", DeliverySchedule.IMMEDIATE);
            for (Iterator i = q.list().iterator(); i.hasNext();) {
                Recipient r = (Recipient) i.next();
                r.emailNotification();
            }

            HibernateUtil.commitTransaction();
        } finally {
            // Runs after the commit as well; HibernateUtil has to treat a rollback with no open
            // transaction as harmless.
            HibernateUtil.rollbackTransaction();
        }
    }

    private static Session session() {
        return HibernateUtil.currentSession();
    }

    /**
     * @param user       user whose recipient records to return
     * @param numResults how many results to return
     * @return recipient records of the given user in descending order
     */
    public List getRssNotifications(CrucibleUser user, int numResults) {
        Query q = session().createQuery("from Recipient " +
                "where user = :user " +
                "order by id desc");
        q.setEntity("user", user);
        // Also caps the number of rows the database returns.
        q.setMaxResults(numResults);
        return q.list();
    }

    /**
     * @param since  only notifications created after this date are returned
     * @param numResults how many results to return
     * @return log of Notifications created since the given date (exclusive)
     */
    public List getRecentNotifications(Date since, int numResults) {
        Query q = session()
                .createQuery("from NotificationStore where createDate > :date order by id desc");
        q.setMaxResults(numResults);
        q.setTimestamp("date", since);
        return q.list();
    }

    /**
     * @param numResults how many results to return
     * @return log of most recent note records in descending order
     */
    public List getLatestNotifications(int numResults) {
        Query q = session()
                .createQuery("from NotificationStore order by id desc");

        q.setMaxResults(numResults);
        return q.list();
    }

    /**
     * @param user       CrucibleUser participating in the reviews of the notifications
     * @param numResults how many results to return
     * @return log of most recent note records in descending order,
     * limited to notifications on reviews in which the given user is a participant
     */
    public List getLatestNotifications(CrucibleUser user, int numResults) {
        Query q = session()
                .createQuery("select note from NotificationStore note, ReviewParticipant rp where note.review = rp.ruc.review and rp.ruc.user = :user order by note.id desc");
        q.setMaxResults(numResults);
        q.setEntity("user", user);
        return q.list();
    }

    /**
     * Notify the parties involved in a review that the review has changed states.
     *
     * @param review the review
     * @param user   the CrucibleUser that triggered the change
     */
    public void noteStateChange(Review review, CrucibleUser user) {
        Notification note = new StateNotification(user, review);
        // Saved before doNotify so the Recipient rows can refer to its id.
        session().save(note);
        note.doNotify();
    }

    /**
     * Notify the parties involved in a review that a general note was sent out.
     *
     *
     * @param review  the review
     * @param user    the sender of the message
     * @param to      the recipient of the message, null for everybody
     * @param message the message itself
     */
    public void noteGeneralMsg(Review review, CrucibleUser user, CrucibleUser to, String message) {
        Notification note = new GeneralNotification(user, review, message);
        session().save(note);
        // A null "to" sends the note to all roles; a given user receives it alone, without the
        // active and self-notification checks.
        if (to == null) {
            note.doNotify();
        } else {
            note.doNotify(to);
        }
    }

    /**
     * Notify the parties involved that a reviewer has completed his part of the review
     *
     * @param review the review the reviewer has completed
     * @param user   the reviewer who has completed the review
     */
    public void noteReviewerComplete(Review review, CrucibleUser user) {
        Notification note = new CompletedNotification(user, review);
        session().save(note);
        note.doNotify();
    }

    /**
     * Notify the parties involved that all the reviewers have completed the review
     *
     * @param review the review that has been completed
     * @param user   the user whose completion tipped the review into total completion
     */
    public void noteAllComplete(Review review, CrucibleUser user) {
        Notification note = new AllCompletedNotification(user, review);
        session().save(note);
        note.doNotify();
    }

    /**
     * Notify the parties involved that the review is no longer completed by all the reviewers
     *
     * @param review the review that is no longer complete
     * @param user   the user whose action made the review no longer complete
     */
    public void noteAllNoLongerComplete(Review review, CrucibleUser user) {
        Notification note = new AllNoLongerCompletedNotification(user, review);
        session().save(note);
        note.doNotify();
    }

    /**
     * Notify the parties involved that the comment has been made
     *
     * @param review  the review on which to comment
     * @param comment the comment
     */
    public void noteCommented(Review review, Comment comment) {
        // never notify on draft stage
        if (!review.getState().isDraftState()) {
            Notification note = new CommentNotification(review, comment);
            session().save(note);
            note.doNotify();
        }
    }

    /**
     * Notify the parties involved that a reply has been made to an existing comment
     *
     * @param review  the review on which to comment
     * @param comment the original comment
     * @param reply   the reply
     */
    public void noteReplied(Review review, Comment comment, Comment reply) {
        // never notify on draft stage
        if (!review.getState().isDraftState()) {
            Notification note = new ReplyNotification(review, comment, reply);
            session().save(note);
            note.doNotify();
        }
    }

    /**
     * Notify the parties involved that this reviewer has uncompleted his part of the review
     *
     * @param review the review the reviewer has uncompleted
     * @param user   the reviewer who has uncompleted the review
     */
    public void noteReviewerIncomplete(Review review, CrucibleUser user) {
        Notification note = new UncompletedNotification(user, review);
        session().save(note);
        note.doNotify();
    }

}
