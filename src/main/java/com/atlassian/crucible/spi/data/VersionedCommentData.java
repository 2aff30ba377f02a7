package com.atlassian.crucible.spi.data;

import com.atlassian.crucible.spi.PermId;

import java.io.Serializable;
import java.util.Date;

/**
 * Shared state for comments tied to a review item; the id is held as a plain string.
 */
public abstract class VersionedCommentData implements CommentData, Serializable {
    protected String message = null;
    protected boolean draft = false;
    protected boolean deleted = false;
    protected boolean defectRaised = false;
    protected boolean defectApproved = false;
    protected String user = null;
    protected Date createDate;
    protected String permaId;
    protected PermId<ReviewItemData> reviewItemId;


    /**
     * The argument order differs from the subclass constructors (defectApproved before user and
     * deleted), so check positions when calling this.
     */
    public VersionedCommentData(final PermId<ReviewItemData> reviewItemId, String message, boolean draft, boolean defectApproved, String user, boolean deleted, String permId, Date createDate, boolean defectRaised) {
        this.reviewItemId = reviewItemId;
        this.message = message;
        this.draft = draft;
        this.defectApproved = defectApproved;
        this.user = user;
        this.deleted = deleted;
        this.permaId = permId;
        this.createDate = createDate;
        this.defectRaised = defectRaised;
    }

    /**
     * No-argument form for bean-style construction; flags start false and other fields null.
     */
    public VersionedCommentData() {
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isDraft() {
        return draft;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isDefectRaised() {
        return defectRaised;
    }

    public boolean isDefectApproved() {
        return defectApproved;
    }

    public String getUser() {
        return user;
    }

    public Date getCreateDate() {
        return createDate;
    }

    /**
     * Returns a fresh PermId typed for line comments around the stored string, even when that
     * string is null.
     */
    public PermId<VersionedLineCommentData> getPermaId() {
        return new PermId<VersionedLineCommentData>(permaId);
    }

    /**
     * Keeps only the id string, so the argument must not be null.
     */
    public void setPermaId(PermId<VersionedLineCommentData> permaId) {
        this.permaId = permaId.getId();
    }

    /**
     * Sets the id directly from a string, bypassing PermId.
     */
    public void setPermaIdAsString(String permaId) {
        this.permaId = permaId;
    }

    public void setReviewItemId(PermId<ReviewItemData> reviewItemId) {
        this.reviewItemId = reviewItemId;
    }

    public PermId<ReviewItemData> getReviewItemId() {
        return this.reviewItemId;
    }

    public void setDraft(boolean draft) {
        this.draft = draft;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setDefectRaised(boolean defectRaised) {
        this.defectRaised = defectRaised;
    }

    public void setDefectApproved(boolean defectApproved) {
        this.defectApproved = defectApproved;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
}
