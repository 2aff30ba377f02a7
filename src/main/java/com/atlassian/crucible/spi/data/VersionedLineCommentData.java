package com.atlassian.crucible.spi.data;

import com.atlassian.crucible.spi.PermId;

import java.io.Serializable;
import java.util.Date;

/**
 * Comment anchored to line ranges of a review item; the ranges are stored as opaque strings.
 */
public class VersionedLineCommentData extends VersionedCommentData implements Serializable {

    private String fromLineRange;
    private String toLineRange;

    /**
     * Leaves both line ranges null.
     */
    public VersionedLineCommentData() {
        super();
    }


    public String getFromLineRange() {
        return fromLineRange;
    }

    public String getToLineRange() {
        return toLineRange;
    }

    /**
     * Creates a comment with no perma id yet.
     */
    public VersionedLineCommentData(final PermId<ReviewItemData> reviewItemId, String message, boolean draft, boolean deleted, boolean defectRaised, boolean defectApproved, String user, Date createDate, String fromLineRange, String toLineRange) {
        this(reviewItemId, message, draft, deleted, defectRaised, defectApproved, user, createDate, fromLineRange, toLineRange, null);
    }

    public VersionedLineCommentData(final PermId<ReviewItemData> reviewItemId, String message, boolean draft, boolean deleted, boolean defectRaised, boolean defectApproved, String user, Date createDate, String fromLineRange, String toLineRange, String permId) {
        // Reorders the flags to match the parent constructor, which takes defectApproved before
        // user and deleted.
        super(reviewItemId, message, draft, defectApproved, user, deleted, permId, createDate, defectRaised);
        this.fromLineRange = fromLineRange;
        this.toLineRange = toLineRange;
    }

    public void setFromLineRange(String fromLineRange) {
        this.fromLineRange = fromLineRange;
    }

    public void setToLineRange(String toLineRange) {
        this.toLineRange = toLineRange;
    }
}
