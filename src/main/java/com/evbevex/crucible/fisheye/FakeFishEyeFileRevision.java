/*
 * Presents a review's stored file revision as a repository file revision. The revision name, path,
 * id and change-set id come from the model revision, and the author and date come from the file
 * info. Everything else is fixed: a trunk text modification with no ancestor, copy, move, branch,
 * tag, hunk or review links, and zero line counts. Code that expects a repository revision can
 * therefore render review content without a repository lookup.
 */
package com.evbevex.crucible.fisheye;

import com.evbevex.crucible.revision.FileInfo;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.diff.Hunk;
import com.evbevex.fisheye.rep.AncestorLink;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RevInfoKey;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class FakeFishEyeFileRevision extends FileRevision {

    private final com.evbevex.crucible.model.FileRevision revision;
    private final FileInfo info;

    public FakeFishEyeFileRevision(com.evbevex.crucible.model.FileRevision revision, FileInfo info) {
        this.revision = revision;
        this.info = info;
    }

    public String getRevision() {
        return revision.getRevisionName();
    }

    public String getAncestorRevision() {
        return null;
    }

    public RevInfoKey getDiffRevision() {
        return null;
    }

    public AncestorLink getAncestorLink() {
        return null;
    }

    public Path getPath() {
        return revision.getFePath();
    }

    /**
     * Returns the change-set id of the model revision as the comment text.
     */
    public String getComment() {
        return revision.getCsId();
    }

    public String getAuthor() {
        return info.getAuthor();
    }

    /**
     * Milliseconds from the file info's date; a null date there makes this throw
     * NullPointerException.
     */
    public long getDate() {
        return info.getDateValue().getTime();
    }

    /**
     * A revision here is a single point in time, so its end equals its start.
     */
    public long getDateEnd() {
        return getDate();
    }

    public List getBranches() {
        return Collections.EMPTY_LIST;
    }

    public List getTags() {
        return Collections.EMPTY_LIST;
    }

    public int getRevID() {
        return revision.getId();
    }

    public String getBranch() {
        return "trunk";
    }

    public boolean isTrunkLike() {
        return true;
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

    /**
     * Every instance reports a modification, and all the other change-kind checks report false.
     */
    public boolean isModify() {
        return true;
    }

    public int getLinesAdded() {
        return 0;
    }

    public int getLinesRemoved() {
        return 0;
    }

    public int getLineCount() {
        return 0;
    }

    /**
     * A new Date is made on each call from getDate, so a caller changing it does not affect later
     * calls.
     */
    public Date getDateValue() {
        return new Date(getDate());
    }

    /**
     * Built fresh on each call from the path and the revision name.
     */
    public RevInfoKey getRevInfoKey() {
        return new RevInfoKey(getPath(), getRevision());
    }

    public RevInfoKey getCopySource() {
        return null;
    }

    public List getCopyDestinations() throws DbException {
        return Collections.EMPTY_LIST;
    }

    public RevInfoKey getMoveSource() {
        return null;
    }

    public RevInfoKey getMoveDestination() throws DbException {
        return null;
    }

    public int getFileType() {
        return 1;
    }

    public List<Integer> getReviewIds() {
        return Collections.emptyList();
    }

    public List<Hunk> getHunks() {
        return Collections.emptyList();
    }
}
