package com.evbevex.fisheye.rep;

/**
 * A failure reading or writing one of the program's databases (item database, caches, review database).
 */
public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    /**
     * The message becomes the cause's toString(), or null when the cause is null.
     */
    public DbException(Throwable cause) {
        super(cause);
    }

    public DbException(String message, Throwable cause) {
        super(message, cause);
    }
}
