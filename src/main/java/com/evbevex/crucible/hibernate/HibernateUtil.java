package com.evbevex.crucible.hibernate;

import com.evbevex.fisheye.logging.Logs;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

/**
 * HibernateUtil is a utility class for managing Hibernate Sessions & Transactions
 * per thread.  It allows for the creation of
 * Sessions for performing work, and Transactions to be aquired and the rolled back
 * or committed and closed.
 */
public class HibernateUtil {
    /**
     * Each thread keeps its own session and transaction, so callers on different threads never
     * share one; a thread must call closeSession to release its entry.
     */
    private static final ThreadLocal<Session> threadSession = new ThreadLocal<Session>();
    private static final ThreadLocal<Transaction> threadTransaction = new ThreadLocal<Transaction>();
    private static final Object LOCK = new Object();

    private static SessionFactory sessionFactory;

    public static SessionFactory getSessionFactory() {
        return sessionFactory;
    }

    /**
     * Volatile so isRunning() and destroy() see changes made under LOCK by other threads without
     * taking the lock themselves.
     */
    private static volatile boolean isRunning = false;
    private static Configuration cfg;

    /**
     * Every open session across all threads, guarded by LOCK; destroy waits for this set to empty
     * before closing the factory.
     */
    private static final Set<Session> sessions = new HashSet<Session>();

    /**
     * Set up using the default Config, if not already set up
     */
    public static void setUp() throws CruDBException {
        // The check and the set-up run under one lock, so two callers starting together build the
        // factory only once.
        synchronized (LOCK) {
            if (!isRunning) {
                setUp(null);
                isRunning = true;
            }
        }

    }

    /**
     * Rebuilds the configuration and factory on every call, even when already running; any failure
     * is logged and rethrown wrapped as CruDBException.
     */
    public static void setUp(Properties feprops) throws CruDBException {
        synchronized (LOCK) {
            try {
                cfg = Config.configDB(feprops);
                sessionFactory = cfg.buildSessionFactory();
                isRunning = true;
            }
            catch (Throwable ex) {
                Logs.APP_LOG.error("Crucible Database setup failed.", ex);
                throw new CruDBException(ex);
            }
        }
    }

    public static boolean isRunning() {
        return isRunning;
    }

    /**
     * Runs only when a configuration is still held; after destroy clears cfg it does nothing.
     */
    private static void shutdownHSQLDB() throws SQLException, ClassNotFoundException {
        // issue an explicit SHUTDOWN on a fresh connection to the configured database
        if (cfg != null) {
            Connection conn = Config.getConnection(cfg);
            Statement st = conn.createStatement();
            st.execute("SHUTDOWN");
            conn.close();
        }
    }

    private static boolean anySessionsActive() {
        synchronized (LOCK) {
            return !sessions.isEmpty();
        }
    }

    /**
     * @return true if teh current thread has a hibernate session
     */
    public static boolean isCurrentSession() {
        return threadSession.get() != null;
    }

    /**
     * Return the current Session or open and return a new Session.
     * New sessions are registered so that shutdown can wait for them.
     *
     * @return our newly created or retrieved session
     * @throws HibernateException thrown if we attempt to create a new session
     *                            after shutdown
     */
    public static Session currentSession() throws HibernateException {
        Session session = threadSession.get();

        if (session == null) {
            // Opening under LOCK means destroy cannot close the factory between the isRunning
            // check and the openSession call.
            synchronized (LOCK) {
                if (isRunning()) {
                    AuditInterceptor ai = new AuditInterceptor();
                    session = sessionFactory.withOptions().interceptor(ai).openSession();
                    // The interceptor is given its session after opening, since the session does
                    // not exist until openSession returns.
                    ai.setSession(session);

                    threadSession.set(session);
                    // Registering here is what lets destroy wait for this session to be closed.
                    sessions.add(session);
                } else {
                    throw new HibernateException("Hibernate has been shutdown");
                }
            }
        }
        return session;
    }

