/*
 * Holds the metadata of one revision in a file's RCS history: its number, date, author, comment,
 * state, symbols, line counts and diff hunks. It also links to the ancestor revision and to the
 * next revision on the same branch. Other code fills these in through the setters, and fixup()
 * then puts in defaults for a missing author or comment. Branch lists are taken from the owning
 * RcsFileHistory, and lookup keys are built from the file path plus the revision string.
 */
package com.evbevex.fisheye.cvsrep;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.diff.Hunk;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.fisheye.rep.impl.CommonFileRevisionInput;

import java.util.ArrayList;
import java.util.List;

public class RcsRevisionInfo implements CommonFileRevisionInput {
    private final List<String> mSymbols = new ArrayList<String>();
    private int mLineCount, mLinesAdded, mLinesRemoved;
    private final Revision mRevision;
    private long mDate;
    private String mAuthor, mComment, mState;
    private RcsRevisionInfo mAncestor;
    private int ancestorType;
    private RcsRevisionInfo mNextInBranch;
    private final RcsFileHistory mFile;
    /**
     * Stays -1 until setRevID assigns an id.
     */
    private int revid = -1;
    private boolean newlyAdded;

    public String getChangeSetId() {
        return null;
    }

    public int getRevID() {
        return revid;
    }

    public void setRevID(int revid) {
        this.revid = revid;
    }

    public int getFileType() {
        return 1;
    }

    public boolean isNewlyAdded() {
        return newlyAdded;
    }

    public void setNewlyAdded(boolean newlyAdded) {
        this.newlyAdded = newlyAdded;
    }

    public RcsRevisionInfo(RcsFileHistory file, Revision aRevision) {
        mRevision = aRevision;
        mFile = file;
    }

    public String getRevision() {return mRevision.toString();}

    public Revision getCvsRevision() {
        return mRevision;
    }

    public RcsFileHistory getFile() {return mFile;}
    public Path getPath() { return getFile().getPath(); }

    public String getState() {
        return mState;
    }

    public void setState(String aState) {
        mState = aState;
    }

    public boolean isDead() {
        // The constant comes first, so a null state gives false rather than throwing.
        return "dead".equals(getState());
    }

    /**
     * A revision counts as added when it has no ancestor (e.g. 1.1) or when its ancestor is dead.
     * For example, 1.3 is added if it follows a dead 1.2, because the file came back after being
     * removed.
     */
    public boolean isAdded() {
        RcsRevisionInfo prev = getAncestor();
        if (prev != null) {
            if (prev.isDead()) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public boolean isBinary() {
        return getFile().isBinary();
    }

    public String getComment() {
        return mComment;
    }

    public void setComment(String aComment) {
        mComment = aComment;
    }

    public RcsRevisionInfo getAncestor() {
        return mAncestor;
    }

    /**
     * The ancestor type is stored as given and only handed back by getAncestorType; nothing in
     * this class reads it.
     */
    public void setAncestor(RcsRevisionInfo aAncestor, int ancestorType) {
        mAncestor = aAncestor;
        this.ancestorType = ancestorType;
    }

    public int getAncestorType() {
        return ancestorType;
    }

    public String getAncestorRevision() {
        return mAncestor == null ? null : mAncestor.getRevision();
    }

    public RcsRevisionInfo getNextInBranch() {
        return mNextInBranch;
    }

    public void setNextInBranch(RcsRevisionInfo nextInBranch) {
        mNextInBranch = nextInBranch;
    }

    public long getDate() {
        return mDate;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public void setDate(long aDate) {
        mDate = aDate;
    }

    public void setAuthor(String aAuthor) {
        mAuthor = aAuthor;
    }

    /**
     * Returns the live symbol list, so changes made by a caller alter this revision's tags;
     * addSymbol appends and keeps duplicates.
     */
    public List<String> getTags() {
        return mSymbols;
    }

    public String getBranch() {
        return mThisBranch;
    }
    public boolean isTrunkLike() {
        // True only when setThisBranch stored exactly "MAIN"; a branch that was never set (null)
        // gives false.
        return "MAIN".equals(mThisBranch);
    }

    public RevInfoKey getRevInfoKey() {
        // Builds a new key on each call; getInfoKey below builds one from the same path and
        // revision string.
        return new RevInfoKey(getPath(), getRevision());
    }

    private String mThisBranch;

    void setThisBranch(String thisBranch) {
        mThisBranch = thisBranch;
    }

    public List<String> getBranches() {
        // Branches are looked up in the owning file by this revision's number rather than stored
        // per revision.
        return mFile.getBranches(mRevision);
    }

    void addSymbol(String aSym) {
        mSymbols.add(aSym);
    }

    public int getLineCount() {
        return mLineCount;
    }

    public void setLineCount(int lineCount) {
        mLineCount = lineCount;
    }

    public int getLinesAdded() {
        return mLinesAdded;
    }

    public int getLinesRemoved() {
        return mLinesRemoved;
    }

    /**
     * Keeps the caller's hunk list by reference, so later changes to that list show through
     * getHunks.
     */
    public void setLinesChanged(int linesAdded, int linesRemoved, List<Hunk> hunks) {
        mLinesRemoved = linesRemoved;
        mLinesAdded = linesAdded;
        this.hunks = hunks;
    }

    public String toString() {
        return "RcsRevisionInfo[" + getFile() + " " + getRevision() + "]";
    }

    public RevInfoKey getInfoKey() {
        return new RevInfoKey(getFile().getPath(), getRevision());
    }

    /**
     * A missing author is logged as a warning and replaced by "UNKNOWN", and a missing comment
     * becomes "", so later readers of these fields need not handle null.
     */
    void fixup() {
        if (mAuthor == null) {
            Logs.APP_LOG.warn("no author for " + getFile().getPath() + " " + getRevision());
            mAuthor = "UNKNOWN";
        }
        if (mComment == null) {
            mComment = "";
        }
    }

    public List<Hunk> getHunks() {
        return hunks;
    }

    /**
     * Null until setLinesChanged is called.
     */
    private List<Hunk> hunks;

    public boolean isCopy() {
        return false;
    }

    public boolean isMove() {
        return false;
    }

    public boolean isModify() {
        return true;
    }

    /**
     * A tag name equal to this revision's own number is dropped. For example, tagname "1.4" on
     * revision 1.4 is passed on as null, so the expansion info carries no tag.
     */
    public KeywordExpansion.KeywordExpansionInfo makeKeywordExpansionInfo(String tagname) {
        if (getRevision().equals(tagname) ) {
            tagname = null;
        }
        return new KeywordExpansion.KeywordExpansionInfo(getAuthor(), getDate(), getRevision(), getState(), tagname);
    }

    public KeywordExpansion.KeywordExpansionInfo makeKeywordExpansionInfo() {
        return makeKeywordExpansionInfo(null);
    }
}
