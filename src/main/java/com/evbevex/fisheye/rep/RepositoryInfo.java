/*
 * Holds per-repository settings shared by the repository types and decides whether a path belongs
 * to the repository. Subclasses supply the mapping between server paths and local paths, plus a
 * descriptor. The shared code combines a start-revision cut-off with allow rules that are checked
 * against a path and each of its ancestors.
 */
package com.evbevex.fisheye.rep;

import com.evbevex.fisheye.AllowRules;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.Path;

import java.io.File;
import java.util.List;

public abstract class RepositoryInfo {
    private boolean contentIndexingEnabled = true;
    private AllowRules allowRules;
    private long startRev;
    private String repositoryName;
    private String importMode = "none";
    private long commandTimeout;
    private boolean storeDiffs;
    private File repoTempDir;

    public void setStartRev(long startRev) {
        this.startRev = startRev;
    }

    public long getStartRev() {
        return startRev;
    }

    public void setImportMode(String importMode) {
        this.importMode = importMode;
    }

    public String getImportMode() {
        return importMode;
    }

    public boolean isContentIndexingEnabled() {
        return contentIndexingEnabled;
    }

    public void setContentIndexingEnabled(boolean contentIndexingEnabled) {
        this.contentIndexingEnabled = contentIndexingEnabled;
    }

    public String getName() {
        return repositoryName;
    }

    public void setRepositoryName(String repositoryName) {
        this.repositoryName = repositoryName;
        // Setting the name also creates a directory named after the repository under the
        // application temp dir.
        this.repoTempDir = new File(AppConfig.getTempDir(), repositoryName);
        this.repoTempDir.mkdirs();
    }

    public String getRepositoryName() {
        return repositoryName;
    }

    public File getRepoTempDir() {
        return repoTempDir;
    }

    public abstract String getServerPath(Path path, long rev);

    public abstract Path getLocalPath(String serverPath, long rev);

    public void setAllowRules(AllowRules allowRules) {
        this.allowRules = allowRules;
    }

    public boolean isPathInRepo(Path localPath, long rev) {
        // A revision of -1 skips the revision check. Otherwise the revision must be at least
        // startRev, so with startRev 100, revision 99 is rejected and revision 100 goes on to the
        // path check.
        return (rev == -1L
                || rev >= startRev)
                && isPathInRepo(localPath);
    }

    public boolean isPathInRepo(String serverPath, long rev) {
        return isPathInRepo(getLocalPath(serverPath, rev), rev);
    }

    public boolean isPathInRepo(Path localPath) {
        // Paths above the repository root are never in the repository.
        if (localPath.isAbove()) return false;
        if (allowRules != null) {
            Path path = localPath;
            // The path and each ancestor below the root are tested, so ignoring a directory also
            // excludes everything under it, while the root itself is never tested. Without allow
            // rules, every path that is not above the root is accepted.
            while (!path.isRoot()) {
                if (allowRules.isIgnored(path)) {
                    return false;
                }
                path = path.getParent();
            }
        }
        return true;
    }

    public void setCommandTimeout(long commandTimeout) {
        this.commandTimeout = commandTimeout;
    }

    public long getCommandTimeout() {
        return commandTimeout;
    }

    public abstract String getRepositoryDescriptor();

    public boolean isStoreDiffs() {
        return storeDiffs;
    }

    public void setStoreDiffs(boolean storeDiffs) {
        this.storeDiffs = storeDiffs;
    }

    public List<Path> getIncludedPaths() {
        // Needs allow rules to have been set.
        return allowRules.getIncludes();
    }
}
