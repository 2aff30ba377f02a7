package com.evbevex.crucible.actions.create;

/**
 * Converts between a null repository name and the sentinel value used for it in form data.
 */
public class RepoNameSelectHelper {
    /**
     * Stands in for a null repository name in form fields, which cannot carry null.
     */
    private static String SENTINEL = "_no_repository_";

    public static String convertSentinelToNull(String v) {
        // The sentinel check is called on the constant, so a null argument returns null.
        return SENTINEL.equals(v)? null:v;
    }

    public static String convertNullToSentinel(String v) {
        return v == null? SENTINEL:v;
    }
}
