package com.evbevex.crucible.revision.diff.unified;

/**
 * Thrown when a unified diff cannot be read or does not hold the asked file.
 */
public class UnifiedDiffException extends Exception {
    public UnifiedDiffException(String message) {
        super(message);
    }

    /**
     * Used when reading the patch failed; cause is that failure.
     */
    public UnifiedDiffException(String message, Throwable cause) {
        super(message, cause);
    }
}
