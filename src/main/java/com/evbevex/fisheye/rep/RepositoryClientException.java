package com.evbevex.fisheye.rep;

/**
 * A failure talking to a repository through its client (svn, p4, ...).
 */
public class RepositoryClientException extends Exception {

    public RepositoryClientException(String message) {
        super(message);
    }

    /**
     * The message becomes the cause's toString(), or null when the cause is null.
     */
    public RepositoryClientException(Throwable cause) {
        super(cause);
    }

    public RepositoryClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
