/*
 * Presents one review row to a view: the fixed fields come from an Object array read by position,
 * while author, moderator, permaId and the five counts are filled in afterwards through setters.
 * The full Review is looked up again by id on each getReview call, and the three state checks
 * compare the state slot against fixed names.
 */
package com.evbevex.crucible.view;

import com.evbevex.crucible.model.CrucibleUser;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.managers.ReviewManager;

import java.util.Date;

public class RowDetail {
    /**
     * Positions 0 to 5 hold id, name, description, create date, state and creator; each getter
     * casts its slot, so a slot of another type throws ClassCastException.
     */
    private Object[] reviewData;
    private String permaId;
    private CrucibleUser author;
    private CrucibleUser moderator;
    /**
     * All counts start at zero, so a row whose counts are never set reports no reviewers, files or
     * comments.
     */
    private Long activeCount = new Long(0);
    private Long completedCount = new Long(0);
    private Long fileCount = new Long(0);
    private Long reviewCommentCount = new Long(0);
    private Long fileCommentCount = new Long(0);

    public RowDetail(Object[] data) {
        reviewData = data;
    }

    public Review getReview() {
        // Goes through ReviewManager on every call; nothing is cached here.
        return ReviewManager.getReviewById(getId());
    }

    public String getPermaId() {
        return permaId;
    }

    public void setPermaId(String permaId) {
        this.permaId = permaId;
    }

    public Integer getId() {
        return (Integer) reviewData[0];
    }

    public String getName() {
        return (String) reviewData[1];
    }

    public String getDescription() {
        return (String) reviewData[2];
    }

    public Date getCreateDate() {
        return (Date) reviewData[3];
    }

    public String getState() {
        return (String) reviewData[4];
    }

    public boolean isClosedState() {
        // Case-sensitive match; a null state slot throws NullPointerException here and in the two
        // checks below.
        return getState().equals("Closed");
    }
    
    public boolean isDraftState() {
        return getState().equals("Draft");
    }

    public boolean isApprovalState() {
        return getState().equals("Approval");
    }

    public void setAuthor(CrucibleUser author) {
        this.author = author;
    }

    public CrucibleUser getAuthor() {
        return author;
    }

    public void setModerator(CrucibleUser moderator) {
        this.moderator = moderator;
    }

    public CrucibleUser getModerator() {
        return moderator;
    }

    public CrucibleUser getCreator() {
        return (CrucibleUser) reviewData[5];
    }

    public Long getActiveCount() {
        return activeCount;
    }

    public void setActiveCount(Long activeCount) {
        this.activeCount = activeCount;
    }

    public Long getCompletedCount() {
        return completedCount;
    }

    public void setCompletedCount(Long completedCount) {
        this.completedCount = completedCount;
    }

    public Long getFileCount() {
        return fileCount;
    }

    public void setFileCount(Long fileCount) {
        this.fileCount = fileCount;
    }

    public int getCountReviewers() {
        // Sum of completed and active counts, e.g. 3 completed and 2 active give 5; each Long is
        // narrowed with intValue first.
        return getCompletedCount().intValue() + getActiveCount().intValue();
    }

    public Long getReviewCommentCount() {
        return reviewCommentCount;
    }

    public void setReviewCommentCount(Long reviewCommentCount) {
        this.reviewCommentCount = reviewCommentCount;
    }

    public Long getFileCommentCount() {
        return fileCommentCount;
    }

    public void setFileCommentCount(Long fileCommentCount) {
        this.fileCommentCount = fileCommentCount;
    }
}
