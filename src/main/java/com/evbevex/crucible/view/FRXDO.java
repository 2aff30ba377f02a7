package com.evbevex.crucible.view;

import com.evbevex.crucible.model.Comment;
import com.evbevex.crucible.model.CrucibleUser;
import com.evbevex.crucible.model.FileRevision;
import com.evbevex.crucible.model.FileRevisionException;
import com.evbevex.crucible.model.FileRevisionExtraInfo;
import com.evbevex.crucible.model.RevisionComment;
import com.evbevex.crucible.model.managers.CommentManager;
import com.evbevex.crucible.revision.FileInfo;
import com.evbevex.crucible.revision.source.Source;
import com.evbevex.crucible.util.LineRangeUtil;
import com.evbevex.fisheye.diff.view.DiffPrinter;

import java.util.ArrayList;
import java.util.List;

/**
 * What a page shows of one file of a review: the file's revisions, its diff (built on first use
 * with the diff options set here) and its comments, placed on the lines of either revision.
 * Comments that are deleted, or drafts of another user, are left out. Subclasses tell how the
 * file changed, from the repository or from the patch.
 */
public abstract class FRXDO {
    private final FileRevisionExtraInfo frx;
    private final CrucibleUser currentUser;
    private final String keywordOpts;
    private final boolean sideBySide;
    private final boolean softWrap;
    private final FileInfo fileInfo;
    private final List<RevisionCommentDO> comments = new ArrayList<RevisionCommentDO>();

    private FileRevision fromRevision;
    private int diffContext = 3;
    private boolean ignore_BL = false;
    private boolean ignore_b = false;
    private boolean ignore_w = false;
    private DiffPrinter diffPrinter;
    private DiffDO diffDO;

    public FRXDO(FileRevisionExtraInfo frx, CrucibleUser currentUser, String keywordOpts, boolean sideBySide, boolean softWrap) throws Exception {
        this.frx = frx;
        this.currentUser = currentUser;
        this.keywordOpts = keywordOpts;
        this.sideBySide = sideBySide;
        this.softWrap = softWrap;
        this.fromRevision = frx.getFromRevision();
        this.fileInfo = frx.getFileRevision().getFileInfo();

        for (CommentManager.CommentPair pair : CommentManager.createCommentPairs(frx.getRevisionComments())) {
            Comment c = pair.getComment();
            if (c.isDeleted() || (c.isDraft() && !c.getUser().equals(currentUser))) continue;
            RevisionCommentDO rcdo = new RevisionCommentDO(pair.getRevisionComment(), pair.getFromRevisionComment());
            rcdo.setCurrentUser(currentUser);
            comments.add(rcdo);
        }
    }

    public abstract boolean isAdded();

    public abstract boolean isDeleted();

    public abstract boolean isChanged();

    public abstract boolean isMoved();

    public abstract boolean isCopied();

    /**
     * A diff is shown when there is a revision to diff from and the file is not binary.
     */
    public boolean isDisplayDiff() throws FileRevisionException {
        return fromRevision != null && !fileInfo.isBinary();
    }

    public Integer getId() {
        return frx.getId();
    }

    public FileInfo getFileInfo() {
        return fileInfo;
    }

    public Source getSource() {
        return frx.getFileRevision().getSource();
    }

    public FileRevision getToRevision() {
        return frx.getFileRevision();
    }

    public FileRevision getFromRevision() {
        return fromRevision;
    }

    /**
     * Changes only what this page shows; null shows the file on its own.
     */
    public void setFromRevision(FileRevision fromRevision) {
        this.fromRevision = fromRevision;
        diffPrinter = null;
    }

    public void setDiffContext(int diffContext) {
        this.diffContext = diffContext;
        diffPrinter = null;
    }

    public void setIgnore_BL(boolean ignore_BL) {
        this.ignore_BL = ignore_BL;
        diffPrinter = null;
    }

    public void setIgnore_b(boolean ignore_b) {
        this.ignore_b = ignore_b;
        diffPrinter = null;
    }

    public void setIgnore_w(boolean ignore_w) {
        this.ignore_w = ignore_w;
        diffPrinter = null;
    }

    public DiffPrinter getDiffPrinter() throws Exception {
        if (diffPrinter == null) {
            if (fromRevision == null) throw new Exception("Not enough revisions to diff");
            // options as LineComparator.fromDiffOption reads them
            String diffOpts = (ignore_BL ? "B" : "") + (ignore_b ? "b" : "") + (ignore_w ? "w" : "");
            // a copy carrying the chosen from revision, so the stored review item is left unchanged
            FileRevisionExtraInfo shown = new FileRevisionExtraInfo(frx.getReview(), frx.getFileRevision(), frx.getWhenAdded());
            shown.setFromRevision(fromRevision);
            diffPrinter = getSource().getDiffPrinter(shown, keywordOpts, diffOpts, diffContext, sideBySide, softWrap);
        }
        return diffPrinter;
    }

    public DiffDO getDiffDO() {
        if (diffDO == null) {
            diffDO = new DiffDO(this);
        }
        return diffDO;
    }

    public RevisionCommentDO getRCDOFromComment(Comment comment) {
        for (RevisionCommentDO rcdo : comments) {
            if (comment.getId().equals(rcdo.getId())) return rcdo;
        }
        return null;
    }

    public List getToCommentsOnLine(int line) {
        List<RevisionCommentDO> result = new ArrayList<RevisionCommentDO>();
        for (RevisionCommentDO rcdo : comments) {
            if (isOnLine(rcdo.getToRC(), line)) result.add(rcdo);
        }
        return result;
    }

    public List getFromCommentsOnLine(int line) {
        List<RevisionCommentDO> result = new ArrayList<RevisionCommentDO>();
        for (RevisionCommentDO rcdo : comments) {
            if (isOnLine(rcdo.getFromRC(), line)) result.add(rcdo);
        }
        return result;
    }

    /**
     * The comments whose "to" range ends on the line, for showing a comment once, after its last
     * line.
     */
    public List getToCommentsOnLastLine(int line) {
        List<RevisionCommentDO> result = new ArrayList<RevisionCommentDO>();
        for (RevisionCommentDO rcdo : comments) {
            if (rcdo.isLastToLine(line)) result.add(rcdo);
        }
        return result;
    }

    public List getFromCommentsOnLastLine(int line) {
        List<RevisionCommentDO> result = new ArrayList<RevisionCommentDO>();
        for (RevisionCommentDO rcdo : comments) {
            if (rcdo.isLastFromLine(line)) result.add(rcdo);
        }
        return result;
    }

    /**
     * The comments ending on lines the diff does not show between two shown lines: after lastTo
     * and before thisTo on the "to" side, or after lastFrom and before thisFrom on the "from" side.
     */
    public List getAllCommentsBetweenLines(int lastTo, int lastFrom, int thisTo, int thisFrom) {
        List<RevisionCommentDO> result = new ArrayList<RevisionCommentDO>();
        for (RevisionCommentDO rcdo : comments) {
            boolean to = rcdo.getToRC() != null && rcdo.getLastTo() > lastTo && rcdo.getLastTo() < thisTo;
            boolean from = rcdo.getFromRC() != null && rcdo.getLastFrom() > lastFrom && rcdo.getLastFrom() < thisFrom;
            if (to || from) result.add(rcdo);
        }
        return result;
    }

    private static boolean isOnLine(RevisionComment rc, int line) {
        return rc != null && !rc.isWholeRevisionComment() && LineRangeUtil.getLines(rc.getLineRange()).contains(new Integer(line));
    }
}
