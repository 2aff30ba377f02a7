package com.atlassian.fisheye.trustedapplications;

/**
 * Trusted application data that cannot be turned into an application (bad key or IP pattern).
 */
public class FisheyeTrustedApplicationException extends Exception {
    /**
     * Keeps the cause so the key or pattern parse error stays in the trace.
     */
    public FisheyeTrustedApplicationException(String message, Throwable cause) {
        super(message, cause);
    }
}
