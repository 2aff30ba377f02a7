package com.evbevex.fisheye.license;

/**
 * A license that is missing, cannot be read or does not allow this server to run.
 */
public class LicenseException extends Exception {

    public LicenseException(String message) {
        super(message);
    }

    /**
     * The cause keeps the underlying failure, e.g. a license that cannot be read.
     */
    public LicenseException(String message, Throwable cause) {
        super(message, cause);
    }
}
