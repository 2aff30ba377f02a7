package com.evbevex.crucible.hibernate;

import com.evbevex.fisheye.logging.Logs;

/**
 * This class allows transactions to be declared in actions.
 * The rollback method rolls back any transaction that was begun but not committed.
 */
public class TxHelper {

    private boolean rollBack;

    /**
     * Begin transaction. Always rollback by default.
     */
    public void beginTx() {
        HibernateUtil.beginTransaction();
        // Set after the begin succeeds, so a failed begin leaves the flag unchanged.
        rollBack = true;
    }

    /**
     * Commit transaction
     */
    public void commitTx() {
        HibernateUtil.commitTransaction();
        // Cleared only when commit returns; if commit throws, the flag stays true and a later
        // rollbackTxIfNotCommited still runs.
        rollBack = false;
    }

    /**
     * Roll back transaction if it was begun and not committed.
     *
     * @return true if a rollback had to be performed
     */
    public boolean rollbackTxIfNotCommited() {
        if (rollBack) {
            HibernateUtil.rollbackTransaction();
            Logs.APP_LOG.warn("Rolled back transaction");
        }
        return rollBack;
    }

    /**
     * call to roll back any open transaction and close any existing session
     */
    public void closeSession() {
        // Rolling back also closes the thread's session, so this works as a full clean-up.
        HibernateUtil.rollbackTransaction();
    }

    /**
     * @return true if Hibernate is avaliable for use (HibernateUtil is running)
     */
    public boolean isAvaliable() {
        return HibernateUtil.isRunning();
    }

}