    /**
     * This method will close a session if there is one currently open
     * and also remove it from the list of sessions needed to be closed
     * during shutdown
     *
     * @throws HibernateException
     */
    public static void closeSession() throws HibernateException {
        Session session = threadSession.get();

        if (session != null) {
            // The session is closed before it leaves the set, so destroy does not stop waiting
            // while it is still open.
            session.close();
            synchronized (LOCK) {
                sessions.remove(session);
            }
        }
        // Cleared even when there was no session, so the next currentSession on this thread opens
        // a fresh one.
        threadSession.set(null);
    }

    public static void beginTransaction() {
        Transaction tx = threadTransaction.get();
        // A transaction already begun on this thread is reused, so nested begin calls join the
        // outer one.
        if (tx == null) {
            tx = currentSession().beginTransaction();
            threadTransaction.set(tx);
        }
    }

    public static void commitTransaction() {
        Transaction tx = threadTransaction.get();
        try {

            // Committing only a transaction not yet finished makes a second commit or a commit
            // after rollback a no-op.
            if (tx != null && !tx.wasCommitted()
                    && !tx.wasRolledBack()) {
                tx.commit();
            }

        } catch (HibernateException he) {

            int i = 0;
            for (Throwable t = he; t != null; t = t.getCause()) {
                Logs.APP_LOG.error("Commit fail msg-" + i++ + ":" + t.getMessage());
            }

            Logs.APP_LOG.error("Commit failed rolling back.", he);
            // A failed commit rolls back, which also closes the thread's session, before the
            // exception is passed on.
            rollbackTransaction();
            throw he;
        } finally {
            // Cleared whatever the outcome, so the next beginTransaction starts a new transaction.
            threadTransaction.set(null);
        }
    }

    public static void rollbackTransaction() {
        Transaction tx = threadTransaction.get();
        try {
            if (tx != null && !tx.wasCommitted()
                    && !tx.wasRolledBack()) {
                tx.rollback();
            }
        } finally {
            threadTransaction.set(null);
            // Rollback always ends the session too, even when there was no transaction to roll
            // back.
            closeSession();
        }
    }

    /**
     * shutdown the factory
     *
     * @return always true
     */
    public static boolean destroy() {
        // Cleared first so currentSession refuses new sessions while existing ones drain.
        isRunning = false; //stop people stating new sessions.

        Logs.APP_LOG.info("Shutting down Crucible DB.");

        long closePauseTime = 500;
        // Sessions are polled every half second for up to 20 seconds, about 40 checks, before
        // shutdown goes ahead anyway.
        long closeAttemptTimeout = 20000;//wait for this long to close all sessions before
        // forcing shutdown
        long stopTryingAt = System.currentTimeMillis() + closeAttemptTimeout;

        //wait a bit for open sessions to close, checking sessions.size()
        while (anySessionsActive()) {
            if (System.currentTimeMillis() > stopTryingAt) {
                Logs.APP_LOG.error("Timed out waiting on " + sessions.size() + " sessions to close, forcing shutdown");
                break;
            }

            Logs.APP_LOG.info("Stopping Crucible DB, waiting for " + sessions.size() + " sessions to close.");
            try {
                Thread.sleep(closePauseTime);
            } catch (InterruptedException e) {
                // An interrupt stops the wait and shutdown carries on at once.
                break;
            }
        }

        synchronized (LOCK) {
            try {
                shutdownHSQLDB();
            } catch (SQLException e) {
                Logs.APP_LOG.warn("Unexpected problem shutting down HSQLDB", e);
            } catch (ClassNotFoundException e) {
                Logs.APP_LOG.warn("Unexpected problem shutting down HSQLDB", e);
            } finally {
                // The factory is closed in finally so it is released even if the database SHUTDOWN
                // fails.
                if (sessionFactory != null) {
                    sessionFactory.close();
                    sessionFactory = null;
                }
                cfg = null;
                isRunning = false;
            }
        }
        return true;
    }
}
