/*
 * Gives pages a view of one repository directory: its files with the revision chosen for each,
 * recent change sets, and settings from the repository config and user preferences. getFiles
 * builds the file list once and caches it. While walking the histories it counts deleted files and
 * files with no revision matching the wayback spec, so the count getters call it first. A null
 * wayback spec lets every revision qualify. FileExplorerInfo compares a file's chosen revision
 * with the spec's branch, or with the main branch when none is set, to decide whether a branch
 * note is needed.
 */
package com.evbevex.fisheye.web;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.RecentChangesParams;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.lucene.LuceneConnection;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.fisheye.web.dirtree.DirTree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This bean provides dynamic info about a repository directory and files.
 */
public class RepositoryExplorer {
    public final RepositoryEngine mEngine;
    public final RevisionCache mCRep;
    private final Path mLPath;
    public final WaybackSpec mWB;
    public final LuceneConnection mConn;

    /**
     * One row of the file list: a path plus its chosen revision, or no revision when the file has
     * no history or, without a wayback spec, an empty revision list.
     */
    public class FileExplorerInfo {
        private final Path mPath;
        private final FileRevision mLatestRevision;
        private final boolean isTrunk;

        public FileExplorerInfo(Path path) {
            mPath = path;
            mLatestRevision = null;
            // A null revision makes isLatestBranchNeedsExplaining return false regardless of
            // isTrunk.
            isTrunk = true;
        }

        public FileExplorerInfo(Path path, FileRevision latestRevision, boolean isTrunk) {
            mPath = path;
            mLatestRevision = latestRevision;
            this.isTrunk = isTrunk;
        }

        public Path getPath() {
            return mPath;
        }

        public FileRevision getLatestRevision() {
            return mLatestRevision;
        }

        /**
         * True when the chosen revision is off the branch being viewed: the wayback branch if one
         * is set, otherwise the history's main branch as captured in isTrunk.
         */
        public boolean isLatestBranchNeedsExplaining() {
            if (mLatestRevision == null) {
                return false;
            }
            if (mWB != null && mWB.getBranch() != null) {
                return !mLatestRevision.getBranch().equals(mWB.getBranch());
            } else {
                return !isTrunk;
            }
        }
    }

    static class BestMatch {
        final RevInfoKey rkey;
        final long date;

        public BestMatch(RevInfoKey rkey, long date) {
            this.rkey = rkey;
            this.date = date;
        }
    }

    public final CookiePreferences mUP;

    /**
     * Filled as a side effect of getFiles, so it is only meaningful after getFiles has run.
     */
    private int mDeletedFilesCount = 0;
    private int mNumRecentChangeSets = 10;
    /**
     * Stays null until the first getFiles call; after that the same list is returned for the life
     * of this object.
     */
    private List mCachedFiles = null;
    private int mWbSkippedCount = 0;
    private DirTree mDirTree;
    private final boolean mHideDeletedFiles;

    public RepositoryExplorer(RepositoryEngine eng, Path aLocalPath, WaybackSpec wb, CookiePreferences up) throws DbException {
        mEngine = eng;
        mLPath = aLocalPath;
        mCRep = mEngine.getRevisionCache();
        mConn = eng.getLuceneConnection();
        mWB = wb;
        mUP = up;
        // Only the exact value 'Y' hides deleted files.
        mHideDeletedFiles = mUP.getPreference("hideDeletedFiles").equals("Y");
        // Created last, after every final field is assigned, because DirTree is handed this
        // object.
        mDirTree = new DirTree(this);
    }

    public int getNumRecentChangeSets() {
        return mNumRecentChangeSets;
    }

    public boolean isCaseSensitive() {
        return mCRep.isCaseSensitive();
    }

    public String getName() {
        return mEngine.getName();
    }

    public void setNumRecentChangeSets(int numRecentChangeSets) {
        mNumRecentChangeSets = numRecentChangeSets;
    }

    public DirTree getDirTree() {
        return mDirTree;
    }

    public FileRevision getDirRevision() throws DbException {
        return mCRep.getLatestFileRevision(mLPath);
    }

