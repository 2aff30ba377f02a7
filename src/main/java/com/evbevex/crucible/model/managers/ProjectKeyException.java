package com.evbevex.crucible.model.managers;

/**
 * Thrown when a project key is already used by another project. Unchecked: callers inside a
 * transaction callback let it end the transaction.
 */
public class ProjectKeyException extends RuntimeException {
    /**
     * No message; the exception type alone tells that the key is taken.
     */
    public ProjectKeyException() {
        super();
    }
}
