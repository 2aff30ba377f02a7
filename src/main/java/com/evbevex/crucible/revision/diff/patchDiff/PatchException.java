package com.evbevex.crucible.revision.diff.patchDiff;

/**
 * Thrown when a review's patch file cannot be read or parsed.
 */
public class PatchException extends Exception {
    public PatchException(Throwable cause) {
        super(cause);
    }
}
