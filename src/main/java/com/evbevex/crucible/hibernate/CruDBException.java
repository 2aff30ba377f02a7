package com.evbevex.crucible.hibernate;

/**
 * Thrown when the review database cannot be set up, upgraded or read.
 */
public class CruDBException extends Exception {
    public CruDBException(String message) {
        super(message);
    }

    public CruDBException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * With only a cause, the message becomes the cause's toString.
     */
    public CruDBException(Throwable cause) {
        super(cause);
    }
}
