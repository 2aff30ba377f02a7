package com.atlassian.crucible.spi.data;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable view of a review comment; each flag getter has a matching setter.
 */
public interface CommentData extends Serializable {
    /**
     * @return the message associated with the comment
     */
    public String getMessage();

    /**
     * Replaces the comment text.
     */
    public void setMessage(String value);

    /**
     * @return true if drafting
     */
    public boolean isDraft();

    /**
     * Marks the comment as draft or published.
     */
    public void setDraft(boolean value);

    /**
     * @return true if deleted
     */
    public boolean isDeleted();

    /**
     * Sets the deleted flag.
     */
    public void setDeleted(boolean value);

    /**
     * @return true if the comment has a defect associated
     */
    public boolean isDefectRaised();

    public void setDefectRaised(boolean value);

    /**
     * @return true if the comment defect is approved
     */
    public boolean isDefectApproved();

    public void setDefectApproved(boolean value);

    /**
     * @return the user
     */
    public String getUser();

    public void setUser(String value);

    /**
     * @return the create date
     */
    public Date getCreateDate();

    /**
     * Sets when the comment was created.
     */
    public void setCreateDate(Date value);
}
