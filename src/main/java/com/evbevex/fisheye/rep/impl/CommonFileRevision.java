/*
 * A mutable FileRevision whose state is filled in through setters and read back through matching
 * getters. The tag, branch and review-id lists start as immutable empty lists until a setter
 * replaces them, while copy destinations build up in a list this object owns. The create*Hunk
 * helpers set one whole-file hunk from the line counts already set, so those counts must be set
 * first. getDiffRevision picks what to compare against, using the predecessor first and then the
 * ancestor.
 */
package com.evbevex.fisheye.rep.impl;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.diff.Hunk;
import com.evbevex.fisheye.rep.AncestorLink;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RevInfoKey;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public abstract class CommonFileRevision extends FileRevision {

    /**
     * A numeric id kept apart from the revision string held in revision.
     */
    private int revID;

    private AncestorLink ancestorLink;

    private Path path;

    private String revision;

    private String author;

    private String comment;

    private String branch;

    private boolean trunkLike;

    private long date;

    private long dateEnd;

    private boolean isBinary;

    private boolean isAdded;

    private boolean isDead;

    private boolean isCopy;

    private boolean isMove;

    private boolean isModify;

    private RevInfoKey copySource;

    /**
     * The only list created here and changed in place. getCopyDestinations returns it directly, so
     * changes made by a caller alter this object.
     */
    private final List<RevInfoKey> copyDests = new LinkedList<>();

    private RevInfoKey moveSource;

    private RevInfoKey moveDest;

    private int lineCount;

    private int linesAdded;

    private int linesRemoved;

    private int fileType = 1;

    /**
     * Collections.emptyList is immutable, so adding to a default list throws
     * UnsupportedOperationException until a setter supplies another list. The setters keep the
     * given list by reference.
     */
    private List<String> tags = Collections.emptyList();

    private List<String> branches = Collections.emptyList();

    private List<Integer> reviewIds = Collections.emptyList();

    /**
     * Stays null until setHunks or one of the create*Hunk helpers runs.
     */
    private List<Hunk> hunks;

    private RevInfoKey predecessor;

    private RevInfoKey ancestor;

    /**
     * Gives null when no ancestor is set, and otherwise the ancestor key's revision string.
     */
    public String getAncestorRevision() {
        String revision = null;
        if (ancestor != null) {
            revision = ancestor.getRev();
        }
        return revision;
    }

    public void setAncestor(RevInfoKey ancestor) {
        this.ancestor = ancestor;
    }

    public RevInfoKey getAncestor() {
        return this.ancestor;
    }

    /**
     * Builds a new key from the current path and revision on every call, so it reflects later
     * setter changes.
     */
    @Override
    public RevInfoKey getRevInfoKey() {
        return new RevInfoKey(getPath(), getRevision());
    }

    public int getRevID() {
        return revID;
    }

    public void setRevID(int revID) {
        this.revID = revID;
    }

    public AncestorLink getAncestorLink() {
        return ancestorLink;
    }

    public void setAncestorLink(AncestorLink ancestorLink) {
        this.ancestorLink = ancestorLink;
    }

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public String getRevision() {
        return revision;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public boolean isTrunkLike() {
        return trunkLike;
    }

    public void setTrunkLike(boolean trunkLike) {
        this.trunkLike = trunkLike;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public Date getDateValue() {
        return new Date(getDate());
    }

    public long getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(long dateEnd) {
        this.dateEnd = dateEnd;
    }

    public boolean isBinary() {
        return isBinary;
    }

    public void setBinary(boolean binary) {
        isBinary = binary;
    }

    public boolean isAdded() {
        return isAdded;
    }

    public void setAdded(boolean added) {
        isAdded = added;
    }

    public boolean isDead() {
        return isDead;
    }

    public void setDead(boolean deleted) {
        isDead = deleted;
    }

    public boolean isCopy() {
        return isCopy;
    }

    public void setCopy(boolean copy) {
        isCopy = copy;
    }

    public boolean isMove() {
        return isMove;
    }

    public void setMove(boolean move) {
        isMove = move;
    }

    public void setModify(boolean modify) {
        isModify = modify;
    }

    public boolean isModify() {
        return isModify;
    }

    public int getLineCount() {
        return lineCount;
    }

    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
    }

    public int getLinesAdded() {
        return linesAdded;
    }

    public void setLinesAdded(int linesAdded) {
        this.linesAdded = linesAdded;
    }

    public int getLinesRemoved() {
        return linesRemoved;
    }

    public void setLinesRemoved(int linesRemoved) {
        this.linesRemoved = linesRemoved;
    }

    public List<String> getBranches() {
        return branches;
    }

    public void setBranches(List<String> branches) {
        this.branches = branches;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public RevInfoKey getCopySource() {
        return copySource;
    }

    public void setCopySource(RevInfoKey copySource) {
        this.copySource = copySource;
    }

    /**
     * DbException is declared but never thrown here, which leaves room for overriding versions to
     * throw it.
     */
    public List<RevInfoKey> getCopyDestinations() throws DbException {
        return copyDests;
    }

    public void addCopyDestination(RevInfoKey key) {
        copyDests.add(key);
    }

    public RevInfoKey getMoveSource() {
        return moveSource;
    }

    public void setMoveSource(RevInfoKey moveSource) {
        this.moveSource = moveSource;
    }

    public RevInfoKey getMoveDestination() throws DbException {
        return moveDest;
    }

    public void setMoveDest(RevInfoKey moveDest) {
        this.moveDest = moveDest;
    }

    public List<Integer> getReviewIds() {
        return reviewIds;
    }

    public void setReviewIds(List<Integer> reviewIds) {
        this.reviewIds = reviewIds;
    }

    public List<Hunk> getHunks() {
        return hunks;
    }

    /**
     * Reads linesRemoved at call time, so setLinesRemoved must come first. For example, 12 removed
     * lines gives createDeleteHunk(1, 1, 12).
     */
    public void createDeletedHunk() {
        List<Hunk> deleteHunk = Collections.singletonList(Hunk.createDeleteHunk(1, 1, getLinesRemoved()));
        setHunks(deleteHunk);
    }

    /**
     * For a binary file the hunks are left as they were, which may be null.
     */
    public void createAdditionHunk() {
        if (!isBinary()) {
            List<Hunk> additionHunk = Collections.singletonList(Hunk.createAddHunk(1, 1, getLineCount()));
            setHunks(additionHunk);
        }
    }

    /**
     * A binary replacement becomes a delete hunk over linesRemoved. A text one becomes new Hunk(0,
     * 0, previousCount, lineCount), so 10 old lines and 14 new lines give Hunk(0, 0, 10, 14).
     */
    public void createReplaceHunk(int previousCount) {
        if (isBinary()) {
            List<Hunk> replaceHunk = Collections.singletonList(Hunk.createDeleteHunk(1, 1, getLinesRemoved()));
            setHunks(replaceHunk);

        } else {
            List<Hunk> replaceHunk = Collections.singletonList(new Hunk(0, 0, previousCount, getLineCount()));
            setHunks(replaceHunk);
        }

    }

    public void setHunks(List<Hunk> hunks) {
        this.hunks = hunks;
    }

    public void setPredecessor(RevInfoKey predecessor) {
        this.predecessor = predecessor;
    }

    public RevInfoKey getPredecessor() {
        return predecessor;
    }

    /**
     * The predecessor wins when set, the ancestor is used only when there is no predecessor, and
     * with neither it gives null.
     */
    public RevInfoKey getDiffRevision() {
        RevInfoKey key = getPredecessor();
        if (key == null)
            key = getAncestor();
        return key;
    }

}
