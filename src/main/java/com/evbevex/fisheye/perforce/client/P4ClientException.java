package com.evbevex.fisheye.perforce.client;

import com.evbevex.fisheye.rep.RepositoryClientException;

/**
 * A p4 command that could not be run, or whose output could not be used.
 */
public class P4ClientException extends RepositoryClientException {
    /**
     * Failure of a p4 command or of reading its output.
     */
    public P4ClientException(String message) {
        super(message);
    }

    public P4ClientException(Throwable cause) {
        super(cause);
    }
}
