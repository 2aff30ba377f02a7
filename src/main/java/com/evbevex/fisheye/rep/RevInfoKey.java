/*
 * Key that pairs a path with a revision string; equals and hashCode use both fields, so both must
 * be non-null, and toString renders the key as path@rev.
 */
package com.evbevex.fisheye.rep;

import com.evbevex.fisheye.Path;

import java.io.Serializable;

public class RevInfoKey implements Serializable {

    private Path mPath;
    private String mRev;


    public RevInfoKey(Path path, String rev) {
        mPath = path;
        mRev = rev;
    }

    public Path getPath() {
        return mPath;
    }

    public String getRev() {
        return mRev;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RevInfoKey)) return false;

        final RevInfoKey revInfoKey = (RevInfoKey) o;

        if (!mPath.equals(revInfoKey.mPath)) return false;
        if (!mRev.equals(revInfoKey.mRev)) return false;

        return true;
    }

    public int hashCode() {
        int result;
        result = mPath.hashCode();
        // Combines the two field hashes, matching the two fields that equals compares.
        result = 29 * result + mRev.hashCode();
        return result;
    }

    public String toString() {
        return mPath + "@" + mRev;
    }
}
