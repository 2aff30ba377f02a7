package com.evbevex.fisheye.vis;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.util.CompareUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * What a line count is calculated over: a path (null for the whole repository), a branch (null
 * for trunk) and authors (none for all). Used as a cache key, so equal parameters are equal.
 */
public class QueryParams {
    private Path mPath;
    private String mBranch;
    private final List<String> mAuthors = new ArrayList<String>();
    private boolean mHeadOnly;

    public Path getPath() {
        return mPath;
    }

    public void setPath(Path path) {
        mPath = path;
    }

    public String getBranch() {
        return mBranch;
    }

    public void setBranch(String branch) {
        mBranch = branch;
    }

    /**
     * This is the live list, so changing it changes equals and hashCode. Leave it alone while the
     * object is a cache key.
     */
    public List<String> getAuthors() {
        return mAuthors;
    }

    /**
     * A null author stands for all authors and adds nothing.
     */
    public void addAuthor(String author) {
        if (author != null) {
            mAuthors.add(author);
        }
    }

    public boolean isHeadOnly() {
        return mHeadOnly;
    }

    /**
     * Authors are compared in order, so the same authors added in another order make unequal keys.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof QueryParams)) return false;
        QueryParams that = (QueryParams) o;
        return mHeadOnly == that.mHeadOnly && CompareUtil.equals(mPath, that.mPath)
                && CompareUtil.equals(mBranch, that.mBranch) && mAuthors.equals(that.mAuthors);
    }

    /**
     * Uses the same fields as equals, so equal parameters always hash alike.
     */
    public int hashCode() {
        int result = mPath == null ? 0 : mPath.hashCode();
        result = 31 * result + (mBranch == null ? 0 : mBranch.hashCode());
        result = 31 * result + mAuthors.hashCode();
        return 31 * result + (mHeadOnly ? 1 : 0);
    }

    public String toString() {
        return "path=" + mPath + ", branch=" + mBranch + ", authors=" + mAuthors + (mHeadOnly ? ", head only" : "");
    }
}
