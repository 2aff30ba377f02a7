/*
 * Chooses the Source type from the name's prefix: names starting with "PATCH:" get a PatchSource,
 * and every other name gets a RepositorySource.
 */
package com.evbevex.crucible.revision.source;

import com.evbevex.fisheye.user.UserLogin;

import javax.servlet.http.HttpServletRequest;

public class SourceFactory {

    /**
     * The prefix test is case-sensitive, so any other name, including one with no prefix at all,
     * becomes a RepositorySource.
     */
    public static Source getSource(String sourceName, HttpServletRequest request) {
        if (sourceName.startsWith(Source.PATCH_SPACE))
            return new PatchSource(sourceName);
        else
            return new RepositorySource(sourceName, request);
    }

    public static Source getSource(String sourceName, UserLogin user) {
        if (sourceName.startsWith(Source.PATCH_SPACE))
            return new PatchSource(sourceName);
        else
            return new RepositorySource(sourceName, user);
    }
}
