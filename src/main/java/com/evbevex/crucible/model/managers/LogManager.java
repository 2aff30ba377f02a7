package com.evbevex.crucible.model.managers;

import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.crucible.model.LogItem;
import com.evbevex.crucible.model.StateChangeLog;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * Stores and retrieves log items and review state changes.
 */
public class LogManager {

    private static Session session() {
        return HibernateUtil.currentSession();
    }

    /**
     * Log a message about an event.
     *
     * @param message the message that describes the event
     */
    public static void log(String message) {
        Session session = HibernateUtil.currentSession();

        session.save(new LogItem(message));
    }

    /**
     * Retrieve a list of all log items
     *
     * @return uncheckedList(List<LogItem>)
     */
    public static List<LogItem> getLogs() {
        List logs = session().createQuery("from LogItem").list();
        // Copied into a LinkedList wrapped by checkedList: the caller may modify it, and adding
        // anything but a LogItem throws ClassCastException.
        return (List<LogItem>) Collections.checkedList(new LinkedList(logs), LogItem.class);
    }

    /**
     * Retrieve a list of log items ordered by creation date
     *
     * @param limit  number of log items to retrieve
     * @param desc   will retrieve a list of the most recent items if true else will retrieve the first 'limit'
     *               log items.
     * @return uncheckedList(List<LogItem>)
     */
    public static List<LogItem> getLogs(int limit, boolean desc) {
        // Only the literal "desc" or "asc" is appended, so the query text takes no caller input.
        // limit caps rows after ordering: desc true with limit 10 gives the ten newest items.
        Query q = session().createQuery("select logItem from LogItem as logItem order by logItem.createDate " + (desc ? "desc" : "asc"));
        q.setMaxResults(limit);
        List logs = q.list();
        return (List<LogItem>) Collections.checkedList(new LinkedList(logs), LogItem.class);
    }

    /**
     * Retrieve a list of log items ordered by creation date that match the key
     *
     * @param limit  number of log items to retrieve
     * @param desc   will retrieve a list of the most recent items if true else will retrieve the first 'limit'
     *               log items.
     * @param like   match on this string in the model. Note the string needs to be in LIKE syntax, i.e. '%xyz%'
     * @return uncheckedList(List<LogItem>)
     */
    public static List<LogItem> getLogs(int limit, boolean desc, String like) {
        // like is bound as a parameter and matched as given, so the caller supplies the %
        // wildcards: "%xyz%" matches items containing xyz, while "xyz" alone matches only an item
        // equal to it.
        Query q = session().createQuery("select logItem from LogItem as logItem Where logItem.item like :match order by logItem.createDate " + (desc ? "desc" : "asc"));
        q.setString("match", like);
        q.setMaxResults(limit);
        List logs = q.list();
        return (List<LogItem>) Collections.checkedList(new LinkedList(logs), LogItem.class);
    }

    // --------------------------------------StateChangeLog

    public static void logStateChange(String newState, Integer reviewId) {
        StateChangeLog log = new StateChangeLog(newState, reviewId);
        // the review's previous state change ends now (ReviewManager.processLogRecords reads this)
        Query q = session().createQuery("update StateChangeLog set superseded = :time where reviewId = :review and superseded is null");
        q.setTimestamp("time", log.getTimeStamp());
        q.setInteger("review", reviewId);
        q.executeUpdate();
        session().save(log);
    }

    public static List<StateChangeLog> getStateChanges(boolean descending) {
        // No limit is set: every state change is loaded.
        Query q = session().createQuery("select stateChange from StateChangeLog as stateChange order by stateChange.timeStamp " + (descending ? "desc" : "asc"));
        List logs = q.list();
        return (List<StateChangeLog>) Collections.checkedList(new LinkedList(logs), StateChangeLog.class);
    }

    public static List<StateChangeLog> getStateChanges(Integer reviewId, boolean descending) {
        Query q = session().createQuery("select stateChange from StateChangeLog as stateChange Where stateChange.reviewId = :match order by stateChange.timeStamp " + (descending ? "desc" : "asc"));
        // reviewId is unboxed for setInteger, so a null reviewId throws NullPointerException.
        q.setInteger("match", reviewId);
        List logs = q.list();
        return (List<StateChangeLog>) Collections.checkedList(new LinkedList(logs), StateChangeLog.class);
    }
}
