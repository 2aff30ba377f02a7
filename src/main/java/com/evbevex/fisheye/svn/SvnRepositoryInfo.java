/*
 * Maps between local paths, server paths and URLs for one Subversion repository.
 * repositoryBaseHistory records which base path applies from which revision onward.
 * setRepositoryLocation() seeds that history with one entry at revision 0.
 * fillInRepositoryBasePathHistory() can rebuild it by following copies of the base path back
 * through history. Every path and URL method looks up the base for the requested revision before
 * joining paths.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.RepositoryClientException;
import com.evbevex.fisheye.rep.RepositoryInfo;

import java.nio.charset.Charset;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;

import org.tigris.subversion.javahl.ChangePath;
import org.tigris.subversion.javahl.LogMessage;
import org.tigris.subversion.javahl.Revision;

public class SvnRepositoryInfo extends RepositoryInfo {
    private String repositoryURL;
    private String repositoryBase;
    private boolean followBaseHistory = false;
    private SvnLogicalPathMatcher pathMatcher = new SvnLogicalPathMatcher();
    private Charset defaultCharset;
    private Locale locale = Locale.getDefault();

    // revision at which each repository base path came into effect
    private final SortedMap<Long, String> repositoryBaseHistory = new TreeMap<Long, String>();

    private boolean isCaseSensitive=true;

    public void setPathMatcher(SvnLogicalPathMatcher pathMatcher) {
        this.pathMatcher = pathMatcher;
    }

    public boolean isFollowBaseHistory() {
        return followBaseHistory;
    }

    /**
     * Resets the history, so any copy history filled in earlier is discarded.
     */
    public void setRepositoryLocation(String repositoryURL, String repositoryBase) {
        this.repositoryURL = normalizeURL(repositoryURL);
        this.repositoryBase = new Path(repositoryBase).normalize().getPath();
        repositoryBaseHistory.clear();
        // The normalized base string kept in repositoryBase is stored here.
        repositoryBaseHistory.put(0L, this.repositoryBase);
    }

    public static String normalizeURL(String repositoryURL) {
        String normalized;
        if (repositoryURL.endsWith("/")) {
            normalized = repositoryURL.substring(0, repositoryURL.length()-1);
        }
        else {
            normalized = repositoryURL;
        }
        return normalized;
    }

    public String getRepositoryURL() {
        return repositoryURL;
    }

    public String getRepositoryRoot(long rev) {
        return getRepositoryURL() + "/" + getRepositoryBase(rev);
    }

    public String getPathURL(Path path, long rev) {
        Path basePath = new Path(getRepositoryBase(rev));
        Path location = new Path(basePath, path);
        String urlPath = location.toURL();
        return repositoryURL + "/" + urlPath;
    }

    /**
     * Strips the base in effect at rev from a server path to get the repository-relative path.
     */
    public Path getLocalPath(String serverPath, long rev) {
        return new Path(serverPath).getRelativePath(new Path(getRepositoryBase(rev)));
    }

    /**
     * Uses the base from the latest history entry, so the descriptor reflects the most recent
     * location.
     */
    public String getRepositoryDescriptor() {
        Long last = repositoryBaseHistory.lastKey();
        return getRepositoryURL() + "/" + getRepositoryBase(last);
    }

    public String getServerPath(Path localPath, long rev) {
        Path basePath = new Path(getRepositoryBase(rev));
        // The result always starts with "/" in front of the normalized join of base and local
        // path.
        return "/" + new Path(basePath, localPath).normalize().getPath();
    }

    public SvnLogicalPathMatcher getPathMatcher() {
        return pathMatcher;
    }

    public void setDefaultCharset(Charset defaultCharset) {
        this.defaultCharset=defaultCharset;
    }

    public Charset getDefaultCharset() {
        return defaultCharset;
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * Picks the entry with the greatest revision key not above rev; -1 selects the latest entry.
     * For example, with history {0:"old", 120:"trunk"}, rev 119 gives "old" and rev 120 gives
     * "trunk". headMap(rev + 1) is used because headMap excludes its bound. An empty history, or a
     * result map that is empty for other negative revisions, makes lastKey() throw
     * NoSuchElementException.
     */
    private String getRepositoryBase(long rev) {
        Long actualRev;
        if (rev == -1) {
            actualRev = repositoryBaseHistory.lastKey();
        } else {
            SortedMap<Long, String> headMap = repositoryBaseHistory.headMap(rev + 1);
            actualRev = headMap.lastKey();
        }
        return repositoryBaseHistory.get(actualRev);
    }

    /**
     * Starts at HEAD with the current base and asks the client for one log message on the base
     * URL. If that message shows the base path created by a copy, it records the message's
     * revision against the path. It then repeats from the copy source at the copy-source revision.
     * The walk stops when no copy is found or the client throws, and whichever path was reached
     * last is stored at revision 0. For example, a base created at r50 by copying "/old" ends as
     * {50: base, 0: "/old"}.
     */
    public void fillInRepositoryBasePathHistory(SvnThrottledClient svnClient) {
        if (!followBaseHistory) return;

        // Cleared first, so if the very first lookup fails only the original base remains, stored
        // at 0.
        repositoryBaseHistory.clear();

        Revision rev = Revision.HEAD;
        String repositoryPath = repositoryBase;
        boolean copied;

        do {
            Path location = new Path(repositoryPath);
            String urlPath = location.toURL();
            String url = repositoryURL + "/" + urlPath;
            copied = false;      // reset trigger

            try {
                LogMessage[] messages = svnClient.logMessages(url, Revision.START, rev, true, true, 1);
                ChangePath[] changedPaths = messages[0].getChangedPaths();
                for (ChangePath changePath : changedPaths) {
                    Path path = new Path(changePath.getPath());
                    if (path.equals(location)) {
                        // the base path was created by a copy; follow it back to its source
                        if (changePath.getCopySrcPath() != null) {
                            repositoryBaseHistory.put(messages[0].getRevisionNumber(), repositoryPath);
                            repositoryPath = changePath.getCopySrcPath();
                            rev = new Revision.Number(changePath.getCopySrcRevision());
                            copied = true;
                        }
                        break;
                    }
                }
            }
            catch (RepositoryClientException e) {
                // no further history can be fetched; stop following
            }
        } while (copied);

        // The oldest path reached becomes the base for every revision before the earliest recorded
        // copy.
        repositoryBaseHistory.put(0L, repositoryPath);
    }

    public boolean isCaseSensitive() {
        return isCaseSensitive;
    }
}
