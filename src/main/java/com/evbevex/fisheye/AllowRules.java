/*
 * Decides whether a repository path is hidden: a non-empty include list must relate to the path,
 * and after that any matching exclude glob hides it.
 */
package com.evbevex.fisheye;

import com.evbevex.fisheye.util.AntGlob;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Defines the paths allowed and disallowed from a repository.
 */
public class AllowRules {

    /**
     * Stored without copying, so later additions by the list's owner are seen here and through
     * getIncludes.
     */
    private final List<Path> allowDirs;
    private final List<AntGlob> disallowPatterns;

    public AllowRules(List<Path> allowDirs, List<AntGlob> dissallowPatterns) {
        this.allowDirs = allowDirs;
        this.disallowPatterns = dissallowPatterns;
    }

    public List<Path> getIncludes() {
        return Collections.unmodifiableList(allowDirs);
    }

    public boolean isIgnored(Path path) {
        if (!allowDirs.isEmpty()) {
            boolean included = false;
            for (Iterator i = allowDirs.iterator(); !included && i.hasNext();) {
                Path allowdir = (Path) i.next();
                // The path passes if either path has the other as a prefix, so a path leading down
                // to an include is kept as well as one inside it.
                if (path.hasPrefix(allowdir) || allowdir.hasPrefix(path)) {
                    included = true;
                }
            }

            // if none of the includes apply, ignore
            if (!included) {
                // An empty include list skips this test, so every path goes on to the exclude
                // globs.
                return true;
            }
        }

        if (disallowPatterns.isEmpty()) {
            return false;
        }

        // if any of the excludes apply, ignore
        String s = "/" + path.toString();
        for (AntGlob disallowPattern : disallowPatterns) {
            if (disallowPattern.matches(s)) {
                return true;
            }
        }

        return false;
    }

}
