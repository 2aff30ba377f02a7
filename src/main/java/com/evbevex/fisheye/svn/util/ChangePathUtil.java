/*
 * Static helpers that match Subversion change paths against a server path and decide which changes
 * need diffs. getApplicableChangePaths filters a revision's changes with isSubPath, and
 * getMostSpecific or getCommonRoot can then reduce that list to one path. getRequiredDiffs maps
 * each change into the repository's local view to decide whether its content must be diffed.
 */
package com.evbevex.fisheye.svn.util;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.RepositoryInfo;
import com.evbevex.fisheye.svn.SvnAction;
import com.evbevex.fisheye.svn.SvnMessageIterator;

import java.util.ArrayList;
import java.util.List;

import org.tigris.subversion.javahl.ChangePath;

public class ChangePathUtil {
    /**
     * Null counts as not binary. Any type that does not start with text/ (compared
     * case-insensitively) is binary, so TEXT/plain is text and application/octet-stream is binary.
     */
    public static boolean isBinaryMimeType(String mimeType) {
        boolean binary;
        if (mimeType == null) {
            binary = false;
        }
        else {
            binary = !mimeType.toLowerCase().startsWith("text/");
        }
        return binary;
    }

    /**
     * True when subPath equals path or lies beneath it at a '/' boundary: /trunk matches /trunk/a
     * but not /trunkx. A path ending in '/' accepts any longer string with that prefix, and an
     * empty path matches only an empty subPath.
     */
    public static boolean isSubPath(String path, String subPath) {
        if (subPath.equals(path)) return true;
        int plen = path.length();
        int slen = subPath.length();
        if (plen == 0) return false;  // not '/' below
        if (slen < plen || !subPath.substring(0, plen).equals(path)) return false;
        if (path.charAt(plen - 1) == '/') return true;
        if (subPath.charAt(plen) != '/') return false;
        return true;
    }

    /**
     * Returns the change paths that relate to the entry ( it's path).
     * There can be more than 1
     *
     * @param changePaths the change paths
     * @param serverPath  the server path
     * @return the list of change paths paths that relate to the server path
     */
    public static List<ChangePath> getApplicableChangePaths(ChangePath[] changePaths, String serverPath) {
        List<ChangePath> result = new ArrayList<ChangePath>();
        for (SvnMessageIterator i = new SvnMessageIterator(changePaths); i.hasNext();) {
            ChangePath changePath = (ChangePath)i.next();
            // The change path is the ancestor here, so a change to /trunk applies to server path
            // /trunk/a.txt.
            if (isSubPath(changePath.getPath(), serverPath)) {
                result.add(changePath);
            }
        }
        return result;
    }

    /**
     * Picks the longest path. Ties keep the earliest entry, because equal lengths are skipped, and
     * an empty list gives null.
     */
    public static ChangePath getMostSpecific(List<ChangePath> changePaths) {
        ChangePath mostSpecific = null;
        for (ChangePath changePath : changePaths) {
            if (mostSpecific != null) {
                if (changePath.getPath().length() <= mostSpecific.getPath().length()) {
                    continue;
                }
            }
            mostSpecific = changePath;
        }
        return mostSpecific;
    }

    /**
     * Folds Path.getCommonRoot over all entries, and an empty list returns null.
     */
    public static String getCommonRoot(List<ChangePath> changePaths) {
        Path commonRoot = null;
        for (ChangePath changePath : changePaths) {
            Path path = new Path(changePath.getPath());
            if (commonRoot == null) {
                commonRoot = path;
            }
            else {
                commonRoot = commonRoot.getCommonRoot(path);
            }
        }
        return commonRoot != null ? commonRoot.getPath() : null;
    }

    public static List<ChangePath> getRequiredDiffs(RepositoryInfo repositoryInfo, ChangePath[] changePaths, long revision) {
        List<ChangePath> requiredDiffs = new ArrayList<ChangePath>();

        for (ChangePath changePath : changePaths) {
            char action = changePath.getAction();

            // Each change is mapped at the given revision, while a copy source is mapped at its
            // own copy revision.
            Path localPath = repositoryInfo.getLocalPath(changePath.getPath(), revision);
            if (!repositoryInfo.isPathInRepo(localPath) || action == 'D') {
                //we don't generate diffs for unwatched source or deleted elements.
                continue;
            }

            final boolean sourceInfoInRepository;
            if (changePath.getCopySrcPath() != null) {
                Path sourcePath =
                        repositoryInfo.getLocalPath(changePath.getCopySrcPath(), changePath.getCopySrcRevision());
                sourceInfoInRepository = repositoryInfo.isPathInRepo(sourcePath);
            }
            else {
                //we don't generate diffs when we can lookup the source in the repository
                sourceInfoInRepository = false;
            }

            // Only changes whose copy source is not inside the repository, and whose action
            // SvnAction accepts as diffable, are returned.
            if (!sourceInfoInRepository && SvnAction.isDiffableAction(action)) {
                requiredDiffs.add(changePath);
            }
        }

        return requiredDiffs;
    }
}
