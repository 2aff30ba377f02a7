package com.evbevex.fisheye;

/**
 * An operation the current licence does not permit (e.g. adding a user beyond the licensed count).
 */
public class LicensePolicyException extends Exception {

    /**
     * message says what the licence does not permit.
     */
    public LicensePolicyException(String message) {
        super(message);
    }
}
