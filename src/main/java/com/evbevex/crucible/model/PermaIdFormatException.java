/*
 * Checked exception with the four usual constructors, each passing its message and cause straight
 * to Exception.
 */
package com.evbevex.crucible.model;

public class PermaIdFormatException extends Exception {
    public PermaIdFormatException() {
        super();
    }

    public PermaIdFormatException(String message) {
        super(message);
    }

    public PermaIdFormatException(String message, Throwable cause) {
        super(message, cause);
    }

    public PermaIdFormatException(Throwable cause) {
        super(cause);
    }
}
