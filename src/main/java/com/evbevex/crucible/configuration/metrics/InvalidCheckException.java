package com.evbevex.crucible.configuration.metrics;

/**
 * Thrown when a value check is set on a field whose type does not allow it.
 */
public class InvalidCheckException extends Exception {
    /**
     * Carries only a message; there is no cause to chain.
     */
    public InvalidCheckException(String message) {
        super(message);
    }
}
