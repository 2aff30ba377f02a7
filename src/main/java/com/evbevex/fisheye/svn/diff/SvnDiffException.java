package com.evbevex.fisheye.svn.diff;

/**
 * The diff information of a revision could not be fetched.
 */
public class SvnDiffException extends Exception {
    public SvnDiffException(String message) {
        super(message);
    }

    public SvnDiffException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Example: revision 42 gives "Unable to get diffs for rev 42: " followed by the cause's
     * toString().
     */
    public SvnDiffException(long revision, Throwable cause) {
        super("Unable to get diffs for rev " + revision + ": " + cause, cause);
    }
}
