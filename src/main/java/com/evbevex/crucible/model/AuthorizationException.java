package com.evbevex.crucible.model;

/**
 * Thrown when a user may not do a review action.
 */
public class AuthorizationException extends Exception {
    /**
     * Checked, so callers must handle a refused action.
     */
    public AuthorizationException(String message) {
        super(message);
    }
}
