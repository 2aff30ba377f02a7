package com.evbevex.crucible.model;

/**
 * Thrown when a role has no meaning for the asked query.
 */
public class RoleException extends Exception {
    /**
     * Checked, so each query taking a role must handle one it does not support.
     */
    public RoleException(String message) {
        super(message);
    }
}
