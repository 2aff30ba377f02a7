package com.evbevex.fisheye.svn.diff;

/**
 * The output of svn diff could not be parsed.
 */
public class SvnDiffParsingException extends Exception {
    /**
     * Carries a message only; there is no revision form.
     */
    public SvnDiffParsingException(String message) {
        super(message);
    }

    public SvnDiffParsingException(String message, Throwable cause) {
        super(message, cause);
    }
}
