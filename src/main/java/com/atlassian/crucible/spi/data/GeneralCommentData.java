package com.atlassian.crucible.spi.data;

import com.atlassian.crucible.spi.PermId;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A comment on a review as a whole.
 */
@XmlRootElement
public class GeneralCommentData implements CommentData, Serializable {
    private String message;
    private boolean draft = false;
    private boolean deleted = false;
    private boolean defectRaised = false;
    private boolean defectApproved = false;
    private String user;
    /**
     * The Date is stored and returned as is, so a change through any reference shows here.
     */
    private Date createDate;
    private String permaId;

    /**
     * JAXB needs this no-arg constructor; the flags start false and the rest null.
     */
    public GeneralCommentData() {
    }

    public GeneralCommentData(String message, boolean draft, boolean deleted, boolean defectRaised, boolean defectApproved, String user, Date createDate, String permaId) {
        this.message = message;
        this.draft = draft;
        this.deleted = deleted;
        this.defectRaised = defectRaised;
        this.defectApproved = defectApproved;
        this.user = user;
        this.createDate = createDate;
        this.permaId = permaId;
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

    public void setDraft(boolean draft) {
        this.draft = draft;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isDefectRaised() {
        return defectRaised;
    }

    public void setDefectRaised(boolean defectRaised) {
        this.defectRaised = defectRaised;
    }

    public boolean isDefectApproved() {
        return defectApproved;
    }

    public void setDefectApproved(boolean defectApproved) {
        this.defectApproved = defectApproved;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    /**
     * Read only: a new comment gets its perma id when it is stored.
     */
    public PermId<GeneralCommentData> getPermaId() {
        // Builds a new PermId on every call, so compare with equals, not ==. An unset id gives a
        // PermId holding null, never null itself.
        return new PermId<GeneralCommentData>(permaId);
    }

    /**
     * This is the only setter for the perma id, and it takes the raw string.
     */
    public void setPermaIdAsString(String permaId) {
        this.permaId = permaId;
    }
}
