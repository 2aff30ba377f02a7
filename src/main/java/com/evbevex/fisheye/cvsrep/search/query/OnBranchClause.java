/*
 * Clause restricting revisions to one branch with three independent filter flags, passed to the
 * visitor as is and read back through the getters.
 */
package com.evbevex.fisheye.cvsrep.search.query;

import com.evbevex.fisheye.search.ClauseVisitor;

/**
 * On branch, optionally restricted to revisions modified, added or deleted on it.
 */
public class OnBranchClause extends Clause {
    private final String mBranch;
    private final boolean mModified;
    private final boolean mAdded;
    private final boolean mDeleted;

    public OnBranchClause(String branch, boolean modified, boolean added, boolean deleted) {
        mBranch = branch;
        mModified = modified;
        mAdded = added;
        mDeleted = deleted;
    }

    public void accept(ClauseVisitor cv) {
        cv.visitOnBranchClause(this);
    }

    public String getBranch() {
        return mBranch;
    }

    public boolean isModified() {
        return mModified;
    }

    public boolean isAdded() {
        return mAdded;
    }

    public boolean isDeleted() {
        return mDeleted;
    }

    /**
     * Each set flag adds its word before the branch, so modified and deleted both true with branch
     * B1 gives modified deleted on branch B1; the branch name is appended without quoting, unlike
     * the quoted values of other clauses.
     */
    void toString(StringBuffer buf) {
        if (mModified) {
            buf.append("modified ");
        }
        if (mAdded) {
            buf.append("added ");
        }
        if (mDeleted) {
            buf.append("deleted ");
        }
        buf.append("on branch ").append(mBranch);
    }
}
