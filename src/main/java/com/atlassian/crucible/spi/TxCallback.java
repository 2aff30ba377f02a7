package com.atlassian.crucible.spi;

import org.springframework.transaction.TransactionStatus;

/**
 * Work run by TxTemplate inside one transaction; setRollbackOnly on the status undoes it without
 * throwing.
 */
public interface TxCallback<T> {
    /**
     * Any exception, checked ones included, may leave the callback.
     */
    T doInTransaction(TransactionStatus status) throws Exception;
}
