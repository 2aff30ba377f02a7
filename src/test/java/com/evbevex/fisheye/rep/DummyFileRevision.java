/*
 * Gives a file revision in which every accessor returns a fixed value, with no revision data
 * behind it. Object, list and set accessors return null, flags return false and numeric accessors
 * return zero; getLineCountState is the one accessor that returns LineCountState.FULL.
 */
package com.evbevex.fisheye.rep;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.diff.Hunk;
import com.evbevex.fisheye.rep.impl.LineCountState;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class DummyFileRevision extends FileRevisionImpl {

    /**
     * List accessors here return null rather than an empty list, so callers must check for null
     * before they iterate.
     */
    public List<RevInfoKey> getAncestors() {
        return null;
    }

    public RevInfoKey getAncestorOnBranch() {
        return null;
    }

    public RevInfoKey getDiffRevision() {
        return null;
    }

    public AncestorLink getAncestorLink() {
        return null;
    }

    public List<String> getBranchPoints() {
        return null;
    }

    public List<String> getTags() {
        return null;
    }

    public String getBranch() {
        return null;
    }

    public boolean isTrunkLike() {
        return false;
    }

    public boolean isBinary() {
        return false;
    }

    public boolean isDead() {
        return false;
    }

    public boolean isAdded() {
        return false;
    }

    public boolean isCopy() {
        return false;
    }

    public boolean isMove() {
        return false;
    }

    public boolean isModify() {
        return false;
    }

    public RevInfoKey getRevInfoKey() {
        return null;
    }

    public RevInfoKey getCopySource() {
        return null;
    }

    /**
     * DbException is declared but never thrown, since the body only returns null.
     */
    public List<RevInfoKey> getCopyDestinations() throws DbException {
        return null;
    }

    public RevInfoKey getMoveSource() {
        return null;
    }

    public RevInfoKey getMoveDestination() throws DbException {
        return null;
    }

    public int getFileType() {
        return 0;
    }

    public List<Integer> getReviewIds() {
        return null;
    }

    public List<Hunk> getHunks() {
        return null;
    }

    public boolean isOversize() {
        return false;
    }


    /**
     * This returns false directly instead of combining isBinary and isOversize, so changing either
     * of those accessors alone leaves this result false.
     */
    public boolean isBinaryOrOversize() {
        return false;
    }

    public File getTmpDiffAddedFile() {
        return null;
    }

    public File getTmpDiffRemovedFile() {
        return null;
    }

    public boolean isHead() {
        return false;
    }

    public List<RevInfoKey> getParents() {
        return null;
    }

    public String getRevision() {
        return null;
    }

    public Path getPath() {
        return null;
    }

    public String getComment() {
        return null;
    }

    public String getAuthor() {
        return null;
    }

    /**
     * getDate returns 0 while getDateValue returns null; neither value is derived from the other.
     */
    public long getDate() {
        return 0;
    }

    public Date getDateValue() {
        return null;
    }

    public int getRevID() {
        return 0;
    }

    public int getLinesAdded() {
        return 0;
    }

    public int getLinesRemoved() {
        return 0;
    }

    /**
     * The one accessor that returns a non-null constant, so callers get FULL rather than null.
     */
    public LineCountState getLineCountState() {
        return LineCountState.FULL;
    }

    public int getLineCount() {
        return 0;
    }

    public boolean isMetadataOnlyChange() {
        return false;
    }

    /**
     * Both branch-set accessors return null rather than empty sets.
     */
    public Set<String> getHeadOnBranches() {
        return null;
    }

    public Set<String> getBranches() {
        return null;
    }

    public RevInfoKey getPredecessor() {
        return null;
    }
}
