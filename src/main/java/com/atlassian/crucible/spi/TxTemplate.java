package com.atlassian.crucible.spi;

import com.evbevex.crucible.filters.CrucibleFilter;
import com.evbevex.crucible.hibernate.TxHelper;
import com.evbevex.crucible.model.Principal;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.user.UserLogin;

import org.springframework.stereotype.Component;
import org.springframework.transaction.TransactionException;
import org.springframework.transaction.TransactionStatus;

/**
 * Convenience class for wrapping FE core's TxHelper and encapsulates
 * checks for user.
 *
 * @see TxCallback
 */
@Component ("txTemplate")
public class TxTemplate {
    // Per-thread override of the acting user; once set it stays on that thread until replaced,
    // since nothing here clears it.
    private ThreadLocal<Principal> user = new ThreadLocal<Principal>();

    // Minimal status handed to callbacks: only the rollback flag has effect, and savepoint calls
    // do nothing.
    private class TxStatus implements TransactionStatus {
        private boolean rollback = false;

        public boolean isNewTransaction() {
            return true;
        }

        public boolean hasSavepoint() {
            return false;
        }

        /**
         * A callback can call this to force a rollback without throwing.
         */
        public void setRollbackOnly() {
            rollback = true;
        }

        public boolean isRollbackOnly() {
            return rollback;
        }

        public boolean isCompleted() {
            return false;
        }

        public Object createSavepoint() throws TransactionException {
            return null;
        }

        public void rollbackToSavepoint(Object savepoint) throws TransactionException {
        }

        public void releaseSavepoint(Object savepoint) throws TransactionException {
        }

        public void flush() {
        }
    }

    public void setEffectivePrincipal(Principal userLogin) {
        user.set(userLogin);
    }

    // A principal set on this thread wins over the request user; with neither, the anonymous
    // principal is returned, never null.
    public Principal getEffectivePrincipal() {
        // first see if the user was set on the thread
        if (user.get() != null) {
            return user.get();
        }

        // otherwise fall back to the user of the current request
        final Principal p = AppConfig.getsConfig().getUserManager().getCurrentUser(CrucibleFilter.getRequest());
        return p != null ? p : Principal.Anonymous.ANON;
    }

    // Returns null for the anonymous principal; any other principal is cast to UserLogin.
    public UserLogin getEffectiveUserLogin() {
        if (getEffectivePrincipal() == Principal.Anonymous.ANON) {
            return null;
        }
        return (UserLogin) getEffectivePrincipal();
    }

    // Runs the callback in a fresh transaction, committing unless it threw or asked for rollback;
    // checked exceptions come back wrapped in RuntimeException.
    public <T> T execute(TxCallback<T> callback) {
        final TxHelper txHelper = new TxHelper();
        final TransactionStatus status = new TxStatus();
        try {
            txHelper.beginTx();
            final T result = callback.doInTransaction(status);
            return result;
        } catch (Exception e) {
            status.setRollbackOnly();
            throw new RuntimeException(e);
        } finally {
            // Commit is skipped when the callback flagged rollback or threw, so
            // rollbackTxIfNotCommited then undoes the work.
            try {
                if (!status.isRollbackOnly()) {
                    txHelper.commitTx();
                }
            } finally {
                txHelper.rollbackTxIfNotCommited();
            }
        }
    }


}
