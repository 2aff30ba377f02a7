package com.evbevex.fisheye.rep;

/**
 * Author blame spans and a diff do not fit together.
 */
public class AuthorBlameException extends Exception {
    /**
     * Thrown when a span or hunk does not fit the known lines.
     */
    public AuthorBlameException(String message) {
        super(message);
    }
}
