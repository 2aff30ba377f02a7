package com.evbevex.fisheye.web;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.RecentChangesParams;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.rep.DbException;

import java.util.Collections;
import java.util.List;

/**
 * One page of the changelog of a path, newest first: the newest changesets, or those after a
 * "from" changeset, before a "to" changeset, from a "show" changeset on, or up to a date; narrowed
 * by the wayback spec when there is one.
 */
public class ChangelogExplorer {
    private final Path mPath;
    private final RevisionCache mCache;
    private final WaybackSpec mWB;

    private String mFromId;
    private boolean mFromInc;
    private String mToId;
    private boolean mToInc;
    private String mShowId;
    private Long mToDate;

    private List<ChangeSet> mChangesets = Collections.emptyList();
    private boolean mMoreEarlier;
    private boolean mMoreLater;

    public ChangelogExplorer(Path lpath, RevisionCache cache, WaybackSpec wb) {
        mPath = lpath;
        mCache = cache;
        mWB = wb;
    }

    public void setFromChangeSetId(String id) {
        mFromId = id;
    }

    public void setFromChangeSetIdInc(boolean inc) {
        mFromInc = inc;
    }

    public void setToChangeSetId(String id) {
        mToId = id;
    }

    public void setToChangeSetIdInc(boolean inc) {
        mToInc = inc;
    }

    public void setShowChangeSetId(String id) {
        mShowId = id;
    }

    public String getShowChangeSetId() {
        return mShowId;
    }

    public void setToDate(long toDate) {
        mToDate = toDate;
    }

    /**
     * Finds the page of at most perPage changesets; one more is asked for to know whether the
     * page has a next one.
     */
    public void computeData(int perPage) throws DbException {
        ChangeSet from = mFromId == null ? null : mCache.getChangeSet(mFromId);
        // Without a "to" changeset, the "show" changeset is the upper bound, and it is always
        // included.
        ChangeSet to = mToId != null ? mCache.getChangeSet(mToId) : mShowId != null ? mCache.getChangeSet(mShowId) : null;
        boolean toInc = mToId != null ? mToInc : true;

        // One extra result shows whether another page exists.
        RecentChangesParams params = makeParams(perPage + 1);
        if (from != null) {
            // forward from the "from" changeset: the page just after it
            params.setSearchDirection(1);
            params.setMinChangeset(from, mFromInc);
        } else {
            // With no "from" changeset, the search runs back from the "to" changeset or from the
            // newest one.
            params.setSearchDirection(0);
            if (to != null) params.setMaxChangeset(to, toInc);
        }
        List<ChangeSet> found = mCache.findRecentChangeSets(params);
        boolean more = found.size() > perPage;
        if (more) {
            // newest first: the extra one is the oldest when going back, the newest going forward
            found = from != null ? found.subList(1, found.size()) : found.subList(0, perPage);
        }
        mChangesets = found;
        if (from != null) {
            mMoreLater = more;
            // The page's oldest changeset is last; one query checks for anything before it.
            mMoreEarlier = !found.isEmpty() && existsBeyond(found.get(found.size() - 1), 0);
        } else {
            mMoreEarlier = more;
            // Going back from the newest with no bound, nothing can be newer, so no query is made.
            mMoreLater = (to != null || mToDate != null) && !found.isEmpty() && existsBeyond(found.get(0), 1);
        }
    }

    /** whether a changeset of this path lies before (direction 0) or after (1) the given one */
    private boolean existsBeyond(ChangeSet cs, int direction) throws DbException {
        RecentChangesParams params = makeParams(1);
        params.setSearchDirection(direction);
        if (direction == 1) {
            params.setMinChangeset(cs, false);
            // This lifts the toDate limit set by makeParams, so a changeset later than that date
            // still counts as "after".
            params.setMaxDate(Long.MAX_VALUE);
        } else {
            params.setMaxChangeset(cs, false);
        }
        return !mCache.findRecentChangeSets(params).isEmpty();
    }

    private RecentChangesParams makeParams(int maxReturn) throws DbException {
        RecentChangesParams params = new RecentChangesParams();
        params.setMaxReturn(maxReturn);
        // A file is searched through its parent directory and narrowed to the file.
        if (mCache.isDir(mPath)) {
            params.setPath(mPath);
        } else {
            params.setPath(mPath.getParent());
            params.setFile(mPath);
        }
        if (mWB != null) params.setConstraint(mWB.getConstraintQuery3(false));
        if (mToDate != null) params.setMaxDate(mToDate);
        return params;
    }

    public List<ChangeSet> getChangesets() {
        return mChangesets;
    }

    /** whether older changesets follow this page */
    public boolean isMoreEarlier() {
        return mMoreEarlier;
    }

    /** whether newer changesets come before this page */
    public boolean isMoreLater() {
        return mMoreLater;
    }
}
