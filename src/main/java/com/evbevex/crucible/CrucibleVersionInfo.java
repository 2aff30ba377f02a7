/*
 * Holds the release number as a constant and returns it through an instance getter.
 */
package com.evbevex.crucible;

/**
 * Holds Crucible version information.
 */
public class CrucibleVersionInfo {
    public static final String RELEASE_NUM = "1.5.4";

    public String getReleaseNum() {
        return RELEASE_NUM;
    }
}