    public boolean isHideDeletedFiles() {
        return mHideDeletedFiles;
    }

    public boolean isShowChangelogCalendar() {
        return mEngine.getCfg().getRepositoryProperties().isShowChangelogCalendar();
    }

    public boolean isLineHistoryEnabled() {
        return mEngine.getCfg().getRepositoryProperties().isLineHistoryEnabled();
    }

    public int getDeletedFilesCount() throws DbException {
        getFiles(); // necessary to populate count
        return mDeletedFilesCount;
    }

    /**
     * Returns null instead of throwing when the revision cache fails. It asks for at most
     * mNumRecentChangeSets change sets (10 unless set), restricted by the wayback constraint when
     * a spec is present.
     */
    public List getRecentChangeSets() {
        try {
            RecentChangesParams params = new RecentChangesParams();
            params.setPath(getLocalPath());
            params.setMaxReturn(mNumRecentChangeSets);
            if (mWB != null) {
                params.setConstraint(mWB.getConstraintQuery3(false));
            }
            return mCRep.findRecentChangeSets(params);
        } catch (DbException e) {
            Logs.APP_LOG.warn("could not compute recent changed", e);
            return null;
        }
    }

    /**
     * Method to return all files in the path that match the wayback spec.
     *
     * @return a List of FileExplorerInfo for the matched files
     * @throws DbException if the revision cache returned an error
     */
    public List getFiles() throws DbException {
        // Runs only once per instance, so the deleted and skipped counters are never incremented
        // twice.
        if (mCachedFiles == null) {
            Path[] paths = mCRep.listFiles(getLocalPath());
            List files = new ArrayList(paths.length);
            for (int i = 0; i < paths.length; i++) {
                Path path = paths[i];
                FileHistory hist = mCRep.getFileHistory(path);
                if (hist == null) {
                    files.add(new FileExplorerInfo(path));
                } else {
                    FileRevision bestMatch = null;
                    // Keeps the latest-dated matching revision; only a strictly later date
                    // replaces it, so ties keep the first seen. E.g. matching dates 100, 300, 300
                    // select the first 300.
                    for (Iterator j = hist.getRevisions().iterator(); j.hasNext();) {
                        FileRevision ri = (FileRevision) j.next();
                        if (mWB == null || mWB.matches(ri, true)) {
                            if (bestMatch == null) {
                                bestMatch = ri;
                            } else {
                                if (ri.getDate() > bestMatch.getDate()) {
                                    bestMatch = ri;
                                }
                            }
                        }
                    }
                    // With a spec and no match, the file is left out and only counted. Without a
                    // spec, a null match can only mean an empty revision list, and the file is
                    // listed without a revision.
                    if (bestMatch == null && mWB != null) {
                        // couldn't match if wayback was on
                        mWbSkippedCount++;
                    } else
                    if (bestMatch != null) {
                        boolean skip = false;
                        // A dead revision is counted whether or not it is then hidden.
                        if (bestMatch.isDead()) {
                            // keep note of how many deleted files there were regardless
                            // if file will be skipped or not
                            mDeletedFilesCount++;
                            // we can skip this file if user preferences indicate deleted files
                            // should be hidden
                            if (mHideDeletedFiles) {
                                skip = true;
                            }
                        }
                        if (!skip) {
                            // isTrunk is whether the chosen revision's branch equals the history's
                            // main branch.
                            boolean isMain = bestMatch.getBranch().equals(hist.getMainBranch());
                            files.add(new FileExplorerInfo(path, bestMatch, isMain));
                        }

                    } else {
                        files.add(new FileExplorerInfo(path));
                    }
                }
            }
            mCachedFiles = files;
        }
        return mCachedFiles;
    }


    public int getWaybackSkippedCount() throws DbException {
        getFiles();     // must call first to generate skipped count
        return mWbSkippedCount;
    }

    public Path getLocalPath() {
        return mLPath;
    }

    @Override
    public String toString() {
        return "RepositoryExplorer[" + getName() + "/" + getLocalPath() + "]";
    }
}
